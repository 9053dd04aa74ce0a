package fentenix.graphics.controls;

import android.graphics.Color;
import android.view.MotionEvent;

import fentenix.core.PushState;
import fentenix.core.Screen;
import fentenix.graphics.opengl.GLRectangle;
import fentenix.layout.widgets.Widget;

import org.simpleframework.xml.Element;

/**
 * Base of everything drawn over the emulator's screen: a rectangle placed relative to its parent
 * (left, top), or to the screen when it has none (raw values are always screen coordinates).
 * Its position is also kept as percentages of the parent for each orientation.
 */
public class BasicElement {

    public interface OnClickListener {
        void onClick(Object id);
    }

    protected BasicElement parent;
    protected float left, top;
    @Element(name = "width", required = false)
    protected float width;
    @Element(name = "height", required = false)
    protected float height;
    protected float minWidth, minHeight;
    /**
     * Position as percentages of the parent's (or the screen's) size, L for landscape and P for
     * portrait. -1 means not set yet.
     */
    @Element(name = "percLeftL", required = false)
    public double percLeftL = -1;
    @Element(name = "percTopL", required = false)
    public double percTopL = -1;
    @Element(name = "percLeftP", required = false)
    public double percLeftP = -1;
    @Element(name = "percTopP", required = false)
    public double percTopP = -1;
    /**
     * 0 (invisible) to 255 (opaque).
     */
    @Element(name = "transparency", required = false)
    protected int transparency = 255;
    protected PushState pushState = PushState.up;
    protected OnClickListener onClickEvent;
    public boolean invalidated = true;
    public boolean isLandscape = true;
    public boolean isSelected = false;
    private GLRectangle selection;

    public BasicElement() {
    }

    public BasicElement(BasicElement parent) {
        this.parent = parent;
    }

    //region position
    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getRight() {
        return left + width;
    }

    public float getBottom() {
        return top + height;
    }

    public float getRawLeft() {
        return parent == null ? left : parent.getRawLeft() + left;
    }

    public float getRawTop() {
        return parent == null ? top : parent.getRawTop() + top;
    }

    public void setPosition(float x, float y) {
        left = x;
        top = y;
    }

    public void setPosition(float x, float y, float w, float h) {
        left = x;
        top = y;
        setSize(w, h);
    }

    public void setPosition(double x, double y, double w, double h) {
        setPosition((float) x, (float) y, (float) w, (float) h);
    }

    /**
     * The size never goes below the minimum size.
     */
    public void setSize(float w, float h) {
        width = Math.max(w, minWidth);
        height = Math.max(h, minHeight);
    }

    public void setMinWidth(float w) {
        minWidth = w;
    }

    public void setMinHeight(float h) {
        minHeight = h;
    }

    /**
     * The point is in the same space as left and top, i.e. relative to the parent.
     */
    public boolean containsPoint(float x, float y) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    public void centerTo(BasicElement element) {
        centerTo(element.getLeft() + element.getWidth() / 2f, element.getTop() + element.getHeight() / 2f);
    }

    public void centerTo(float x, float y) {
        left = x - width / 2f;
        top = y - height / 2f;
    }

    /**
     * Centres the element in its parent, or on the screen.
     */
    public void center() {
        centerTo(getParentWidth() / 2f, getParentHeight() / 2f);
    }

    /**
     * Grows or shrinks by one pixel, ten in turbo; moveMask is not used here.
     */
    public void resize(boolean turbo, boolean increase, int moveMask) {
        float step = (turbo ? 10 : 1) * (increase ? 1 : -1);
        setSize(width + step, height + step);
        flushPercentage(Screen.isEmuLandscape());
        update();
    }

    private float getParentWidth() {
        return parent == null ? Screen.emuWidth : parent.getWidth();
    }

    private float getParentHeight() {
        return parent == null ? Screen.emuHeight : parent.getHeight();
    }

    /**
     * Stores the position as percentages for the given orientation, and the other orientation's
     * by turning the screen a quarter turn around the element's centre (as Folder does for its
     * dialog).
     */
    public void flushPercentage(boolean landscape) {
        double pw = getParentWidth(), ph = getParentHeight();
        if (pw <= 0 || ph <= 0) return;
        double l = left / pw * 100.0, t = top / ph * 100.0;
        // centre in percent, and the element's half size in percent of the rotated parent
        double cx = (left + width / 2.0) / pw * 100.0, cy = (top + height / 2.0) / ph * 100.0;
        double hw = width / 2.0 / ph * 100.0, hh = height / 2.0 / pw * 100.0;
        if (landscape) {
            percLeftL = l;
            percTopL = t;
            percLeftP = (100.0 - cy) - hw;
            percTopP = cx - hh;
        } else {
            percLeftP = l;
            percTopP = t;
            percLeftL = cy - hw;
            percTopL = (100.0 - cx) - hh;
        }
    }

    /**
     * Sets left and top from the stored percentages of the given orientation, if there are any.
     */
    public void percentageToPosition(boolean landscape) {
        isLandscape = landscape;
        double l = landscape ? percLeftL : percLeftP;
        double t = landscape ? percTopL : percTopP;
        if (l == -1 && t == -1) return;
        left = (float) (getParentWidth() / 100.0 * l);
        top = (float) (getParentHeight() / 100.0 * t);
    }
    //endregion

    //region parent, state
    public Widget getParent() {
        return (Widget) parent;
    }

    public void setParent(Widget parent) {
        this.parent = parent;
    }

    public PushState getPushState() {
        return pushState;
    }

    public void setPushState(PushState state) {
        pushState = state;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int value) {
        if (transparency == value) return;
        transparency = value;
        invalidated = true;
    }

    public void setOnClickEvent(OnClickListener listener) {
        onClickEvent = listener;
    }

    /**
     * Returns the push state to up and reports the click with this element as id.
     */
    public void onTouchUp(int pointerId, int pointerIndex, MotionEvent event) {
        pushState = PushState.up;
        if (onClickEvent != null) onClickEvent.onClick(this);
    }
    //endregion

    //region lifecycle
    public void init() {
        invalidated = true;
    }

    public void update() {
        if (isSelected) updateSelection();
    }

    /**
     * Draws the selection frame when selected; returns whether the element drew.
     */
    public boolean draw() {
        if (isSelected && selection != null) selection.draw();
        return true;
    }

    public void invalidate() {
        invalidated = true;
    }

    public void dispose() {
        if (selection != null) selection.dispose();
        selection = null;
    }

    /**
     * Copies placement and transparency; the flag is for subclasses.
     */
    public void copyTo(BasicElement to, boolean deep) {
        to.left = left;
        to.top = top;
        to.width = width;
        to.height = height;
        to.percLeftL = percLeftL;
        to.percTopL = percTopL;
        to.percLeftP = percLeftP;
        to.percTopP = percTopP;
        to.setTransparency(transparency);
    }
    //endregion

    //region selection
    public void select() {
        isSelected = true;
        updateSelection();
    }

    public void unselect() {
        isSelected = false;
    }

    public void updateSelection() {
        if (selection == null) selection = new GLRectangle();
        selection.set(getSelectionColor(), getRawLeft(), getRawTop(), width, height);
    }

    public int getSelectionColor() {
        return Color.YELLOW;
    }
    //endregion
}
