/*
 * Turns one input device's buttons, triggers, pedal axes, dpad and two sticks into emulator
 * actions set by a profile. Button key codes are looked up in map and passed to runAction, which
 * dispatches by item type to key events, key loopers, widgets, native joystick calls, the system
 * keyboard or mouse clicks, then fires an optional follow-up item on release. Analog axes become
 * single press and release edges through a 0.25 threshold and flags that remember the last state.
 * The dpad and sticks become DirectionalJoystick objects whose listeners call runAction with the
 * matching direction field.
 */
package fentenix.mapper;

import android.util.SparseArray;
import android.view.KeyEvent;

import fentenix.core.Direction;
import fentenix.core.EmuManager;
import fentenix.core.NativeControl;
import fentenix.dosbox.Input;
import fentenix.joystick.DirectionalJoystick;
import fentenix.keyboard.Key;
import fentenix.keyboard.Keyboard;
import fentenix.layout.widgets.Combo;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;

public class Gamepad {
    /**
     * -1 marks no device bound; reset with deleteDeviceData restores it together with the name.
     */
    public int deviceID = -1;
    public String deviceName = "";
    public String deviceLabel = "";
    /**
     * Passed as the device number to every native joystick and dpad call and to widget touch
     * events.
     */
    public int deviceIndex = -1;
    /**
     * Incremented once for each analog release in handleL2R2 and handleBrakeGasThrottle.
     */
    public int eventCounter;
    public int previousXaxis;
    public int previousYaxis;
    public int previousZaxis;
    public int previousRzaxis;
    /**
     * Profile items keyed by Android key code, plus the codes 10000 to 10002 used for the brake,
     * gas and throttle axes; handleKeyCode reads it without a null check, so it must be set before
     * input arrives.
     */
    public SparseArray<MapperProfileItem> map;
    //at which length the joystick sends its keys.
    public float ljDeadZone;
    /**
     * Right-stick dead zone, applied at creation unless rjType is keypad8way, which uses 0.95
     * instead.
     */
    public float rjDeadZone;
    public boolean ljDiagonals;
    public boolean rjDiagonals;
    public boolean dpadDiagonals;
    public boolean lj8WayFix;
    public boolean rj8WayFix;
    public boolean dpad8WayFix;
    /**
     * Chooses how each control is built: keypad8way forces eight directions and a 0.95 dead zone,
     * keypadDiagonal sets rotated, and at creation only keypad uses the diagonals flag.
     */
    public MapperControlType ljType;
    public MapperControlType rjType;
    public MapperControlType dpadType;

    public boolean isLeftJoystickEnabled;
    public boolean isRightJoystickEnabled;

    /**
     * Last pressed state of each trigger, so each crossing of the threshold sends exactly one
     * press or one release.
     */
    public boolean l2down = false;
    public boolean r2down = false;

    /**
     * When false, the matching trigger axis is ignored entirely.
     */
    public boolean L2Enabled;
    public boolean R2Enabled;

    public boolean brakeEnabled;
    public boolean gasEnabled;
    public boolean throttleEnabled;
    public boolean brakedown = false;
    public boolean gasdown = false;
    public boolean throttledown = false;


    /**
     * Items fired by the dpad listener in keypad modes, one per direction; a null entry makes that
     * direction do nothing.
     */
    public MapperProfileItem hatup;
    public MapperProfileItem hatdown;
    public MapperProfileItem hatleft;
    public MapperProfileItem hatright;
    public MapperProfileItem hatrightup;
    public MapperProfileItem hatrightdown;
    public MapperProfileItem hatleftup;
    public MapperProfileItem hatleftdown;

    /**
     * Left-stick direction items; a null entry leaves that direction unmapped.
     */
    public MapperProfileItem ljup;
    public MapperProfileItem ljdown;
    public MapperProfileItem ljleft;
    public MapperProfileItem ljright;
    public MapperProfileItem ljrightup;
    public MapperProfileItem ljrightdown;
    public MapperProfileItem ljleftup;
    public MapperProfileItem ljleftdown;

    public MapperProfileItem rjup;
    public MapperProfileItem rjdown;
    public MapperProfileItem rjleft;
    public MapperProfileItem rjright;
    public MapperProfileItem rjrightup;
    public MapperProfileItem rjrightdown;
    public MapperProfileItem rjleftup;
    public MapperProfileItem rjleftdown;


    /**
     * Built by createDpad, createLeftJoystick and createRightJoystick, and set to null by reset.
     */
    public DirectionalJoystick dpad;
    public DirectionalJoystick leftJoystick;
    public DirectionalJoystick rightJoystick;

