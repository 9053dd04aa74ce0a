/*
 * A combo action that hides widgets by making them non-layout, shows them again, or switches them.
 * The saved form is the list of widget ids plus the action. The widgets list holds the resolved
 * widget objects and serves as the preview image source. An older single widgetID is kept and
 * copied along.
 */
package fentenix.layout.widgets;

import java.util.ArrayList;
import java.util.List;

import fentenix.controls.ImageViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Combo action: hides widgets (sets them non-layout), shows them, or switches them.
 */
@Root(name = "NonLayoutComboAction", strict = false)
public class NonLayoutComboAction extends ComboAction {
    /**
     * The single widget of older layouts; Combo.init moves it into widgetsID.
     */
    @Element(name = "widgetID", required = false)
    public String widgetID;
    @ElementList(name = "widgetsID", required = false)
    public List<String> widgetsID = new ArrayList<String>();
    @Element(name = "action", required = false)
    private ENonLayoutComboAction action = ENonLayoutComboAction.set_or_unset_nonlayout;
    /**
     * Resolved from widgetsID; not serialized.
     */
    public List<Widget> widgets = new ArrayList<Widget>();

    public NonLayoutComboAction() {
        setType(ComboActionType.nonlayout);
    }

    public ENonLayoutComboAction getAction() {
        return action;
    }

    public void setAction(ENonLayoutComboAction action) {
        this.action = action;
    }

    @Override
    public void copyTo(ComboAction to) {
        NonLayoutComboAction dest = (NonLayoutComboAction) to;
        // The legacy single id is copied too, so a copy made before Combo.init has run keeps it.
        dest.widgetID = widgetID;
        // Both lists are cleared first, so the destination matches this action; the widget objects
        // are shared, not duplicated.
        dest.widgetsID.clear();
        dest.widgetsID.addAll(widgetsID);
        dest.widgets.clear();
        dest.widgets.addAll(widgets);
        dest.action = action;
    }

    @Override
    public String getText() {
        // With no ids set, the text is "not set" whatever the action.
        if (widgetsID.size() == 0) return Localization.getString("common_notset");
        switch (action) {
            case set_nonlayout:
                return Localization.getString("widget_edit_combo_nonlayout_hide");
            case unset_nonlayout:
                return Localization.getString("widget_edit_combo_nonlayout_show");
            // set_or_unset_nonlayout, the default, reads as "switch".
            default:
                return Localization.getString("widget_edit_combo_nonlayout_switch");
        }
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_nonlayout_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        // The preview comes from the first resolved widget; if no ids have been resolved yet,
        // there is no preview even when ids are set.
        if (widgets.size() == 0) return null;
        return ImageViewer.getImageViewerItemFromWidget(widgets.get(0));
    }

    @Override
    public String getIconID() {
        return "combo_nonlayout";
    }
}
