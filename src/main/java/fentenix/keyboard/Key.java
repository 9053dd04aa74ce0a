/*
 * Key binding read and written by the Simple XML framework. Each field is an optional element, so
 * a missing element keeps its default: keyCode -1, no modifiers, enabled. tag carries no
 * annotation, so it is never persisted. copyTo copies every persisted field into another Key and
 * leaves that Key's tag untouched.
 */
package fentenix.keyboard;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One key of a mapping: an Android key code (-1 when unmapped) with its Ctrl, Alt and Shift flags.
 */
@Root(name = "key", strict = false)
public class Key {
    @Element(name = "keyCode", required = false)
    public int keyCode = -1;
    @Element(name = "ctrl", required = false)
    public boolean ctrl = false;
    @Element(name = "alt", required = false)
    public boolean alt = false;
    @Element(name = "shift", required = false)
    public boolean shift = false;
    @Element(name = "enabled", required = false)
    private boolean enabled = true;

    // runtime only
    public int tag;

    /**
     * The framework needs this no-argument constructor to create an instance before filling its
     * fields.
     */
    public Key() {
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public boolean isCtrl() {
        return ctrl;
    }

    public boolean isAlt() {
        return alt;
    }

    public boolean isShift() {
        return shift;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void copyTo(Key dst) {
        dst.keyCode = keyCode;
        dst.ctrl = ctrl;
        dst.alt = alt;
        dst.shift = shift;
        dst.enabled = enabled;
    }
}
