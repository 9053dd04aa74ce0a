/*
 * Holds the layers of one on-screen layout, read from and written to XML by the Simple XML
 * library, and draws them in list order. After deserialization, init must run before draw. If no
 * layers were read, init builds a first layer around the loaded widgets. It then links each layer
 * to this layout, appends a reserved layer that getLayers leaves out of the XML, fills the
 * drawings copy and finds the topmost visible modal layer. draw rebuilds that copy from layers,
 * under a lock, only when the edited flag has been set by addLayer, deleteLayer or setEdited.
 */
package fentenix.layout;

import java.util.ArrayList;
import java.util.List;

import fentenix.core.PixelTrigger;
import fentenix.gestures.DoubleTapItem;
import fentenix.gestures.LongPressItem;
import fentenix.gestures.Swipes;
import fentenix.gestures.TwoPointTapItem;
import fentenix.gui_modes.ClassicPlayScheme;
import fentenix.layout.widgets.Widget;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

/**
 * A layout is a collection of layers.
 */
@Root(name = "layout", strict = false)
public class Layout {
    // widgets loaded from xml, moved into the first layer when no layers exist
    public List<Widget> widgets = new ArrayList<>();
    /**
     * Layers in drawing order; init appends the reserved layer after the loaded ones.
     */
    public List<Layer> layers = new ArrayList<>();
    /**
     * Created by init with serializeToXml off, so getLayers never returns it.
     */
    public Layer reservedLayer;
    /**
     * Index into layers of the last visible modal layer, or -1 when there is none; only
     * updateModalIndex recomputes it.
     */
    public int currentModalLayerIndex = -1;
    @Element(name = "name", required = false)
    public String name = "";
    @Element(name = "dblTap", required = false)
    public DoubleTapItem dblTap;
    @Element(name = "twoPointTap", required = false)
    public TwoPointTapItem twoPointTap;
    @Element(name = "longpress", required = false)
    public LongPressItem longpress;
    @Element(name = "swipes", required = false)
    public Swipes swipes;
    @Element(name = "triggersEnabled", required = false)
    public boolean triggersEnabled = false;
    @ElementList(name = "triggers", required = false)
    public List<PixelTrigger> triggers = new ArrayList<>();
    // list of layers used by draw()
    private List<Layer> drawings = new ArrayList<>();
    /**
     * draw reads this flag to rebuild drawings from layers and then clears it.
     */
    private Boolean edited = false;

    /**
     * Write side of "layers": a new list with only the layers whose serializeToXml is set, so the
     * reserved layer stays out of the XML.
     */
    @ElementList(name = "layers", required = false)
    public List<Layer> getLayers() {
        List<Layer> result = new ArrayList<>();
        for (Layer l : layers) { // only layers marked for serialization
            if (l.serializeToXml) result.add(l);
        }
        return result;
    }

    /**
     * Read side replaces the list object itself, so init has to run afterwards to link the layers
     * and add the reserved layer.
     */
    @ElementList(name = "layers", required = false)
    public void setLayers(List<Layer> l) {
        layers = l;
    }

    /**
     * Always returns null, widgets are only read from xml.
     */
    @ElementListUnion({
            @ElementList(entry = "uiWidget", type = Widget.class, name = "widgets", required = false)
    })
    public List<Widget> getWidgets() {
        return null;
    }

    /**
     * Deserialized widgets land in the widgets field, and init only uses them when no layers were
     * read.
     */
    @ElementListUnion({
            @ElementList(entry = "uiWidget", type = Widget.class, name = "widgets", required = false)
    })
    public void setWidgets(List<Widget> w) {
        this.widgets = w;
    }

    public void init() {
        // A layer named from the localized "common_layer" string plus " 1" takes over the loaded
        // widget list itself, and the field is then nulled.
        if (layers.size() == 0) {
            layers.add(new Layer(Localization.getString("common_layer") + " 1"));
            layers.get(0).widgets = widgets; // transfer loaded widgets into the layer
            this.widgets = null; // and clear the field
        }
        // The reserved layer is added after this loop, so its init(this) is not called here.
        for (Layer l : layers) l.init(this);
        // create a hidden reserved layer
        reservedLayer = new Layer();
        reservedLayer.serializeToXml = false; // this layer shouldn't be serialized
        layers.add(reservedLayer);

        // create the list of drawings (used in draw() method)
        drawings.clear();
        // drawings starts as a copy that includes the reserved layer, e.g. two loaded layers give
        // three drawings.
        for (Layer l : layers) drawings.add(l);

        updateModalIndex();
    }

    /**
     * Call this every time when the list of drawings is edited!
     */
    public void setEdited() {
        edited = true;
    }

    public void showAllButtons() {
        for (Layer l : layers) l.showAllButtons();
    }

    public void hideAllButtons(Widget caller) {
        for (Layer l : layers) l.hideAllButtons(caller);
    }

    public void update() {
        ClassicPlayScheme.update();
    }

    public void draw() {
        // Between edits the stored copy is drawn, so a change to layers shows up here only once
        // edited is set.
        if (edited) {
            synchronized (layers) {
                drawings.clear();
                for (Layer l : layers)
                    drawings.add(l);
            }
            edited = false;
        }
        for (Layer layer : drawings)
            if (layer.isVisible) layer.draw();
    }

    /**
     * Links the layer to this layout and flags drawings for rebuild; index follows List.add, so 0
     * to size is allowed.
     */
    public void addLayer(int index, Layer layer) {
        layer.layout = this;
        edited = true;
        layers.add(index, layer);
    }

    /**
     * An out-of-range index throws from remove before the flag is set or anything is disposed.
     */
    public void deleteLayer(int index) {
        Layer layer = layers.remove(index);
        edited = true;
        layer.dispose();
    }

    public boolean deleteLayer(Layer layer) {
        // Returns false and changes nothing when the layer is not in the list.
        if (layers.remove(layer)) {
            edited = true;
            layer.dispose();
            return true;
        }
        return false;
    }

    public Layer getLayer(int number) {
        return layers.get(number);
    }

    public void reorderLayers(int fromPosition, int toPosition) {
        // toPosition counts in the list after removal: moving 0 to 2 in [A, B, C] gives [B, C, A].
        Layer layer = layers.remove(fromPosition);
        layers.add(toPosition, layer);
    }

    public void updateModalIndex() {
        currentModalLayerIndex = -1;
        // Scans from the end so the topmost visible modal layer wins, e.g. [A modal visible, B, C
        // modal hidden] gives 0.
        int xIndex = layers.size();
        while (xIndex > 0) {
            --xIndex;
            Layer layer = layers.get(xIndex);
            if (layer.isVisible && layer.isModal) {
                currentModalLayerIndex = xIndex;
                break;
            }
        }
    }
}
