/*
 * Turns accelerometer readings into emulator input, either as an analog joystick in two-axis mode
 * or as up to four direction keys that are pressed and released as the tilt crosses a deadzone.
 * One static instance holds all state. set creates it on first use, which registers it with the
 * device's first accelerometer, and then reconfigures the mode and key bindings. dispose
 * unregisters it and lets go of any held input. Sensor callbacks reach solveSensor only while the
 * static isPaused flag is false, and dispose sets that flag again.
 */
package fentenix.mapper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

import fentenix.Global;
import fentenix.core.NativeControl;
import fentenix.keyboard.Key;
import fentenix.keyboard.Keyboard;

public class Tilt implements SensorEventListener {
    /**
     * Shared instance that set, dispose and runs work on; it stays null until set is first called.
     */
    private static Tilt tilt;
    /**
     * Starts true, so no reading is acted on until the flag is cleared, and dispose sets it back
     * to true.
     */
    public static boolean isPaused = true;

    private SensorManager localSensorManager;

    /**
     * Tilt in sensor units past which key mode presses a direction key. Only a key-mode set with
     * exactly four items replaces it.
     */
    private double deadzone = 3;
    private MapperProfileItem right;
    private MapperProfileItem left;
    /**
     * A pressed flag records that its key's down event was sent. This keeps each press and release
     * to one event per crossing and tells releaseKeys which keys to lift.
     */
    private boolean rightpressed = false;
    private boolean leftpressed = false;
    /**
     * Full-scale X tilt: a reading at or beyond it maps to plus or minus 256.
     */
    private float maxX;
    private MapperProfileItem up;
    private MapperProfileItem down;
    private boolean uppressed = false;
    private boolean downpressed = false;
    /**
     * The Y axis uses the absolute value of values[0]: middleY is the rest point, maxY gives full
     * positive deflection, and minY bounds the full negative zone.
     */
    private float maxY;
    private float middleY;
    private float minY;
    private boolean axisY;
    /**
     * Last joystick values sent. Both start at 0, so a first reading that maps to the centre sends
     * nothing.
     */
    private int previousValueX;
    private int previousValueY;
    /**
     * When false, key mode ignores values[0] and only the left and right keys react.
     */
    private boolean updownEnabled = false;

    private boolean twoAxis = true;

    public Tilt() {
        // Needs Global.context to be set before the first instance is built.
        localSensorManager = (SensorManager) Global.context.getSystemService(Context.SENSOR_SERVICE);
        // If the device has no accelerometer, the instance still exists but never receives events.
        if (localSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0)
            localSensorManager.registerListener(this, localSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_GAME);

    }

    public static void init() {
        tilt = null;
    }

    /**
     * True from the first set until dispose or init clears the instance; it does not reflect
     * isPaused.
     */
    public static boolean runs() {
        return tilt != null;
    }

    /**
     * Recenters the joystick in two-axis mode, or releases the held keys in key mode, so no
     * deflection or key stays held after the listener stops.
     */
    public static void dispose() {
        if (tilt != null) {
            isPaused = true;
            tilt.localSensorManager.unregisterListener(tilt);
            if (tilt.twoAxis) {
                NativeControl.nativeJoystick(0, 0, 0, 2, -1);
            } else {
                tilt.releaseKeys();
            }
            // Clearing the field makes the next set build and register a fresh listener.
            tilt = null;
        }
    }

    /**
     * Reuses the running instance. Held keys are released and all four key bindings are cleared
     * first, so switching to two-axis mode leaves no keys bound or held.
     */
    public static void set(boolean twoAxis, double deadzone, boolean updownEnabled, List<MapperProfileItem> items, int maxX, int minY, int middleY, int maxY, boolean axisY) {
        if (tilt == null) {
            tilt = new Tilt();
        }
        // Must run before the bindings are nulled below, because releaseKeys reads the bound items
        // of any key still held.
        tilt.releaseKeys();
        tilt.twoAxis = twoAxis;
        tilt.up = null;
        tilt.down = null;
        tilt.left = null;
        tilt.right = null;
        if (twoAxis) {
            tilt.axisY = axisY;
            // The parameters are ints, so the division truncates before the result widens to
            // float: maxX 95 becomes 9.0, not 9.5.
            tilt.maxX = maxX / 10;
            tilt.minY = minY / 10;
            tilt.middleY = middleY / 10;
            tilt.maxY = maxY / 10;
            // Two-axis mode keeps the previous deadzone and updownEnabled and leaves all four keys
            // unbound.
            return;
        }

        // Key mode needs exactly four items in the order up, down, left, right. Any other count
        // returns with all bindings null and the old deadzone and updownEnabled kept.
        if (items.size() == 0) return;
        if (items.size() != 4) {
            return;
        }
        tilt.deadzone = deadzone;
        tilt.updownEnabled = updownEnabled;

        // An item is bound only if it is of key type and has a dosboxKey; otherwise that direction
        // stays null and solveSensor skips it.
        MapperProfileItem item0 = items.get(0);
        if (item0.type != MapperProfileItemType.key) {
            tilt.up = null;
        } else if (item0.dosboxKey == null) {
            tilt.up = null;
        } else {
            tilt.up = item0;
        }
        MapperProfileItem item1 = items.get(1);
        if (item1.type != MapperProfileItemType.key) {
            tilt.down = null;
        } else if (item1.dosboxKey == null) {
            tilt.down = null;
        } else {
            tilt.down = item1;
        }
        MapperProfileItem item2 = items.get(2);
        if (item2.type != MapperProfileItemType.key) {
            tilt.left = null;
        } else if (item2.dosboxKey == null) {
            tilt.left = null;
        } else {
            tilt.left = item2;
        }
        MapperProfileItem item3 = items.get(3);
        if (item3.type != MapperProfileItemType.key) {
            tilt.right = null;
        } else if (item3.dosboxKey == null) {
            tilt.right = null;
        } else {
            tilt.right = item3;
        }
    }

