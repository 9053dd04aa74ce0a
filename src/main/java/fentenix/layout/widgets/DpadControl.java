/*
 * On-screen d-pad that follows a touch with a crosshair bitmap and turns the offset from its
 * center into input of one of four kinds. four_way and eight_way send keys through a
 * DirectionalJoystick. native_two_axis sends either a -1/0/1 dpad state or, in full-range mode, a
 * scaled joystick value. mouse_abs drives an absolute mouse through a ScalingJoystick. Touch down
 * sets the push state, moveCursor acts only while that state is down, and touch up sends the
 * neutral value and re-centers the crosshair. Size changes and percentage updates are passed to
 * the parent, which must be a VirtualDpad.
 */
package fentenix.layout.widgets;

import android.graphics.Color;
import android.view.MotionEvent;

import java.util.List;

import fentenix.Global;
import fentenix.core.Direction;
import fentenix.core.NativeControl;
import fentenix.core.PushState;
import fentenix.dosbox.Input;
import fentenix.graphics.controls.BitmapControl;
import fentenix.gui_modes.ClassicPlayScheme;
import fentenix.joystick.DirectionalJoystick;
import fentenix.joystick.ScalingJoystick;
import fentenix.keyboard.Key;
import fentenix.keyboard.Keyboard;
import fentenix.logging.Log;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;

class DpadControl extends BitmapControl {
    /**
     * Crosshair bitmap, created lazily by initialize on the parent widget; update and init both
     * create it before it is centered.
     */
    private BitmapControl cursor;
    private DpadType type = DpadType.eight_way;
    private int crosshairOpacity;
    private String crosshairName;
    /**
     * Keys indexed by Direction.getIndex(); it must be set before a four_way or eight_way move
     * sends a direction, or getKey fails.
     */
    private List<Key> map = null;
    /**
     * Created on the first move for the key and native dpad modes and reconfigured by setDpadType;
     * mouse_abs drops it.
     */
    private DirectionalJoystick dpad;
    /**
     * Created on the first mouse_abs move; a switch to any other mode drops it.
     */
    private ScalingJoystick scDpad;
    private boolean activeOutside = false;
    private boolean joinDirections = false;
    /**
     * previousX and previousY hold the last full-range values sent, so unchanged values are not
     * sent again.
     */
    private int dpadSize, previousX, previousY;
    /**
     * Pointer and move mask of the latest moveCursor call, read by the mouse joystick's listener.
     */
    private int mousePointerID, mouseMoveMask;
    private boolean recenterMouse;
    /**
     * Offset added to every mouse coordinate and the middle of the mouse area, both set by
     * setCustomMouseBoundaryValues.
     */
    private float mouseBoundaryX, mouseBoundaryY, mouseBoundaryMiddleX, mouseBoundaryMiddleY;
    private MouseButton mouseButton;
    private DirectionalJoystick.DirectionalJoystickListener four8wayEvent, nativeTwoAxisEvent;
    /**
     * Radius, in pixels, of the active circle, derived from the size in setDpadSize and smaller
     * than half of it.
     */
    private int dpadRadius;
    private boolean twoAxisFullRange = false;

    public DpadControl() {
        super();
    }

    public DpadControl(Widget parent) {
        super(parent, "joystick_circle_white_medium");
    }

    public Key getKey(Direction direction){
        return map.get(direction.getIndex());
    }

    @Override
    public void dispose() {
        super.dispose();
        if (cursor != null) cursor.dispose();
    }

    /**
     * Euclidean distance from the control's center; a point exactly on the radius counts as
     * outside.
     */
    private boolean isInsideCircle(float x, float y) {
        double centerX = getLeft() + getWidth() / 2.0f;
        double centerY = getTop() + getHeight() / 2.0f;
        double distance = Math
                .sqrt(Math.pow((centerX - x), 2.0) + Math.pow((centerY - y), 2.0));
        return distance < dpadRadius;
    }

    public void onTouchDown(int pointerid, float x, float y) {
        // Absolute mouse mode claims the shared mouse pointer only when no other pointer holds it
        // (-1), records where it went down, and accepts the touch anywhere on screen.
        if (type == DpadType.mouse_abs) {
            if (ClassicPlayScheme.mousePointerID == -1) {
                ClassicPlayScheme.mousePointerID = pointerid;
                ClassicPlayScheme.down_x = x;
                ClassicPlayScheme.down_y = y;
            }
            ClassicPlayScheme.lastDownPointerID = pointerid;
            setPushState(PushState.down);
            moveCursor(pointerid, x, y, false, 0);
        } else {
            // Unless active outside, the touch must fall inside the bounds and the circle;
            // clickFirst then moves the crosshair straight to the touch.
            if (!isActiveOutside()) {
                if (containsPoint(x, y))
                    if (isInsideCircle(x, y)) {
                        setPushState(PushState.down);
                        moveCursor(pointerid, x, y, true, 0);
                    }
            } else {
                setPushState(PushState.down);
                moveCursor(pointerid, x, y, false, 0);

            }
        }
    }

    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchUp(pointerID, pointerIndex, event);

