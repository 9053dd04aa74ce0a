package fentenix.layout.widgets;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fentenix.Global;
import fentenix.core.BitmapCache;
import fentenix.core.EmuManager;
import fentenix.core.PushState;
import fentenix.core.Screen;
import fentenix.graphics.controls.BasicElement;
import fentenix.graphics.controls.BitmapControl;
import fentenix.graphics.controls.TextControl;
import fentenix.graphics.opengl.GLSquare;
import fentenix.graphics.opengl.GLTexture;
import fentenix.gui_modes.ModeManager;
import fentenix.layout.Layer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An on-screen button of a layout: a background image or colour, a foreground image and a text,
 * drawn with GL over the emulator's screen. Subclasses give it its action; a widget may hold
 * child widgets placed relative to it (dialogs, folders).
 */
@Root(name = "uiWidget", strict = false)
public class Widget extends BasicElement {
    /**
     * The widget's unique ID, used by combos, swipes and triggers to find it.
     */
    @Element(name = "name", required = false)
    protected String name;
    @Element(name = "type", required = false)
    protected WidgetType type = WidgetType.none;
    @Element(name = "text", required = false)
    protected String text = "";
    @Element(name = "bitmap", required = false)
    protected String bitmapName;
    /**
     * null shows the foreground image; any value hides it.
     */
    @Element(name = "bitmapEnabled", required = false)
    public Boolean bitmapEnabled;
    @Element(name = "backgroundBitmap", required = false)
    protected String backgroundBitmap;
    /**
     * null means no background image; any value shows it.
     */
    @Element(name = "bgrBitmapEnabled", required = false)
    public Boolean bgrBitmapEnabled;
    @Element(name = "backgroundColor", required = false)
    protected Integer backgroundColor;
    /**
     * A non-layout widget is hidden: it is neither drawn nor touched. A widget made without a
     * place (a dialog, or one about to be read from XML) starts out of the layout.
     */
    @Element(name = "nonLayout", required = false)
    protected boolean nonLayout = true;

    public Layer parentLayer;
    public boolean serializeToXml = true;
    public boolean initialized = false;
    protected Canvas canvas;
    protected GLTexture glTextureBackground;
    protected BitmapControl bitmap;
    protected RectF rect = new RectF();
    protected boolean transparencyChanged = true;
    protected List<BasicElement> innerElements = new ArrayList<>();
    private List<Widget> children = new ArrayList<>();
    private List<Widget> selectedChildren = new ArrayList<>();
    private TextControl textData = new TextControl(this);
    private GLSquare backgroundSquare;
    private Object tag;
    private final List<Integer> pointerIDs = new ArrayList<>();
    private boolean locked = true;
    private boolean resizeableByUser = true;
    private boolean undetectable = false;
    private boolean onlyTappable = false;
    private long zIndex = 0;
    private int innerElementIndex = -1;
    /**
     * Set for a widget made in this session, until the layout is saved for the first time.
     */
    private boolean isNew = false;

    public Widget() {
        super();
    }

    public Widget(float left, float top, int width, int height, String text) {
        super();
        name = UUID.randomUUID().toString();
        this.text = text;
        bgrBitmapEnabled = true;
        nonLayout = false;
        isNew = true;
        setPosition(left, top, width, height);
        // a new widget is ready for use at once (a key widget has its design keys)
        initialize();
    }

    /**
     * Copy constructor: the same name, type and look as the source.
     */
    public Widget(Widget from) {
        super();
        name = from.name;
        type = from.type;
        from.copyWidgetTo(this);
    }

    //region identity
    public String getName() {
        return name;
    }

    public WidgetType getType() {
        return type;
    }

