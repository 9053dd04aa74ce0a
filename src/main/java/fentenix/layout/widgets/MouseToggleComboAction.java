/*
 * A combo action that picks the mouse button: left, right, or switching between them. Only the
 * chosen enum value is saved and copied. getText gives the label for the editor.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Combo action: sets the mouse button to left or right, or switches between them.
 */
@Root(name = "MouseToggleComboAction", strict = false)
public class MouseToggleComboAction extends ComboAction {
    @Element(name = "action", required = false)
    private EMouseToggleComboAction action = EMouseToggleComboAction.mouse_toggle;

    public MouseToggleComboAction() {
        setType(ComboActionType.mouse_toggle);
    }

    public EMouseToggleComboAction getAction() {
        return action;
    }

    public void setAction(EMouseToggleComboAction action) {
        this.action = action;
    }

    /**
     * Only the action is copied; nothing else is stored here.
     */
    @Override
    public void copyTo(ComboAction to) {
        ((MouseToggleComboAction) to).action = action;
    }

    @Override
    public String getText() {
        // mouse_toggle, the default, and any value besides left or right read as "switch".
        switch (action) {
            case mouse_left:
                return Localization.getString("mouse_button_sleft");
            case mouse_right:
                return Localization.getString("mouse_button_sright");
            default:
                return Localization.getString("widget_edit_combo_mouse_switch");
        }
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_mouse_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        return null;
    }

    @Override
    public String getIconID() {
        return "combo_mouse";
    }
}
