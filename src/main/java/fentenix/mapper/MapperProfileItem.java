/*
 * One mapping entry: the key code it is stored under and the action chosen by type, with
 * serialized IDs of the widget and loopers it uses and, at runtime, the objects those IDs match.
 * copyTo duplicates an item into another; reset returns it to unmapped.
 */
package fentenix.mapper;

import java.util.ArrayList;
import java.util.List;

import fentenix.keyboard.Key;
import fentenix.layout.widgets.Widget;
import fentenix.mouse.MouseButton;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MapperProfileItem", strict = false)
public class MapperProfileItem {

    @Element(name="type", required = false) public MapperProfileItemType type = MapperProfileItemType.none;
    @Element(name="key", required = false) public int key = -1;
    @Element(name="mouseButton", required = false) public MouseButton mouseButton;
    @Element(name="dblClick", required = false) public boolean dblClick = false;
    @Element(name="gamepadButton", required = false) public int gamepadButton;
    @Element(name = "widgetID", required = false) public String widgetID;
    @Element(name = "keyLooperID", required = false) public String keyLooperID;
    @Element(name = "keyLooperIncrease", required = false) public boolean keyLooperIncrease = true;
    @Element(name = "dosboxKey", required = false) public Key dosboxKey;
    @ElementList(name = "resetLooperIDs", required = false) public List<String> resetLooperIDs = new ArrayList<>();
    @Element(name="onFinish", required = false) public MapperEvent onFinish;

    /**
     * These three fields have no XML annotation, so Simple XML does not write them; they hold the
     * objects matched to widgetID, keyLooperID and resetLooperIDs.
     */
    public Widget widget;
    public Looper keyLooper;
    public List<Looper> resetLoopers; //list of loopers, which will receive reset command

    public MapperProfileItem() {

    }

    public MapperProfileItem(int keyCode) {
        key = keyCode;
    }

    public void copyTo(MapperProfileItem dest) {
        if (dest == null) return;
        dest.type = type;
        dest.key = key;
        dest.mouseButton = mouseButton;
        dest.dblClick = dblClick;
        dest.gamepadButton = gamepadButton;
        dest.widgetID = widgetID;
        // widget and keyLooper are shared references, not copies, while dosboxKey and onFinish are
        // copied into dest's own objects, reusing ones dest already has.
        dest.widget = widget;

        dest.keyLooperID = keyLooperID;
        dest.keyLooperIncrease = keyLooperIncrease;
        dest.keyLooper = keyLooper;

        if (dosboxKey == null) {
            dest.dosboxKey = null;
        }else {
            if (dest.dosboxKey == null) {
                dest.dosboxKey = new Key();
            }
            dosboxKey.copyTo(dest.dosboxKey);
        }

        // No reset IDs leaves dest with an empty ID list and a null resetLoopers; otherwise dest
        // gets the same IDs and the same Looper objects in a list of its own.
        if (resetLooperIDs.size() == 0) {
            dest.resetLooperIDs.clear();
            dest.resetLoopers = null;
        }else {
            dest.resetLooperIDs.clear();
            for (String s: resetLooperIDs) {
                dest.resetLooperIDs.add(s);
            }
            if (dest.resetLoopers == null) {
                dest.resetLoopers = new ArrayList<>();
            }else {
                dest.resetLoopers.clear();
            }
            for (Looper looper: resetLoopers) {
                dest.resetLoopers.add(looper);
            }
        }

        if (onFinish == null) {
            dest.onFinish = null;
        }else {
            if (dest.onFinish == null) {
                dest.onFinish = new MapperEvent();
            }
            // MapperEvent is a MapperProfileItem, so this recursion also copies a chain of
            // onFinish events.
            onFinish.copyTo(dest.onFinish);
        }
    }

    /**
     * Depends on type alone; an item with a key code but type none counts as unmapped.
     */
    public boolean isMapped() {
        return type != MapperProfileItemType.none;
    }

    /**
     * key is left as is, and resetLoopers is emptied in place; mouseButton becomes
     * MouseButton.none and gamepadButton -1, unlike a new item's null and 0.
     */
    public void reset() {
        type = MapperProfileItemType.none;
        dosboxKey = null;
        mouseButton = MouseButton.none;
        gamepadButton = -1;
        dblClick = false;
        widgetID = null;
        widget = null;
        keyLooperID = null;
        keyLooper = null;
        keyLooperIncrease = true;
        resetLooperIDs.clear();
        onFinish = null;
        if (resetLoopers != null) {
            resetLoopers.clear();
        }
    }
}
