/*
 * A touch widget that turns pressing and releasing it into mouse button input, in one of three
 * modes chosen by touch_action_duration. Mode 0 selects the emulator's mouse button on touch down.
 * Mode 1 sets a temporary button and double-click flag that touch up clears. Mode 2 sends button
 * down events on touch down and matching up events on touch up, remembering the pressed button in
 * between. Both handlers do nothing beyond the base call while the mouse is disabled.
 */
package fentenix.layout.widgets;

import android.view.MotionEvent;

import fentenix.core.EmuManager;
import fentenix.dosbox.Input;
import fentenix.graphics.controls.BasicElement;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//---------------------------------------------------------
// CLASS:  TOUCH MOUSE ACTION
//---------------------------------------------------------
@Root(name = "touchaction", strict = false)
public class TouchMouseAction extends Widget {

    public TouchMouseAction() {
    }

    public TouchMouseAction(float left, float top, int width, int height, String name) {
        super(left, top, width, height, name);
        setType(WidgetType.touch_action);
    }

    /**
     * Mode selector for the touch handlers; values other than 0, 1 and 2 leave both handlers doing
     * nothing after the base call.
     */
    @Element(name = "touch_action_duration", required = false)
    public int touch_action_duration = 1;
    /**
     * In mode 2, none means use the emulator's currently selected mouse button instead.
     */
    @Element(name = "touch_action_button", required = false)
    public MouseButton touch_action_button = MouseButton.right;
    @Element(name = "disableEverySecondMouseUp", required = false)
    public boolean disableEverySecondMouseUp = false;
    @Element(name = "doubleClick", required = false)
    public boolean doubleClick = false;
    /** The button that touch down pressed with duration 2, released again on touch up. */
    private MouseButton pressedButton;

    @Override
    public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchDown(pointerID, pointerIndex, event);

        // The touch still counts as handled, returning true, when the mouse is disabled.
        if (EmuManager.isMouseDisabled()) return true;

        switch (touch_action_duration) {
            case 0:
                // Mode 0 only changes the selected button; touch up leaves it in place.
                EmuManager.setMouseButton(touch_action_button);
                break;

            case 1:
                EmuManager.setTemporaryMouseButton(touch_action_button);
                EmuManager.double_click = doubleClick;

                if (disableEverySecondMouseUp) Input.enableEverySecondMouseUpDisabling();
                break;

            case 2:
                // none resolves to the current emulator button here, and the result is kept so
                // onTouchUp releases this same button.
                MouseButton btn = pressedButton = (touch_action_button == MouseButton.none) ? EmuManager.getMouseButton() : touch_action_button;

                if (btn == MouseButton.left_plus_right) {
                    // left_plus_right is sent as separate left and right events; with doubleClick
                    // the sequence is down, down, up, up, down, down, so both stay held until
                    // touch up.
                    if (doubleClick) {
                        setMouseObject(pointerID, MouseButton.left, MouseAction.down);
                        setMouseObject(pointerID, MouseButton.right, MouseAction.down);
                        setMouseObject(pointerID, MouseButton.left, MouseAction.up);
                        setMouseObject(pointerID, MouseButton.right, MouseAction.up);
                        setMouseObject(pointerID, MouseButton.left, MouseAction.down);
                        setMouseObject(pointerID, MouseButton.right, MouseAction.down);
                    } else {
                        setMouseObject(pointerID, MouseButton.left, MouseAction.down);
                        setMouseObject(pointerID, MouseButton.right, MouseAction.down);
                    }
                } else {
                    // Double click is down, up, down, leaving the button held until onTouchUp
                    // sends the last up.
                    if (doubleClick) {
                        setMouseObject(pointerID, btn, MouseAction.down);
                        setMouseObject(pointerID, btn, MouseAction.up);
                        setMouseObject(pointerID, btn, MouseAction.down);
                    } else setMouseObject(pointerID, btn, MouseAction.down);
                }

                break;
        }
        return true;
    }

    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchUp(pointerID, pointerIndex, event);

        if (EmuManager.isMouseDisabled()) return;

        switch (touch_action_duration) {
            case 0:
                //nothing will happen
                break;

            case 1:
                // Resetting to disabled limits the temporary button to the time the finger is
                // down.
                EmuManager.setTemporaryMouseButton(MouseButton.disabled);
                EmuManager.double_click = false;
                if (disableEverySecondMouseUp) Input.disableEverySecondMouseUpDisabling();
                break;

            case 2:
                try {
                    // The button onTouchDown pressed, even when the selected mouse button changed
                    // since.
                    MouseButton btn = pressedButton;

                    if (btn == MouseButton.left_plus_right) {
                        setMouseObject(pointerID, MouseButton.left, MouseAction.up);
                        setMouseObject(pointerID, MouseButton.right, MouseAction.up);
                    } else setMouseObject(pointerID, btn, MouseAction.up);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Every event goes to Input.setMouseValues for this pointer, with -1 for both coordinates and
     * the given button and action.
     */
    private void setMouseObject(int pointerID, MouseButton btn, MouseAction action) {
        Input.setMouseValues(pointerID, -1, -1, action, btn, true);
    }

    /**
     * No range check: any int is stored, see touch_action_duration.
     */
    public void setTouchActionDuration(int val) {
        touch_action_duration = val;
    }

    public int getTouchActionDuration() {
        return touch_action_duration;
    }

    public void setTouchActionButton(MouseButton btn) {
        touch_action_button = btn;
    }

    public MouseButton getTouchActionButton() {
        return touch_action_button;
    }

    // copyTo
    @Override
    public void copyTo(BasicElement result, boolean link) {
        super.copyTo(result, link);
        TouchMouseAction res = (TouchMouseAction) result;
        res.touch_action_duration = touch_action_duration;
        res.touch_action_button = touch_action_button;
        res.disableEverySecondMouseUp = disableEverySecondMouseUp;
        res.doubleClick = doubleClick;
    }
}
