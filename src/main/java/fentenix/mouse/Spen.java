/*
 * Maps stylus input to the emulated mouse. Touch-down presses the button EmuManager currently
 * selects, and lift-off releases whichever button that press used, which is kept in
 * currentPrimaryAction. Movement is sent as relative offsets or as absolute 0 to 1000 coordinates,
 * depending on EmuManager's mouse type. While the pen hovers, each change in its button state
 * toggles a second button, the opposite of the primary one.
 */
package fentenix.mouse;

import android.graphics.Rect;
import android.view.MotionEvent;

import fentenix.core.EmuManager;
import fentenix.core.NativeControl;
import fentenix.graphics.EmuVideo;

public class Spen {
    /**
     * Last pen position. In relative mode, each move sends its offset from here and then moves
     * this point.
     */
    private static int down_x;
    private static int down_y;

    /**
     * Button held by the current stroke, or none. Release uses it, so changing the setting
     * mid-stroke still lets go of the button that was pressed.
     */
    private static MouseButton currentPrimaryAction = MouseButton.none;
    private static MouseButton currentSecondaryAction = MouseButton.none;
    private static int secondaryButtonState;

    // native action 0 presses, 1 releases
    private static boolean solvePrimaryAction(boolean down) {
        MouseButton mb;
        if (down) mb = EmuManager.getMouseButton();
        else mb = currentPrimaryAction;
        // left_plus_right sends the action to buttons 0 and 1 together.
        if (mb == MouseButton.left_plus_right) {
            NativeControl.nativeMouseEx(-1, -1, 0, 0, down ? 0 : 1, 0);
            NativeControl.nativeMouseEx(-1, -1, 0, 0, down ? 0 : 1, 1);
        } else {
            NativeControl.nativeMouseEx(-1, -1, 0, 0, down ? 0 : 1, mb.get());
        }
        currentPrimaryAction = down ? mb : MouseButton.none;
        return true;
    }

    private static MouseButton getSecondaryButton() {
        // The secondary button is left only when the primary is right; any other primary,
        // left_plus_right included, gives right.
        if (EmuManager.getMouseButton() == MouseButton.right) return MouseButton.left;
        return MouseButton.right;
    }

    private static boolean solveSecondaryAction(boolean down) {
        MouseButton mb;
        if (down) mb = getSecondaryButton();
        else mb = currentSecondaryAction;
        if (mb == MouseButton.left_plus_right) {
            NativeControl.nativeMouseEx(-1, -1, 0, 0, down ? 0 : 1, 0);
            NativeControl.nativeMouseEx(-1, -1, 0, 0, down ? 0 : 1, 1);
        } else {
            NativeControl.nativeMouseEx(-1, -1, 0, 0, down ? 0 : 1, mb.get());
        }
        currentSecondaryAction = down ? mb : MouseButton.none;
        return true;
    }

    private static boolean onDown(MotionEvent event) {
        // relative moves of this stroke are measured from where the pen touched down
        down_x = (int) event.getX();
        down_y = (int) event.getY();
        return solvePrimaryAction(true);
    }

    private static boolean onUp(MotionEvent event) {
        return solvePrimaryAction(false);
    }

    private static boolean onMove(MotionEvent event, int actionMasked) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        MouseType mouseType = EmuManager.getMouseType();

        // Mouse types other than relative and absolute send no motion, but hover button changes
        // are still handled below.
        switch (mouseType) {
            case relative:
                // The previous point is updated after sending, so the next move reports only the
                // distance since this one.
                NativeControl.nativeMouse(0, x, y, down_x, down_y, 2, 0);
                down_x = x;
                down_y = y;
                break;
            case absolute:
                Rect surfacerect = EmuVideo.getScreenRect();
                int screenWidth = surfacerect.width();
                int screenHeight = surfacerect.height();

                if (screenWidth <= 0) break;
                // Scales the position within the screen rect to 0..1000 using integer arithmetic.
                // With left 100, width 800 and x 500, the result is 400*1000/800 = 500. Points
                // outside the rect clamp to 0 or 1000.
                float a = ((x - surfacerect.left) * 1000) / screenWidth;
                float b = ((y - surfacerect.top) * 1000) / screenHeight;
                if (a < 0) a = 0;
                else if (a > 1000) a = 1000;
                if (b < 0) b = 0;
                else if (b > 1000) b = 1000;
                NativeControl.nativeMouse(0, 0, 0, (int) a, (int) b, 0, -1);
                break;
        }

        // Hover button changes alternate: the first change presses the secondary button and the
        // next one releases it.
        if (actionMasked == MotionEvent.ACTION_HOVER_MOVE) {
            if (secondaryButtonState != event.getButtonState()){
                secondaryButtonState = event.getButtonState();
                return solveSecondaryAction(currentSecondaryAction == MouseButton.none);
            }
        }


        return true;
    }

    public static boolean onEvent(final MotionEvent event) {
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                return onUp(event);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                return onMove(event, actionMasked);
        }
        // Other actions are consumed with no effect.
        return true;
    }
}
