package fentenix.mapper;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.core.EmuManager;
import fentenix.core.NativeControl;

/**
 * The game's gamepad mapper: it keeps the game's mapper settings (mapper.xml in the game's folder),
 * runs the first profile, and gives each input device its own Gamepad. The first device plays as
 * player 1; with a two-player profile the next ones play as player 2.
 */
public class Mapper {
    public static MapperProfile current;
    public static boolean enabled;

    private static MapperData data = new MapperData();
    /**
     * Keyed by the Android device id of the events.
     */
    private static SparseArray<Gamepad> gamepads = new SparseArray<>();

    /**
     * Loads the game's mapper settings. Layouts and loopers must be loaded first, because mapped
     * widgets and key loops are looked up by name. A missing or unreadable file leaves the mapper
     * disabled.
     */
    public static void load() {
        data = new MapperData();
        current = null;
        enabled = false;
        gamepads.clear();
        Tilt.dispose();

        AndroidFile f = new AndroidFile(Global.currentGameRootPath, "mapper.xml");
        if (f.exists()) {
            try {
                data = Global.loadXml(MapperData.class, f);
            } catch (Exception ex) {
                ex.printStackTrace();
                data = new MapperData();
            }
        }
        if (data.profiles.size() == 0) return;

        current = data.profiles.get(0);
        enabled = data.enabled;

        Loopers.fixMapperReferences();
        findWidgets(current.keyEventsP1);
        findWidgets(current.keyEventsP2);
        findWidgets(current.ljEventsP1);
        findWidgets(current.ljEventsP2);
        findWidgets(current.rjEventsP1);
        findWidgets(current.rjEventsP2);
        findWidgets(current.dpadEventsP1);
        findWidgets(current.dpadEventsP2);
        findWidgets(current.tiltEvents);

        if (enabled) startTilt();
    }

    /**
     * Starts the accelerometer for a profile with tilt. The angles are tenths of the sensor's
     * m/s² range: 60 stands for 6.
     */
    private static void startTilt() {
        MapperProfile p = current;
        if (p.tiltControlType == null || p.tiltControlType == MapperControlType.none) return;
        Tilt.set(p.tiltControlType == MapperControlType.twoAxis, p.tiltDeadZone, p.updownEnabled, p.tiltEvents,
                p.tiltLRActiveAngle, p.tilt2AxisUDActiveAngleStart, p.tilt2AxisUDActiveAngleMiddle,
                p.tilt2AxisUDActiveAngleEnd, p.tilt2AxisUpDownEnabled);
        Tilt.isPaused = false;
    }

    /**
     * Links the items of one type (and their onFinish items) to the loopers they name: keyLoop
     * items, and widget items, which step a looper like a key loop, get keyLooper from
     * keyLooperID; keyLoopReset items get resetLoopers from resetLooperIDs. Names that no longer
     * resolve are left out.
     */
    public static void findConstraints(List<MapperProfileItem> items, MapperProfileItemType type) {
        for (MapperProfileItem item : items) {
            for (MapperProfileItem i = item; i != null; i = i.onFinish) {
                if (type == MapperProfileItemType.keyLoop
                        && (i.type == MapperProfileItemType.keyLoop || i.type == MapperProfileItemType.widget)) {
                    i.keyLooper = Loopers.getLooperByName(i.keyLooperID);
                } else if (type == MapperProfileItemType.keyLoopReset && i.type == type) {
                    i.resetLoopers = new ArrayList<>();
                    for (String id : i.resetLooperIDs) {
                        Looper looper = Loopers.getLooperByName(id);
                        if (looper != null) i.resetLoopers.add(looper);
                    }
                }
            }
        }
    }

    /**
     * A widget item whose widget is no longer in the layouts is unmapped.
     */
    private static void findWidgets(List<MapperProfileItem> items) {
        for (MapperProfileItem item : items) {
            for (MapperProfileItem i = item; i != null; i = i.onFinish) {
                if (i.type != MapperProfileItemType.widget) continue;
                i.widget = EmuManager.findWidgetByName(i.widgetID);
                if (i.widget == null) i.reset();
            }
        }
    }

