/*
 * A layout widget that hosts one DpadControl and keeps its settings in XML fields. init runs the
 * base init, then setupDpadControl pushes every setting into the control and places it, then the
 * control is registered as an inner element. update, draw, onTouchDown and the move handlers use
 * the control without a null check, so they need init first. Setters other than setMap store their
 * field and also update any live control. The control's centre is kept as percentages of the
 * widget size, one pair per orientation, converted to and from pixels.
 */
package fentenix.layout.widgets;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import fentenix.Global;
import fentenix.core.Direction;
import fentenix.core.PushState;
import fentenix.core.Screen;
import fentenix.graphics.controls.BasicElement;
import fentenix.keyboard.Key;
import fentenix.mouse.MouseButton;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "dpad", strict = false)
public class VirtualDpad extends Widget {

    public VirtualDpad() {
    }

    public VirtualDpad(float startX, float startY, String name) {
        super(startX, startY, Global.DensityToPixels(200), Global.DensityToPixels(200), name);
        setType(WidgetType.dpad);

    }

    /**
     * Eight keys, one per dpad direction and indexed by Direction.getIndex(); null until loaded or
     * until setupDpadControl builds the defaults.
     */
    @ElementList(name = "map", required = false)
    private List<Key> map;
    @Element(name = "mouseButton", required = false)
    private MouseButton mouseButton;
    @Element(name = "dpadType", required = false)
    private DpadType dpadType = DpadType.four_way;
    @Element(name = "joinDirections", required = false)
    private boolean joinDirections = false;
    @Element(name = "activeOutside", required = false)
    private boolean activeOutside = true;
    @Element(name = "recenterMouse", required = false)
    private boolean recenterMouse = true;
    @Element(name = "crosshair", required = false)
    private String crosshair = "icon_move_grey";
    @Element(name = "crosshairOpacity", required = false)
    private int crosshairOpacity = 255;
    @Element(name = "circleOpacity", required = false)
    private int circleOpacity = 255;
    /**
     * Dpad centre as a percentage of widget width and height: L for landscape, P for portrait; 50
     * and 50 put it in the middle.
     */
    @Element(name = "percDpadLeftL", required = false)
    public double percDpadLeftL = 50;
    @Element(name = "percDpadTopL", required = false)
    public double percDpadTopL = 50;
    @Element(name = "percDpadLeftP", required = false)
    public double percDpadLeftP = 50;
    @Element(name = "percDpadTopP", required = false)
    public double percDpadTopP = 50;
    /**
     * Scales the small dpad size: with a small size of 100 px, a coefficient of 1.5 gives
     * round(150) = 150 px.
     */
    @Element(name = "dpadSizeCoef", required = false)
    public float dpadSizeCoef = 1;
    @Element(name = "mouseBoundaryEnabled", required = false)
    public boolean mouseBoundaryEnabled = false;
    @Element(name = "mouseBoundaryX1", required = false)
    public float mouseBoundaryX1 = 300;
    @Element(name = "mouseBoundaryY1", required = false)
    public float mouseBoundaryY1 = 300;
    @Element(name = "mouseBoundaryX2", required = false)
    public float mouseBoundaryX2 = 600;
    @Element(name = "mouseBoundaryY2", required = false)
    public float mouseBoundaryY2 = 600;
    @Element(name = "twoAxisFullRange", required = false)
    public boolean twoAxisFullRange = false;


    /**
     * Created on the first setupDpadControl and reused afterwards; null before init.
     */
    private DpadControl dpad;

    //region resetInnerElementList
    @Override
    public void resetInnerElementList() {
        super.resetInnerElementList();
        // The dpad is added only once it exists, so calls before init leave it out.
        if (dpad != null) innerElements.add(dpad);
    }
    //endregion

    public void setupDpadControl() {

        // Defaults are built only when no map was loaded: eight plain keys, with the four arrow
        // key codes put at the up, down, left and right indexes and the other slots left as new
        // Key().
        if (map == null) {
            map = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                map.add(new Key());
                //defaultne klavesy sipek
                if (i == Direction.up.getIndex()) map.get(i).setKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                else if (i == Direction.down.getIndex()) map.get(i).setKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                else if (i == Direction.left.getIndex()) map.get(i).setKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                else if (i == Direction.right.getIndex()) map.get(i).setKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }

        if (dpad == null) {
            dpad = new DpadControl(this);
        }

        // Parent is set again even for a reused control, then every option is pushed before init
        // so the control is built with them.
        dpad.setParent(this);

        dpad.setDpadType(dpadType);
        dpad.setMap(map);
        dpad.setJoinDirections(isJoinDirections());
        dpad.setDpadSize(Math.round(DpadSize.small.getSizeInPixels() * dpadSizeCoef));
        dpad.setActiveOutside(activeOutside);
        dpad.setCrosshair(crosshair);
        dpad.setCrosshairOpacity(crosshairOpacity);
        dpad.setTransparency(circleOpacity);
        dpad.setRecenterMouse(recenterMouse);
        dpad.setMouseButton(mouseButton);
        dpad.setCustomMouseBoundaryValues(mouseBoundaryEnabled, mouseBoundaryX1, mouseBoundaryY1, mouseBoundaryX2, mouseBoundaryY2);
        dpad.setTwoAxisFullRange(twoAxisFullRange);

        dpad.init();

        // The control's size is only final after init, so the minimum widget size is taken from it
        // afterwards, and the position is computed last since it needs that size.
        setMinHeight(dpad.getHeight());
        setMinWidth(dpad.getWidth());

        dpadPercToPosition();
    }

