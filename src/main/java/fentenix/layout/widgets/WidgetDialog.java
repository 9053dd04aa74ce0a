/*
 * A widget that acts as a modeless dialog. show() puts it and its direct children back into the
 * layout, raises it to the front and adds it to parentLayer through EmuManager. hide() reverses
 * this, and both calls redraw.
 */
package fentenix.layout.widgets;

import fentenix.core.EmuManager;
import fentenix.graphics.EmuVideo;

// Widget that acts as a modeless dialog
public class WidgetDialog extends Widget
{
	public WidgetDialog()
	{
		setWidth(100);
		setHeight(100);
		setType(WidgetType.none);
		// Kept out of saved layouts and marked undetectable.
		serializeToXml = false;
		setUndetectable(true);
	}
	
	public void show()
	{		
		update();
		// Only a hidden dialog is added, so repeated show() calls do not add it twice.
		if (isNonLayout())
		{
			setNonLayout(false); 
			for (Widget w : getChildren())
				w.setNonLayout(false);
			// Using the current time as the z-index puts the most recently shown dialog on top.
			setZIndex(System.currentTimeMillis());
			EmuManager.addWidget(parentLayer, this);
			EmuVideo.redraw();
		}
	}

	// Shows the dialog at the given position
	public void showAtLocation(int x, int y)
	{
		setLeft(x);
		setTop(y);
		show();
	}
	
	public void hide()
	{
		setNonLayout(true);
		for (Widget w : getChildren())
			w.setNonLayout(true);
		EmuManager.removeWidget(this);
		EmuVideo.redraw();
	}
	
	@Override
	public boolean isEditable()
	{
		return false;
	}
}
