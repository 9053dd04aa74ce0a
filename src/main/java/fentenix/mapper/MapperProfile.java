/*
 * Holds one input mapping profile: for each player, event lists for keys, right and left joystick
 * and direction pad, plus one tilt list for the whole profile, with control type, dead zone,
 * diagonal and 8-way settings beside them. The constructor gives all nine lists empty instances,
 * which copyTo relies on as it clears and fills the destination's lists. copyTo duplicates every
 * setting and every item into another profile, and getMap turns one player's key list into a
 * lookup by key code.
 */
package fentenix.mapper;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MapperProfile", strict = false)
public class MapperProfile {

    @Element(name="twoPlayers", required = false) public boolean twoPlayers = false;
    @Element(name="blockCode", required = false) public int blockCode = -1;

    /**
     * Player 1 lists and settings use element names without the P1 suffix, such as keyEvents,
     * rjEvents, ljControlType and dpadEvents, so a field can be renamed freely, but changing its
     * name attribute leaves the values in existing profile files unread.
     */
    @ElementList(name = "keyEvents", required = false) public List<MapperProfileItem> keyEventsP1;
    @ElementList(name = "keyEventsP2", required = false) public List<MapperProfileItem> keyEventsP2;

    /**
     * Index 0 selects player 1's key list and any other value player 2's. append keeps the last
     * item for a repeated key code: items with keys 29, 30, 29 give a two-entry array where 29
     * maps to the third item.
     */
    public SparseArray<MapperProfileItem> getMap(int activeIndex) {
        SparseArray<MapperProfileItem> result = new SparseArray<>();
        List<MapperProfileItem> destList = null;
        if (activeIndex == 0) {
            destList = keyEventsP1;
        }else {
            destList = keyEventsP2;
        }
        for (MapperProfileItem item: destList) {
            result.append(item.key, item);
        }
        return result;
    }

    /**
     * Stored under the element name rjMouseRate, not mouseRate; defaults to 3.
     */
    @Element(name="rjMouseRate", required = false) public int mouseRate = 3;

    //mouse deadzone
    @Element(name="mouseDeadZone", required = false) public int mouseDeadZone = 25;

    //---------------------------------------------------------------------------------------------
    //Right joystick
    //---------------------------------------------------------------------------------------------
    @Element(name="rjMouseEnabled", required = false) public boolean rjMouseEnabled = false;


    //PLAYER 1
    @Element(name="rjControlType", required = false) public MapperControlType rjControlTypeP1;
    /**
     * The player 1 right stick control type above has no initializer, so it stays null unless the
     * profile file supplies one, while player 2's defaults to keypad.
     */
    @ElementList(name = "rjEvents", required = false) public List<MapperProfileItem> rjEventsP1;
    @Element(name="rjDeadZone", required = false) public int rjDeadZoneP1 = 25;
    @Element(name="rjDiagonals", required = false) public boolean rjDiagonalsP1 = true;
    @Element(name="rj8wayFixP1", required = false) public boolean rj8wayFixP1 = true;//keypad 8 movement blocker fix for right joystick in two axis mode

    //PLAYER 2
    @Element(name="rjControlTypeP2", required = false) public MapperControlType rjControlTypeP2 = MapperControlType.keypad;
    /**
     * Player 2 right stick fields mirror player 1's, with P2 in each element name.
     */
    @ElementList(name = "rjEventsP2", required = false) public List<MapperProfileItem> rjEventsP2;
    @Element(name="rjDeadZoneP2", required = false) public int rjDeadZoneP2 = 25;
    @Element(name="rjDiagonalsP2", required = false) public boolean rjDiagonalsP2 = true;
    @Element(name="rj8wayFixP2", required = false) public boolean rj8wayFixP2 = true;//keypad 8 movement blocker fix for right joystick in two axis mode



    //---------------------------------------------------------------------------------------------
    //Left joystick
    //---------------------------------------------------------------------------------------------

    //PLAYER 1
    @Element(name="ljControlType", required = false) public MapperControlType ljControlTypeP1 = MapperControlType.keypad;
    /**
     * The left stick control type just above defaults to keypad for player 1, unlike the right
     * stick's, which has no default.
     */
    @ElementList(name = "ljEvents", required = false) public List<MapperProfileItem> ljEventsP1;
    @Element(name="ljDeadZone", required = false) public int ljDeadZoneP1 = 25;
    @Element(name="ljDiagonals", required = false) public boolean ljDiagonalsP1 = true;
    @Element(name="lj8wayFixP1", required = false) public boolean lj8wayFixP1 = true;//keypad 8 movement blocker fix for left joystick

