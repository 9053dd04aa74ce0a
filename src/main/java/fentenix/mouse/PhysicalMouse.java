/*
 * Routes a hardware mouse's buttons and motion to the native emulator, both while Android pointer
 * capture is active and while it is not. All state is static. buttons keeps one entry per emulated
 * button, and the previous and new button-state masks let getButton find which button an event
 * changed. Each button handler calls solveButtons or solveButtonsNormal and then updateState, so
 * the next comparison starts from this event's mask. Captured events go straight to NativeControl;
 * uncaptured ones update buttons and are passed on to ClassicPlayScheme.onTouch. init must run
 * first, because buttons is null until then.
 */
package fentenix.mouse;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;

import fentenix.core.EmuConfig;
import fentenix.core.EmuManager;
import fentenix.core.NativeControl;
import fentenix.graphics.EmuVideo;
import fentenix.gui_modes.ClassicPlayScheme;

public class PhysicalMouse {
    /**
     * Index 0 is left, 1 is right and 2 is middle, matching the numbers getButton returns and the
     * button argument sent natively.
     */
    public static int[] buttons;
    /**
     * False until the first updateState. Before that, getButton reports whichever button is held
     * rather than a change.
     */
    private static boolean hasPreviousState;
    private static int previousButtonsState;
    private static int newButtonsState;

    private static int down_x;
    private static int down_y;

    public static boolean isA7PointerHidden;
    /**
     * Mirrors the value given to setHasCapture; onCapturePointerEvent ignores events while it is
     * false.
     */
    public static boolean isCaptured;
    public static int lastButton;
    public static boolean moveMouseInHybridMode;

    /**
     * Set when capture is lost, or by a toggle on versions below Android 8.0; only init clears it.
     */
    private static boolean toggleDoubleCursorInteraction;

    public static final String LOG_PHYSICAL_MOUSE = "PHYSICAL_MOUSE";
    public static final String LOG_PHYSICAL_MOUSE_NORMAL = LOG_PHYSICAL_MOUSE + "_NORMAL";
    public static final String LOG_PHYSICAL_MOUSE_CAPTURE = LOG_PHYSICAL_MOUSE + "_CAPTURE";


    public static void init() {
        buttons = new int[]{1, 1, 1};
        hasPreviousState = false;
        previousButtonsState = 0;
        newButtonsState = 0;
        down_x = 0;
        down_y = 0;
        isA7PointerHidden = true;
        isCaptured = false;
        toggleDoubleCursorInteraction = false;
        moveMouseInHybridMode = false;
    }

    public static int getButton() {
        // With no previous mask, report the first held button in the order left, right, middle, or
        // -1 if none is held.
        if (hasPreviousState == false) {
            if ((newButtonsState & MotionEvent.BUTTON_PRIMARY) != 0) {
                return 0;
            } else if ((newButtonsState & MotionEvent.BUTTON_SECONDARY) != 0 || (newButtonsState & MotionEvent.BUTTON_BACK) != 0) {
                return 1;
            } else if ((newButtonsState & MotionEvent.BUTTON_TERTIARY) != 0) {
                return 2;
            }
            return -1;
        }

        // Otherwise report the first button, in the same order, whose state differs between the
        // masks. For example, previous PRIMARY and new PRIMARY|SECONDARY leave left unchanged and
        // flip right, so the result is 1; identical masks give -1.
        boolean previousLeft = (previousButtonsState & MotionEvent.BUTTON_PRIMARY) != 0;
        boolean newLeft = (newButtonsState & MotionEvent.BUTTON_PRIMARY) != 0;
        if (previousLeft != false || newLeft != false) {
            if (previousLeft != newLeft) {
                return 0;
            }
        }
        // BACK counts as the right button, here and in solveButtonsNormal.
        boolean previousRight = (previousButtonsState & MotionEvent.BUTTON_SECONDARY) != 0 || (previousButtonsState & MotionEvent.BUTTON_BACK) != 0;
        boolean newRight = (newButtonsState & MotionEvent.BUTTON_SECONDARY) != 0 || (newButtonsState & MotionEvent.BUTTON_BACK) != 0;
        if (previousRight || newRight) {
            if (previousRight != newRight) {
                return 1;
            }
        }
        boolean previousMiddle = (previousButtonsState & MotionEvent.BUTTON_TERTIARY) != 0;
        boolean newMiddle = (newButtonsState & MotionEvent.BUTTON_TERTIARY) != 0;
        if (previousMiddle || newMiddle) {
            if (previousMiddle != newMiddle) {
                return 2;
            }
        }
        return -1;
    }

    public static void updateState() {
        // Must follow each handled event; otherwise the next getButton compares against a stale
        // mask and can report a change that was already applied.
        previousButtonsState = newButtonsState;
        hasPreviousState = true;
    }


