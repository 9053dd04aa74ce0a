/*
 * A widget that forwards its configured button number to NativeControl.nativeJoystick, once on
 * touch-down and once on touch-up, differing only in the fourth argument. The button value is read
 * from XML, set through the setter and carried over by copyTo.
 */
package fentenix.layout.widgets;

import android.view.MotionEvent;

import fentenix.core.NativeControl;
import fentenix.graphics.controls.BasicElement;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "joybutwidget", strict = false)
public class JoystickButton extends Widget{

	/**
	 * Stays -1 when the XML has no "button" element, and is passed to the native call unchanged.
	 */
	@Element(name = "button", required = false)
	public int button = -1;
	
	public JoystickButton(){
		super();
	}
	
	public JoystickButton(float x, float y, int width, int height, String name) {		
		super(x, y, width, height, name);
		setType(WidgetType.joybutton);		
	}
	
	@Override
	public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) {
		super.onTouchDown(pointerID, pointerIndex, event);
		// The fourth argument is 0 here and 1 in onTouchUp; the other arguments are the same in
		// both calls.
		NativeControl.nativeJoystick(0, 0, 0, 0, button);
		
		return true;
	}
	
	public void setButton(int button){
		this.button = button;
	}
	
	public int getButton(){
		return this.button;
	}
	
	@Override
	public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
		super.onTouchUp(pointerID, pointerIndex, event);
		NativeControl.nativeJoystick(0, 0, 0, 1, button);
	}

	@Override
	public void copyTo(BasicElement to, boolean deep) {
		super.copyTo(to, deep);
		((JoystickButton)to).button = button;
	}
}
