/*
 * Combo step that holds a single delay value, serialized under the "delay" element and shown as
 * text in the combo editor.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DelayComboAction", strict = false)
public class DelayComboAction extends ComboAction{
    /**
     * Defaults to 50 when the XML has no delay element; -1 means the value is not set.
     */
    @Element(name = "delay", required = false)
    public int delay =50;

    public DelayComboAction(){
        super();
        // Marks the step's kind here, because the type field is not read back from the XML.
        setType(ComboActionType.delay);
    }

    @Override
    public void copyTo(ComboAction comboAction) {
        // The cast requires the target to be a DelayComboAction; with any other subclass it throws
        // ClassCastException.
        super.copyTo(comboAction);
        ((DelayComboAction)comboAction).setDelay(delay);
    }

    @Override
    public String getText() {
        // -1 shows the localized "not set" string; any other value shows its decimal digits, for
        // example 50 shows "50".
        return (delay == -1 ? Localization.getString("common_notset") :  Integer.toString(delay));
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_rest_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        return null;
    }

    @Override
    public String getIconID() {
        return "combo_delay";
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
