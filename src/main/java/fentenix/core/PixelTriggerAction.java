/*
 * One step of a pixel trigger: a saved action type with either a key to send or a widget name,
 * plus the widget resolved from that name at runtime.
 */
package fentenix.core;

import fentenix.keyboard.Key;
import fentenix.layout.widgets.Widget;

import org.simpleframework.xml.Element;

public class PixelTriggerAction {

    @Element(name = "action", required = false)
    public PixelTriggerActionType type = PixelTriggerActionType.none;

    @Element(name = "key", required = false)
    public Key key;

    @Element(name = "widgetID", required = false)
    public String widgetID;

    /**
     * This field is not annotated, so it is not saved; PixelTrigger.bindWidgets fills it.
     */
    public Widget widget = null;

    public void copyTo(PixelTriggerAction dst) {
        if (dst == null) return;
        dst.type = type;
        if (key == null) dst.key = null;
        else {
            if (dst.key == null) dst.key = new Key();
            key.copyTo(dst.key);
        }
        dst.widgetID = widgetID;
        dst.widget = widget;
    }

}
