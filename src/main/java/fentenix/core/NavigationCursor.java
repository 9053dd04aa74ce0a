package fentenix.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import java.lang.reflect.Method;
import java.util.List;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.controls.DialogStack;
import fentenix.keyboard.VirtualKeyboard;

public class NavigationCursor {

    /**
     * The popup containing the navigation cursor.
     */
    private static PopupWindow cursorPopup;

    /**
     * The image displayed in the popup.
     */
    private static ImageView cursorImage;

    /**
     * Whether to use the left or right controller stick to move the navigation cursor.
     */
    public static boolean useLeftStick = false;

    public static boolean enabled;

    /**
     * Controller movement direction flags.
     */
    @SuppressWarnings("JavaDoc")
    public static boolean mleft, mright, mup, mdown;

    /**
     * Handles scrolling for an embedded ScrollView or GridView.
     */
    static ScrollView scrollView;
    /**
     * Set only by scroll(view, forward, true), and cleared by stopping a scroll or by
     * resetState().
     */
    static boolean scrollActive;
    static boolean scrollForward;
    private static GridView gridView;

    /**
     * The keyboard used when an EditText is touched.
     */
    private static VirtualKeyboard keyboard;

    /**
     * Used to avoid sending the same touch events more than once.
     */
    private static int lastAction;

    /**
     * Cursor movement speed.
     */
    private static int speedX = 0, speedY = 0, speedMax, speedHigh, speedMid, speedLow;

    /**
     * The current position of the navigation cursor on the screen.
     */
    public static int positionX, positionY;

    /**
     * Is the cursor with the popup shown.
     */
    public static boolean isCursorShown;

    static boolean textInputActive;

    /**
     * Down time of the last simulated touch event.
     */
    private static long downTime;

    /**
     * The text being edited with the keyboard.
     */
    static StringBuilder editBuffer;

    public static int reservedButton;

    /**
     * The orientation the keyboard is compared against.
     */
    private static int orientation;

    /**
     * How far has the controller axis been moved.
     * @param distance The distance.
     * @return The speed we should use.
     */
    private static int speedFor(float distance) {
        // The argument is the absolute axis value, from 0 to 1. For example, 0.95 gives speedMax,
        // 0.7 gives speedHigh, 0.5 gives speedMid, and 0.4 or less gives speedLow.
        if (distance > 0.9) {
            return speedMax;
        }

        if (distance > 0.6) {
            return speedHigh;
        }

        if (distance > 0.4) {
            return speedMid;
        }

        return speedLow;
    }

    /**
     * Navigates the view to find and prepare scroll views.
     * @param target The previous instance found.
     * @param currentView The current view which contains children.
     * @return Returns an object containing the parent which will be used for scrolling.
     */
    private static View findScrollTarget(View target, ViewGroup currentView) {
        // Depth-first search in child order. The first ScrollView or GridView found wins, but the
        // walk still visits every descendant so that each EditText gets the shared touch listener.
        int count = currentView.getChildCount();
        View result = target;
        for (int i = 0; i < count; i++) {
            View child = currentView.getChildAt(i);
            if (result == null) {
                // We'll just use the first one.
                if (child instanceof ScrollView || child instanceof GridView) {
                    result = child;
                }
            }

            if (child instanceof EditText) {
                child.setOnTouchListener(getEditTouchListener());
            }

            if (child instanceof ViewGroup) {
                result = findScrollTarget(result, (ViewGroup) child);
            }
        }

        return result;
    }

