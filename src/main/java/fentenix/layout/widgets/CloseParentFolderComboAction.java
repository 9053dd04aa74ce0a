/*
 * A combo action that, when run by Combo, hides the folder dialog containing the combo button. It
 * carries no data of its own, so copyTo has nothing to transfer and getImageViewerItem returns
 * null.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.Root;

/**
 * Combo action : close the folder where the combo button is located
 */
@Root(name = "CloseParentFolderComboAction", strict = false)
public class CloseParentFolderComboAction extends ComboAction {

    public CloseParentFolderComboAction() {
        // Combo dispatches on this type tag when running the action and when picking the class to
        // create in copyTo.
        setType(ComboActionType.close_parent_folder);
    }

    @Override
    public String getText() {
        return Localization.getString("common_close");
    }

    @Override
    public String getIconID() {
        return "combo_closebag";
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        // No image viewer item; the icon comes from getIconID.
        return null;
    }

    /**
     * Nothing to copy for this action.
     */
    @Override
    public void copyTo(ComboAction action) {
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_ctb_icaption");
    }
}
