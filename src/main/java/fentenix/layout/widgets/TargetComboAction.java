/*
 * A combo step, stored as XML, that acts at one screen point with one mouse button: it moves
 * there, clicks, presses or releases. The constructor supplies defaults (500,500, left button,
 * click) and marks the step as a target type. copyTo copies the four fields into another step, and
 * getText builds its short label from the action, the button's initial and the point.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.core.Theme;
import fentenix.locales.Localization;
import fentenix.mouse.MouseButton;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "TargetComboAction", strict = false)
public class TargetComboAction extends ComboAction {
    @Element(name = "x", required = false)
    public float x;
    @Element(name = "y", required = false)
    public float y;
    @Element(name = "mouseButton", required = false)
    public MouseButton mouseButton;
    @Element(name = "action", required = false)
    public PointClickAction action;

    public TargetComboAction() {
        x = 500;
        y = 500;
        mouseButton = MouseButton.left;
        action = PointClickAction.click;
        setType(ComboActionType.target);
    }

    //region copyTo
    @Override
    public void copyTo(ComboAction combo) {
        // The cast requires the destination to be a TargetComboAction; any other ComboAction
        // throws ClassCastException.
        final TargetComboAction tdst = (TargetComboAction) combo;
        tdst.x = x;
        tdst.y = y;
        tdst.mouseButton = mouseButton;
        tdst.action = action;
    }
    //endregion

    @Override
    public String getText() {
        String ret = "";

        // Label example: click with the left button at (500,500) gives the click text, then "("
        // plus the first character of the left-button text plus ")", then " [500,500]"; move gets
        // no button part.
        if (action == PointClickAction.move) ret += Localization.getString("common_move");
        else {
            switch (action) {
                case click:
                    ret += Localization.getString("common_click");
                    break;
                case down:
                    ret += Localization.getString("direction_down");
                    break;
                case up:
                    ret += Localization.getString("direction_up");
                    break;
            }

            switch (mouseButton) {
                case left:
                    ret += "(" + Localization.getString("mouse_button_sleft").substring(0, 1) + ")";
                    break;
                case middle:
                    ret += "(" + Localization.getString("mouse_button_smiddle").substring(0, 1) + ")";
                    break;
                case right:
                    ret += "(" + Localization.getString("mouse_button_sright").substring(0, 1) + ")";
                    break;
            }
        }

        // Release labels leave out the point; the int cast truncates, so 499.9 shows as 499.
        if (action != PointClickAction.up) ret += " [" + (int) (x) + "," + (int) (y) + "]";

        return ret;
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_tr_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        final ImageViewerItem ret = new ImageViewerItem();
        ret.setThemeID("cross");
        ret.setBackgroundResourceID(Theme.get("empty"));
        return ret;
    }

    @Override
    public String getIconID() {
        return "combo_target";
    }
}