    //PLAYER 2
    @Element(name="ljControlTypeP2", required = false) public MapperControlType ljControlTypeP2 = MapperControlType.keypad;
    @ElementList(name = "ljEventsP2", required = false) public List<MapperProfileItem> ljEventsP2;
    @Element(name="ljDeadZoneP2", required = false) public int ljDeadZoneP2 = 25;
    @Element(name="ljDiagonalsP2", required = false) public boolean ljDiagonalsP2 = true;
    @Element(name="lj8wayFixP2", required = false) public boolean lj8wayFixP2 = true;//keypad 8 movement blocker fix for left joystick

    //---------------------------------------------------------------------------------------------
    //old left direction pad-control type
    //---------------------------------------------------------------------------------------------
    //old DPAD player 1 control type
    @Element(name="dpadControlType", required = false) public MapperControlType dpadControlTypeP1;
    //---------------------------------------------------------------------------------------------
    //Left direction pad
    //---------------------------------------------------------------------------------------------
    //PLAYER 1
    @ElementList(name = "dpadEvents", required = false) public List<MapperProfileItem> dpadEventsP1;
    /**
     * dpadControlTypeP1 above has no initializer, so it is null unless read from the file.
     */
    @Element(name="dpadDiagonals", required = false)
    public boolean dpadDiagonalsP1 = true;
    /**
     * 8-way fixes default to true for every stick and pad and for both players.
     */
    @Element(name="dpad8wayFixP1", required = false) public boolean dpad8wayFixP1 = true; //keypad 8 movement blocker fix for DPAD


    //switch native android 2 axis dpad movement
    @Element(name="native2AxisDpad", required = false) public boolean native2AxisDpad = false; //use native android DPAD movement




    //PLAYER 2
    @Element(name="dpadControlTypeP2", required = false) public MapperControlType dpadControlTypeP2 = MapperControlType.keypad;
    /**
     * Player 2's pad has its own control type defaulting to keypad; player 1's pad type is the
     * separately stored dpadControlType element.
     */
    @ElementList(name = "dpadEventsP2", required = false) public List<MapperProfileItem> dpadEventsP2;
    @Element(name="dpadDiagonalsP2", required = false) public boolean dpadDiagonalsP2 = true;
    @Element(name="dpad8wayFixP2", required = false) public boolean dpad8wayFixP2 = true; //keypad 8 movement blocker fix for DPAD




    //---------------------------------------------------------------------------------------------
    //Tilt
    //---------------------------------------------------------------------------------------------
    //tilt control
    @Element(name="tiltControlType", required = false) public MapperControlType tiltControlType = MapperControlType.none;
    /**
     * tiltDeadZone is a double, unlike the integer dead zones of the sticks, and defaults to 3.
     */
    @Element(name="tiltDeadZone", required = false) public double tiltDeadZone = 3;
    @Element(name="updownEnabled", required = false) public boolean updownEnabled = false;
    /**
     * One tilt list serves the whole profile; there is no per-player tilt setting.
     */
    @ElementList(name = "tiltEvents", required = false) public List<MapperProfileItem> tiltEvents;
    @Element(name="tiltLRActiveAngle", required = false) public int tiltLRActiveAngle = 60;
    //two axis up-down options
    @Element(name="tilt2AxisUpDownEnabled", required = false) public boolean tilt2AxisUpDownEnabled = false;
    /**
     * By default the start, middle and end up-down angles ascend, 50 then 70 then 90.
     */
    @Element(name="tilt2AxisUDActiveAngleStart", required = false) public int tilt2AxisUDActiveAngleStart = 50;
    @Element(name="tilt2AxisUDActiveAngleMiddle", required = false) public int tilt2AxisUDActiveAngleMiddle = 70;
    @Element(name="tilt2AxisUDActiveAngleEnd", required = false) public int tilt2AxisUDActiveAngleEnd = 90;


    /**
     * copyTo clears and fills the destination's lists, so a destination must come from this
     * constructor or otherwise have all nine lists set.
     */
    public MapperProfile() {
        keyEventsP1 = new LinkedList<>();
        keyEventsP2 = new LinkedList<>();
        rjEventsP1 = new LinkedList<>();
        rjEventsP2 = new LinkedList<>();
        ljEventsP1 = new LinkedList<>();
        ljEventsP2 = new LinkedList<>();
        dpadEventsP1 = new LinkedList<>();
        dpadEventsP2 = new LinkedList<>();
        tiltEvents = new LinkedList<>();
    }

