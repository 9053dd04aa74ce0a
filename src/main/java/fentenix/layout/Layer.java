package fentenix.layout;

import java.util.ArrayList;
import java.util.List;

import fentenix.layout.widgets.Widget;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A named group of widgets of a layout, drawn in list order (the last is on top). A hidden layer
 * neither draws nor takes touches; a visible modal layer takes every touch.
 */
@Root(name = "layer", strict = false)
public class Layer {
    @Element(name = "name", required = false)
    public String name = "";
    @Element(name = "visibleAtStart", required = false)
    public boolean visibleAtStart = true;
    @Element(name = "modal", required = false)
    public boolean isModal = false;

    public List<Widget> widgets = new ArrayList<>();
    public boolean isVisible = true;
    public boolean serializeToXml = true;
    public Layout layout;
    /**
     * Widgets hidden by hideAllButtons, until showAllButtons.
     */
    private final List<Widget> hiddenButtons = new ArrayList<>();

    public Layer() {
    }

    public Layer(String name) {
        this.name = name;
    }

    /**
     * Only widgets marked for serialization are saved.
     */
    @ElementList(entry = "uiWidget", name = "widgets", required = false)
    public List<Widget> getSavedWidgets() {
        List<Widget> result = new ArrayList<>();
        for (Widget w : widgets)
            if (w.serializeToXml) result.add(w);
        return result;
    }

    @ElementList(entry = "uiWidget", name = "widgets", required = false)
    public void setSavedWidgets(List<Widget> list) {
        widgets = list;
    }

    public void init(Layout layout) {
        this.layout = layout;
        if (widgets == null) widgets = new ArrayList<>();
        isVisible = visibleAtStart;
        for (Widget w : new ArrayList<>(widgets)) {
            w.setParentLayer(this);
            w.init();
            w.update();
        }
    }

    public void draw() {
        // An index loop: widgets may be added or removed by the UI thread meanwhile.
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = widgets.get(i);
            if (w != null && !hiddenButtons.contains(w)) w.draw();
        }
    }

    /**
     * Whether the widget is shown on this layer (not hidden by hideAllButtons).
     */
    public boolean isShown(Widget widget) {
        return !hiddenButtons.contains(widget);
    }

    /**
     * Deletes every widget of the layer.
     */
    public void dispose() {
        for (Widget w : new ArrayList<>(widgets)) w.dispose();
        widgets.clear();
        hiddenButtons.clear();
    }

    public void showAllButtons() {
        hiddenButtons.clear();
    }

    /**
     * Hides every widget but the caller; called again, shows them back.
     */
    public void hideAllButtons(Widget caller) {
        if (hiddenButtons.size() > 0) {
            showAllButtons();
            return;
        }
        for (Widget w : widgets)
            if (w != caller && !w.isNonLayout()) hiddenButtons.add(w);
    }

    /**
     * Adds the widget above every widget with a z-index not larger than its own.
     */
    public void addWidget(Widget widget) {
        widget.setParentLayer(this);
        int i = widgets.size();
        while (i > 0 && widgets.get(i - 1).getZIndex() > widget.getZIndex()) i--;
        widgets.add(i, widget);
        if (layout != null) layout.setEdited();
    }

    public boolean removeWidget(Widget widget) {
        hiddenButtons.remove(widget);
        return widgets.remove(widget);
    }

    /**
     * Moves the widget to the top of this layer; a widget not in the layer is left alone.
     */
    public void bringToFront(Widget widget) {
        if (!widgets.remove(widget)) return;
        if (widgets.size() > 0) widget.setZIndex(widgets.get(widgets.size() - 1).getZIndex() + 1);
        widgets.add(widget);
    }

    /**
     * Returns whether the visibility changed.
     */
    public boolean setVisibility(boolean visible) {
        if (isVisible == visible) return false;
        isVisible = visible;
        if (layout != null) layout.updateModalIndex();
        return true;
    }

    /**
     * Numbers the z-indexes in list order.
     */
    public void resetZIndexes() {
        for (int i = 0; i < widgets.size(); i++) widgets.get(i).setZIndex(i);
    }
}
