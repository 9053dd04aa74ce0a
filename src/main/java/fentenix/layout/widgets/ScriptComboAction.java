/*
 * A combo action that runs a layout script. The script is saved by its code in scriptID and
 * resolved into the script field by Combo.init. setScript keeps the two in step, and getText shows
 * the resolved script's name.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.core.LayoutScript;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Combo action: runs a layout script, saved by its code.
 */
@Root(name = "ScriptComboAction", strict = false)
public class ScriptComboAction extends ComboAction {
    @Element(name = "scriptID", required = false)
    public String scriptID;
    /**
     * Resolved from scriptID by Combo.init; not serialized.
     */
    public LayoutScript script;

    public ScriptComboAction() {
        setType(ComboActionType.script);
    }

    /**
     * Keeps scriptID equal to the script's code; null clears both.
     */
    public void setScript(LayoutScript script) {
        this.script = script;
        scriptID = script == null ? null : script.code;
    }

    @Override
    public void copyTo(ComboAction to) {
        ScriptComboAction dest = (ScriptComboAction) to;
        // The copy shares the same LayoutScript object and keeps the same code.
        dest.scriptID = scriptID;
        dest.script = script;
    }

    @Override
    public String getText() {
        // The text depends on the resolved script, so an action with a scriptID that was never
        // resolved still reads "not set".
        if (script == null) return Localization.getString("common_notset");
        return script.name;
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_script_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        return null;
    }

    @Override
    public String getIconID() {
        return "combo_script";
    }
}