    /**
     * Resets every device's state and sets it up again from the profile, so held directions and
     * triggers are released.
     */
    public static void resetGamepads() {
        for (int i = 0; i < gamepads.size(); i++) {
            Gamepad g = gamepads.valueAt(i);
            g.reset(false);
            setup(g);
        }
    }

    private static Gamepad getGamepad(InputEvent ev) {
        Gamepad g = gamepads.get(ev.getDeviceId());
        if (g == null) {
            g = new Gamepad(current.twoPlayers ? Math.min(gamepads.size(), 1) : 0);
            g.deviceID = ev.getDeviceId();
            InputDevice device = ev.getDevice();
            if (device != null) g.deviceName = device.getName();
            setup(g);
            gamepads.put(ev.getDeviceId(), g);
        }
        return g;
    }

    /**
     * Copies the player's part of the profile into the gamepad. The direction lists hold their
     * items in the order up, down, left, right, right-up, right-down, left-up, left-down; dead
     * zones are percent of the stick's range.
     */
    private static void setup(Gamepad g) {
        MapperProfile p = current;
        boolean p1 = g.deviceIndex == 0;
        g.map = p.getMap(g.deviceIndex);

        g.ljType = p1 ? p.ljControlTypeP1 : p.ljControlTypeP2;
        g.rjType = p1 ? p.rjControlTypeP1 : p.rjControlTypeP2;
        g.dpadType = p1 ? (p.native2AxisDpad ? MapperControlType.twoAxis : p.dpadControlTypeP1) : p.dpadControlTypeP2;
        g.setLjDeadZone((p1 ? p.ljDeadZoneP1 : p.ljDeadZoneP2) / 100f);
        g.setRjDeadZone((p1 ? p.rjDeadZoneP1 : p.rjDeadZoneP2) / 100f);
        g.setLjDiagonals(p1 ? p.ljDiagonalsP1 : p.ljDiagonalsP2);
        g.setRjDiagonals(p1 ? p.rjDiagonalsP1 : p.rjDiagonalsP2);
        g.dpadDiagonals = p1 ? p.dpadDiagonalsP1 : p.dpadDiagonalsP2;
        g.lj8WayFix = p1 ? p.lj8wayFixP1 : p.lj8wayFixP2;
        g.rj8WayFix = p1 ? p.rj8wayFixP1 : p.rj8wayFixP2;
        g.dpad8WayFix = p1 ? p.dpad8wayFixP1 : p.dpad8wayFixP2;
        g.isLeftJoystickEnabled = g.ljType != null && g.ljType != MapperControlType.none;
        g.isRightJoystickEnabled = g.rjType != null && g.rjType != MapperControlType.none;

        List<MapperProfileItem> d = p1 ? p.dpadEventsP1 : p.dpadEventsP2;
        g.hatup = get(d, 0);
        g.hatdown = get(d, 1);
        g.hatleft = get(d, 2);
        g.hatright = get(d, 3);
        g.hatrightup = get(d, 4);
        g.hatrightdown = get(d, 5);
        g.hatleftup = get(d, 6);
        g.hatleftdown = get(d, 7);
        List<MapperProfileItem> l = p1 ? p.ljEventsP1 : p.ljEventsP2;
        g.ljup = get(l, 0);
        g.ljdown = get(l, 1);
        g.ljleft = get(l, 2);
        g.ljright = get(l, 3);
        g.ljrightup = get(l, 4);
        g.ljrightdown = get(l, 5);
        g.ljleftup = get(l, 6);
        g.ljleftdown = get(l, 7);
        List<MapperProfileItem> r = p1 ? p.rjEventsP1 : p.rjEventsP2;
        g.rjup = get(r, 0);
        g.rjdown = get(r, 1);
        g.rjleft = get(r, 2);
        g.rjright = get(r, 3);
        g.rjrightup = get(r, 4);
        g.rjrightdown = get(r, 5);
        g.rjleftup = get(r, 6);
        g.rjleftdown = get(r, 7);

        // Analog triggers and pedals are read only when their entry is mapped.
        g.L2Enabled = isMapped(g.map, KeyEvent.KEYCODE_BUTTON_L2);
        g.R2Enabled = isMapped(g.map, KeyEvent.KEYCODE_BUTTON_R2);
        g.brakeEnabled = isMapped(g.map, 10000);
        g.gasEnabled = isMapped(g.map, 10001);
        g.throttleEnabled = isMapped(g.map, 10002);

        g.createDpad();
        g.createLeftJoystick();
        g.createRightJoystick();
    }

