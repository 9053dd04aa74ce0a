/*
 * Turns a layout widget into a window onto part of the emulator's video texture, or into a trigger
 * for a separate zoom mode. With zoomType normal, touches only start or end zoom mode through
 * ModeManager, either while held (duration 1) or as a toggle (duration 0). Otherwise the widget
 * shows the boundary rectangle of the video texture, as its background texture or as a foreground
 * stream bitmap. It maps each touch to a point in that rectangle and sends it to Input as an
 * absolute mouse down, move or up. A release inside a second rectangle can also start another
 * widget that init looks up by name.
 */
package fentenix.layout.widgets;

import android.view.MotionEvent;

import fentenix.core.EmuManager;
import fentenix.dosbox.Input;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.controls.BasicElement;
import fentenix.graphics.controls.BitmapControl;
import fentenix.graphics.opengl.GLTexture;
import fentenix.gui_modes.Mode;
import fentenix.gui_modes.ModeManager;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the XML carry elements this class does not map, and since every element
 * below is optional, missing ones keep the field defaults.
 */
@Root(name = "zoomwidget", strict = false)
public class ZoomWidget extends Widget {

    /**
     * Chooses how a normal zoom reacts to touch: 1 keeps zoom mode only while pressed, 0 toggles
     * it on each release, and any other value does nothing.
     */
    @Element(name = "duration", required = false)
    public int duration = 1;

    /**
     * The boundaries are in thousandths of the video texture: setupTextureMapping turns the
     * defaults 300 and 600 into texture coordinates 0.3 and 0.6, and touches map into the range
     * 300..600.
     */
    @Element(name = "boundaryX1", required = false)
    public float boundaryX1 = 300;

    @Element(name = "boundaryY1", required = false)
    public float boundaryY1 = 300;

    @Element(name = "boundaryX2", required = false)
    public float boundaryX2 = 600;

    @Element(name = "boundaryY2", required = false)
    public float boundaryY2 = 600;

    /**
     * normal hands touches to zoom mode, and any other value streams the texture into this widget
     * and forwards touches as mouse input.
     */
    @Element(name = "zoomType", required = false)
    public ZoomType zoomType = ZoomType.normal;

    /**
     * Only read when zoomType is screen_portion: background draws the stream as the widget
     * background, and foreground draws it as a separate StreamBitmap.
     */
    @Element(name = "streamType", required = false)
    public ZoomStreamType streamType = ZoomStreamType.background;

    /**
     * none means the button currently chosen in EmuManager is used for each press and release.
     */
    @Element(name = "mouseButton", required = false)
    public MouseButton mouseButton = MouseButton.left;

    /**
     * This rectangle is in the same thousandths space as textureX and textureY, and a release
     * strictly inside it starts the linked widget.
     */
    @Element(name = "widgetX1", required = false)
    public float widgetBoundaryX1 = 300;

    @Element(name = "widgetY1", required = false)
    public float widgetBoundaryY1 = 300;

    @Element(name = "widgetX2", required = false)
    public float widgetBoundaryX2 = 600;

    @Element(name = "widgetY2", required = false)
    public float widgetBoundaryY2 = 600;


    /**
     * Looked up by name once in init, and only when widgetEnabled is set.
     */
    @Element(name = "widgetID", required = false)
    public String widgetID;

    @Element(name = "widgetEnabled", required = false)
    public boolean widgetEnabled = false;

    /**
     * The resolved link, cast to Combo when it is started and not copied by copyTo.
     */
    public Widget widget;
    /**
     * The last touch position converted by convertPositionToTextureXY, in boundary space, for
     * example 450 for the middle of 300..600.
     */
    private float textureX;
    private float textureY;


    /**
     * Created lazily in updateBitmap for foreground streams and dropped in drawBitmap when the
     * widget leaves that mode.
     */
    private StreamBitmap streamBitmap;

    public ZoomWidget() {
    }

    public ZoomWidget(float left, float top, int width, int height, String text) {
        super(left, top, width, height, text);
        setType(WidgetType.zoom);

    }

    @Override

    public void init(boolean importXml) {
        super.init(importXml);
        // The lookup is skipped once widget is set, so it resolves at most once, and a null or
        // empty ID leaves widget null.
        if (widgetEnabled){
            if (widget == null && widgetID!=null && widgetID.equals("") == false) {
                widget = EmuManager.findWidgetByName(widgetID);
            }
        }
    }

