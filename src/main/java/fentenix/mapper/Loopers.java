/*
 * Keeps the game's looper set in one static LoopersData field shared by the methods here. load
 * swaps in an empty set, reads loopers.xml from the current game root when it exists, then
 * initializes each Looper; save writes the field back to the same file. fixAllReferences asks each
 * looper widget to update its looper reference and passes the current profile's event lists to
 * Mapper.findConstraints for both looper item types. Read and write errors are only printed.
 */
package fentenix.mapper;

import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.layout.widgets.LooperWidget;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetFinder;
import fentenix.layout.widgets.WidgetType;

public class Loopers {
    public static LoopersData data;


    /**
     * A new object replaces the old one, so lists obtained earlier from items() keep their former
     * contents.
     */
    public static void clear() {
        data = new LoopersData();
    }

    public static void load() {
        // Clearing first means a missing file or a failed read leaves an empty set rather than the
        // previous loopers.
        clear();
        AndroidFile f = new AndroidFile(Global.currentGameRootPath,"loopers.xml");
        if (!f.exists()) return;
        try {
            data = Global.loadXml(LoopersData.class, f);
            update();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static void save() {
        AndroidFile f = new AndroidFile(Global.currentGameRootPath,"loopers.xml");
        try {
            Global.writeXml(data, f);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Looper getLooperByName(String loopName) {
        // Null data, a null name and an empty name all give null without a search; otherwise the
        // first looper with an equal name wins.
        if (data == null || loopName == null || loopName.equals("")) return null;
        return data.getLooperByName(loopName);
    }

    public static List<Looper> items() {
        return data.keyLoops;
    }

    public static void setData(LoopersData newData) {
        data = newData;
    }

    public static boolean isEmpty() {
        return data == null || data.keyLoops.size() == 0;
    }

    public static void fixWidgetsReferences() {
        WidgetType[] widgetTypes = new WidgetType[1];
        widgetTypes[0] = WidgetType.looper;
        WidgetFinder finder = new WidgetFinder();
        // The finder is given only the looper widget type, and each widget it reports is cast to
        // LooperWidget.
        finder.setOnWidgetFinderEventListener(new WidgetFinder.WidgetFinderEventListener() {
            @Override
            public boolean onFind(Widget widget) {
                ((LooperWidget)widget).updateLooperReference();
                return false;
            }
        });
        finder.get(widgetTypes, true, true);
    }

    public static void fixMapperReferences() {
        if (Mapper.current == null) return;
        MapperProfile p = Mapper.current;
        // Each of the nine event lists is passed twice, once per looper item type, so an event
        // list added to MapperProfile needs a line in both blocks.
        Mapper.findConstraints(p.keyEventsP1, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.keyEventsP2, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.ljEventsP1, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.ljEventsP2, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.rjEventsP1, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.rjEventsP2, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.dpadEventsP1, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.dpadEventsP2, MapperProfileItemType.keyLoop);
        Mapper.findConstraints(p.tiltEvents, MapperProfileItemType.keyLoop);

        Mapper.findConstraints(p.keyEventsP1, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.keyEventsP2, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.ljEventsP1, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.ljEventsP2, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.rjEventsP1, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.rjEventsP2, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.dpadEventsP1, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.dpadEventsP2, MapperProfileItemType.keyLoopReset);
        Mapper.findConstraints(p.tiltEvents, MapperProfileItemType.keyLoopReset);
    }

    public static void fixAllReferences() {
        fixWidgetsReferences();
        fixMapperReferences();
    }

    public static void update() {
        if (data == null) return;
        for (Looper lpr : data.keyLoops) {
            lpr.init();
        }
    }

    public static int getCount() {
        if (data == null) return 0;
        return data.keyLoops.size();
    }

    public static Looper get(int index) {
        if (data == null) return null;
        // LinkedList.get walks from an end, and an index outside 0 to getCount() minus 1 throws
        // IndexOutOfBoundsException.
        return data.keyLoops.get(index);
    }

}