    /**
     * Returns null and changes nothing when dest is null; otherwise overwrites dest with this
     * profile's settings and returns dest. Each item is copied into a new MapperProfileItem, so
     * editing dest's lists or items leaves this profile's items unchanged, although
     * MapperProfileItem.copyTo shares resolved widget and looper references. A field added to the
     * class must also be copied here.
     */
    public MapperProfile copyTo(MapperProfile dest) {
        if (dest == null) return null;
        dest.twoPlayers = twoPlayers;
        dest.blockCode = blockCode;
        //keys player 1
        dest.keyEventsP1.clear();
        // Because dest's list was cleared just above, repeated copies into the same dest replace
        // its items rather than add to them.
        for (MapperProfileItem pi1: keyEventsP1) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.keyEventsP1.add(pi2);
        }
        //keys player2
        dest.keyEventsP2.clear();
        for (MapperProfileItem pi1: keyEventsP2) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.keyEventsP2.add(pi2);
        }


        //right joystick
        dest.mouseRate = mouseRate;
        dest.mouseDeadZone = mouseDeadZone;
        dest.rjMouseEnabled = rjMouseEnabled;

        dest.rjControlTypeP1 = rjControlTypeP1;
        dest.rjDeadZoneP1 = rjDeadZoneP1;
        dest.rjDiagonalsP1 = rjDiagonalsP1;
        dest.rj8wayFixP1 = rj8wayFixP1;


        dest.ljControlTypeP1 = ljControlTypeP1;
        dest.ljDeadZoneP1 = ljDeadZoneP1;
        dest.ljDiagonalsP1 = ljDiagonalsP1;
        dest.lj8wayFixP1 = lj8wayFixP1;


        dest.ljEventsP1.clear();
        dest.ljEventsP1.clear();
        for (MapperProfileItem pi1: ljEventsP1) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.ljEventsP1.add(pi2);
        }

        // The order of these blocks does not matter, since each touches only its own fields.
        dest.rjEventsP1.clear();
        for (MapperProfileItem pi1: rjEventsP1) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.rjEventsP1.add(pi2);
        }

        dest.rjControlTypeP2 = rjControlTypeP2;
        dest.rjDeadZoneP2 = rjDeadZoneP2;
        dest.rjDiagonalsP2 = rjDiagonalsP2;
        dest.rj8wayFixP2 = rj8wayFixP2;


        dest.ljControlTypeP2 = ljControlTypeP2;
        dest.ljDeadZoneP2 = ljDeadZoneP2;
        dest.ljDiagonalsP2 = ljDiagonalsP2;
        dest.lj8wayFixP2 = lj8wayFixP2;


        dest.ljEventsP2.clear();
        for (MapperProfileItem pi1: ljEventsP2) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.ljEventsP2.add(pi2);
        }

        dest.rjEventsP2.clear();
        for (MapperProfileItem pi1: rjEventsP2) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.rjEventsP2.add(pi2);
        }
        dest.dpadControlTypeP1 = dpadControlTypeP1;
        dest.dpadDiagonalsP1 = dpadDiagonalsP1;
        dest.dpad8wayFixP1 = dpad8wayFixP1;
        // native2AxisDpad is copied with player 1's pad settings; it has no player 2 counterpart.
        dest.native2AxisDpad = native2AxisDpad;
        dest.dpadEventsP1.clear();
        for (MapperProfileItem pi1: dpadEventsP1) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.dpadEventsP1.add(pi2);
        }
        dest.dpadControlTypeP2 = dpadControlTypeP2;
        dest.dpadDiagonalsP2 = dpadDiagonalsP2;
        dest.dpad8wayFixP2 = dpad8wayFixP2;
        dest.dpadEventsP2.clear();
        for (MapperProfileItem pi1: dpadEventsP2) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.dpadEventsP2.add(pi2);
        }

        dest.tiltControlType = tiltControlType;
        dest.tiltLRActiveAngle = tiltLRActiveAngle;
        dest.tilt2AxisUpDownEnabled = tilt2AxisUpDownEnabled;
        dest.tilt2AxisUDActiveAngleStart = tilt2AxisUDActiveAngleStart;
        dest.tilt2AxisUDActiveAngleMiddle = tilt2AxisUDActiveAngleMiddle;
        dest.tilt2AxisUDActiveAngleEnd = tilt2AxisUDActiveAngleEnd;
        dest.tiltDeadZone = tiltDeadZone;
        dest.updownEnabled = updownEnabled;
        dest.tiltEvents.clear();
        for (MapperProfileItem pi1: tiltEvents) {
            MapperProfileItem pi2 = new MapperProfileItem();
            pi1.copyTo(pi2);
            dest.tiltEvents.add(pi2);
        }

        // Returning dest lets p.copyTo(new MapperProfile()) serve as a clone expression.
        return dest;
    }
}
