package ralrolia.magicbox.free;

import java.util.List;

import fentenix.Global;
import fentenix.controls.ImageViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.core.EmuManager;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetFinder;
import fentenix.layout.widgets.WidgetType;

/**
 * The app's globals: the library's Global (same fields) plus the game's config saving and the
 * widget lists of the app's dialogs.
 */
class AppGlobal extends Global {

    /**
     * Saves the current game's layouts (with their pixel triggers).
     */
    public static void saveConfig() {
        EmuManager.saveLayouts();
    }

    /**
     * Adds an item for each widget of the allowed types in the current layout (an empty array
     * allows every type), also those inside folders when searchInFolders is set.
     */
    public static void addAvailableMappings(final List<ImageViewerItem> out, WidgetType[] allowed, boolean searchInFolders) {
        WidgetFinder finder = new WidgetFinder();
        finder.setOnWidgetFinderEventListener(new WidgetFinder.WidgetFinderEventListener() {
            @Override
            public boolean onFind(Widget widget) {
                out.add(ImageViewer.getImageViewerItemFromWidget(widget));
                return false;
            }
        });
        finder.get(allowed, searchInFolders, true);
    }
}
