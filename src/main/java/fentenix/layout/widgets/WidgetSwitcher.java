/*
 * A widget holding two target widgets, each kept both as a name and as a live reference. setWidget
 * fills one slot, getWidgetID reads a saved name, and copyTo carries both slots over to another
 * switcher. Touch handling is passed straight to Widget.
 */
package fentenix.layout.widgets;

import android.view.MotionEvent;

import fentenix.graphics.controls.BasicElement;

// Widget that switches between two widgets
public class WidgetSwitcher extends Widget
{
	
	@Override
	public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) 
	{

		return super.onTouchDown(pointerID, pointerIndex, event);
	}

	@Override
	public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) 
	{
		super.onTouchUp(pointerID, pointerIndex, event);
	}

	
	public WidgetSwitcher()
	{
	}

	public WidgetSwitcher(float lx, float ty, int width, int height,  String text)
	{
		super(lx, ty, width, height, text);
		// The switcher type is set here; the no-argument constructor sets no type itself.
		setType(WidgetType.switcher);
	}

	public WidgetSwitcher(Widget w)
	{
		super(w);
	}

	@Override
	public void copyTo(BasicElement widget, boolean deep) 
	{
		super.copyTo(widget, deep);
		WidgetSwitcher w = (WidgetSwitcher) widget;
		w.firstWidgetID = firstWidgetID;
		w.secondWidgetID = secondWidgetID;
		// The copy shares the same widget references rather than copies of them.
		w.firstWidget = firstWidget;
		w.secondWidget = secondWidget;
	}
	
	
	// Set one of the two widgets
	public void setWidget(boolean first, Widget w)
	{
		// A null widget is ignored, so that slot keeps its previous value.
		if (w == null)
			return;
		if (first)
		{
			// The widget's name is stored as the ID, next to the reference.
			firstWidgetID = w.getName();
			firstWidget = w;
		}
		else
		{
			secondWidgetID = w.getName();
			secondWidget = w;			
		}
	}
	
	// Get one of the two widgets id
	public String getWidgetID(boolean first)
	{
		return first ? firstWidgetID : secondWidgetID;
	}
				
	private String firstWidgetID;
	private String secondWidgetID;
	private Widget firstWidget = null, secondWidget = null;
	private boolean isFirstWidgetActive = true;
}
