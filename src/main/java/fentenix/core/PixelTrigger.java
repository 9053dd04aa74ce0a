/*
 * Describes a screen-pixel watcher that can be saved as XML: a set of points with expected RGB565
 * colours, plus actions to run when those colours appear and when they disappear. check reads each
 * point from the emulator's native screen and updates the shared stateOn flag, returning true only
 * when the flag changes. execute acts on whatever state the last check left. bindWidgets resolves
 * widget actions by name, unbindWidget detaches a removed widget, and copyTo overwrites another
 * trigger in place.
 */
package fentenix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import fentenix.layout.widgets.Combo;
import fentenix.layout.widgets.Widget;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class PixelTrigger {

    @Element(name = "code")
    public String code = "";

    @Element(name = "name")
    public String name = "";

    @ElementList(name = "pixels")
    public List<PixelPoint> pixels = new ArrayList<>();

    @Element(name = "enabled")
    public boolean enabled = true;

    @Element(name = "bitmapWidth")
    public int bitmapWidth = 0;

    @Element(name = "bitmapHeight")
    public int bitmapHeight = 0;

    @Element(name = "doubleWidth")
    public boolean doubleWidth = false;

    @Element(name = "doubleHeight")
    public boolean doubleHeight = false;

    @ElementList(name = "onAppearActions", required = false)
    public List<PixelTriggerAction> onAppearActions = new ArrayList<>();

    @ElementList(name = "onDisappearActions", required = false)
    public List<PixelTriggerAction> onDisappearActions = new ArrayList<>();

    /**
     * Runtime state that is not saved; it is atomic so that getAndSet in check reads and clears it
     * in one step.
     */
    public AtomicBoolean stateOn = new AtomicBoolean(false);
    public int[] state;

    public PixelTrigger() {
    }

    public PixelTrigger(String name) {
        // Each new trigger gets a random UUID string as its code.
        code = UUID.randomUUID().toString();
        this.name = name;
        // Only this constructor allocates state; the no-argument one leaves it null.
        state = new int[50];
    }

    // Makes dst a copy of src, reusing the items dst already holds
    private void dupActions(List<PixelTriggerAction> src, List<PixelTriggerAction> dst) {
        int scount = src.size();
        int dcount = dst.size();
        PixelTriggerAction src_item, dst_item;
        if (dcount > scount) dst.subList(scount, dcount).clear();
        for (int i=0; i<scount; i++) {
            src_item = src.get(i);
            // Example: with 3 source items and dcount 1, index 0 reuses dst's item, while indexes
            // 1 and 2 (i > 0) get new items appended; with dcount 4, the trim above first cuts dst
            // down to 3.
            boolean isnew = i > dcount-1;
            if (isnew) dst_item = new PixelTriggerAction();
            else dst_item = dst.get(i);
            src_item.copyTo(dst_item);
            if (isnew) dst.add(dst_item);
        }
    }

    private void bindWidgets(List<PixelTriggerAction> actions) {
        for (PixelTriggerAction action: actions)
        switch (action.type) {
            case widget:
                // Looks the widget up by its saved name; if the lookup fails, the name is dropped
                // too, so the action keeps neither.
                action.widget = action.widgetID == null ? null : EmuManager.findWidgetByName(action.widgetID);
                if (action.widget == null) action.widgetID = null;
                break;
        }
    }

    public void bindWidgets() {
        bindWidgets(onAppearActions);
        bindWidgets(onDisappearActions);
    }

    private void unbindWidget(List<PixelTriggerAction> actions, Widget widget) {
        for (PixelTriggerAction action: actions)
            switch (action.type) {
                case widget:
                    // Compares by reference and turns a matching action into none, so runActions
                    // then does nothing for it.
                    if (action.widget == widget) {
                        action.widget = null;
                        action.widgetID = null;
                        action.type = PixelTriggerActionType.none;
                    }
                    break;
            }
    }

    public void unbindWidget(Widget widget) {
        unbindWidget(onAppearActions, widget);
        unbindWidget(onDisappearActions, widget);
    }

    public void copyTo(PixelTrigger dst) {
        if (dst == null) return;
        // The code is copied too, so dst takes on the source's identity; stateOn and state are
        // left untouched.
        dst.code = code;
        dst.name = name;
        dst.enabled = enabled;
        dst.bitmapWidth = bitmapWidth;
        dst.bitmapHeight = bitmapHeight;
        dst.doubleWidth = doubleWidth;
        dst.doubleHeight = doubleHeight;
        int scount = pixels.size();
        int dcount = dst.pixels.size();
        PixelPoint src_point, dst_point;
        if (dcount > scount) dst.pixels.subList(scount, dcount).clear();
        for (int i=0; i<scount; i++) {
            src_point = pixels.get(i);
            boolean isnew = i > dcount-1;
            if (isnew) dst_point = new PixelPoint();
            else dst_point = dst.pixels.get(i);
            src_point.copyTo(dst_point);
            if (isnew) dst.pixels.add(dst_point);
        }
        dupActions(onAppearActions, dst.onAppearActions);
        dupActions(onDisappearActions, dst.onDisappearActions);
    }


    private void runActions(List<PixelTriggerAction> actions) {
        // Only the first action in the list is run, and an empty list does nothing.
        PixelTriggerAction action = actions.size() > 0 ? actions.get(0) : null;
        if (action == null) return;
        switch (action.type) {
            case key:
                if (action.key != null) EmuSignal.sendKeyDownUp(action.key);
                break;
            case widget:
                // A widget action is treated as a Combo and started with false.
                if (action.widget != null) ((Combo)action.widget).start(false);
                break;
        }
    }

    /**
     * Returns true only when the state changes: on a pixel mismatch while the state was on, and
     * when all pixels match while the state was off. w is not read.
     */
    public boolean check(int screen, int w) {
        for (PixelPoint point: pixels) {
            // Points with x or y set to -1 are skipped, so a trigger whose points are all -1
            // counts as matching.
            if (point.x == -1 || point.y == -1) continue;
            if (EmuManager.getNativePixelRGB(point.x, point.y, screen) != point.rgb565) {
                // getAndSet returns the previous flag: true if this mismatch turns the state off,
                // false if it was already off.
                return stateOn.getAndSet(false);
            }
        }
        if (!stateOn.get()) {
            stateOn.set(true);
            return true;
        }
        return false;
    }

    public void execute() {
        if (stateOn.get()) runActions(onAppearActions);
        else runActions(onDisappearActions);
    }

}
