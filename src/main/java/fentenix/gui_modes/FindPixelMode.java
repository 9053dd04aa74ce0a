/*
 * Lets the user pick pixels of a saved emulator frame for a PixelTrigger: the frame is read from
 * the triggers folder as raw RGB565 bytes, uploaded as a GL texture fitted into dstRect, and
 * overlaid with a red full-screen crosshair at the selected pixel. Touch release, arrow steps and
 * the pixels menu move or switch the current PixelPoint, whose texture coordinates and colour are
 * read back from the same byte buffer. start must run first to set the trigger, listener and
 * dstRect; draw then consumes the flags set by other methods, capturing a new frame, reloading the
 * texture or rebuilding the lines as needed. Position state is guarded by locking on the instance.
 */
package fentenix.gui_modes;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.File;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.core.Align;
import fentenix.core.Direction;
import fentenix.core.EmuSignal;
import fentenix.core.PixelPoint;
import fentenix.core.PixelTrigger;
import fentenix.core.Screen;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.opengl.GLLines;
import fentenix.graphics.opengl.GLTexture;

public class FindPixelMode extends BaseMode {
    /**
     * Menu listing the trigger's pixels and showing the current pixel's colour; created in start
     * and disposed in close.
     */
    public PixelsMenu pixelsMenu;

    /**
     * Currently selected pixel; touch, arrow moves and setRGB all write to this object, which is
     * also held in trigger.pixels.
     */
    private PixelPoint pixelPoint;
    /**
     * The frame texture drawn by this mode, kept apart from the texture passed to draw.
     */
    private GLTexture texture = new GLTexture(true, "FindPixelTexture");
    private GLLines lines;
    /**
     * Four vertices of x, y, z (z left at 0) for the crosshair, passed to GLLines together with
     * the indices 0 to 3.
     */
    private float[] points;
    private short[] orders;
    /**
     * Crosshair position in screen pixels, kept inside dstRect by setDisplayPosition.
     */
    private float displayX, displayY;
    private PixelTrigger trigger;
    private ModeManager.OnFindPixelModeListener event;
    /**
     * Flags set by other methods and cleared in draw: rebuild the crosshair, reload the texture
     * from file, capture a new frame.
     */
    private boolean _updateLines, _updateTexture, _updateVideoBuffer;
    /**
     * Frame in RGB565, 2 bytes per pixel, row-major with trigger.bitmapWidth pixels per row; used
     * both for the GL upload and for colour lookup.
     */
    private ByteBuffer videoBuffer;
    /**
     * Screen area the frame is fitted into; start creates it and adjustTextureDimensions fills it.
     */
    private Rect dstRect;
    /**
     * Side and minimized state the pixels menu opens with in start.
     */
    private Align layerMenuAlign = Align.right;
    private boolean isLayerMenuMinimized = false;

    @Override
    public void draw(GLTexture texture, boolean screenVisible) {

        boolean newTexture = false;
        // Capture step: writes the current emulator frame to the trigger's file, then records the
        // source size and doubling so later loads size the buffer the same way, and forces a
        // texture reload so the new file is read.
        if(_updateVideoBuffer){
            synchronized (this){
            saveVideoBuffer(trigger);
            event.onVideoBufferUpdate(trigger);

            trigger.bitmapWidth = EmuVideo.surface.renderer.mSrc_width;
            trigger.bitmapHeight = EmuVideo.surface.renderer.mSrc_height;
            trigger.doubleWidth = EmuVideo.surface.renderer.doubleWidth;
            trigger.doubleHeight = EmuVideo.surface.renderer.doubleHeight;

            _updateTexture = true;}

            _updateVideoBuffer = false;
            // Marks that every pixel must be reset to the centre of the new frame below.
            newTexture = true;
        }

        if (_updateTexture) {
            loadTextureFromFile();
            // After a fresh capture, all trigger pixels move to the frame centre and take its
            // colour; a 320x240 frame gives pixel (160,120).
            if(newTexture){
                int x = trigger.bitmapWidth / 2;
                int y = trigger.bitmapHeight / 2;
                int color = getRGB565(x,y);
                for(PixelPoint p: trigger.pixels){
                    p.x = x;
                    p.y = y;
                    p.rgb565 = color;
                }

                // dstRect is recomputed before the crosshair is centred because the trigger's size
                // may have just changed.
                adjustTextureDimensions();

                displayX = dstRect.centerX();
                displayY = dstRect.centerY();

                EmuSignal.sendFindPixelModeRGB(color);
                _updateLines = true;
            }
            // Borrows the shader program of the texture passed in.
            this.texture.program = texture.program;
            _updateTexture = false;
        }

        this.texture.draw();

        // GLLines is created lazily here, so updateLines can only run after draw has run once.
        if (_updateLines || lines == null) {
            if (lines == null) {
                lines = new GLLines();

                points = new float[]{
                        0, 0, 0,
                        0, 0, 0,
                        0, 0, 0,
                        0, 0, 0};

                orders = new short[]{0, 1, 2, 3};
            }
            updateLines();
            _updateLines = false;
        }

        lines.draw();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);