    private static MapperProfileItem get(List<MapperProfileItem> items, int index) {
        return index < items.size() ? items.get(index) : null;
    }

    private static boolean isMapped(SparseArray<MapperProfileItem> map, int keyCode) {
        MapperProfileItem item = map.get(keyCode);
        return item != null && item.isMapped();
    }

    /**
     * Volume keys go to the mapper only when player 1 has them mapped; otherwise they stay with the
     * system.
     */
    public static boolean isVolumeMapped(boolean volumeUp) {
        if (current == null) return false;
        int keyCode = volumeUp ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
        return isMapped(current.getMap(0), keyCode);
    }

    /**
     * Runs the device's mapped action for the key. Returns false when the key is not mapped, so
     * the caller sends it on as it is. The repeats of a held key are consumed, so an action gets
     * one press.
     */
    public static boolean handleKeyCode(int keyCode, boolean down, KeyEvent ev) {
        if (current == null || ev == null) return false;
        Gamepad g = getGamepad(ev);
        if (down && ev.getRepeatCount() > 0) return g.map.get(keyCode) != null;
        return g.handleKeyCode(keyCode, down);
    }

    /**
     * Handles a joystick motion event: the hat moves the dpad, the sticks move their directions
     * (or, in two-axis mode, the device's native joystick on -256..256), and L2/R2 and the pedals
     * press their mapped entries.
     */
    public static boolean onHandleJoy(MotionEvent ev) {
        if (current == null) return false;
        if ((ev.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
                || ev.getAction() != MotionEvent.ACTION_MOVE)
            return false;
        Gamepad g = getGamepad(ev);

        if (g.dpadType != MapperControlType.none)
            g.dpad.onMove(ev.getAxisValue(MotionEvent.AXIS_HAT_X), ev.getAxisValue(MotionEvent.AXIS_HAT_Y));

        if (g.isLeftJoystickEnabled) {
            float x = ev.getAxisValue(MotionEvent.AXIS_X);
            float y = ev.getAxisValue(MotionEvent.AXIS_Y);
            if (g.ljType == MapperControlType.twoAxis) {
                int ix = (int) (x * 256);
                int iy = (int) (y * 256);
                if (ix != g.previousXaxis || iy != g.previousYaxis) {
                    NativeControl.nativeJoystick(g.deviceIndex, ix, iy, 2, -1);
                    g.previousXaxis = ix;
                    g.previousYaxis = iy;
                }
            } else
                g.leftJoystick.onMove(x, y);
        }

        if (g.isRightJoystickEnabled) {
            float x = ev.getAxisValue(MotionEvent.AXIS_Z);
            float y = ev.getAxisValue(MotionEvent.AXIS_RZ);
            if (g.rjType == MapperControlType.twoAxis) {
                int ix = (int) (x * 256);
                int iy = (int) (y * 256);
                if (ix != g.previousZaxis || iy != g.previousRzaxis) {
                    NativeControl.nativeJoystick(g.deviceIndex, ix, iy, 2, -1);
                    g.previousZaxis = ix;
                    g.previousRzaxis = iy;
                }
            } else
                g.rightJoystick.onMove(x, y);
        }

        g.handleL2R2(ev.getAxisValue(MotionEvent.AXIS_LTRIGGER), ev.getAxisValue(MotionEvent.AXIS_RTRIGGER));
        g.handleBrakeGasThrottle(ev.getAxisValue(MotionEvent.AXIS_BRAKE), ev.getAxisValue(MotionEvent.AXIS_GAS),
                ev.getAxisValue(MotionEvent.AXIS_THROTTLE));
        return true;
    }
}
