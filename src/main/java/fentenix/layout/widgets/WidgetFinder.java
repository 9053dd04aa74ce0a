/*
 * Walks the widgets of every layout, or of only the current layout, layer by layer, and passes
 * each widget whose type matches to the registered listener. When the listener returns true from
 * onFind, the walk stops at once. Folders can be searched one level deep.
 */
package fentenix.layout.widgets;

import java.util.Arrays;

import fentenix.core.EmuManager;
import fentenix.layout.Layer;
import fentenix.layout.Layout;

public class WidgetFinder
{
	public void setOnWidgetFinderEventListener(WidgetFinderEventListener listener)
	{
		widgetFinderEventListener = listener;
	}
	
	private void addFolderChildren(Folder folder, WidgetType[] types)
	{
		// With no listener set, folder children are skipped.
		if (widgetFinderEventListener == null)
			return;
		for (Widget w : folder.getWidgets())
		{
			// An empty types array matches every widget type.
			if (types.length == 0 || Arrays.asList(types).contains(w.getType()))
				widgetFinderEventListener.onFind(w);
		}
	}
	
	public void get(WidgetType[] types, boolean searchInFolders, boolean currentLayoutOnly)
	{
		for (Layout l : EmuManager.getLayouts())
		{
			// Layouts are compared with equals against EmuManager's current layout.
			if (currentLayoutOnly && !l.equals(EmuManager.getCurrentLayout()))
				continue;
			for (Layer lf : l.layers)
			{
				for(Widget w : lf.widgets)
				{
					if (w.getType() == WidgetType.folder)
					{
						// The folder's children are reported before the folder itself, and their
						// onFind results are ignored, so a true from a child does not stop the
						// walk.
						if (searchInFolders)
							addFolderChildren((Folder)w, types);
						if (types.length == 0 || Arrays.asList(types).contains(w.getType()))
							if (widgetFinderEventListener.onFind(w))
								return;
					}
					else
					{
						if (types.length == 0 || Arrays.asList(types).contains(w.getType()))
							if (widgetFinderEventListener.onFind(w))
								return;
					}
				}
			}
		}
	}
		
	private WidgetFinderEventListener widgetFinderEventListener;
	
	public interface WidgetFinderEventListener
	{
		boolean onFind(Widget widget);
	}
}