    /**
     * Reports a press or release of the given button to the emulator's mouse input, with fixed
     * values for the other arguments.
     */
    private static void mouseButtonAction(MouseButton button, boolean down) {
        Input.setMouseValues(0, -1, -1, down ? MouseAction.down : MouseAction.up, button, true);
    }

    /**
     * Only the index is set; map, types and direction items stay null and dead zones 0 until the
     * caller fills them.
     */
    public Gamepad(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    /**
     * On press, steps the looper in the direction given by keyLooperIncrease and sends a key down
     * for the new position; on release, sends a key up for the looper's current index, which is
     * the key pressed last. Returns true even with no looper or an empty one, so the item still
     * counts as handled.
     */
    private boolean runKeyLoop(MapperProfileItem item, boolean down) {
        if (item.keyLooper != null) {
            Key loopKey = null;
            if (down) {
                int nextIndex = item.keyLooper.getNextIndex(item.keyLooperIncrease);
                if (nextIndex > -1) loopKey = item.keyLooper.getKey(nextIndex);
                if (loopKey != null) Keyboard.sendEvent(loopKey.getKeyCode(), true, loopKey.ctrl, loopKey.alt, loopKey.shift);
            }
            else {
                int oldIndex = item.keyLooper.index;
                if (oldIndex > -1) loopKey = item.keyLooper.getKey(oldIndex);
                if (loopKey != null) Keyboard.sendEvent(loopKey.getKeyCode(), false, loopKey.ctrl, loopKey.alt, loopKey.shift);
            }
        }
        return true;
    }

    /**
     * Performs one item's effect for a press or release and reports whether it counted as handled;
     * it does not look at onFinish, which runAction handles.
     */
    private boolean executeAction(MapperProfileItem item, boolean down) {
        boolean actionRaised = false;
        switch (item.type) {
            case key:
                if (item.dosboxKey != null) {
                    Key key = item.dosboxKey;
                    Keyboard.sendEvent(key.getKeyCode(), down, key.ctrl, key.alt, key.shift);
                    actionRaised = true;
                }
                break;
            case keyLoop:
                actionRaised = runKeyLoop(item, down);
                break;
            case widget:
                switch (item.widget.getType()) {
                    case combo:
                        // A combo starts on release only, yet both press and release report
                        // handled.
                        if (!down) ((Combo) item.widget).start();
                        actionRaised = true;
                        break;
                    case key:
                        // Key widgets get the real press and release, as if touched by this
                        // device's index.
                        if (down) item.widget.onTouchDown(deviceIndex, 0, null);
                        else item.widget.onTouchUp(deviceIndex, 0, null);
                        actionRaised = true;
                        break;
                    default:
                        //other widget types are handled like a key loop
                        actionRaised = runKeyLoop(item, down);
                        break;
                }
                break;
            case gamepadButton:
                // The fourth argument is 0 while the button is held and 1 once it is released.
                NativeControl.nativeJoystick(deviceIndex, 0, 0, !down ? 1 : 0, item.gamepadButton);
                actionRaised = true;
                break;
            case keyboard:
                // The system keyboard opens on release, so the press has no effect but still
                // reports handled.
                if (!down) {
                    EmuManager.showSystemKeyboard();
                }
                actionRaised = true;
                break;
            case mouse:
                // With the mouse disabled, mouse items report not handled, so no onFinish runs for
                // them.
                if (!EmuManager.isMouseDisabled()){
                    if (item.dblClick) {
                        // A double click sends down, up, down on press; the release then sends the
                        // final up, so the second click lasts as long as the control is held.
                        if (down) {
                            mouseButtonAction(item.mouseButton, true);
                            mouseButtonAction(item.mouseButton, false);
                            mouseButtonAction(item.mouseButton, true);
                        }
                        else {
                            mouseButtonAction(item.mouseButton, false);
                        }
                    } else
                        mouseButtonAction(item.mouseButton, down);
                    actionRaised = true;
                }
                break;
            case keyLoopReset:
                // Each listed looper goes back to -1, so its next step restarts at its startIndex;
                // this happens on both press and release.
                if (item.resetLoopers != null) {
                    for (Looper looper : item.resetLoopers) {
                        looper.resetPosition();
                    }
                }
                actionRaised = true;
                break;
            default:
                actionRaised = false;
                break;
        }
        return actionRaised;
    }

    /**
     * Null items report false; items of type none report true without any effect, so an empty
     * mapping still counts as handled. After a handled release, onFinish gets a full press and
     * release straight away; its own result, and any onFinish it holds, are ignored.
     */
    public boolean runAction(MapperProfileItem item, boolean down) {
        //returns true if an action was done, otherwise false
        if (item == null) return false;
        if (item.type == MapperProfileItemType.none) return true;
        boolean actionRaised = executeAction(item, down);
        //if action succeeded, then execute subAction immediately after the release action.
        if (actionRaised && !down && item.onFinish != null) {
            executeAction(item.onFinish, true);
            executeAction(item.onFinish, false);
        }
        return actionRaised;
    }

    /**
     * Returns false when the code has no entry in map, since SparseArray.get yields null for a
     * missing key.
     */
    public boolean handleKeyCode(int KeyCode, boolean down) {
        MapperProfileItem item = map.get(KeyCode);
        return runAction(item, down);
    }

    /**
     * Turns the two trigger axes into button edges: a value above 0.25 presses once, and a later
     * value at or below 0.25 releases once. Example: readings 0.1, 0.3, 0.8, 0.2 send nothing,
     * press, nothing, release. The L2 and R2 key codes are then resolved through map like real
     * buttons.
     */
    public void handleL2R2(float axis2, float axis5) {
        if (L2Enabled) {
            if (axis2 > 0.25) {
                if (!l2down) {
                    l2down = true;
                    handleKeyCode(KeyEvent.KEYCODE_BUTTON_L2, true);
                }
            } else if (l2down) {
                l2down = false;
                eventCounter++;
                handleKeyCode(KeyEvent.KEYCODE_BUTTON_L2, false);
            }
        }
        if (R2Enabled) {
            if (axis5 > 0.25) {
                if (!r2down) {
                    r2down = true;
                    handleKeyCode(KeyEvent.KEYCODE_BUTTON_R2, true);
                }
            } else if (r2down) {
                r2down = false;
                eventCounter++;
                handleKeyCode(KeyEvent.KEYCODE_BUTTON_R2, false);
            }
        }
    }

    /**
     * Same edge logic as handleL2R2 with a 0.25 threshold, but each axis is looked up in map under
     * a fixed code: 10000 brake, 10001 gas, 10002 throttle.
     */
    public void handleBrakeGasThrottle(float brakeValue, float gasValue, float throttleValue) {
        float deadzone = 0.25f;
        if (brakeEnabled) {
            if (brakeValue > deadzone) {
                if (!brakedown) {
                    brakedown = true;
                    handleKeyCode(10000, true);
                }
            } else if (brakedown) {
                brakedown = false;
                eventCounter++;
                handleKeyCode(10000, false);
            }
        }
        if (gasEnabled) {
            if (gasValue > deadzone) {
                if (!gasdown) {
                    gasdown = true;
                    handleKeyCode(10001, true);
                }
            } else if (gasdown) {
                gasdown = false;
                eventCounter++;
                handleKeyCode(10001, false);
            }
        }
        if (throttleEnabled) {
            if (throttleValue > deadzone) {
                if (!throttledown) {
                    throttledown = true;
                    handleKeyCode(10002, true);
                }
            } else if (throttledown) {
                throttledown = false;
                eventCounter++;
                handleKeyCode(10002, false);
            }
        }
    }

    /**
     * Builds the dpad from dpadType, so dpadType, dpadDiagonals and dpad8WayFix must be set first.
     * twoAxis forwards positions to the native dpad with diagonals and no states; any other type,
     * including none, routes directions to the hat items.
     */
    public void createDpad() {
        dpad = new DirectionalJoystick();
        if (dpadType == MapperControlType.twoAxis) {
            dpad.useDiagonals = true;
            dpad.useStates = false;
            dpad.directions = 4;
            dpad.deadZone = 0.25f;
            dpad.event = getNativeTwoAxisEvent();
        } else {
            // Diagonals follow dpadDiagonals only for keypad; keypad8way gets eight directions, a
            // 0.95 dead zone and dpad8WayFix instead.
            dpad.useDiagonals = dpadType == MapperControlType.keypad ? dpadDiagonals : false;
            dpad.useStates = true;
            dpad.rotated = dpadType == MapperControlType.keypadDiagonal ? true : false;
            dpad.directions = dpadType == MapperControlType.keypad8way ? 8 : 4;
            dpad.deadZone = dpadType == MapperControlType.keypad8way ? 0.95f : 0.25f;
            dpad.event = getFour8wayDpadEvent();
            dpad.eightDirectionalFix = dpadType == MapperControlType.keypad8way ? dpad8WayFix : false;
        }
    }

    /**
     * Cached listener, built on first use and dropped by reset.
     */
    private DirectionalJoystick.DirectionalJoystickListener nativeTwoAxisEvent;

    private DirectionalJoystick.DirectionalJoystickListener getNativeTwoAxisEvent() {
        if (nativeTwoAxisEvent != null) return nativeTwoAxisEvent;
        nativeTwoAxisEvent = new DirectionalJoystick.DirectionalJoystickListener() {
            @Override
            public void onDirection(boolean state, Direction direction) {
                int x = 0;
                int y = 0;
                switch (direction) {
                    case down:
                        y = 1;
                        break;
                    case up:
                        y = -1;
                        break;
                    case left:
                        x = -1;
                        break;
                    case right:
                        x = 1;
                        break;
                    case left_up:
                        x = -1;
                        y = -1;
                        break;
                    case right_up:
                        x = 1;
                        y = -1;
                        break;
                    case left_down:
                        x = -1;
                        y = 1;
                        break;
                    case right_down:
                        x = 1;
                        y = 1;
                        break;
                    default:
                        break;
                }
                NativeControl.nativeDpad(deviceIndex, x, y, 2,-1);
            }
        };
        return nativeTwoAxisEvent;
    }

    private DirectionalJoystick.DirectionalJoystickListener four8wayDpadEvent;

    private DirectionalJoystick.DirectionalJoystickListener getFour8wayDpadEvent() {
        if (four8wayDpadEvent != null) return four8wayDpadEvent;
        four8wayDpadEvent = new DirectionalJoystick.DirectionalJoystickListener() {
            @Override
            public void onDirection(boolean state, Direction direction) {
                switch (direction) {
                    case down:
                        if (Gamepad.this.hatdown != null)
                            runAction(hatdown, state);
                        break;
                    case up:
                        if (Gamepad.this.hatup != null)
                            runAction(hatup, state);
                        break;
                    case left:
                        if (Gamepad.this.hatleft != null)
                            runAction(hatleft, state);
                        break;
                    case right:
                        if (Gamepad.this.hatright != null)
                            runAction(hatright, state);
                        break;
                    case left_up:
                        if (Gamepad.this.hatleftup != null)
                            runAction(hatleftup, state);
                        break;
                    case right_up:
                        if (Gamepad.this.hatrightup != null)
                            runAction(hatrightup, state);
                        break;
                    case left_down:
                        if (Gamepad.this.hatleftdown != null)
                            runAction(hatleftdown, state);
                        break;
                    case right_down:
                        if (Gamepad.this.hatrightdown != null)
                            runAction(hatrightdown, state);
                        break;

                }
            }
        };
        return four8wayDpadEvent;
    }

    /**
     * Reads ljType, ljDeadZone, ljDiagonals and lj8WayFix at call time, so a later change to
     * ljType needs a rebuild, while the dead-zone and diagonals setters patch the built object.
     * Unlike the dpad there is no native two-axis mode: every type routes directions to the lj
     * items.
     */
    public void createLeftJoystick() {
        leftJoystick = new DirectionalJoystick();
        leftJoystick.deadZone = ljType == MapperControlType.keypad8way ? 0.95f : ljDeadZone;
        leftJoystick.useDiagonals = ljType == MapperControlType.keypad ? ljDiagonals : false;
        leftJoystick.useStates = true;
        leftJoystick.rotated = ljType == MapperControlType.keypadDiagonal;
        leftJoystick.directions = ljType == MapperControlType.keypad8way ? 8 : 4;
        leftJoystick.eightDirectionalFix = ljType == MapperControlType.keypad8way ? lj8WayFix : false;
        // A new listener on each call, so rebuilding replaces it rather than reusing a cached one.
        leftJoystick.event = new DirectionalJoystick.DirectionalJoystickListener() {
            @Override
            public void onDirection(boolean state, Direction direction) {
                switch (direction) {
                    case down:
                        if (Gamepad.this.ljdown != null)
                            runAction(ljdown, state);
                        break;
                    case up:
                        if (Gamepad.this.ljup != null)
                            runAction(ljup, state);
                        break;
                    case left:
                        if (Gamepad.this.ljleft != null)
                            runAction(ljleft, state);
                        break;
                    case right:
                        if (Gamepad.this.ljright != null)
                            runAction(ljright, state);
                        break;
                    case left_up:
                        if (Gamepad.this.ljleftup != null)
                            runAction(ljleftup, state);
                        break;
                    case right_up:
                        if (Gamepad.this.ljrightup != null)
                            runAction(ljrightup, state);
                        break;
                    case left_down:
                        if (Gamepad.this.ljleftdown != null)
                            runAction(ljleftdown, state);
                        break;
                    case right_down:
                        if (Gamepad.this.ljrightdown != null)
                            runAction(ljrightdown, state);
                        break;
                }
            }
        };
    }

    /**
     * Mirrors createLeftJoystick using the rj settings and rj items.
     */
    public void createRightJoystick() {
        rightJoystick = new DirectionalJoystick();
        rightJoystick.deadZone = rjType == MapperControlType.keypad8way ? 0.95f : rjDeadZone;
        rightJoystick.useStates = true;
        rightJoystick.useDiagonals = rjType == MapperControlType.keypad ? rjDiagonals : false;
        rightJoystick.rotated = rjType == MapperControlType.keypadDiagonal;
        rightJoystick.directions = rjType == MapperControlType.keypad8way ? 8 : 4;
        rightJoystick.eightDirectionalFix = rjType == MapperControlType.keypad8way ? rj8WayFix : false;
        rightJoystick.event = new DirectionalJoystick.DirectionalJoystickListener() {
            @Override
            public void onDirection(boolean state, Direction direction) {
                switch (direction) {
                    case down:
                        if (Gamepad.this.rjdown != null)
                            runAction(rjdown, state);
                        break;
                    case up:
                        if (Gamepad.this.rjup != null)
                            runAction(rjup, state);
                        break;
                    case left:
                        if (Gamepad.this.rjleft != null)
                            runAction(rjleft, state);
                        break;
                    case right:
                        if (Gamepad.this.rjright != null)
                            runAction(rjright, state);
                        break;
                    case left_up:
                        if (Gamepad.this.rjleftup != null)
                            runAction(rjleftup, state);
                        break;
                    case right_up:
                        if (Gamepad.this.rjrightup != null)
                            runAction(rjrightup, state);
                        break;
                    case left_down:
                        if (Gamepad.this.rjleftdown != null)
                            runAction(rjleftdown, state);
                        break;
                    case right_down:
                        if (Gamepad.this.rjrightdown != null)
                            runAction(rjrightdown, state);
                        break;
                }
            }
        };
    }

    /**
     * Sets the left dead zone to 0.25, turns on left-stick and dpad diagonals, sets dpadType to
     * none, clears the trigger flags and every direction item, and drops the built joysticks and
     * cached listeners, so the create methods must run again before input is handled. deviceID and
     * deviceName are cleared only when deleteDeviceData is true; map, the right-stick settings and
     * the pedal flags are left as they were.
     */
    public void reset(boolean deleteDeviceData) {
        if (deleteDeviceData) {
            deviceID = -1;
            deviceName = "";
        }
        ljDeadZone = 0.25f;
        ljDiagonals = true;
        dpadDiagonals = true;
        // With dpadType none, a later createDpad builds a four-way keypad without diagonals that
        // routes to the hat items.
        dpadType = MapperControlType.none;
        l2down = false;
        r2down = false;
        hatup = null;
        hatdown = null;
        hatleft = null;
        hatright = null;
        hatrightup = null;
        hatrightdown = null;
        hatleftup = null;
        hatleftdown = null;
        ljup = null;
        ljdown = null;
        ljleft = null;
        ljright = null;
        ljrightup = null;
        ljrightdown = null;
        ljleftup = null;
        ljleftdown = null;
        rjup = null;
        rjdown = null;
        rjleft = null;
        rjright = null;
        rjrightup = null;
        rjrightdown = null;
        rjleftup = null;
        rjleftdown = null;
        dpad = null;
        leftJoystick = null;
        rightJoystick = null;
        nativeTwoAxisEvent = null;
        four8wayDpadEvent = null;
        previousXaxis = 0;
        previousYaxis = 0;
        previousZaxis = 0;
        previousRzaxis = 0;
    }

    // simple setters

    public void setLjDeadZone(float value) {
        // Also updates a joystick that is already built, so the change applies without recreating
        // it; the eight-way keypad keeps its fixed 0.95.
        ljDeadZone = value;
        if (leftJoystick != null && ljType != MapperControlType.keypad8way)
            leftJoystick.deadZone = value;
    }

    public void setRjDeadZone(float value) {
        rjDeadZone = value;
        if (rightJoystick != null && rjType != MapperControlType.keypad8way)
            rightJoystick.deadZone = value;
    }

    /**
     * Writes the flag to a built joystick whatever ljType is, whereas createLeftJoystick applies
     * it only for the keypad type.
     */
    public void setLjDiagonals(boolean state) {
        ljDiagonals = state;
        if (leftJoystick != null)
            leftJoystick.useDiagonals = state;
    }

    public void setRjDiagonals(boolean state) {
        rjDiagonals = state;
        if (rightJoystick != null)
            rightJoystick.useDiagonals = state;
    }
}