    @SuppressLint("NewApi")
    public static boolean onCapturePointerEvent(MotionEvent event) {
        // Consumes the event without acting when capture is not active.
        if (!isCaptured) return true;
        newButtonsState = event.getButtonState();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Down and up events work from the mask difference, while BUTTON_PRESS and
                // BUTTON_RELEASE use the event's action button. Both paths check buttons[] first,
                // so a click reported both ways is sent only once.
                solveButtons(true, true);
                updateState();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                solveButtons(false, true);
                updateState();
                return true;
            case MotionEvent.ACTION_BUTTON_PRESS:
                solveButtonsNormal(true, event.getActionButton());
                updateState();
                return true;
            case MotionEvent.ACTION_BUTTON_RELEASE:
                solveButtonsNormal(false, event.getActionButton());
                updateState();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                // Under pointer capture, Android reports getX and getY as relative movement, and
                // these are passed on unchanged.
                NativeControl.nativeMouseEx((int) event.getX(), (int) event.getY(), 0, 0, 2, 0);
                updateState();
                return true;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static void capture() {
        // Pointer capture exists only from Android 8.0; on older versions capture and release do
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            EmuVideo.surface.requestPointerCapture();
    }

    @SuppressLint("NewApi")
    public static void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            EmuVideo.surface.releasePointerCapture();
    }

    public static void setHasCapture(boolean hasCapture) {
        // The pointer counts as hidden exactly while it is captured.
        isCaptured = hasCapture;
        isA7PointerHidden = hasCapture;
        if (!hasCapture) {
            toggleDoubleCursorInteraction = true;
        }
    }

    public static void toggleCapturePointer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This only requests the change; isCaptured is updated in setHasCapture, not here.
            if (isCaptured) {
                release();
            } else {
                capture();
            }
        } else {
            // Older versions have no capture, so the toggle just flips the hidden flag.
            toggleDoubleCursorInteraction = true;
            isA7PointerHidden = !isA7PointerHidden;
        }
    }

    // buttons[] holds 1 for released and 0 for pressed
    private static void solveButtonsNormal(boolean down, int actionButton) {
        int button = -1;
        switch (actionButton) {
            case MotionEvent.BUTTON_PRIMARY:
                button = 0;
                break;
            case MotionEvent.BUTTON_SECONDARY:
            case MotionEvent.BUTTON_BACK:
                button = 1;
                break;
            case MotionEvent.BUTTON_TERTIARY:
            // Value 128 is also treated as the middle button; any other action button is ignored.
            case 128:
                button = 2;
                break;
            default:
                return;
        }
        // Only a change in buttons[] reaches the native side, so a repeated press or release of
        // the same button is sent once. Action 0 presses and 1 releases.
        if (down) {
            if (buttons[button] == 1) {
                buttons[button] = 0;
                NativeControl.nativeMouseEx(-1, -1, 0, 0, 0, button);
            }
        } else {
            if (buttons[button] == 0) {
                buttons[button] = 1;
                NativeControl.nativeMouseEx(-1, -1, 0, 0, 1, button);
            }
        }
    }

    public static void solveButtons(boolean down, boolean mouseEnabled) {
        int mousebutton = getButton();
        // When no button changed, lastButton becomes -1 and nothing else is updated.
        if (mousebutton == -1) {
            lastButton = -1;
            return;
        }
        // With mouseEnabled false, only buttons[] is updated and nothing is sent natively.
        if (down) {
            if (buttons[mousebutton] == 1) {
                buttons[mousebutton] = 0;
                if (mouseEnabled) NativeControl.nativeMouseEx(-1, -1, 0, 0, 0, mousebutton);
            }
        } else {
            if (buttons[mousebutton] == 0) {
                buttons[mousebutton] = 1;
                if (mouseEnabled) NativeControl.nativeMouseEx(-1, -1, 0, 0, 1, mousebutton);
            }
        }
        lastButton = mousebutton;
    }

    private static boolean isHybridMouseEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 on, both a visible pointer and an earlier capture loss or toggle
            // are needed; below 8.0, a visible pointer is enough.
            return toggleDoubleCursorInteraction && !isA7PointerHidden;
        } else {
            return !isA7PointerHidden;
        }
    }

    @SuppressLint("NewApi")
    public static boolean onEvent(final MotionEvent event) {
        // On this uncaptured path, button tracking runs with mouseEnabled false and the event is
        // then handed to ClassicPlayScheme.onTouch.
        newButtonsState = event.getButtonState();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT:
                EmuManager.getMouseType();
                // Motion is forwarded only when EmuConfig.moveMouseInHybridMode is set or on
                // versions below Android 8.0.
                if (EmuConfig.moveMouseInHybridMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    ClassicPlayScheme.onTouch(event, 2);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                solveButtons(true, false);
                updateState();
                ClassicPlayScheme.onTouch(event, 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                solveButtons(false, false);
                updateState();
                ClassicPlayScheme.onTouch(event, 2);
                break;
            case MotionEvent.ACTION_BUTTON_PRESS:
                solveButtonsNormal(true, event.getActionButton());
                updateState();
                ClassicPlayScheme.onTouch(event, 2);
                break;
            case MotionEvent.ACTION_BUTTON_RELEASE:
                solveButtonsNormal(false, event.getActionButton());
                updateState();
                ClassicPlayScheme.onTouch(event, 2);
                break;
        }
        return true;
    }

    /**
     * Forces button type to pressed when mouse_disabled is true and to released otherwise, sending
     * only when buttons[] differs. type must be 0 to 2, or the array access throws.
     */
    public static void mouseButtonFix(boolean mouse_disabled, int type) {
        if (mouse_disabled) {
            if (buttons[type] == 1) {
                NativeControl.nativeMouseEx(-1, -1, 0, 0, 0, type);
                buttons[type] = 0;
            }
        } else {
            if (buttons[type] == 0) {
                NativeControl.nativeMouseEx(-1, -1, 0, 0, 1, type);
                buttons[type] = 1;
            }
        }
    }

}
