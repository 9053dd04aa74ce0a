/*
 * Each test builds a mapper profile in memory, and start() writes it as mapper.xml into the game's
 * folder and starts the session. The helpers then send the activity key and motion events marked
 * with device id PAD, or send accelerometer events through Robolectric's shadow sensor manager,
 * and the results are read back with GameSession.pixel by column and row. The game also reads
 * layouts.xml and loopers.xml, and those must be written after a GameSession exists but before it
 * starts. That is why some tests create the session themselves, and start() reuses it. The field s
 * holds the running session for the helpers, and stop() ends it after each test.
 */
package fentenix.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralrolia.magicbox.free.GameSession.pixel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.core.EmuManager;
import fentenix.keyboard.Key;
import fentenix.mouse.MouseButton;
import ralrolia.magicbox.free.GameSession;

/**
 * Gamepads and tilt in the game screen: a mapper profile in the game's folder, events sent to the
 * activity as Android sends them, results read back from the engine stand-in (row 0 keys held,
 * row 1 key presses, row 2 joystick x+256, y+256, buttons, then mouse buttons and presses at 8..).
 */
@RunWith(RobolectricTestRunner.class)
public class MapperTest {
    private static final int PAD = 7; // the gamepad's device id
    /**
     * The running session, shared by start(), the event helpers and stop(); it is null until a
     * test creates or starts one.
     */
    private GameSession s;

    /**
     * Stops the session after every test, so no game keeps running into the next one; the null
     * check covers a test that failed before any session existed.
     */
    @After
    public void stop() {
        if (s != null) s.stop();
    }

    /**
     * Makes a profile item for the Android key code and sets only its action type; callers fill in
     * the fields that type uses, such as gamepadButton, mouseButton, widgetID or keyLooperID.
     */
    private static MapperProfileItem item(int key, MapperProfileItemType type) {
        MapperProfileItem i = new MapperProfileItem(key);
        i.type = type;
        return i;
    }

    /**
     * A key-type item whose dosboxKey carries the key code the game should receive when the
     * Android key or axis fires.
     */
    private static MapperProfileItem key(int key, int dosKey) {
        MapperProfileItem i = item(key, MapperProfileItemType.key);
        i.dosboxKey = new Key();
        i.dosboxKey.keyCode = dosKey;
        return i;
    }

    /**
     * Creates a session only if the test has not already made one, so files written earlier into
     * s.game are kept, then saves a single-profile MapperData as mapper.xml and starts the game.
     */
    private GameSession start(MapperProfile p) throws Exception {
        if (s == null) s = new GameSession();
        List<MapperProfile> profiles = new ArrayList<>();
        profiles.add(p);
        Global.writeXml(new MapperData(profiles, true), new AndroidFile(s.game.getAbsolutePath(), "mapper.xml"));
        return s.start();
    }