    public void centerDpad() {
        if (dpad != null) {
            dpad.center();
            dpadPositionToPerc();
        }
    }

    private void dpadPercToPosition() {
        if (dpad == null) return;
        // Example: a 400x300 widget at 50%,50% with a 100 px dpad gives half = 50, left 4*50-50 =
        // 150 and top 3*50-50 = 100, so the dpad is centred.
        final double w = getWidth(), h = getHeight();
        final double onePercW = w / 100, onePercH = h / 100;
        final double half = dpad.getDpadSize() / 2;

        if (Screen.isEmuLandscape())
            dpad.setPosition(onePercW * percDpadLeftL - half, (onePercH * percDpadTopL) - half, dpad.getWidth(), dpad.getHeight());
        else
            dpad.setPosition(onePercW * percDpadLeftP - half, (onePercH * percDpadTopP) - half, dpad.getWidth(), dpad.getHeight());
    }

    /**
     * Inverse of dpadPercToPosition, with no null check on the control. It writes the current
     * orientation's pair from the dpad centre and derives the other pair by a quarter turn:
     * landscape 25,10 gives portrait 90,25, and portrait 90,25 gives back landscape 25,10.
     */
    public void dpadPositionToPerc() {
        final double w = getWidth(), h = getHeight();
        final double half = dpad.getDpadSize() / 2;

        final double left = dpad.getLeft() + half;
        final double top = dpad.getTop() + half;

        // the other orientation's percentages are the rotated ones
        if (Screen.isEmuLandscape()) {
            double l = percDpadLeftL = (left / w) * 100;
            double t = percDpadTopL = (top / h) * 100;
            percDpadLeftP = 100 - t;
            percDpadTopP = l;
        } else {
            double l = percDpadLeftP = (left / w) * 100;
            double t = percDpadTopP = (top / h) * 100;
            percDpadLeftL = t;
            percDpadTopL = 100 - l;
        }
    }