        // super.onTouchUp may leave the control pushed; the neutral values below are sent only
        // once it is up again.
        if (getPushState() != PushState.up)
            return;

        if (type == DpadType.mouse_abs) {
            // Releases the configured button; the -1 coordinates go with the up action, not with a
            // position.
            if (mouseButton != null)
                Input.setAbsoluteValues(pointerID, -1.0f, -1.0f, MouseAction.up, mouseButton, false, false);

            if (recenterMouse)
                Input.setAbsoluteValues(pointerID, mouseBoundaryMiddleX + mouseBoundaryX, mouseBoundaryMiddleY + mouseBoundaryY, MouseAction.move, MouseButton.none, false, false);

            // Frees the shared pointer only if this pointer had claimed it, so another control's
            // claim is kept.
            if (ClassicPlayScheme.mousePointerID == pointerID) ClassicPlayScheme.mousePointerID = -1;
        } else if (type == DpadType.native_two_axis && twoAxisFullRange) {
            // Full-range mode sends a (0, 0) joystick value and resets the stored values, so the
            // next identical move is sent again.
            NativeControl.nativeJoystick(0, 0, 0, 2, -1);
            previousX = previousY = 0;
        } else {
            if (dpad != null)
                dpad.onMove(0.0f, 0.0f);
        }