    private static void sendTouch(boolean checkPopups, int motionEvent) {
        // A repeated DOWN or UP is dropped. An UP with no DOWN before it is also dropped, since
        // resetState() leaves lastAction at ACTION_UP.
        if (motionEvent == lastAction) {
            return;
        }

        // Recorded before routing, so the action counts as sent even when the cursor is outside
        // every target.
        lastAction = motionEvent;

        // In case the keyboard is drawn over everything or proceed to check the popups.
        if (EmuManager.systemKeyboard != null && EmuManager.systemKeyboard.isShown && sendTouchToKeyboard(EmuManager.systemKeyboard, motionEvent)) {
            // The touch event was sent to the keyboard.
            return;
        }

        // In case the extra keyboard is drawn over everything or proceed to check the popups.
        if (keyboard != null && keyboard.isShown && sendTouchToKeyboard(keyboard, motionEvent)) {
            // The touch event was sent to the keyboard.
            return;
        }

        Object popupView = null;
        if (checkPopups) {
            // Take the top most popup.
            List<Object> popups = DialogStack.getOpenWindows();
            // With only one open window, popupView stays null and the event goes to the activity's
            // content view.
            if (popups != null && popups.size() > 1) {
                popupView = popups.get(popups.size() - 1);
            }
        } else {
            popupView = DialogStack.getCurrentWindow();
        }

        if (popupView != null) {
            // A dialog is drawn. Send the touch event to it.
            View view;
            boolean isDialog;
            int[] posArray = new int[2];

            isDialog = popupView instanceof Dialog;
            if (isDialog) {
                view = ((Dialog) popupView).getView();
                view.getLocationOnScreen(posArray);
            } else {
                view = ((fentenix.controls.PopupWindow) popupView).getView();
                view.getLocationOnScreen(posArray);
            }

            final float x = (float) posArray[0];
            final float y = (float) posArray[1];

            // A Dialog is measured by its window's decor view. A popup is measured by its own
            // view.
            final float w = isDialog ? ((Dialog) popupView).getWindow().getDecorView().getWidth() : view.getWidth();
            final float h = isDialog ? ((Dialog) popupView).getWindow().getDecorView().getHeight() : view.getHeight();

            // Is the cursor actually inside the popup window's boundaries?
            if (positionX > x && positionX < (x + w) && positionY > y && positionY < (y + h)) {
                if (motionEvent == MotionEvent.ACTION_DOWN) {
                    // The down time is kept for the later UP events so the view treats them as one
                    // gesture. A DOWN uses it as its event time too.
                    downTime = SystemClock.uptimeMillis();
                }

                // Coordinates are made local to the window by subtracting its screen origin.
                MotionEvent event = MotionEvent.obtain(downTime, motionEvent == MotionEvent.ACTION_DOWN ? downTime : SystemClock.uptimeMillis(), motionEvent, positionX - x, positionY - y, 0);
                view.dispatchTouchEvent(event);
            }
        } else {
            if (motionEvent == MotionEvent.ACTION_DOWN) {
                downTime = SystemClock.uptimeMillis();
            }

            // The content view receives raw screen coordinates.
            MotionEvent event = MotionEvent.obtain(downTime, motionEvent == MotionEvent.ACTION_DOWN ? downTime : SystemClock.uptimeMillis(), motionEvent, positionX, positionY, 0);
            Activity activity = (Activity) Global.context;
            View view = activity.findViewById(android.R.id.content);
            // Let the entire view tree handle the touch event.
            view.dispatchTouchEvent(event);
        }
    }

