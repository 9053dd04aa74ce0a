/*
 * A button that sends one key from a looper per press. On touch down it takes the looper's next
 * index, sends that key down with its Ctrl, Alt and Shift flags and remembers it; on touch up it
 * sends the same key up and forgets it. The looper is found by the saved looperID when the widget
 * initializes, and setLooper keeps the two in step.
 */
package fentenix.layout.widgets;

import android.view.MotionEvent;

import fentenix.graphics.controls.BasicElement;
import fentenix.keyboard.Key;
import fentenix.keyboard.Keyboard;
import fentenix.mapper.Looper;
import fentenix.mapper.Loopers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A button that sends the next key of a looper on each press (held until release).
 */
@Root(name = "looper", strict = false)
public class LooperWidget extends Widget {
    @Element(name = "looperID", required = false)
    public String looperID;
    private Looper looper;
    private Key pressedKey;

    public LooperWidget() {
        super();
    }

    public LooperWidget(float left, float top, int width, int height, String name) {
        super(left, top, width, height, name);
        setType(WidgetType.looper);
    }

    @Override
    public void initialize() {
        super.initialize();
        updateLooperReference();
    }

    /**
     * Finds the looper by its name again (null when there is none).
     */
    public void updateLooperReference() {
        looper = Loopers.getLooperByName(looperID);
    }

    public void setLooper(Looper looper) {
        this.looper = looper;
        looperID = looper == null ? null : looper.name;
    }

    @Override
    public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchDown(pointerID, pointerIndex, event);
        // While a key is held, further presses send nothing, so only one looper key is down at a
        // time; without a looper, nothing is sent.
        if (looper == null || pressedKey != null) return true;
        int index = looper.getNextIndex(true);
        // A negative index means the looper gave no key, so nothing is pressed.
        if (index < 0) return true;
        pressedKey = looper.keys.get(index);
        Keyboard.sendEvent(pressedKey.getKeyCode(), true, pressedKey.isCtrl(), pressedKey.isAlt(), pressedKey.isShift());
        return true;
    }

    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchUp(pointerID, pointerIndex, event);
        if (pressedKey == null) return;
        // The up event uses the remembered key and modifiers, so it matches the down event even if
        // the looper has moved on since.
        Keyboard.sendEvent(pressedKey.getKeyCode(), false, pressedKey.isCtrl(), pressedKey.isAlt(), pressedKey.isShift());
        pressedKey = null;
    }

    @Override
    public void copyTo(BasicElement to, boolean deep) {
        // Both the id and the resolved looper are copied; the held key is not.
        super.copyTo(to, deep);
        ((LooperWidget) to).looperID = looperID;
        ((LooperWidget) to).looper = looper;
    }
}
