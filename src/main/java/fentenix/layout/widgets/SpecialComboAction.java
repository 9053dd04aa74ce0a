/*
 * A combo action that runs one special action; the chosen constant is kept as an XML element,
 * copied between actions, and named through a localization key built from it.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Combo action: one of the special actions (pause, save state, turbo, hide buttons...).
 */
@Root(name = "SpecialComboAction", strict = false)
public class SpecialComboAction extends ComboAction {
    /**
     * Pause is the default, and it stays when the XML has no action element.
     */
    @Element(name = "action", required = false)
    private SpecialAction.Action action = SpecialAction.Action.pause;

    public SpecialComboAction() {
        setType(ComboActionType.special);
    }

    public SpecialAction.Action getAction() {
        return action;
    }

    public void setAction(SpecialAction.Action action) {
        this.action = action;
    }

    /**
     * The target must be a SpecialComboAction, or the cast throws.
     */
    @Override
    public void copyTo(ComboAction to) {
        ((SpecialComboAction) to).action = action;
    }

    /**
     * For example, load_state looks up special_action_load_state.
     */
    @Override
    public String getText() {
        return Localization.getString("special_action_" + action.name());
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_special_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        return null;
    }

    @Override
    public String getIconID() {
        return "combo_special";
    }
}
