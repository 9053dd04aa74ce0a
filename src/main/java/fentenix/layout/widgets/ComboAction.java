/*
 * Abstract base for one step of a combo, read and written through Simple XML with strict = false,
 * so unknown XML content is skipped. Subclasses supply the display text, title and icon, and set
 * their kind in their constructors.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewerItem;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "comboaction", strict = false)
public abstract class ComboAction {
    @Element(required = false , name = "name")
    public String name;
    /**
     * Has no XML annotation, so it is not part of the serialized form; subclass constructors set
     * it, as DelayComboAction does.
     */
    private ComboActionType type;

    public abstract ImageViewerItem getImageViewerItem();
    public abstract String getIconID();
    public abstract String getText();
    public abstract String getTitle();

    /**
     * Empty hook that subclasses may override.
     */
    public void init() {

    }

    public ComboActionType getType() {
        return type;
    }

    public void setType(ComboActionType type) {
        this.type = type;
    }

    /**
     * Copies only name; subclasses override this, call super, and then copy their own fields into
     * the target, which must be of the same subclass.
     */
    public void copyTo (ComboAction comboAction){
        comboAction.name = this.name;
    }
}