    /**
     * Sends one gamepad key event straight to the activity, as Android would deliver it.
     */
    private void button(int action, int code) {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, key code, repeat 0, meta 0, device PAD,
        // scan code 0, flags 0 and the gamepad source; the mapper needs the device and source to
        // treat this as a gamepad rather than a keyboard.
        s.activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    /**
     * A full down-then-up pair, for actions that fire on a press rather than while held.
     */
    private void press(int code) {
        button(KeyEvent.ACTION_DOWN, code);
        button(KeyEvent.ACTION_UP, code);
    }

    /** A joystick motion event with the given axis values (pairs of axis, value). */
    private void move(float... axes) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        // Axes that are not given stay at 0, so move() with no arguments reports every stick, hat
        // and trigger centred or released.
        for (int i = 0; i < axes.length; i += 2) pc.setAxisValue((int) axes[i], axes[i + 1]);
        long now = SystemClock.uptimeMillis();
        // A single pointer with no meta or button state and precision 1, from device PAD with the
        // joystick source, so the activity routes it to the gamepad mapper.
        s.activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] { pp }, new MotionEvent.PointerCoords[] { pc }, 0, 0, 1, 1,
                PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    /**
     * Covers each mapped item type in one profile: a key, a native joystick button, a mouse
     * button, the system keyboard, a layout widget, a hat direction, triggers and the two-axis
     * left stick.
     */
    @Test
    public void gamepadButtonsAndSticksRunTheMappedActions() throws Exception {
        MapperProfile p = new MapperProfile();
        p.keyEventsP1.add(key(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_Z));
        MapperProfileItem joy = item(KeyEvent.KEYCODE_BUTTON_B, MapperProfileItemType.gamepadButton);
        joy.gamepadButton = 1;
        p.keyEventsP1.add(joy);
        MapperProfileItem mouse = item(KeyEvent.KEYCODE_BUTTON_X, MapperProfileItemType.mouse);
        mouse.mouseButton = MouseButton.left;
        p.keyEventsP1.add(mouse);
        p.keyEventsP1.add(item(KeyEvent.KEYCODE_BUTTON_Y, MapperProfileItemType.keyboard));
        p.keyEventsP1.add(key(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_V));
        p.keyEventsP1.add(key(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_L));
        p.keyEventsP1.add(key(10000, KeyEvent.KEYCODE_K)); // the brake pedal
        p.dpadControlTypeP1 = MapperControlType.keypad;
        p.dpadEventsP1.add(key(0, KeyEvent.KEYCODE_U)); // hat up
        p.ljControlTypeP1 = MapperControlType.twoAxis;
        MapperProfileItem widget = item(KeyEvent.KEYCODE_BUTTON_L1, MapperProfileItemType.widget);
        widget.widgetID = "key1";
        p.keyEventsP1.add(widget);
        MapperProfileItem gone = item(KeyEvent.KEYCODE_BUTTON_R1, MapperProfileItemType.widget);
        gone.widgetID = "gone"; // a widget no longer in the layout
        p.keyEventsP1.add(gone);
        // The session is created before start() because layouts.xml must be in the game folder
        // when the game loads, so the widget item can find key1.
        s = new GameSession();
        // One layout with a single key widget named key1, whose first key has code 29, which is
        // KeyEvent.KEYCODE_A; the L1 item below therefore expects KEYCODE_A.
        s.write("layouts.xml", "<config><layouts><layout><name>Main</name><layers><layer><name>Buttons</name><widgets>"
                + "<uiWidget class=\"fentenix.layout.widgets.KeyWidget\"><name>key1</name><type>key</type>"
                + "<width>64</width><height>64</height><nonLayout>false</nonLayout><keys><key><keyCode>29</keyCode></key>"
                + "<key><keyCode>-1</keyCode></key></keys></uiWidget></widgets></layer></layers></layout></layouts></config>");
        start(p);

        button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_Z, 0, 0xFFFF)); // held while the button is
        button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_Z, 0, 0x0010));

        button(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
        // Joystick button 1 appears as 2 in the button column, so button n sets bit 1<<n; on
        // release the column goes back to 0.
        assertEquals(2, pixel(2, 2, 2)); // native joystick button 1
        button(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(0, pixel(2, 2, 0));

        press(KeyEvent.KEYCODE_BUTTON_X);
        // Column 9 of row 2 is one of the mouse columns from 8 on that the class comment
        // describes; one click gives 1.
        assertEquals(1, pixel(9, 2, 1)); // one left click

        press(KeyEvent.KEYCODE_VOLUME_UP); // mapped: a key for the game
        press(KeyEvent.KEYCODE_VOLUME_DOWN); // not mapped: left to the system
        press(KeyEvent.KEYCODE_BUTTON_START); // not mapped: sent on as it is
        // Only mapped or forwarded keys reach row 1: V from volume up lands in column 1 and Start
        // in column 2, while volume down adds nothing.
        assertEquals(KeyEvent.KEYCODE_BUTTON_START, pixel(2, 1, KeyEvent.KEYCODE_BUTTON_START));
        assertEquals(KeyEvent.KEYCODE_V, pixel(1, 1, KeyEvent.KEYCODE_V));
        press(KeyEvent.KEYCODE_BUTTON_R1); // unmapped: nothing
        // Neither R1's widget nor its press is recorded, because no widget named "gone" exists; L1
        // presses key1's KEYCODE_A, so column 3 holds A.
        press(KeyEvent.KEYCODE_BUTTON_L1); // the key widget's key
        assertEquals(KeyEvent.KEYCODE_A, pixel(3, 1, KeyEvent.KEYCODE_A));

        // One event moves the hat, the left stick and two triggers together. Hat Y −1 presses U
        // through the dpad item, the full left trigger and brake press L and K, and the stick
        // drives the joystick columns.
        move(MotionEvent.AXIS_HAT_Y, -1f, MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -0.25f,
                MotionEvent.AXIS_LTRIGGER, 1f, MotionEvent.AXIS_BRAKE, 1f);
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_U, 0, 0xFFFF));
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_L, 0, 0xFFFF));
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_K, 0, 0xFFFF));
        // Axes are scaled by 256 around a centre of 256: X 0.5 gives 256 + 0.5·256 = 384, and Y
        // −0.25 gives 256 − 64 = 192.
        assertEquals(256 + 128, pixel(0, 2, 256 + 128));
        assertEquals(256 - 64, pixel(1, 2, 256 - 64));
        // With every axis back at 0, the hat and trigger keys are released and X returns to 256.
        move();
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_U, 0, 0x0010));
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_L, 0, 0x0010));
        assertEquals(256, pixel(0, 2, 256));

        // BUTTON_Y is mapped to the keyboard type, and pressing it must bring up the system
        // keyboard that was hidden before.
        assertFalse(EmuManager.systemKeyboard.isVisible());
        press(KeyEvent.KEYCODE_BUTTON_Y);
        assertTrue(EmuManager.systemKeyboard.isVisible());
    }

    /**
     * A trigger held across several motion events must press its key only once, and
     * Mapper.resetGamepads must forget the held state so that the next event presses it again.
     */
    @Test
    public void resettingTheGamepadsClearsTheirHeldState() throws Exception {
        MapperProfile p = new MapperProfile();
        p.keyEventsP1.add(key(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_L));
        start(p);

        move(MotionEvent.AXIS_LTRIGGER, 1f);
        move(MotionEvent.AXIS_LTRIGGER, 1f, MotionEvent.AXIS_X, 0.1f); // still held: no new press
        // Column 0 holds the first L press; the second event, whose trigger is still at 1, added
        // none.
        assertEquals(KeyEvent.KEYCODE_L, pixel(0, 1, KeyEvent.KEYCODE_L));
        Mapper.resetGamepads();
        move(MotionEvent.AXIS_LTRIGGER, 1f); // after the reset the trigger counts as released
        assertEquals(KeyEvent.KEYCODE_L, pixel(1, 1, KeyEvent.KEYCODE_L));
        // Column 2 is empty, so each of the two L presses happened exactly once.
        assertEquals(0, pixel(2, 1, 0));
    }

    /**
     * Sends one accelerometer reading of x and y, with z 0, to every listener registered with the
     * shadow sensor manager.
     */
    private void tilt(float x, float y) {
        SensorManager sm = (SensorManager) s.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, y, 0 }).build());
    }

    /**
     * Registers an accelerometer with Robolectric's shadow sensor manager, because tilt() looks
     * one up with getDefaultSensor; tests call it before start().
     */
    private static void addAccelerometer() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * In the two-axis tilt mode, a tilt of 60 maps 6 m/s² on the second sensor value to full
     * deflection; Tilt.runs() must turn false once the session stops.
     */
    @Test
    public void tiltMovesTheJoystickUntilTheGameStops() throws Exception {
        addAccelerometer();
        MapperProfile p = new MapperProfile();
        p.tiltControlType = MapperControlType.twoAxis;
        p.tiltLRActiveAngle = 60; // full right at 6 m/s²
        start(p);

        tilt(0, 3);
        // A reading of 3 is half of 6, so X becomes 256 + 128 = 384.
        assertEquals(256 + 128, pixel(0, 2, 256 + 128));
        tilt(0, -9);
        // A reading of −9 is past −6, so X is held at the end of its range, 256 − 256 = 0.
        assertEquals(0, pixel(0, 2, 0));
        assertTrue(Tilt.runs());
        s.stop();
        assertFalse(Tilt.runs());
    }

    /**
     * In keypad tilt mode the four tilt items are, in order, up, down, left and right;
     * updownEnabled turns on the first two.
     */
    @Test
    public void tiltWithFourKeysPressesThem() throws Exception {
        addAccelerometer();
        MapperProfile p = new MapperProfile();
        p.tiltControlType = MapperControlType.keypad;
        p.updownEnabled = true;
        p.tiltEvents.add(key(0, KeyEvent.KEYCODE_W)); // up, down, left, right
        p.tiltEvents.add(key(0, KeyEvent.KEYCODE_S));
        p.tiltEvents.add(key(0, KeyEvent.KEYCODE_A));
        p.tiltEvents.add(key(0, KeyEvent.KEYCODE_D));
        start(p);

        // The first value drives up and down and the second drives left and right, so x 5 presses
        // S (down) and y −5 presses A (left).
        tilt(5, -5); // past the dead zone of 3: down and left
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_S, 0, 0xFFFF));
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_A, 0, 0xFFFF));
        // With x 0 and y 4, S and A are released and D (right) is pressed, since 4 is beyond the
        // dead zone of 3.
        tilt(0, 4);
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_S, 0, 0x0010));
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_A, 0, 0x0010));
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_D, 0, 0xFFFF));
    }

    /**
     * Builds a named key looper whose keys are added in the given order; with no keys, it is an
     * empty looper.
     */
    private static Looper looper(String title, int... keys) {
        Looper l = new Looper(title);
        for (int k : keys) {
            Key key = new Key();
            key.keyCode = k;
            l.addKey(key);
        }
        return l;
    }

    /**
     * A keyLoop item sends its looper's next key on each press. A keyLoopReset item rewinds the
     * loopers it names, and an empty looper sends no key.
     */
    @Test
    public void aMappedKeyLoopSendsTheNextKeyAndAResetStartsOver() throws Exception {
        LoopersData loopers = new LoopersData();
        Looper weapons = looper("Weapons", KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3);
        Looper empty = looper("Nothing yet");
        loopers.keyLoops.add(weapons);
        loopers.keyLoops.add(empty);
        MapperProfile p = new MapperProfile();
        MapperProfileItem loop = item(KeyEvent.KEYCODE_BUTTON_A, MapperProfileItemType.keyLoop);
        loop.keyLooperID = weapons.name;
        p.keyEventsP1.add(loop);
        MapperProfileItem reset = item(KeyEvent.KEYCODE_BUTTON_B, MapperProfileItemType.keyLoopReset);
        reset.resetLooperIDs.add(weapons.name);
        p.keyEventsP1.add(reset);
        MapperProfileItem none = item(KeyEvent.KEYCODE_BUTTON_X, MapperProfileItemType.keyLoop);
        none.keyLooperID = empty.name;
        p.keyEventsP1.add(none);
        // The session is made before start() so loopers.xml is in the game folder when the
        // profile's looper IDs are resolved.
        s = new GameSession();
        Global.writeXml(loopers, new AndroidFile(s.game.getAbsolutePath(), "loopers.xml"));
        start(p);

        // The five presses give 1 from A, nothing from X, 2 from A, a rewind from B, and 1 again
        // from A.
        press(KeyEvent.KEYCODE_BUTTON_A);
        press(KeyEvent.KEYCODE_BUTTON_X); // a looper with no keys sends nothing
        press(KeyEvent.KEYCODE_BUTTON_A);
        press(KeyEvent.KEYCODE_BUTTON_B);
        press(KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(KeyEvent.KEYCODE_1, pixel(0, 1, KeyEvent.KEYCODE_1));
        assertEquals(KeyEvent.KEYCODE_2, pixel(1, 1, KeyEvent.KEYCODE_2));
        assertEquals(KeyEvent.KEYCODE_1, pixel(2, 1, KeyEvent.KEYCODE_1));
        // Column 3 is empty, so only the three A presses sent keys.
        assertEquals(0, pixel(3, 1, 0));
    }
}