    public void setType(WidgetType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextControl getTextData() {
        return textData;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setParentLayer(Layer layer) {
        parentLayer = layer;
    }

    public List<Widget> getChildren() {
        return children;
    }

    public boolean removeChild(Widget widget) {
        return children.remove(widget);
    }

    public boolean isInFolder() {
        return getParent() instanceof FolderDialog;
    }

    public Widget getTopMostParent() {
        Widget w = this;
        while (w.getParent() != null) w = w.getParent();
        return w;
    }
    //endregion

    //region placement
    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void flushPercentage() {
        flushPercentage(Screen.isEmuLandscape());
    }

    /**
     * A point as a percentage of this widget's width or height.
     */
    public float rawToLocalLeft(float x) {
        return (x - getRawLeft()) / getWidth() * 100f;
    }

    public float rawToLocalTop(float y) {
        return (y - getRawTop()) / getHeight() * 100f;
    }

    public long getZIndex() {
        return zIndex;
    }

    public void setZIndex(long zIndex) {
        this.zIndex = zIndex;
    }

    public void bringToFront() {
        if (parentLayer != null) parentLayer.bringToFront(this);
    }

    public void onOrientationChange(int orientation) {
        percentageToPosition(orientation == Configuration.ORIENTATION_LANDSCAPE);
        update();
    }
    //endregion

    //region states
    public boolean isNonLayout() {
        return nonLayout;
    }

    /**
     * Returns whether the flag changed.
     */
    public boolean setNonLayout(boolean nonLayout) {
        if (this.nonLayout == nonLayout) return false;
        this.nonLayout = nonLayout;
        return true;
    }

    public boolean isVisible() {
        return !nonLayout && (parentLayer == null || parentLayer.isVisible);
    }

    public boolean isEditable() {
        return true;
    }

    public boolean isUndetectable() {
        return undetectable;
    }

    public void setUndetectable(boolean value) {
        undetectable = value;
    }

    public boolean isOnlyTappable() {
        return onlyTappable;
    }

    public void setOnlyTappable(boolean value) {
        onlyTappable = value;
    }

    public boolean isResizableByUser() {
        return resizeableByUser;
    }

    public void setResizeableByUser(boolean value) {
        resizeableByUser = value;
    }

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }

    public void unLock() {
        locked = false;
    }

    public void unLock(int x, int y) {
        unLock();
    }
    //endregion

    //region images
    public BitmapControl getBitmap() {
        return bitmap;
    }

    /**
     * Images are kept by name, so there is no resource id: -1.
     */
    public int getBitmapID() {
        return -1;
    }

    public void setBitmap(String name) {
        bitmapName = name;
        if (bitmap == null) bitmap = new BitmapControl(this);
        bitmap.setBitmap(name);
    }

    public String getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(String name) {
        backgroundBitmap = name;
        invalidated = true;
    }

    public int getBackgroundBitmapTransparency() {
        return getTransparency();
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        transparencyChanged = true;
    }

    @Override
    public void setTransparency(int value) {
        super.setTransparency(value);
        transparencyChanged = true;
    }
    //endregion

    //region touch
    public void addPointerID(int pointerID) {
        if (!pointerIDs.contains(pointerID)) pointerIDs.add(pointerID);
    }

    public void removePointerID(int pointerID) {
        pointerIDs.remove((Integer) pointerID);
    }

    public boolean hasPointerID(int pointerID) {
        return pointerIDs.contains(pointerID);
    }

    /**
     * Records the pointer and pushes the widget down. Returns true: the touch is claimed.
     */
    public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) {
        addPointerID(pointerID);
        pushState = PushState.down;
        return true;
    }