    //------------------------------------
    // ON TOUCH DOWN
    //------------------------------------
    @Override
    public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) {

        // While the widget is already pushed, a second pointer is refused, so only one pointer
        // drives the dpad at a time.
        if (getPushState() == PushState.down) return false;

        super.onTouchDown(pointerID, pointerIndex, event);
        // The control works in widget-local coordinates, so the widget's left and top are
        // subtracted.
        float pointX = event.getX(pointerIndex) - getLeft();
        float pointY = event.getY(pointerIndex) - getTop();

        dpad.onTouchDown(pointerID, pointX, pointY);

        return true;
    }

    //------------------------------------
    // ON TOUCH UP
    //------------------------------------
    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {

        // Only pointers this widget took are handled; the release reaches the control only while
        // it is focused, with no MotionEvent.
        if (!hasPointerID(pointerID)) return;
        super.onTouchUp(pointerID, pointerIndex, event);

        if (dpad != null && dpad.isFocused()) {
            dpad.onTouchUp(pointerID, pointerIndex, null);
        }
    }

    // draw
    @Override
    public boolean draw() {
        // The dpad is drawn only when the base draw succeeds, and its result becomes the widget's
        // result.
        if (super.draw()) return dpad.draw();
        return false;
    }

    @Override
    public boolean moveOutside(int pointerID, float pointX, float pointY) {
        if (!hasPointerID(pointerID)) return false;
        if (super.moveOutside(pointerID, pointX, pointY)) {
            // Moves outside the widget bounds are still forwarded in local coordinates, so they
            // can be negative or beyond the widget size.
            dpad.moveCursor(pointerID, pointX - getLeft(), pointY - getTop(), false, 2);
            return true;
        } else return false;
    }

    @Override
    public boolean moveInside(int pointerID, float pointX, float pointY) {
        if (!hasPointerID(pointerID)) return false;
        if (super.moveInside(pointerID, pointX, pointY)) {
            dpad.moveCursor(pointerID, pointX - getLeft(), pointY - getTop(), false, 3);
            return true;
        } else return false;
    }

    @Override
    public void copyTo(BasicElement result, boolean link) {

        super.copyTo(result, link);
        VirtualDpad res = (VirtualDpad) result;

        // Options are copied through the setters so a live control in the destination is updated
        // too.
        res.setDpadType(dpadType);

        res.setJoinDirections(joinDirections);
        res.setActiveOutside(activeOutside);
        res.setCrosshair(crosshair);
        res.setCrosshairOpacity(crosshairOpacity);
        res.setCircleOpacity(circleOpacity);
        res.setRecenterMouse(recenterMouse);
        res.setMouseButton(mouseButton);
        res.setCustomMouseBoundaryValues(mouseBoundaryEnabled, mouseBoundaryX1, mouseBoundaryY1, mouseBoundaryX2, mouseBoundaryY2);
        res.setTwoAxisFullRange(twoAxisFullRange);
        res.setDpadSizeCoef(dpadSizeCoef);

        // map
        if (map == null) {
            if (res.getMap() != null) {
                res.getMap().clear();
                res.setMap(null);
            }
        } else {
            if (res.getMap() == null) {
                //create dest map
                final List<Key> tmp = new ArrayList<>();
                for (int i = 0; i < 8; i++) tmp.add(new Key());
                res.setMap(tmp);
            }
        }
        if (map != null) {
            for (int i = 0; i < map.size(); i++) map.get(i).copyTo(res.getMap().get(i));
        }
    }

    @Override
    public void init() {
        // The control must be set up before resetInnerElementList can add it.
        super.init();
        setupDpadControl();
        resetInnerElementList();
    }

    //region set get dpad
    public void setMap(List<Key> map) {
        this.map = map;
    }

    public List<Key> getMap() {
        return map;
    }

    public DpadControl getDpad() {
        return dpad;
    }

    /**
     * Stores the rectangle even with no control yet; setupDpadControl passes the stored values on
     * later.
     */
    public void setCustomMouseBoundaryValues(boolean enabled, float newx1, float newy1, float newx2, float newy2) {
        mouseBoundaryEnabled = enabled;
        mouseBoundaryX1 = newx1;
        mouseBoundaryY1 = newy1;
        mouseBoundaryX2 = newx2;
        mouseBoundaryY2 = newy2;
        if (dpad != null) dpad.setCustomMouseBoundaryValues(enabled, newx1, newy1, newx2, newy2);
    }

    public boolean isMouseBoundaryEnabled() {
        return mouseBoundaryEnabled;
    }

    public void setTwoAxisFullRange(boolean fr) {
        twoAxisFullRange = fr;
        if (dpad != null) dpad.setTwoAxisFullRange(fr);
    }

    public void setDpadSizeCoef(float coef) {
        dpadSizeCoef = coef;
        if (dpad != null) dpad.setDpadSize(Math.round(DpadSize.small.getSizeInPixels() * dpadSizeCoef));
    }

    public void setCrosshairOpacity(int val) {
        crosshairOpacity = val;
        if (dpad != null) dpad.setCrosshairOpacity(val);
    }

    public int getCrosshairOpacity() {
        return crosshairOpacity;
    }

    public void setCrosshair(String crh) {
        crosshair = crh;
        if (dpad != null) dpad.setCrosshair(crh);
    }

    public String getCrosshair() {
        return crosshair;
    }

    public void setMouseButton(MouseButton btn) {
        mouseButton = btn;
        if (dpad != null) dpad.setMouseButton(btn);
    }

    public MouseButton getMouseButton() {
        return mouseButton;
    }

    public void setCircleOpacity(int val) {
        circleOpacity = val;
        if (dpad != null) dpad.setTransparency(val);
    }

    public int getCircleOpacity() {
        return circleOpacity;
    }

    public void setDpadType(DpadType value) {
        dpadType = value;
        if (dpad != null) dpad.setDpadType(value);
    }

    public DpadType getDpadType() {
        return dpadType;
    }

    /**
     * Needs a non-null map, which exists after setupDpadControl or loading.
     */
    public Key getKey(Direction dir) {
        return map.get(dir.getIndex());
    }

    public void setJoinDirections(boolean join) {
        joinDirections = join;
        if (dpad != null) dpad.setJoinDirections(join);
    }

    public boolean isJoinDirections() {
        return joinDirections;
    }

    public void setActiveOutside(boolean value) {
        activeOutside = value;
        if (dpad != null) dpad.setActiveOutside(value);
    }

    public boolean isActiveOutside() {
        return activeOutside;
    }

    public void setRecenterMouse(boolean value) {
        recenterMouse = value;
        if (dpad != null) dpad.setRecenterMouse(value);
    }

    public boolean getRecenterMouse() {
        return recenterMouse;
    }

    @Override
    public void update() {
        // Needs init first, since the control is used without a null check.
        super.update();
        dpad.update();
    }

    //endregion

    @Override
    public void onOrientationChange(int width) {
        super.onOrientationChange(width);
        // After rotation the position is recomputed from the new orientation's percentage pair,
        // then the control is refreshed.
        if (dpad != null) {
            dpadPercToPosition();
            dpad.update();
        }
    }

    //region dispose
    @Override
    public void dispose() {
        super.dispose();

        if (dpad != null) dpad.dispose();
    }
    //endregion
}