        cursor.centerTo(this);
        cursor.update();
    }

    @Override
    public void update() {
        super.update();
        // Makes sure the crosshair exists and follows any new name or opacity before it is
        // centered.
        initialize();
        cursor.centerTo(this);
        cursor.update();
    }

    public void moveCursor(int pointerID, float x, float y, boolean clickFirst, int moveMask) {
        // Moves count only while the control is pushed down, so touches that onTouchDown rejected
        // do nothing.
        if (!isFocused())
            return;
        float lCenterX = getLeft() + getWidth() / 2.0f;
        float lCenterY = getTop() + getHeight() / 2.0f;

        float dx = x - lCenterX;
        float dy = y - lCenterY;

        // cursor position, clamped to the dpad circle when outside of it
        float cursorX = x;
        float cursorY = y;

        // With clickFirst the crosshair goes to the touch without clamping; onTouchDown passes
        // true only for touches inside the circle.
        if (clickFirst) {
            cursor.centerTo(x, y);
            cursor.update();
        } else {
            if (isInsideCircle(x, y)) {
                cursor.centerTo(x, y);
                cursor.update();
            } else if (dx * dx + dy * dy >= (float) (dpadRadius * dpadRadius)) {
                float scale = (float) Math.sqrt(dx * dx + dy * dy);

                scale = dpadRadius / scale;

                cursorX = lCenterX + scale * dx;
                cursorY = lCenterY + scale * dy;

                cursor.centerTo(cursorX, cursorY);
                cursor.update();
            }
        }

        if (type == DpadType.native_two_axis && twoAxisFullRange) {
            // Scales the offset so the rim maps to 256: with radius 100 and an offset of 50, x1 =
            // round(0.5 * 256) = 128. Clamping keeps values between -256 and 256.
            int x1 = (int) Math.round((double) ((cursorX - lCenterX) / (float) dpadRadius) * 256.0);
            int y1 = (int) Math.round((double) ((cursorY - lCenterY) / (float) dpadRadius) * 256.0);

            // Sends only when either axis changed since the last call.
            if (x1 != previousX || y1 != previousY) {
                NativeControl.nativeJoystick(0, x1, y1, 2, -1);
                previousX = x1;
                previousY = y1;
            }
        } else if (type == DpadType.mouse_abs) {
            // The listener reads the pointerID and moveMask of the current call.
            mousePointerID = pointerID;
            mouseMoveMask = moveMask;
            // The listener is built once and reads the pointer and mask fields set just above on
            // each call.
            if (scDpad == null) {
                scDpad = new ScalingJoystick(new ScalingJoystick.ScalingJoystickListener() {

                    @Override
                    public void onScale(float x, float y) {
                        x += mouseBoundaryX;
                        y += mouseBoundaryY;
                        // A move with mask 0 and a set button is sent as a button-down at the new
                        // position; otherwise it is a plain move.
                        if (mouseMoveMask == 0 && mouseButton != null)
                            Input.setAbsoluteValues(mousePointerID, x, y, MouseAction.down, mouseButton, false);
                        else
                            Input.setAbsoluteValues(mousePointerID, x, y, MouseAction.move, MouseButton.none, false);
                    }
                });
                // Passes the new joystick its settings straight away, since setDpadType and
                // setCustomMouseBoundaryValues skip this while it is null.
                updateMouseJoystickSettings();
            }
            // Unlike the other modes, it gets the raw screen coordinates rather than the offset
            // from the center.
            scDpad.onMove(x, y);
        } else {
            if (dpad == null) {
                dpad = new DirectionalJoystick();
                // Offsets inside the 25-unit dead zone are not reported as a direction.
                dpad.deadZone = 25.0f;

                if (type == DpadType.native_two_axis) {
                    dpad.useDiagonals = true;
                    // Native mode uses 4 directions with diagonals and no states; the listener
                    // turns each direction into an x/y pair.
                    dpad.useStates = false;
                    dpad.directions = 4;
                    dpad.event = getNativeTwoAxisEvent();

                } else {
                    // Diagonals are joined only in four_way, and only when joinDirections is set;
                    // eight_way has its own diagonal directions.
                    dpad.useDiagonals = (type == DpadType.four_way) ? joinDirections : false;
                    dpad.useStates = true;
                    dpad.directions = (type == DpadType.four_way) ? 4 : 8;
                    dpad.event = getFour8wayEvent();
                }
            }
            dpad.onMove(dx, dy);
        }

    }

    private DirectionalJoystick.DirectionalJoystickListener getNativeTwoAxisEvent() {
        // Built once and reused, so setDpadType and moveCursor share the same instance.
        if (nativeTwoAxisEvent != null) return nativeTwoAxisEvent;

        nativeTwoAxisEvent = new DirectionalJoystick.DirectionalJoystickListener() {

            @Override
            public void onDirection(boolean pressed, Direction direction) {
                // y is negative for up. A direction other than these eight sends (0, 0), and the
                // pressed flag is ignored.
                int x = 0, y = 0;

                switch (direction) {
                    case up: // up
                        y = -1;
                        x = 0;
                        break;
                    case right_up: // up & right
                        y = -1;
                        x = 1;
                        break;
                    case right: // right
                        y = 0;
                        x = 1;
                        break;
                    case right_down: // right & down
                        y = 1;
                        x = 1;
                        break;
                    case down: // down
                        y = 1;
                        x = 0;
                        break;

                    case left_down: // left & down
                        y = 1;
                        x = -1;
                        break;
                    case left: // left
                        y = 0;
                        x = -1;
                        break;
                    case left_up: // left & up
                        y = -1;
                        x = -1;
                        break;
                }

                NativeControl.nativeDpad(0, x, y, 2, -1);
            }

        };
        return nativeTwoAxisEvent;
    }

    private DirectionalJoystick.DirectionalJoystickListener getFour8wayEvent() {
        if (four8wayEvent != null) return four8wayEvent;

        four8wayEvent = new DirectionalJoystick.DirectionalJoystickListener() {
            @Override
            public void onDirection(boolean pressed, Direction direction) {
                // Looks up the key for the direction and forwards press or release together with
                // its modifier flags.
                Key key = getKey(direction);
                sendKey(key.keyCode, pressed, key.ctrl, key.alt, key.shift);
            }
        };
        return four8wayEvent;
    }

    private void updateMouseJoystickSettings() {
        if (scDpad == null) return;

        // Gives the joystick 40 dp, the parent's size, this control's center on screen and the
        // middle of the mouse area.
        scDpad.set(Global.DensityToPixels(40.0f), this.getParent().getWidth(), this.getParent().getHeight(), this.getLeft() + this.getWidth() / 2.0f, this.getTop() + this.getHeight() / 2.0f, mouseBoundaryMiddleX, mouseBoundaryMiddleY);

    }

    private void sendKey(int key, boolean status, boolean ctrl, boolean alt, boolean shift) {
        if (Log.DEBUG) Log.log("uiDpad sending key : " + key + ", down : " + status);
        // A key code of -1 marks a direction with no key; it is logged but not sent.
        if (key == -1) return;
        Keyboard.sendEvent(key, status, ctrl, alt, shift);
    }

    public boolean isFocused() {
        return (this.getPushState() == PushState.down);
    }

    @Override
    public boolean draw() {
        // The crosshair is drawn only when the pad itself drew, and its result becomes the return
        // value.
        if (super.draw())
            return (cursor == null) ? true : cursor.draw();
        else
            return false;
    }

    private void initialize() {
        if (cursor == null) {
            // The crosshair is a 48 dp square placed on the parent widget rather than on this
            // control.
            cursor = new BitmapControl(this.getParent(), crosshairName);
            cursor.setTransparency(crosshairOpacity);
            cursor.setSize(Global.DensityToPixels(48.0f), Global.DensityToPixels(48.0f));
            cursor.init();
        } else {
            // An existing crosshair only takes on a changed name or opacity, so it is not rebuilt
            // on every update.
            if (!cursor.getResourceName().equals(crosshairName))
                cursor.setBitmap(crosshairName);
            if (cursor.getTransparency() != crosshairOpacity)
                cursor.setTransparency(crosshairOpacity);
        }
    }

    @Override
    public void init() {
        super.init();
        initialize();
    }

    @Override
    public void center() {
        super.center();
        if (cursor != null) {
            cursor.centerTo(this);
            cursor.update();
        }
    }

    public void setJoinDirections(boolean value) {
        this.joinDirections = value;
        // Only four_way joins directions, as in moveCursor and setDpadType.
        if (dpad != null && type == DpadType.four_way)
            dpad.useDiagonals = value;
    }

    public boolean isJoinDirections() {
        return this.joinDirections;
    }

    public void setDpadSize(int value) {
        dpadSize = value;
        // Half the size divided by 1.15: a size of 192 gives round(96 / 1.15) = 83.
        dpadRadius = Math.round((value >> 1) / 1.15f);

        this.setSize((float) value, (float) value);

    }

    public int getDpadSize() {
        return dpadSize;
    }

    public void setCrosshairOpacity(int value) {
        this.crosshairOpacity = value;
    }

    public void setCrosshair(String crosshair) {
        this.crosshairName = crosshair;
    }

    public void setRecenterMouse(boolean value) {
        this.recenterMouse = value;
    }

    public void setActiveOutside(boolean value) {
        this.activeOutside = value;
    }

    public boolean isActiveOutside() {
        return this.activeOutside;
    }

    public void setMouseButton(MouseButton value) {
        this.mouseButton = value;
    }

    public void setTwoAxisFullRange(boolean value) {
        this.twoAxisFullRange = value;
    }

    @Override
    public void resize(boolean turbo, boolean increase, int moveMask) {
        Widget parent = getParent();
        if (parent == null) return;

        VirtualDpad dpad = (VirtualDpad) parent;
        dpad.setDpadSizeCoef(dpad.dpadSizeCoef + (increase ? 0.01f : -0.01f));

        dpad.update();
    }

    public void setDpadType(DpadType dpadType) {
        // Setting the same type again only refreshes the mouse joystick settings in mouse_abs
        // mode.
        if (type == dpadType) {
            if (dpadType == DpadType.mouse_abs) updateMouseJoystickSettings();
            return;
        }

        switch (dpadType) {
            case mouse_abs:
                // The key joystick is dropped; the mouse joystick is built on the next move.
                dpad = null;
                break;
            case four_way:
            case eight_way:
                scDpad = null;
                // An existing joystick is reconfigured in place, using the same settings
                // moveCursor uses when it creates one.
                if (dpad != null) {
                    dpad.useDiagonals = (dpadType == DpadType.four_way) ? joinDirections : false;
                    dpad.useStates = true;
                    dpad.directions = (dpadType == DpadType.four_way) ? 4 : 8;
                    dpad.event = getFour8wayEvent();
                }
                break;
            case native_two_axis:
                scDpad = null;
                if (dpad != null) {
                    dpad.useDiagonals = true;
                    dpad.useStates = false;
                    dpad.directions = 4;
                    dpad.event = getNativeTwoAxisEvent();
                }
                break;
        }

        this.type = dpadType;
    }

    /**
     * Without custom values the offset is 0 and the middle is (500, 500). A custom area from (100,
     * 200) to (900, 600) gives an offset of (100, 200) and a middle of (400, 200).
     */
    public void setCustomMouseBoundaryValues(boolean custom, float fTopLeftX, float fTopLeftY, float fBottomRightX, float fBottomRightY) {
        mouseBoundaryX = (custom) ? fTopLeftX : 0.0f;
        mouseBoundaryY = (custom) ? fTopLeftY : 0.0f;
        mouseBoundaryMiddleX = custom ? (fBottomRightX - fTopLeftX) / 2 : 500.0f;
        mouseBoundaryMiddleY = custom ? (fBottomRightY - fTopLeftY) / 2 : 500.0f;

        updateMouseJoystickSettings();
    }

    public void setMap(List<Key> map) {
        this.map = map;
    }

    @Override
    public void flushPercentage(boolean value) {
        Widget parent = getParent();
        if (parent == null) return;
        ((VirtualDpad) parent).dpadPositionToPerc();
    }

    @Override
    public int getSelectionColor() {
        return Color.CYAN;
    }
}