        // Only a finger lifting moves the crosshair; every event is reported as handled since true
        // is always returned.
        switch (action) {
            case MotionEvent.ACTION_UP:
                int ithPointerForOnTouchEvent = event.getActionIndex();
                float x = event.getX(ithPointerForOnTouchEvent);
                float y = event.getY(ithPointerForOnTouchEvent);
                setDisplayPosition( x, y);

                redraw();

                break;
        }
        return true;
    }

    public void redraw(){
        // The crosshair is rebuilt on the frame this requests.
        _updateLines = true;
        EmuVideo.redraw();
    }

    /**
     * Overrides the stored colour of the current pixel without moving it.
     */
    public void setRGB(int color) {
        this.pixelPoint.rgb565 = color;
        pixelsMenu.setPixelColor(this.pixelPoint.rgb565);
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        // Refits dstRect to the new surface and maps the selected texel back to the screen so the
        // crosshair stays on the same pixel.
        synchronized (this){
            adjustTextureDimensions();
            displayX = textureXToDisplayX(pixelPoint.x);
            displayY = textureYToDisplayY(pixelPoint.y);
        }

        // Repositions the frame quad on the new dstRect.
        texture.set(dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
        updateLines();
    }

    @Override
    public Mode code() {
        return Mode.findPixel;
    }

    @Override
    public void dispose() {

    }

    public void start(PixelTrigger trigger, ModeManager.OnFindPixelModeListener event) {
        synchronized (this){
            this.trigger = trigger;
            this.event = event;
            this.dstRect = new Rect();

            displayX = 0;
            displayY = 0;

            _updateLines = true;
            _updateTexture = true;
            // A trigger with no stored width has never had a frame captured, so the first draw
            // captures one; otherwise the saved file is loaded.
            _updateVideoBuffer = this.trigger.bitmapWidth == 0;

            adjustTextureDimensions();
        }

        pixelsMenu = new PixelsMenu(EmuVideo.surface, trigger, layerMenuAlign);
        // The menu's add and delete events keep trigger.pixels in step with its list.
        pixelsMenu.setOnPixelsMenuEventListener(new PixelsMenuEventListener() {
            @Override
            public void onAdd(PixelPoint newPixel) {
                onNewPixel(newPixel);
            }
            @Override
            public void onDelete(PixelPoint pixel) {
                trigger.pixels.remove(pixel);
            }
        });
        // pixelPoint must be set before start reaches this line, since its colour is read here.
        pixelsMenu.setPixelColor(pixelPoint.rgb565);
        if(isLayerMenuMinimized){
            pixelsMenu.showMinimized();
        }else{
            pixelsMenu.show();
        }

        ModeToolbar.show();
        ModeToolbar.setFindPixelLayout();
    }

    /**
     * A new pixel becomes current, is placed at the centre of dstRect (taking that texel's
     * colour), then appended to the trigger.
     */
    private void onNewPixel(PixelPoint newPixel) {
        pixelPoint = newPixel;
        setDisplayPosition(dstRect.centerX(), dstRect.centerY());
        trigger.pixels.add(pixelPoint);
    }

    /**
     * Selects an existing pixel and moves the crosshair to it by mapping its texel back to screen
     * coordinates.
     */
    public synchronized void setPixelPoint(PixelPoint point) {
        this.pixelPoint = point;
        displayX = textureXToDisplayX(this.pixelPoint.x);
        displayY = textureYToDisplayY(this.pixelPoint.y);
    }

    @Override
    public void close() {
        ModeToolbar.dispose();

        pixelsMenu.dispose();
        // The listener is told once and then cleared, so a second close sends no onFinish.
        if (event != null)
            event.onFinish();

        event = null;
    }

    public void showTriggerSettings(){
        event.onTriggerSettings(trigger);
    }

    /**
     * Clamps each axis to dstRect's edges, converts to a texel and reads its colour for the pixel
     * and the menu. Rect.right and bottom are exclusive, so a touch on them maps to bitmapWidth,
     * which displayXToTextureX clamps to the last column.
     */
    private synchronized void setDisplayPosition( float newDisplayX, float newDisplayY) {
        if (newDisplayX < dstRect.left)
            displayX = dstRect.left;
        else if (newDisplayX > dstRect.right)
            displayX = dstRect.right;
        else displayX = newDisplayX;

        if (newDisplayY < dstRect.top)
            displayY = dstRect.top;
        else if (newDisplayY > dstRect.bottom)
            displayY = dstRect.bottom;
        else displayY = newDisplayY;

        pixelPoint.x = displayXToTextureX( displayX);
        pixelPoint.y = displayYToTextureY(displayY);
        pixelPoint.rgb565 = getRGB565(pixelPoint.x, pixelPoint.y);
        pixelsMenu.setPixelColor(pixelPoint.rgb565);

        _updateLines = true;
    }

    /**
     * Linear map from texel to screen: with bitmapWidth 320 and dstRect left 100, width 640, texel
     * 160 gives 100 + 640*0.5 = 420.
     */
    private float textureXToDisplayX(int textureX) {
        if(textureX == 0)
            return dstRect.left;

        float texturePercent = textureX / (float)trigger.bitmapWidth;
        return (dstRect.width() * texturePercent) + dstRect.left;
    }

    /**
     * Same mapping on the vertical axis using bitmapHeight and dstRect.top.
     */
    private float textureYToDisplayY(int textureY) {
        if(textureY == 0)
            return dstRect.top;

        float texturePercent = textureY / (float)trigger.bitmapHeight;
        return (dstRect.height() * texturePercent) + dstRect.top;
    }

    /**
     * Inverse of textureXToDisplayX through percentages: display 420 with left 100 and width 640
     * gives 320/6.4 = 50 percent, then 50*3.2 = 160; results are truncated and clamped to
     * 0..bitmapWidth-1.
     */
    private int displayXToTextureX( float displayX) {
        int i = 0;
        float percent = (displayX - dstRect.left) / (dstRect.width() / 100f);
        i = (int) (percent * (trigger.bitmapWidth / 100f));
        if (i < 0) i = 0;
        if (i > trigger.bitmapWidth - 1) i = trigger.bitmapWidth - 1;
        return i;
    }

    /**
     * Vertical counterpart, clamped to 0..bitmapHeight-1.
     */
    private int displayYToTextureY( float displayY) {
        int i = 0;
        float percent = (displayY - dstRect.top) / (dstRect.height() / 100f);
        i = (int) (percent * (trigger.bitmapHeight / 100f));
        if (i < 0) i = 0;
        if (i > trigger.bitmapHeight - 1) i = trigger.bitmapHeight - 1;
        return i;
    }

    /**
     * Vertices 0 and 1 span the full emulator width at displayY, and vertices 2 and 3 span the
     * full height at displayX, drawn in red.
     */
    private void updateLines() {
        points[0] = 0.0f;
        points[1] = displayY;
        points[3] = Screen.emuWidth;
        points[4] = displayY;

        points[6] = displayX;
        points[7] = 0.0f;
        points[9] = displayX;
        points[10] = Screen.emuHeight;
        lines.set(Color.RED, points, orders);
    }

    /**
     * Steps the selected pixel by one texel and stops at the frame edges; the screen position is
     * recomputed only when the texel changed, but the colour is reread either way.
     */
    public void movePoint( Direction direction) {
        synchronized (this){
            switch (direction) {
                case left:
                    int px = pixelPoint.x - 1;

                    if (px < 0)
                        px = 0;

                    if (px != pixelPoint.x) {
                        pixelPoint.x = px;
                        displayX = textureXToDisplayX(pixelPoint.x);
                    }
                    break;

                case right:
                    px = pixelPoint.x + 1;

                    if (px > trigger.bitmapWidth - 1)
                        px = trigger.bitmapWidth - 1;

                    if (px != pixelPoint.x) {
                        pixelPoint.x = px;
                        displayX = textureXToDisplayX(pixelPoint.x);
                    }
                    break;

                case up:
                    int py = pixelPoint.y - 1;

                    if (py < 0)
                        py = 0;

                    if (py != pixelPoint.y) {
                        pixelPoint.y = py;
                        displayY = textureYToDisplayY(pixelPoint.y);
                    }
                    break;

                case down:
                    py = pixelPoint.y + 1;

                    if (py > trigger.bitmapHeight - 1)
                        py = trigger.bitmapHeight - 1;

                    if (py != pixelPoint.y) {
                        pixelPoint.y = py;
                        displayY = textureYToDisplayY(pixelPoint.y);
                    }
                    break;
            }

            pixelPoint.rgb565 = getRGB565(pixelPoint.x, pixelPoint.y);
            pixelsMenu.setPixelColor(pixelPoint.rgb565);

            _updateLines = true;
        }

        // Requests a frame so the moved crosshair shows.
        redraw();
    }

    /**
     * Creates the current game's triggers folder if needed and writes the emulator frame to a file
     * named "_" plus the trigger code.
     */
    private void saveVideoBuffer(PixelTrigger trigger) {
        File triggersPath = new AndroidFile(Global.currentGameTriggersPath);
        if(!triggersPath.exists())
            triggersPath.mkdirs();

        EmuVideo.saveVideoBuffer(new AndroidFile(triggersPath, "_" + trigger.code));
    }

    private int getRGB565(int x, int y){
        // Two bytes per texel, row-major, low byte first: with bitmapWidth 320, texel (3,2) starts
        // at ((2*320)+3)*2 = 1286, and the value is bytes[1286] | bytes[1287]<<8.
        int pos = ((y * trigger.bitmapWidth) + x) * 2;
        byte[] bytes = videoBuffer.array();
        int offset = videoBuffer.arrayOffset() + pos;
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    /**
     * Schedules a new capture on the next draw; the menu shows colour 0 until that draw rereads
     * the pixels.
     */
    public void refreshVideoBuffer(){
        _updateVideoBuffer = true;
        pixelsMenu.setPixelColor(0);
        redraw();
    }

    private void loadTextureFromFile() {
        try {
            synchronized (this){
                // Prefers the captured "_" file and falls back to the file named by the code
                // alone; when neither exists, it first captures the current frame into the "_"
                // file.
                AndroidFile textureFile = new AndroidFile(Global.currentGameTriggersPath, "_" + trigger.code);
                if (!textureFile.exists()) {
                    AndroidFile codeFile = new AndroidFile(Global.currentGameTriggersPath, trigger.code);
                    if(!codeFile.exists()) {
                        saveVideoBuffer(trigger);
                        event.onVideoBufferUpdate(trigger);
                    } else {
                        textureFile = codeFile;
                    }
                }

                // The buffer holds exactly width*height*2 bytes and is read until full or the end of
                // the file. Its position is then reset to 0 so the GL upload starts at the first
                // pixel. The cast to Buffer binds position() to the Buffer method.
                // array-backed, as getRGB565 reads array() (only Android gives direct buffers one)
                videoBuffer = ByteBuffer.allocate(trigger.bitmapWidth * trigger.bitmapHeight * 2);
                InputStream ins = textureFile.openInputStream();
                ReadableByteChannel rbc = Channels.newChannel(ins);
                while (videoBuffer.hasRemaining() && rbc.read(videoBuffer) > 0);
                ins.close();
                ((Buffer) videoBuffer).position(0);
            }

            // Uploads outside the lock, then positions the quad on dstRect.
            texture.loadGLTexture(trigger.bitmapWidth, trigger.bitmapHeight, videoBuffer);
            texture.set(dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the frame to the surface height while keeping its aspect, shrinks it to the surface
     * width if it is too wide, then centres it horizontally with its top at 0.
     */
    private void adjustTextureDimensions() {
        int mAvailableWidth = EmuVideo.surface.getWidth();

        int sw = mAvailableWidth;

        int sh = EmuVideo.surface.getHeight();


        int w = EmuVideo.surface.renderer.mSrc_width;
        int h = EmuVideo.surface.renderer.mSrc_height;
        boolean doubleWidth = EmuVideo.surface.renderer.doubleWidth;
        boolean doubleHeight = EmuVideo.surface.renderer.doubleHeight;

        // Saved trigger dimensions take precedence over the renderer's current ones, so an old
        // capture is laid out at its own size.
        if(trigger.bitmapWidth != 0 && trigger.bitmapHeight != 0){
            w = trigger.bitmapWidth;
            h = trigger.bitmapHeight;

            doubleWidth = trigger.doubleWidth;
            doubleHeight = trigger.doubleHeight;
        }

        if(doubleWidth)
            w *= 2;

        if(doubleHeight)
            h *= 2;

        // On a 1280x720 surface, a 320x240 source gives sw = 320*720/240 = 960 and left = 160, so
        // dstRect is (160,0)-(1120,720); a 256x224 source with doubled width becomes 512x224 and
        // gives 1645, which is cut to 1280 with sh = 224*1280/512 = 560.
        sw = (w * sh) / h;

        if (sw >= mAvailableWidth) {
            if (sw > mAvailableWidth) {
                sw = mAvailableWidth;
                sh = (h * sw) / w;
            }
        }

        int left = (mAvailableWidth - sw) >> 1;
        int right = left + sw;
        int bottom = 0 + sh;
        int top = 0;

        // Set at the origin with the target size, then shifted by left to give the final screen
        // bounds.
        dstRect.set(0, 0, right - left, bottom - top);
        dstRect.offset(left, top);
    }
}
