/*
 * A combo action whose target widgets are stored twice: as names, which Simple XML saves, and as
 * live Widget references used at runtime. copyTo mirrors both lists into another action of the
 * same class.
 */
package fentenix.layout.widgets;

import java.util.ArrayList;
import java.util.List;

import fentenix.controls.ImageViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "WidgetExecComboAction", strict = false)

// ComboAction class that executes a widget when invoked
public class WidgetExecComboAction extends ComboAction
{
	public WidgetExecComboAction()
	{
		setType(ComboActionType.execute_widget);
	}
	
	@Override
	public void copyTo(ComboAction action)
	{
		// The target must be a WidgetExecComboAction or the cast throws. Its lists are cleared and
		// then refilled with the same strings and Widget references, which are not cloned.
		WidgetExecComboAction w = (WidgetExecComboAction)action;
		w.widgets.clear();
		w.widgetsID.clear();
		for (String s : widgetsID)
			w.widgetsID.add(s);
		for (Widget wd : widgets)
			w.widgets.add(wd);
	}
	
	@Override
	public String getText()
	{
		// The text depends only on the saved names: "not set" when there are none, otherwise a
		// generic widgets label.
		if (widgetsID.size() == 0)
			return Localization.getString("common_notset");
		return Localization.getString("common_widgets");
	}

	@Override
	public String getTitle() {
		return Localization.getString("common_combo");
	}
	
	@Override
	public ImageViewerItem getImageViewerItem()
	{
		// The icon comes from the first resolved widget, or is null when the list is empty.
		if (widgets.size() == 0)
			return null;
		return ImageViewer.getImageViewerItemFromWidget(widgets.get(0));
	}
	
	@Override
	public String getIconID() {
		return "combo_execwidget";
	}
	
	@ElementList(name = "widgetsID", required = false)
	public List<String> widgetsID = new ArrayList<String>();
	/**
	 * Not annotated, so it is not serialized; after loading, only widgetsID holds the targets.
	 */
	public List<Widget> widgets = new ArrayList<Widget>(); 
}