    /**
     * Releases each key that key mode holds pressed.
     */
    private void releaseKeys() {
        if (uppressed)
            Keyboard.sendEvent(up.dosboxKey.keyCode,false,up.dosboxKey.ctrl,up.dosboxKey.alt,up.dosboxKey.shift);
        if (downpressed)
            Keyboard.sendEvent(down.dosboxKey.keyCode,false,down.dosboxKey.ctrl,down.dosboxKey.alt,down.dosboxKey.shift);
        if (leftpressed)
            Keyboard.sendEvent(left.dosboxKey.keyCode,false,left.dosboxKey.ctrl,left.dosboxKey.alt,left.dosboxKey.shift);
        if (rightpressed)
            Keyboard.sendEvent(right.dosboxKey.keyCode,false,right.dosboxKey.ctrl,right.dosboxKey.alt,right.dosboxKey.shift);
        uppressed = downpressed = leftpressed = rightpressed = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings that arrive while paused are dropped without touching held keys or the
        // joystick.
        if (isPaused) return;
        solveSensor(event);
    }

    private void solveSensor(SensorEvent event) {
        if (twoAxis) {
            int x, y;
            // values[1] drives X. With maxX 9, a reading of 4.5 gives 256*0.5 = 128, and 9 or more
            // gives 256. If maxX is 0, every reading takes one of the first two branches, so the
            // division is never reached.
            if (event.values[1] >= maxX) {
                x = 256;
            } else if (event.values[1] <= -maxX) {
                x = -256;
            } else {
                x = (int)(256 * (event.values[1] / maxX));
            }
            if (axisY) {
                // The sign of values[0] is dropped, so tilting either way along that axis gives
                // the same Y.
                float f = Math.abs(event.values[0]);
                if (f > maxY) f = maxY;
                // With minY 2, middleY 7 and maxY 9: f 3.5 gives -256*(1-0.5) = -128, f 8 gives
                // 256*(1/2) = 128, and f 7 gives 0. Clamping f to maxY first caps the upper branch
                // at 256 and avoids dividing by zero when maxY equals middleY.
                if (f < middleY) {
                    // below minY the axis is fully deflected
                    if (f < minY) y = -256;
                    else y = (int) (-256 * (1 - f / middleY));
                } else if (f > middleY) {
                    y = (int) (256 * ((f - middleY) / (maxY - middleY)));
                } else {
                    y = 0;
                }
            } else {
                y = 0;
            }
            // The native call happens only on a change, so a steady tilt does not resend the same
            // position on every sample.
            if (x != previousValueX || y != previousValueY) {
                NativeControl.nativeJoystick(0, x, axisY ? y : 0, 2, -1);
                previousValueX = x;
                previousValueY = y;
            }
        } else {
            // Each direction is edge-triggered. With deadzone 3, values[0] of 3.5 presses down, a
            // later 2.9 releases it, and -3.5 presses up.
            if (updownEnabled){
                if (down != null){
                    if (event.values[0] > deadzone) {
                        if (!downpressed){
                            Keyboard.sendEvent(down.dosboxKey.keyCode,true,down.dosboxKey.ctrl,down.dosboxKey.alt,down.dosboxKey.shift);
                            downpressed = true;
                        }
                    } else {
                        if (downpressed){
                            Keyboard.sendEvent(down.dosboxKey.keyCode,false,down.dosboxKey.ctrl,down.dosboxKey.alt,down.dosboxKey.shift);
                            downpressed = false;
                        }
                    }
                }
                if (up != null){
                    if (event.values[0] < -deadzone) {
                        if (!uppressed){
                            Keyboard.sendEvent(up.dosboxKey.keyCode,true,up.dosboxKey.ctrl,up.dosboxKey.alt,up.dosboxKey.shift);
                            uppressed = true;
                        }
                    } else {
                        if (uppressed){
                            Keyboard.sendEvent(up.dosboxKey.keyCode,false,up.dosboxKey.ctrl,up.dosboxKey.alt,up.dosboxKey.shift);
                            uppressed = false;
                        }
                    }
                }
            }

            // values[1] above the deadzone holds right and below its negative holds left; in
            // between, both stay released.
            if (right != null){
                if (event.values[1] > deadzone) {
                    if (!rightpressed){
                        Keyboard.sendEvent(right.dosboxKey.keyCode,true,right.dosboxKey.ctrl,right.dosboxKey.alt,right.dosboxKey.shift);
                        rightpressed = true;
                    }
                } else {
                    if (rightpressed){
                        Keyboard.sendEvent(right.dosboxKey.keyCode,false,right.dosboxKey.ctrl,right.dosboxKey.alt,right.dosboxKey.shift);
                        rightpressed = false;
                    }
                }
            }
            if (left != null){
                if (event.values[1] < - deadzone) {
                    if (!leftpressed){
                        Keyboard.sendEvent(left.dosboxKey.keyCode,true,left.dosboxKey.ctrl,left.dosboxKey.alt,left.dosboxKey.shift);
                        leftpressed = true;
                    }
                } else {
                    if (leftpressed){
                        Keyboard.sendEvent(left.dosboxKey.keyCode,false,left.dosboxKey.ctrl,left.dosboxKey.alt,left.dosboxKey.shift);
                        leftpressed = false;
                    }
                }
            }
        }
    }

}