    @Override
    public boolean onTouchDown(int actionPointerID, int pointerIndex, MotionEvent ev) {

        super.onTouchDown(actionPointerID, pointerIndex, ev);

        // A normal zoom with duration 1 enters zoom mode on press, while duration 0 waits for the
        // release.
        if (zoomType == ZoomType.normal) {
            if (duration == 1) {

                ModeManager.startZoomMode(this, actionPointerID);
            }
        } else {
            // The position is made relative to the widget before conversion, and a point the
            // conversion rejects sends nothing.
            boolean isValid = convertPositionToTextureXY(ev.getX(pointerIndex) - getLeft(), ev.getY(pointerIndex) - getTop());
            if (isValid) {
                MouseButton b = mouseButton == MouseButton.none ? EmuManager.getMouseButton() : mouseButton;
                Input.setAbsoluteValues(actionPointerID, textureX, textureY, MouseAction.down, b, false, false);
            }


        }


        // The touch is always claimed, even when no mouse event was sent.
        return true;
    }

    @Override
    public void onTouchUp(int actionPointerID, int pointerIndex, MotionEvent ev) {
        super.onTouchUp(actionPointerID, pointerIndex, ev);
        switch (zoomType) {
            case normal:
                // Duration 1 pairs with the press in onTouchDown, so releasing returns to play and
                // closes zoom mode. Duration 0 toggles: a release in play starts zoom mode, and a
                // release in any other mode goes back to play.
                switch (duration) {
                    case 1:
                        ModeManager.setMode(Mode.play);
                        ModeManager.getZoomMode().close();
                        break;
                    case 0:
                        if (EmuManager.mode == Mode.play) {
                            ModeManager.startZoomMode(this, actionPointerID);
                        } else {
                            ModeManager.setMode(Mode.play);
                            ModeManager.getZoomMode().close();
                        }
                        break;

                }
                break;


            default:


                boolean isValid = convertPositionToTextureXY(ev.getX(pointerIndex) - getLeft(), ev.getY(pointerIndex) - getTop());
                if (isValid) {

                    MouseButton b = mouseButton == MouseButton.none ? EmuManager.getMouseButton() : mouseButton;
                    Input.setAbsoluteValues(actionPointerID, textureX, textureY, MouseAction.up, b, false, false);

                    // With the default rectangle, a release mapped to (450, 450) lies strictly
                    // inside 300..600 on both axes and starts the combo, while exactly 300 or 600
                    // does not.
                    if (widgetEnabled && widget != null) {
                        if (textureX > widgetBoundaryX1 && textureX < widgetBoundaryX2) {
                            if (textureY > widgetBoundaryY1 && textureY < widgetBoundaryY2) {
                                ((Combo) widget).start();
                            }
                        }
                    }
                }
                break;
        }


    }

    @Override
    public void copyTo(BasicElement to, boolean deep) {
        super.copyTo(to, deep);
        // Only the XML settings are copied; the resolved widget, texture position and stream
        // bitmap stay with the source.
        ZoomWidget ww = (ZoomWidget) to;
        ww.duration = duration;
        ww.boundaryX1 = boundaryX1;
        ww.boundaryY1 = boundaryY1;
        ww.boundaryX2 = boundaryX2;
        ww.boundaryY2 = boundaryY2;
        ww.widgetBoundaryX1 = widgetBoundaryX1;
        ww.widgetBoundaryY1 = widgetBoundaryY1;
        ww.widgetBoundaryX2 = widgetBoundaryX2;
        ww.widgetBoundaryY2 = widgetBoundaryY2;
        ww.widgetID = widgetID;
        ww.widgetEnabled = widgetEnabled;
        ww.zoomType = zoomType;
        ww.mouseButton = mouseButton;
        ww.streamType = streamType;
    }

    ///////////////////////////////////////
    // GLTexture mapping
    //////////////////////////////////////
    protected void setupTextureMapping(GLTexture texture) {
        // Dividing by 1000 turns the boundaries into 0..1 texture coordinates, so 300 and 600 give
        // 0.3 and 0.6. The corners follow the same order that resetTextureMapping uses for the
        // full texture.
        final float x1 = boundaryX1 / 1000f;
        final float y1 = boundaryY1 / 1000f;
        final float x2 = boundaryX2 / 1000f;
        final float y2 = boundaryY2 / 1000f;

        texture.setTextureVertex(new float[]{
                x1, y2,
                x1, y1,
                x2, y2,
                x2, y1});
        // Binding the emulator's current video texture makes the mapped corners sample from the
        // emulator screen.
        texture.setTextureID(EmuVideo.getTexture().getTextureID());

    }