    /**
     * Used internally to send the touch event to the keyboard instance.
     * @param vk The keyboard instance to receive the touch event.
     * @param motionEvent The motion event action.
     * @return Whether the touch event was sent.
     */
    private static boolean sendTouchToKeyboard(VirtualKeyboard vk, int motionEvent) {
        int[] posArray = new int[2];

        vk.getView().getLocationOnScreen(posArray);

        final float x = (float) posArray[0];
        final float y = (float) posArray[1];
        final float w = vk.getView().getWidth();
        final float h = vk.getView().getHeight();

        // Is the cursor actually inside the keyboard's boundaries?
        if (positionX > x && positionX < (x + w) && positionY > y && positionY < (y + h)) {
            if (motionEvent == MotionEvent.ACTION_DOWN) {
                downTime = SystemClock.uptimeMillis();
            }

            MotionEvent event = MotionEvent.obtain(downTime, motionEvent == MotionEvent.ACTION_DOWN ? downTime : SystemClock.uptimeMillis(), motionEvent, positionX - x, positionY - y, 0);
            vk.getView().dispatchTouchEvent(event);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Show the keyboard instance and sets the edit field.
     * @param view An instance of the edit field.
     */
    static void showTextKeyboard(final EditText view) {

        final int padding;

        // Check if a keyboard instance already exists.
        if (keyboard != null) {
            // A keyboard that is already shown is left alone, and the edit buffer is not reloaded.
            if (keyboard.isShown) {
                return;
            }

            // A keyboard built for another orientation is disposed and built again below.
            if (orientation != Screen.getOrientation()) {
                // The orientation has changed, the keyboard has to be reinitialized.
                keyboard.dispose();
                keyboard = null;
            }
        }

        boolean isDialog;
        int y = 0;

        // The buffer is refilled from the field every time the keyboard is built.
        editBuffer = new StringBuilder(view.getText().toString());

        Object popupView = DialogStack.getCurrentWindow();
        if (popupView != null) { // a dialog is drawn
            int[] posArray = new int[2];
            isDialog = popupView instanceof Dialog;
            if (isDialog) {
                ((Dialog) popupView).getView().getLocationOnScreen(posArray);
            } else {
                ((fentenix.controls.PopupWindow) popupView).getView().getLocationOnScreen(posArray);
            }
            // With a dialog open, the keyboard receives the negated window x and the negated
            // screen height as offsets. Otherwise both offsets are 0.
            y = Screen.screenHeight;
            padding = posArray[0];
        } else {
            padding = 0;
        }

        keyboard = new VirtualKeyboard(
            view, 50, Color.CYAN, Align.bottom, R.layout.navkeyboard, R.layout.navkeyboard, -padding, -y
        );

        keyboard.setOnKeyEventListener(new NavigationKeyListener(view));
        keyboard.show();
    }

    /**
     * Find the position in the edit string where the current line begins.
     * @param pos Position inside the line.
     * @return Position of the beginning of the line.
     */
    static int findLineStart(int pos) {
        // Returns the index of the preceding '\n', not the character after it, or 0. For "ab\ncd",
        // pos 4 gives 2 and pos 0 gives 0. Index 0 is returned without being checked.
        int p = pos - 1;

        if (p < 0) {
            return 0;
        }

        while (p > 0) {
            if (editBuffer.charAt(p) == '\n') {
                break;
            } else {
                --p;
            }
        }

        return p;
    }

    /**
     * Find the position in the edit string where the current line ends.
     * @param pos Position inside the line.
     * @return Position of the end of the line.
     */
    static int findLineEnd(int pos) {
        // Returns the index of the next '\n', or the buffer length. For "ab\ncd", pos 0 gives 2
        // and pos 3 gives 5, as does pos 4, the last index.
        int p = pos + 1;
        int max = editBuffer.length() - 1;

        if (p > max) {
            return editBuffer.length();
        }

        while (p < editBuffer.length()) {
            if (editBuffer.charAt(p) == '\n') {
                break;
            } else {
                ++p;
            }
        }

        return p;
    }

    /**
     * Closes the cursor popup and the keyboard.
     */
    public static void dispose() {
        // Drops the popup so the next show() builds it again. cursorImage is kept.
        resetState();

        if (cursorPopup != null) {
            cursorPopup.dismiss();
            cursorPopup = null;
        }

        if (keyboard != null) {
            keyboard.dispose();
            keyboard = null;
        }
    }

    /**
     * Closes the keyboard if it is shown. The next time the keyboard is shown it will be created again.
     */
    public static void disposeKeyboard() {
        // A keyboard that is hidden but not shown is kept for reuse.
        if (keyboard != null) {
            if (keyboard.isShown) {
                keyboard.dispose();
                keyboard = null;
            }
        }
    }

    /**
     * Sets the state variables and flags to their default values.
     */
    private static void resetState() {
        // lastAction starts at ACTION_UP so that the next DOWN passes the duplicate check in
        // sendTouch.
        textInputActive = scrollActive = isCursorShown = false;
        lastAction = MotionEvent.ACTION_UP;
        scrollView = null;
        gridView = null;
        editBuffer = null;
        orientation = -1;
    }

    /**
     * Listener attached to edit fields found by {@link #prepareView(View)}.
     */
    private static View.OnTouchListener editTouchListener;
    private static View.OnTouchListener getEditTouchListener() {
        // One listener instance is created lazily and shared by every edit field.
        if (editTouchListener == null) {
            editTouchListener = new EditTextTouchListener();
        }

        return editTouchListener;
    }

    /**
     * Generic motion listener used to move the cursor.
     */
    private static View.OnGenericMotionListener cursorMotionListener;
    public static View.OnGenericMotionListener getCursorMotionEvent() {
        if (cursorMotionListener == null) {
            cursorMotionListener = new CursorMotionListener();
        }

        return cursorMotionListener;
    }

    /**
     * Dismisses the cursor popup and hides the keyboard.
     */
    public static void hide() {
        // Unlike dispose(), this keeps the popup and the keyboard for reuse.
        resetState();

        if (cursorPopup != null) {
             cursorPopup.dismiss();
        }

        if (keyboard != null) {
            keyboard.hide();
        }
    }

    /**
     * Set all variables and flags to their initial values.
     */
    public static void init() {
        resetState();
        cursorPopup = null;
        keyboard = null;
        cursorImage = null;

        // Cursor speed in density independent pixels, so it is the same for all resolutions.
        speedMax = Global.DensityToPixels(25.0F);
        speedHigh = Global.DensityToPixels(14.0F);
        speedMid = Global.DensityToPixels(9.0F);
        speedLow = Global.DensityToPixels(6.0F);
    }

    /**
     * Move the cursor using the controller.
     * @param event The motion event.
     * @return Always true.
     */
    public static boolean moveCursor(MotionEvent event) {
        float x, y;

        // The two sticks
        if (useLeftStick) {
            // The left stick uses AXIS_X and AXIS_Y. The right stick uses AXIS_Z and AXIS_RZ.
            x = event.getAxisValue(MotionEvent.AXIS_X);
            y = event.getAxisValue(MotionEvent.AXIS_Y);
        } else {
            x = event.getAxisValue(MotionEvent.AXIS_Z);
            y = event.getAxisValue(MotionEvent.AXIS_RZ);
        }

        final float thumbstickDeadzone = 0.25f;
        // The deadzone is radial, but the direction flags test each axis against 0.25 on its own.
        // For x = 0.2 and y = 0.2, 0.08 > 0.0625 passes the radial test, yet no flag is set.
        boolean outsideDeadzone = thumbstickDeadzone == 0 ? true : (x * x + y * y > thumbstickDeadzone * thumbstickDeadzone);

        if (outsideDeadzone) {
            mleft  = x < -thumbstickDeadzone;
            mright = x > thumbstickDeadzone;
            mup    = y < -thumbstickDeadzone;
            mdown  = y > thumbstickDeadzone;
            // Both speeds are computed even for an axis that sets no flag. Speeds are not reset
            // inside the deadzone, but all flags are false there.
            speedX = speedFor(Math.abs(x));
            speedY = speedFor(Math.abs(y));
        } else {
            mleft = mright = mup = mdown = false;
        }

        return true;
    }

    /**
     * The back key was pressed. Handle navigation cursor related events.
     * @param destroy If true, the keyboard is not disposed.
     * @param keyAction The key event action.
     * @return Whether the key was processed.
     */
    public static boolean onBack(boolean destroy, int keyAction) {
        // While the keyboard is visible, both DOWN and UP are consumed. Only a DOWN with destroy
        // false disposes it.
        if (keyboard != null && keyboard.isShown) {
            // The keyboard is currently visible.
            if (keyAction == KeyEvent.ACTION_DOWN && !destroy) {
                keyboard.dispose();
                keyboard = null;
            }

            // We processed the key.
            return true;
        }

        // We did not process the key.
        return false;
    }

    /**
     * Recreates the cursor in case the configuration changed.
     */
    public static void onConfigurationChanged() {
        if (isCursorShown == false) {
            // The cursor is not shown at the moment. No need to handle this any further.
            return;
        }

        // Building the cursor again picks up the new screen size and re-centres the cursor.
        dispose();
        show();
    }

    /**
     * A navigation key was pressed. Send a simulated touchscreen event to views.
     * @param down True if the button was pressed down, false if its released.
     */
    public static void onTouch(boolean down) {
        // Only the current window is targeted, never the stacked popups.
        sendTouch(false, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
    }

    /**
     * Prepares the view to be used if we need to search it for scrollable items.
     * @param view The view which will be searched.
     * @return Returns the child which will be handled as a scrollable view if there is at least one.
     */
    public static View prepareView(View view) {
        // The view must be a ViewGroup, otherwise the cast throws.
        return findScrollTarget(null, (ViewGroup) view);
    }

    /**
     * Continues scrolling the current scroll target.
     */
    public static void scroll() {
        scroll(null, false, false);
    }

    /**
     * Starts, stops or continues scrolling.
     * @param view A ScrollView or GridView, or null to continue scrolling.
     */
    public static void scroll(View view, boolean forward, boolean start) {
        if (view != null) {
            if (start) {
                // A start request while a scroll is active is ignored, even for a different view.
                if (scrollActive) {
                    return;
                }

                if (view instanceof ScrollView) {
                    scrollView = (ScrollView) view;
                    gridView = null;
                } else {
                    scrollView = null;
                    gridView = (GridView) view;
                }

                scrollActive = true;
                scrollForward = forward;
            } else {
                // Any non-null view with start false stops scrolling.
                scrollView = null;
                gridView = null;
                scrollActive = false;
                return;
            }
        }

        if (scrollView == null && gridView == null) {
            return;
        }

        if (scrollView != null) {
            scrollView.post(new ScrollViewScroller());
        } else {
            // The grid's selected position is stored in its tag. With no tag, the first step
            // selects item 0.
            Integer off = gridView.getTag() == null ? -1 : (Integer) gridView.getTag();
            int count = gridView.getAdapter().getCount();
            if (count > 0) {
                Integer target;
                if (off.equals(-1)) {
                    target = 0;
                } else {
                    // Moves one row per step. For example, tag 6 with 3 columns gives 9 forward
                    // and 3 back. Results below 0 become 0, and past the last item the last one.
                    target = off + (scrollForward ? gridView.getNumColumns() : -gridView.getNumColumns());
                    if (target < 0) {
                        target = 0;
                    } else if (target >= count) {
                        target = count - 1;
                    }
                }
                gridView.setSelection(target);
                gridView.setTag(target);
            }
        }

        // Sent after every scroll step. It is skipped when there is no target or the grid is
        // empty.
        EmuSignal.sendNavigationCursorScrollMessage();
    }

    /**
     * Shows the cursor.
     */
    public static void show() {
        // Initialize the position to the middle of the screen.
        positionX = Screen.getDisplayWidth() >> 1;
        positionY = Screen.getDisplayHeight() >> 1;

        // The image and popup are built once and reused across hide() and show().
        if (cursorImage == null) {
            cursorImage = new ImageView(Global.context);
            cursorImage.setImageResource(R.drawable.icon_navcursor);
        }

        if (cursorPopup == null) {
            // One time popup window initialization.
            cursorPopup = new PopupWindow(cursorImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The popup never takes focus or touches, so synthetic and real input reach the views
            // underneath.
            cursorPopup.setOutsideTouchable(false);

            cursorPopup.setFocusable(false);
            cursorPopup.setTouchable(false);

            // These methods are looked up by reflection.
            Method[] methods = PopupWindow.class.getMethods();
            // This local counts the methods found, even when
            // invoke throws, and the loop stops once both are found.
            int found = 0;
            for (Method popupMethod : methods) {
                if (popupMethod.getName().equals("setWindowLayoutType")) {
                    try {
                        popupMethod.invoke(cursorPopup, WindowManager.LayoutParams.TYPE_TOAST);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ++found;
                } else if (popupMethod.getName().equals("setLayoutInScreenEnabled")) {
                    try {
                        popupMethod.invoke(cursorPopup, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ++found;
                }

                if (found == 2) {
                    break;
                }
            }
        }

        // Before Lollipop the popup is anchored to the content view. From Lollipop on, the cursor
        // image itself is passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cursorPopup.showAtLocation(((Activity) Global.context).findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, positionX, positionY);
        } else {
            cursorPopup.showAtLocation(cursorImage, Gravity.LEFT | Gravity.TOP, positionX, positionY);
        }

        isCursorShown = true;
        EmuSignal.sendNavigationCursorMessage(0);
    }

    /**
     * Use the controller to update the cursor position.
     */
    public static void update() {
        // The cursor stays inside 0 to screenWidth-1 and 0 to screenHeight-1. For example, x = 3
        // moving left at speed 6 becomes 0.
        if (cursorPopup == null || isCursorShown == false) {
            return;
        }

        // No need to update the position if no direction is active.
        if (mleft || mright || mup || mdown) {
            int x = positionX;
            int y = positionY;

            if (mleft || mright) {
                x = mleft ? positionX - speedX : positionX + speedX;

                if (x < 0) {
                    x = 0;
                }
            }

            if (mup || mdown) {
                y = mup ? positionY - speedY : positionY + speedY;
                if (y < 0) {
                    y = 0;
                }
            }

            if (x > Screen.screenWidth - 1) {
                x = Screen.screenWidth - 1;
            }

            if (y > Screen.screenHeight - 1) {
                y = Screen.screenHeight - 1;
            }

            // The popup is only updated when the position actually changed.
            if (x != positionX || y != positionY) {
                positionX = x;
                positionY = y;
                // Update navigation cursor position.
                cursorPopup.update(positionX, positionY, -2, -2);
            }
        }

        // Sent on every call while the cursor is shown, whether it is moving or not.
        EmuSignal.sendNavigationCursorMessage(50);
    }

}