    /**
     * Releases the pointer; when no pointer holds the widget any more, it is up again and its
     * click listener runs.
     */
    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
        removePointerID(pointerID);
        if (pointerIDs.size() == 0) super.onTouchUp(pointerID, pointerIndex, event);
    }

    /**
     * A move of a pointer that holds this widget, inside or outside of it. Returns whether the
     * widget takes it.
     */
    public boolean moveInside(int pointerID, float x, float y) {
        return hasPointerID(pointerID);
    }

    public boolean moveOutside(int pointerID, float x, float y) {
        return hasPointerID(pointerID);
    }
    //endregion

    //region lifecycle
    public void init() {
        init(true);
    }

    /**
     * With importXml the position comes from the percentages of the current orientation.
     */
    public void init(boolean importXml) {
        if (importXml) percentageToPosition(Screen.isEmuLandscape());
        initialize();
        initialized = true;
    }

    public void initialize() {
        if (bitmapName != null && bitmap == null) bitmap = new BitmapControl(this, bitmapName);
        resetInnerElementList();
        invalidated = true;
    }

    @Override
    public void update() {
        rect.set(getRawLeft(), getRawTop(), getRawLeft() + getWidth(), getRawTop() + getHeight());
        updateBackground();
        updateBitmap();
        if (!textData.getText().equals(text == null ? "" : text)) textData.setText(text);
        textData.update();
        for (int i = 0; i < children.size(); i++) children.get(i).update();
        super.update();
    }

    protected void updateBackground() {
        if (backgroundColor != null) {
            if (backgroundSquare == null) backgroundSquare = new GLSquare();
            backgroundSquare.set(backgroundColor, rect.left, rect.top, getWidth(), getHeight(), getTransparency() / 255f);
        }
        if (bgrBitmapEnabled != null) {
            if (glTextureBackground == null) glTextureBackground = new GLTexture();
            glTextureBackground.set(rect.left, rect.top, getWidth(), getHeight());
        }
    }

    protected void updateBitmap() {
        if (bitmap == null) return;
        bitmap.setPosition(0, 0, getWidth(), getHeight());
        bitmap.update();
    }

    /**
     * Draws background, image, text and children, in that order. Returns false while hidden.
     */
    @Override
    public boolean draw() {
        if (nonLayout) return false;
        drawBackground();
        drawBitmap();
        textData.draw();
        for (int i = 0; i < children.size(); i++) children.get(i).draw();
        invalidated = false;
        return super.draw();
    }

    protected void drawBackground() {
        if (backgroundSquare != null) backgroundSquare.draw();
        if (bgrBitmapEnabled == null || glTextureBackground == null) return;
        if (invalidated || transparencyChanged) {
            if (invalidated) {
                Bitmap b = BitmapCache.getBitmap(BitmapCache.add(backgroundBitmap == null ? Global.defaultBackgroundImage : backgroundBitmap));
                if (b != null) glTextureBackground.loadGLTexture(b);
            }
            glTextureBackground.setOpacity(getBackgroundBitmapTransparency() / 255f);
            transparencyChanged = false;
        }
        glTextureBackground.draw();
    }

    protected void drawBitmap() {
        if (bitmap != null && bitmapEnabled == null) bitmap.draw();
    }

    /**
     * Deletes the widget: it leaves its parent or layer and frees its GL objects.
     */
    @Override
    public void dispose() {
        delete();
        List<Widget> copy = new ArrayList<>(children);
        for (Widget w : copy) w.dispose();
        if (glTextureBackground != null) glTextureBackground.dispose();
        if (bitmap != null) bitmap.dispose();
        if (backgroundSquare != null) backgroundSquare.clear();
        textData.dispose();
        super.dispose();
    }

    public void delete() {
        Widget parent = getParent();
        if (parent != null) parent.removeChild(this);
        else EmuManager.removeWidget(this);
    }

    /**
     * Called when the layout is saved for the first time after this widget was made.
     */
    public void onFirstSave() {
        isNew = false;
    }

    public boolean isNew() {
        return isNew;
    }

    public void copyTo(BasicElement to) {
        copyTo(to, false);
    }

    /**
     * Copies the look and placement; the target keeps its own name and type.
     */
    @Override
    public void copyTo(BasicElement to, boolean deep) {
        copyWidgetTo((Widget) to);
    }

    private void copyWidgetTo(Widget w) {
        super.copyTo(w, false);
        w.text = text;
        textData.copyTo(w.textData, false);
        w.bitmapEnabled = bitmapEnabled;
        if (bitmapName != null) w.setBitmap(bitmapName);
        w.backgroundBitmap = backgroundBitmap;
        w.bgrBitmapEnabled = bgrBitmapEnabled;
        w.backgroundColor = backgroundColor;
        w.nonLayout = nonLayout;
        w.resizeableByUser = resizeableByUser;
        w.invalidated = true;
    }
    //endregion

    //region design mode
    /**
     * Selects the child under the point (screen coordinates) or, with none, the widget itself,
     * and returns what was selected. -1,-1 passes no point.
     */
    public Widget select(float x, float y) {
        Widget child = (x == -1 && y == -1) ? null : getChildAtCoordinate(x, y);
        if (child != null) {
            child.select();
            if (!selectedChildren.contains(child)) selectedChildren.add(child);
            return child;
        }
        select();
        return this;
    }

    @Override
    public void unselect() {
        super.unselect();
        for (Widget w : selectedChildren) w.unselect();
        selectedChildren.clear();
        for (BasicElement e : innerElements) e.unselect();
    }

    public Widget getChildAtCoordinate(float x, float y) {
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget w = children.get(i);
            if (!w.isNonLayout() && w.containsPoint(x - getRawLeft(), y - getRawTop())) return w;
        }
        return null;
    }

    public boolean hasSelectedChildren() {
        return selectedChildren.size() > 0;
    }

    public List<Widget> getSelectedChildren() {
        return selectedChildren;
    }

    public void removeSelectedChild(Widget widget) {
        selectedChildren.remove(widget);
    }

    public void resetInnerElementList() {
        innerElements.clear();
        innerElementIndex = -1;
    }

    /**
     * The inner elements are handed out in turn, starting again after the last.
     */
    public BasicElement getNextInnerElement() {
        if (innerElements.size() == 0) return null;
        innerElementIndex = (innerElementIndex + 1) % innerElements.size();
        return innerElements.get(innerElementIndex);
    }

    public void selectInnerElement() {
        BasicElement element = getNextInnerElement();
        if (element != null) element.select();
    }

    /**
     * Moves an unlocked widget to the given place (relative to its parent).
     */
    public void onMove(float x, float y, MotionEvent event) {
        if (locked) return;
        setPosition(x, y);
        update();
    }

    /**
     * Dropped onto another widget: that widget may take it (a folder does).
     */
    public void onDrop(Widget end, float x, float y, float xPerc, float yPerc) {
        if (end != null && end != this) end.onDropAtMe(this, x, y, xPerc, yPerc);
        update();
    }

    public void onDropAtMe(Widget drop, float scrX, float scrY, float dropX, float dropY) {
    }

    public void onDragAnotherWidget(Widget widget) {
    }

    public void onDropAnotherWidget(Widget widget) {
    }

    /**
     * A double tap in design mode opens the widget's settings.
     */
    public void onDoubleTap(MotionEvent event) {
        ModeManager.getDesignMode().showWidgetOptions(this);
    }
    //endregion
}