    /**
     * Restores the full 0..1 texture coordinates in the corner order used by setupTextureMapping.
     */
    protected void resetTextureMapping(GLTexture texture) {
        texture.setTextureVertex(new float[]{
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f});
    }

    @Override
    protected void updateBackground(){
        // A background stream only gets a GLTexture sized to the widget rectangle, with no image
        // of its own, because drawBackground binds the video texture to it.
        if (zoomType==ZoomType.screen_portion && streamType==ZoomStreamType.background){
            if (glTextureBackground==null) {
                glTextureBackground = new GLTexture();
            }
            setPosition(getLeft(), getTop());
            rect.set(getRawLeft(), getRawTop(), getRawLeft() + getWidth(), getRawTop() + getHeight());
            glTextureBackground.set(rect.left, rect.top, getWidth(), getHeight());
        } else {
            super.updateBackground();
        }
    }

    @Override
    protected void drawBackground() {
        if (zoomType == ZoomType.screen_portion && streamType==ZoomStreamType.background) {
            // Nothing is drawn until updateBackground has created the texture.
            if (glTextureBackground==null) return;
            if (invalidated) {
                // On invalidation, a texture bound to anything but the current video texture is
                // disposed, and one still bound to it only has its coordinates refreshed from the
                // boundaries.
                if (glTextureBackground.getTextureID() != EmuVideo.getTexture().getTextureID()) {
                    glTextureBackground.dispose();
                } else {
                    setupTextureMapping(glTextureBackground);
                }
                if (transparencyChanged) {
                    // The transparency is divided by 256, so 128 gives opacity 0.5.
                    glTextureBackground.setOpacity(getBackgroundBitmapTransparency()/256f);
                    transparencyChanged = false;
                }
                invalidated = false;
            }
            // An ID of -1 means nothing is bound, so the mapping and video texture are set again
            // before drawing.
            if (glTextureBackground.getTextureID() == -1) {
                setupTextureMapping(glTextureBackground);
            }
            glTextureBackground.draw();

        } else {
            if (invalidated) {
                // When the widget no longer streams to its background but the texture still holds
                // the video texture, it is unbound and reset to full coordinates so the normal
                // background draws its own image.
                if (glTextureBackground!=null && glTextureBackground.getTextureID() == EmuVideo.getTexture().getTextureID()) {
                    glTextureBackground.setTextureID(-1);
                    resetTextureMapping(glTextureBackground);
                }
            }
            super.drawBackground();
        }
    }


    @Override
    protected void drawBitmap() {
        if (zoomType == ZoomType.screen_portion && streamType==ZoomStreamType.foreground) {
            // Nothing is drawn until updateBitmap has created the stream.
            if (streamBitmap==null) return;
            GLTexture bitmapTexture = streamBitmap.glTexture;
            if (bitmap!=null) {
                // When the placeholder bitmap changes, its own resources are released and the
                // stream texture is rebound or disposed like the background one. The bitmap's
                // transparency, divided by 256, then becomes the stream's opacity.
                if (bitmap.invalidated) {
                    bitmap.dispose();
                    if (bitmapTexture.getTextureID() != EmuVideo.getTexture().getTextureID()) {
                        bitmapTexture.dispose();
                    } else {
                        setupTextureMapping(bitmapTexture);
                    }
                    bitmap.invalidated = false;
                    bitmapTexture.setOpacity(bitmap.getTransparency()/256f);
                }
            }
            if (bitmapTexture.getTextureID() == -1) {
                setupTextureMapping(bitmapTexture);
            }
            streamBitmap.draw();

        } else {
            // Leaving foreground mode releases the stream: its texture is unbound and its opacity
            // reset before disposal. The field is then cleared so updateBitmap builds a new stream
            // if the mode comes back.
            if (invalidated) {
                if (streamBitmap!=null) {
                    streamBitmap.glTexture.setTextureID(-1);
                    streamBitmap.glTexture.setOpacity(1);
                    streamBitmap.dispose();
                    streamBitmap = null;
                }
            }
            super.drawBitmap();

        }
    }

