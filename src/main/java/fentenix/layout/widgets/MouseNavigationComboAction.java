/*
 * A combo action that sets the mouse mode, saved as a number: 0 absolute, 1 relative, 2 switch.
 * getText maps the number to its localized label.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Combo action: sets the mouse to absolute (type 0) or relative (1), or switches it (2).
 */
@Root(name = "MouseNavigationComboAction", strict = false)
public class MouseNavigationComboAction extends ComboAction {
    /**
     * New actions default to 2, switch.
     */
    @Element(name = "type", required = false)
    public int type = 2;

    public MouseNavigationComboAction() {
        setType(ComboActionType.mouse_navigation);
    }

    @Override
    public void copyTo(ComboAction to) {
        ((MouseNavigationComboAction) to).type = type;
    }

    @Override
    public String getText() {
        // 0 and 2 have their own texts; 1 and any other value read as relative.
        if (type == 0) return Localization.getString("widget_edit_combo_mousenav_absolute");
        if (type == 2) return Localization.getString("widget_edit_combo_mousenav_switch");
        return Localization.getString("widget_edit_combo_mousenav_relative");
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_mousenav_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        return null;
    }

    @Override
    public String getIconID() {
        return "combo_mousenav";
    }
}
