/*
 * A combo action that shows, hides or switches a set of layers. Only the layer names in layersID
 * and the action are saved. The layers list holds the Layer objects matching those names and is
 * filled from them outside this class. getText describes the action for the editor.
 */
package fentenix.layout.widgets;

import java.util.ArrayList;
import java.util.List;

import fentenix.controls.ImageViewerItem;
import fentenix.layout.Layer;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Combo action: shows, hides or switches layers, saved by their names.
 */
@Root(name = "LayersComboAction", strict = false)
public class LayersComboAction extends ComboAction {
    @ElementList(name = "layersID", required = false)
    public List<String> layersID = new ArrayList<String>();
    @Element(name = "action", required = false)
    private ELayersComboAction action = ELayersComboAction.toggle;
    /**
     * Resolved from layersID; not serialized.
     */
    public List<Layer> layers = new ArrayList<Layer>();

    public LayersComboAction() {
        setType(ComboActionType.layers);
    }

    public ELayersComboAction getAction() {
        return action;
    }

    public void setAction(ELayersComboAction action) {
        this.action = action;
    }

    @Override
    public void copyTo(ComboAction to) {
        LayersComboAction dest = (LayersComboAction) to;
        // Both destination lists are cleared before copying, so the destination ends up equal to
        // this action rather than extended by it. The Layer objects themselves are shared.
        dest.layersID.clear();
        dest.layersID.addAll(layersID);
        dest.layers.clear();
        dest.layers.addAll(layers);
        dest.action = action;
    }

    @Override
    public String getText() {
        // With no layer names set, the text is "not set" whatever the action.
        if (layersID.size() == 0) return Localization.getString("common_notset");
        switch (action) {
            case show:
                return Localization.getString("widget_edit_combo_layers_show");
            case hide:
                return Localization.getString("widget_edit_combo_layers_hide");
            // toggle, the default action, and any other value are shown as "switch".
            default:
                return Localization.getString("widget_edit_combo_layers_switch");
        }
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_layers_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem() {
        return null;
    }

    @Override
    public String getIconID() {
        return "combo_layers";
    }
}