    @Override
    protected void updateBitmap() {
        if (zoomType==ZoomType.screen_portion && streamType == ZoomStreamType.foreground) {
            // The first call creates the stream and, if no bitmap exists, a placeholder bitmap
            // filling the widget. It then rebuilds the inner element list so the bitmap is in it.
            if (streamBitmap==null) {
                streamBitmap = new StreamBitmap(this);
                if (bitmap==null) {
                    bitmap = new BitmapControl(this);
                    setBitmap("img_empty");
                    bitmap.setPosition(0,0,getWidth(), getHeight());
                    bitmap.flushPercentage(isLandscape);
                    bitmap.invalidate();
                }
                resetInnerElementList();
            }

            // The bitmap's state is deep-copied into the stream on every update, so the stream
            // follows the bitmap's current state.
            bitmap.update();
            bitmap.copyTo(streamBitmap,true);
            streamBitmap.update();


        } else {
            super.updateBitmap();

        }
    }

    @Override
    public boolean moveInside(int actionPointer, float x, float y) {
        // Moves are only forwarded when the base class accepts the move, and a normal zoom reports
        // the move without sending one.
        boolean moved = super.moveInside(actionPointer, x, y);
        if (moved) {
            if (zoomType == ZoomType.normal) return true;
            x -= getLeft();
            y -= getTop();

            boolean isValidTexturePoint = convertPositionToTextureXY(x, y);
            if (isValidTexturePoint) {
                // Moves carry no button, whatever mouseButton is set to.
                Input.setAbsoluteValues(actionPointer, textureX,textureY, MouseAction.move, MouseButton.none, false, false);
            }
        }
        return moved;
    }

    @Override
    public void resetInnerElementList() {
        super.resetInnerElementList();
        // with a foreground stream, add the bitmap to the inner elements so it can be detected on move etc
        if (zoomType==ZoomType.screen_portion && streamType==ZoomStreamType.foreground) {
            if (bitmap!=null) {
                // The index check keeps the bitmap from being added twice when the list is
                // rebuilt.
                if (innerElements.indexOf(bitmap)==-1) {
                    innerElements.add(bitmap);
                }
            }
        }
    }

    @Override
    public void selectInnerElement() {
        if (zoomType==ZoomType.screen_portion && streamType==ZoomStreamType.foreground) {
            BasicElement element = getNextInnerElement();   // select next inner element
            if (element instanceof BitmapControl) {      // if bitmap, select the element itself (not the inside bitmap)
                streamBitmap.select();                      //select bitmap stream
            } else {
                element.select();                           // if anything else but bitmap, select it
            }
        } else {
            super.selectInnerElement();
        }
    }


    @Override
    public void unselect() {
        super.unselect();
        // The stream is selected separately from the widget, so it has to be unselected too.
        if (streamBitmap != null) streamBitmap.unselect();
    }

    /**
     * Maps a widget-relative point linearly into the boundary rectangle. For example, with the
     * default boundaries on a widget 200 pixels wide, x = 50 gives 300 + 300 * 0.25 = 375.
     */
    private boolean convertPositionToTextureXY(float x, float y) {

        // Background mode never rejects a point, so positions outside the widget map beyond the
        // boundaries.
        if (zoomType==ZoomType.screen_portion && streamType==ZoomStreamType.background) {
            float perc_x = x / getWidth();
            float perc_y = y / getHeight();
            textureX = boundaryX1 + (boundaryX2 - boundaryX1) * perc_x;
            textureY = boundaryY1 + (boundaryY2 - boundaryY1) * perc_y;
            return true;
        } else {
            // Foreground mode measures from the stream bitmap and rejects points on or beyond its
            // edges, returning false without changing textureX or textureY.
            if (x > streamBitmap.getLeft() && x < streamBitmap.getRight() && y > streamBitmap.getTop() && y < streamBitmap.getBottom()) {

                x -= streamBitmap.getLeft();
                y -= streamBitmap.getTop();
                float perc_x = x / streamBitmap.getWidth();
                float perc_y = y / streamBitmap.getHeight();
                textureX = boundaryX1 + (boundaryX2 - boundaryX1) * perc_x;
                textureY = boundaryY1 + (boundaryY2 - boundaryY1) * perc_y;
                return true;
            }
            return false;
        }
    }


}
