/*
 * Draws an on-screen keyboard as an emulator widget and turns touches on it into key down and up
 * calls that a subclass supplies. When the widget is invalidated, draw calls parse, which lets the
 * subclass load rows and modifiers and then lays the keys out in screen and texture coordinates.
 * Draw then paints every key into one bitmap for a GL texture and builds GL text for the modifier
 * labels. Touches find their key through the coordinates parse stored, and modifier keys cycle
 * through three states. show and hide add and remove the widget, and hide releases any held
 * modifiers.
 */
package fentenix.keyboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import fentenix.CrossSettings;
import fentenix.Global;
import fentenix.core.EmuManager;
import fentenix.core.PushState;
import fentenix.core.Screen;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.opengl.GLColorMaskTexture;
import fentenix.graphics.opengl.GLText;
import fentenix.graphics.opengl.GLTextLetter;
import fentenix.graphics.opengl.GLTexture;
import fentenix.graphics.opengl.ShaderPrograms;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetType;

public abstract class VirtualKeyboard extends Widget
{
    /**
     * Chooses whether key backgrounds are filled or only outlined; createKeyboardBitmap maps it to
     * the paint style.
     */
    public static enum BackgroundType
    {
        fill,
        outline
    }

    protected BackgroundType backgroundType = BackgroundType.fill;
    /**
     * Default background colour; onRowsLoad replaces it from the settings, with the configured
     * opacity as alpha.
     */
    protected int backgroundColor = Color.argb(100, 255, 255, 0);
    protected int textColor = Color.argb(255, 255, 255, 255);
    /**
     * rowsCount is how many entries of rows are laid out, painted and hit-tested.
     */
    protected int rowsCount = 0;
    /**
     * Guards the loops over modifiers; parse resets it to zero when no laid-out key is a modifier.
     */
    protected int modifiersCount = 0;
    protected VirtualKeyboardRow[] rows;
    protected VirtualKeyboardModifier[] modifiers;

    private TextPaint textPaint;
    private TextPaint symbolPaint;
    /**
     * Keyboard size on screen in pixels, set by parse; findKeyByPosition also uses drawHeight to
     * turn a touch y into a row.
     */
    private float drawWidth;
    private float drawHeight;
    private float textScale = 1f;
    /**
     * Texture-space sizes; parse sets the scale to 1, so the texture height equals drawHeight and
     * the width comes from getPOT.
     */
    private float textureScale;
    private float textureWidth, textureHeight;
    private float textureRowHeight;

    /**
     * Texture of the whole keyboard and the shared highlight mask, each created on the first
     * rebuild and reused after that.
     */
    private GLTexture keyboardTexture;
    private GLColorMaskTexture keyOverlay;
    
    /**
     * show compares this with the current orientation so that a keyboard built for the other
     * orientation is rebuilt.
     */
    private boolean buildIsLandscape; //orientation when the last build was done
    
    private float drawX, drawY;

    /**
     * Text colour as RGBA floats in 0..1 for GL text, refreshed by parse with alpha forced to 1.
     */
    private float glTextColor[];

    /**
     * Pointer that started the current press; onTouchUp ignores releases from any other pointer.
     */
    private int pressedPointerID = -1;
    private VirtualKeyboardKey pressedKey;

    /**
     * Returns the emulator screen width, which parse uses as the bitmap width of the keyboard
     * texture; the argument does not affect the result.
     */
    private static int getPOT(int i)
    {
        return Screen.emuWidth;
    }

    /**
     * Places the widget on the reserved layer, keeps it out of XML serialisation, leaves it hidden
     * (non-layout) until show, and makes it react only to taps.
     */
    public VirtualKeyboard()
    {
        parentLayer = EmuManager.getReservedLayer();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        setType(WidgetType.none);
        serializeToXml = false;
        setNonLayout(true);
        setOnlyTappable(true);

        init();
    }

    /**
     * Calls initialize and then marks the widget initialized; importXml is not read here.
     */
    @Override
    public void init(boolean importXml)
    {
        initialize();
        initialized = true;
    }

    /**
     * Executes key down event of the given key
     *
     * @param keyCode key code
     */
    protected abstract void onKeyDown(int keyCode);

    /**
     * Executes key up event of the given key
     * 
     * @param keyCode key code
     */
    protected abstract void onKeyUp(int keyCode);

    /**
     * Called once for each key which is a modifier, ordered by the modifier index
     * 
     * @param key modifier key
     */
    protected abstract void onModifierLoad(VirtualKeyboardKey key);
    
    /**
     * Called before the keyboard layout is computed. Convenience method for updating rows, cols and customizations.
     */
    protected void onRowsLoad()
    {
        // The look chosen in the keyboard options applies to every keyboard: opacity goes into the
        // background colour's alpha.
        backgroundType = CrossSettings.dbxKeyboardBackgroundStyle;
        // The opacity setting replaces the alpha of the configured colour and keeps its red, green
        // and blue, e.g. opacity 128 with colour argb(255,10,20,30) gives argb(128,10,20,30).
        int color = CrossSettings.dbxKeyboardBackgroundColor;
        backgroundColor = Color.argb(CrossSettings.dbxKeyboardOpacity, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Makes keysCount fresh keys in the row, growing its array when it is too small.
     */
    protected void initRow(VirtualKeyboardRow row)
    {
        // A large enough array is reused and only its first keysCount slots are replaced with
        // fresh keys, so settings made before this call are discarded.
        if (row.keys == null || row.keys.length < row.keysCount)
            row.keys = new VirtualKeyboardKey[row.keysCount];

        for(int i = 0; i < row.keysCount; i++)
            row.keys[i] = new VirtualKeyboardKey();
    }

    /**
     * Sets up a text key; imageResource -1 tells createKeyboardBitmap to draw the text instead of
     * an image.
     */
    protected void setRowKey(VirtualKeyboardKey key, int keyCode, String text, float percentageWidth)
    {
        key.keyCode = keyCode;
        key.text = text;
        key.imageResource = -1;
        key.percentageWidth = percentageWidth;
    }

    /**
     * Sets up an image key; any imageResource above -1 makes the bitmap draw the image, and the
     * text is cleared.
     */
    protected void setRowKey(VirtualKeyboardKey key, int keyCode, int imageResource, float percentageWidth)
    {
        key.keyCode = keyCode;
        key.text = null;
        key.imageResource = imageResource;
        key.percentageWidth = percentageWidth;
    }

    /**
     * Accepts a point only if it lies in the widget bounds and on a visible key, so touches on
     * gaps or hidden keys reach the widgets below.
     */
    @Override
    public boolean containsPoint(float x, float y)
    {
        if (!super.containsPoint(x, y))
            return false;

        // Converts to keyboard-relative coordinates: the row comes from y and the key from x,
        // which matches the key drawX values because parse starts the keyboard at x 0.
        VirtualKeyboardKey key = findKeyByPosition(x - getRawLeft(), y - getRawTop());
        
        return (key != null && key.visible);
    }

    @Override
    public boolean onTouchDown(int pointerId, int index, MotionEvent event)
    {
        boolean wasPushed = (pushState == PushState.down); //if the widget was already pushed, ignore the key push
        super.onTouchDown(pointerId, index, event);

        // super.onTouchDown runs first so that the push state is updated even when this second
        // touch is ignored.
        if (wasPushed)
            return true;

        pressedPointerID = pointerId;

        VirtualKeyboardKey key = findKeyByPosition(event.getX(index) - getRawLeft(), event.getY(index) - getRawTop());
        pressedKey = key;

        // A touch that lands in no key still claims the event but presses nothing.
        if (pressedKey == null)
            return true;

        if (!pressedKey.visible)
        {
            pressedKey = null;
            return false; //let the tap pass through invisible keys
        }
        

        // Redraws before any key event is sent so that the press feedback appears at once.
        EmuVideo.redraw();

        // Modifier keys send nothing on touch down; their state changes on release, in onTouchUp.
        if (pressedKey.modifier > -1)
            return true;

        onKeyDown(pressedKey.keyCode);

        return true;
    }

    @Override
    public void onTouchUp(int pointerId, int index, MotionEvent event)
    {
        super.onTouchUp(pointerId, index, event);

        // Only the pointer that started the press can finish it, and a press that hit no key has
        // nothing to release.
        if (pressedPointerID != pointerId || pressedKey == null)
            return;

        if (pressedKey.modifier > -1)
        {
            VirtualKeyboardModifier modifier = modifiers[pressedKey.modifier];
            // Each release moves the modifier state 0 -> 1 -> 2 -> 0: the first tap holds it for
            // the next key, the second locks it and the third releases it.
            modifier.state = (modifier.state == 2) ? 0 : modifier.state+1;

            // The key goes down on entering state 1 and stays down through state 2; only the
            // return to 0 sends the up event.
            if (modifier.state == 1)
                onKeyDown(pressedKey.keyCode); //push the key
            else if (modifier.state == 0)
                onKeyUp(pressedKey.keyCode); //release the key

            EmuVideo.redraw();

            pressedKey = null;

            return;
        }
        

        // A normal key is released and then every modifier in state 1 is released too, so a tapped
        // Shift applies to this one key while locked modifiers stay down.
        onKeyUp(pressedKey.keyCode);
        releaseTemporaryModifiers();
        pressedKey = null;

        EmuVideo.redraw();
    }

    /**
     * Sends up events for modifiers in state 1 in index order, resets them to 0, and redraws once
     * if any changed.
     */
    private void releaseTemporaryModifiers()
    {
        if (modifiersCount == 0)
            return;

        boolean redrawNeeded = false;

        //release all temporary modifiers
        for(int i = 0;i < modifiersCount; i++)
        {
            VirtualKeyboardModifier modifier = modifiers[i];

            if (modifier.state == 1) //only release modifiers used temporarily - permanent push is state 2
            {
                onKeyUp(modifier.key.keyCode);
                modifier.state = 0;

                redrawNeeded = true;
            }
        }

        if (redrawNeeded)
            EmuVideo.redraw();
    }

    private VirtualKeyboardKey findKeyByPosition(float touchX, float touchY)
    {
        // The row is the touch's fraction of the keyboard height times the row count, e.g. touchY
        // 100 on a 3-row keyboard 270 px tall gives row 1. The cast truncates toward zero, so a y
        // just above the top still maps to row 0.
        int krow = (int)(touchY / drawHeight * rowsCount); //zero based index of the row

        if (krow < 0 || krow >= rowsCount)
            return null;

        VirtualKeyboardRow row = rows[krow];

        // Keys are scanned left to right and the first one whose x range holds the touch wins, so
        // a touch on a shared edge goes to the left key.
        for(int ccol = 0; ccol < row.keysCount; ccol++)
        {
            VirtualKeyboardKey key = row.keys[ccol];

            if (touchX >= key.drawX && touchX <= key.drawX + key.drawWidth)
                return key;
        }

        return null;
    }

    @Override
    public boolean isVisible()
    {
        // Visibility follows the non-layout flag, which show clears and hide sets.
        return !nonLayout;
    }

    @Override
    public void onOrientationChange(int orientation)
    {
        // Only marks the layout stale; the rebuild happens on the next draw.
        invalidated = true;
    }

    public boolean hide()
    {
        // Held or locked modifiers are released before the widget is removed, so the emulator is
        // not left with keys down; the dialog counter is then lowered to undo show.
        finishModifiers(); //if any key is still down - release it

        EmuManager.systemWidgetDialogsCount--;
        setNonLayout(true);
        EmuManager.removeWidget(this);
        EmuVideo.redraw(); //if an item was removed, we need to update view immediately, to remove the "phantom" image

        return true;
    }

    public void show()
    {
        // Returning early when already visible means the dialog counter rises once per showing.
        if (isVisible())
            return;

        EmuManager.systemWidgetDialogsCount++;

        setNonLayout(false);
        // The current time gives each new showing a larger z-index than any earlier one.
        setZIndex(System.currentTimeMillis());

        // A keyboard built in the other orientation is rebuilt on the next draw even if nothing
        // else invalidated it.
        if (!invalidated)
            invalidated = (buildIsLandscape != Screen.isEmuLandscape());

        EmuManager.addWidget(parentLayer, this);

        EmuVideo.redraw();
    }

    @Override
    public boolean draw()
    {
        if (nonLayout)
            return false;

        // Rebuild path: the texture is created once, the text paint is refreshed, the overlay mask
        // is made once, and then come layout, bitmap rendering and upload. parse must run before
        // createKeyboardBitmap, because the bitmap uses the texture sizes and key widths that
        // parse computes.
        if (invalidated)
        {
            if (keyboardTexture == null)
            {
                keyboardTexture = new GLTexture(true, "VirtualKeyboard");
                keyboardTexture.program = ShaderPrograms.sp[1];
            }

            //update text pixel size
            textPaint.setTextSize(Global.DensityToPixels(18));
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setColor(textColor);

            Paint paint = new Paint();

            createModifierOverlays(paint); //create the key overlay if it does not exist yet
            parse(); //compute width, heights, x and y coordinates of widget, keys, etc.
            Bitmap bitmap = createKeyboardBitmap(paint);

            keyboardTexture.loadGLTexture(bitmap);
            keyboardTexture.set(drawX, drawY, drawWidth, drawHeight);
            // Gives the widget the same rectangle the texture is drawn in, so touch bounds match
            // what is shown.
            setPosition(drawX, drawY, drawWidth, drawHeight);
            
            bitmap.recycle();

            invalidated = false;
            
            // Remembered so that show can tell whether the orientation changed while the keyboard
            // was hidden.
            buildIsLandscape = Screen.isEmuLandscape();
        }

        keyboardTexture.draw(); //draw the keyboard

        // Modifier labels and state overlays are drawn over the static texture every frame, not
        // baked into it.
        if (modifiersCount > 0)
        {
            for(VirtualKeyboardModifier modifier : modifiers)
                drawModifier(modifier);
        }

        // Only non-modifier keys get this white press highlight; modifier keys show their state
        // through drawModifier.
        if (pressedKey != null)
        {
            if (pressedKey.modifier == -1)
            {
                //highlight the pressed key
                keyOverlay.set(pressedKey.drawX, pressedKey.drawY, pressedKey.drawWidth, pressedKey.drawHeight);
                keyOverlay.red = 1;
                keyOverlay.green = 1;
                keyOverlay.blue = 1;
                keyOverlay.draw();
            }
        }

        return true;
    }

    private void finishModifiers()
    {
        // Sends up events for every modifier in state 1 or 2 and resets it, so even locked
        // modifiers do not stay down after the keyboard is hidden.
        if (modifiers == null)
            return;

        //when the keyboard is hidden, release all pushed modifiers (Alt, Ctrl, shift)
        for(VirtualKeyboardModifier modifier : modifiers)
        {
            if (modifier.state > 0)
            {
                onKeyUp(modifier.key.keyCode);
                modifier.state = 0;
            }
        }
    }

    private void createModifierOverlays(Paint paint)
    {
        // Builds the shared highlight mask once: a 128x128 alpha-only rounded rectangle that is
        // stretched over a key and tinted through its red, green and blue fields at half opacity.
        if (keyOverlay != null)
            return;

        Bitmap overlayMask = Bitmap.createBitmap(128, 128, Bitmap.Config.ALPHA_8);
        overlayMask.eraseColor(Color.TRANSPARENT);
        canvas = new Canvas(overlayMask);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF(0, 0, 128, 128);
        canvas.drawRoundRect(rectF, 6, 6, paint);

        keyOverlay = new GLColorMaskTexture(true, "VirtualKeyboardOverlay");
        keyOverlay.program = ShaderPrograms.sp[15];
        keyOverlay.setOpacity(0.5f);
        keyOverlay.loadGLTexture(overlayMask);

        overlayMask.recycle();
    }

    private void drawModifier(VirtualKeyboardModifier modifier)
    {
        // Shows the modifier's labels from the normal or the modified text set depending on
        // whether it is active, then tints the modifier key itself according to its state, and
        // leaves it untinted when the state is 0.
        if (modifier.itemsCount > 0)
        {
            for(int i=0;i<modifier.itemsCount;i++)
            {
                if (modifier.state == 0)
                    modifier.normalText.draw();
                else
                    modifier.modifiedText.draw();
            }
        }

        if (modifier.state == 0)
            return;

        keyOverlay.set(modifier.key.drawX, modifier.key.drawY, modifier.key.drawWidth, modifier.key.drawHeight);

        if (modifier.state == 1)
        {
            //temporary push, white
            keyOverlay.red = 1;
            keyOverlay.green = 1;
            keyOverlay.blue = 1;
        }
        else if (modifier.state == 2)
        {
            //pushed permanently, pink
            keyOverlay.red = 1;
            keyOverlay.green = 0;
            keyOverlay.blue = 1;
        }

        keyOverlay.draw();
    }
    
    private boolean willBeModified(VirtualKeyboardKey key)
    {
        // True when any modifier lists this key among its active items; such keys are left blank
        // in the bitmap because their labels are drawn as GL text that changes with the modifier
        // state.
        if (modifiersCount == 0)
            return false;

        //check if the key will be modified by some modifier
        for(VirtualKeyboardModifier modifier : modifiers)
        {
            if (modifier.keys == null)
                continue;

            if (modifier.contains(key) != null)
                return true;
        }
        
        return false;
    }

    private Bitmap createKeyboardBitmap(Paint paint)
    {
        // Keeps an existing symbol paint at 75% of the current text size, e.g. 48 px text gives 36
        // px symbols.
        if (symbolPaint != null)
            symbolPaint.setTextSize(textPaint.getTextSize() / 100f * 75f);

        // ARGB_4444 uses half the memory of ARGB_8888 at lower colour depth.
        Bitmap bitmap = Bitmap.createBitmap((int) textureWidth, (int) textureHeight, Bitmap.Config.ARGB_4444);

        paint.setStyle(backgroundType == BackgroundType.fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(backgroundColor);

        canvas = new Canvas(bitmap);

        RectF rectF = new RectF();
        Rect rect = new Rect();
        Paint bitmapPaint = new Paint();
        float key_y = 0;

        // Walks each row left to right, moving x by each key's texture width and y by one row
        // height; an invisible key is not painted but still takes up its width. Paint order is
        // background, corner symbol, then the image or the text, and the image wins when both are
        // set.
        for(int row=0; row < rowsCount; row++)
        {
            VirtualKeyboardRow keyRow = rows[row];
            float key_x = 0;

            for(int col=0;col < keyRow.keysCount; col++)
            {
                VirtualKeyboardKey key = keyRow.keys[col];

                if (key.visible)
                {
                    if (key.drawBackground)
                        drawKeyBackground(key, key_x, key_y, rectF, paint);

                    if (key.symbol != null)
                        drawKeySymbol(key, key_x, key_y, rect);

                    if (key.imageResource > -1)
                        drawKeyImage(key, key_x, key_y, bitmapPaint, rectF);
                    else if (key.text != null)
                        drawKeyText(key, key_x, key_y, rect);
                }

                key_x += keyRow.keys[col].width;
            }

            key_y += textureRowHeight;
        }

        return bitmap;
    }

    private void drawKeyBackground(VirtualKeyboardKey key, float key_x, float key_y, RectF rectF, Paint paint)
    {
        // Insets the rounded rectangle by 2 texture pixels on each side so neighbouring keys show
        // a gap, e.g. a key 100 wide at x 0 spans 2 to 98.
        int gap = 2;

        rectF.set(key_x+gap, key_y+gap, key_x+(key.width-gap), key_y+(key.height-gap));
        canvas.drawRoundRect(rectF, 6, 6, paint);
    }

    private void drawKeySymbol(VirtualKeyboardKey key, float key_x, float key_y, Rect rect)
    {
        // Created on first use at 75% of the text size, in a fixed colour.
        if (symbolPaint == null)
        {
            symbolPaint = new TextPaint();
            symbolPaint.setTextSize(textPaint.getTextSize() / 100f * 75f);
            symbolPaint.setAntiAlias(true);
            symbolPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            symbolPaint.setColor(Color.parseColor("#ffa500"));
        }

        symbolPaint.getTextBounds(key.symbol, 0, key.symbol.length(), rect);

        //symbol is drawn in the top right corner of the key
        float x = key_x + key.width - rect.width() - Global.DensityToPixels(3);
        float y = key_y + rect.height();

        canvas.drawText(key.symbol, x + (-rect.left), y + (-rect.top), symbolPaint);
    }

    private void drawKeyImage(VirtualKeyboardKey key, float key_x, float key_y, Paint paint, RectF rectF)
    {
        Bitmap keyBitmap = BitmapFactory.decodeResource(Global.context.getResources(), key.imageResource);

        float bitmapWidth = keyBitmap.getWidth();
        float bitmapHeight = keyBitmap.getHeight();

        // Starts at 80% of the row height (a 10% margin above and below) with the width set by the
        // aspect ratio, e.g. row 90 and a 64x32 image give 72 by 144. The height then drops by 2
        // until the image fits, so a key 100 wide ends at 50 by 100.
        float percentage = 10f;
        float calculatedHeight = textureRowHeight-textureRowHeight/percentage*2f;
        float calculatedWidth = calculatedHeight / (bitmapHeight/bitmapWidth);

        //shrink the image until it fits into the key
        while (calculatedWidth > key.width)
        {
            calculatedHeight -= 2;
            calculatedWidth = calculatedHeight / (bitmapHeight/bitmapWidth);
        }

        // Centres the scaled image inside the key.
        float offsetX = (key.width - calculatedWidth) / 2f;
        float offsetY = (key.height - calculatedHeight) / 2f;

        float x = key_x + offsetX;
        float y = key_y + offsetY;

        rectF.set(x, y, x+calculatedWidth, y+calculatedHeight);
        canvas.drawBitmap(keyBitmap, null, rectF, paint);

        keyBitmap.recycle();
    }
    
    private void drawKeyText(VirtualKeyboardKey key, float key_x, float key_y, Rect rect)
    {
        // Labels that a modifier changes are drawn as GL text instead, so they are skipped here.
        if (willBeModified(key))
            return;

        textPaint.getTextBounds(key.text, 0, key.text.length(), rect);

        // Centres the measured text bounds in the key; subtracting rect's left and top moves the
        // text from its bounds origin to the drawing baseline.
        float x = key_x + key.width/2f - (rect.width()/2);
        float y = key_y + key.height /2f - (rect.height()/2);

        canvas.drawText(key.text, x + (-rect.left), y + (-rect.top), textPaint);
    }

    /**
     * compute screen coordinates and other aspects for drawing the keyboard
     */
    private void parse()
    {
        // The subclass refills rows and modifiers first, so every size below uses the fresh row
        // set.
        onRowsLoad();

        int screenWidth = Screen.emuWidth;
        int screenHeight = Screen.emuHeight;
        // Each row is 45 dp tall on screen, and the keyboard spans the full emulator width at the
        // bottom edge, e.g. 3 rows at 2x density are 270 px tall with the top at screenHeight -
        // 270.
        final float HEIGHT = Global.DensityToPixels(45);

        float POT = getPOT(screenWidth);
        drawWidth = screenWidth;
        drawHeight = HEIGHT * rowsCount;
        drawX = 0;
        drawY = screenHeight - drawHeight;

        // With a scale of 1 the texture is as tall as the on-screen keyboard and as wide as getPOT
        // returns, so a texture row is as high as a screen row.
        textureScale = 1;
        textureWidth = POT;
        textureHeight = drawHeight / textureScale;
        textureRowHeight = textureHeight / rowsCount;

        if (glTextColor == null)
            glTextColor = new float[4];

        glTextColor[0] = Color.red(textColor)/255f;
        glTextColor[1] = Color.green(textColor)/255f;
        glTextColor[2] = Color.blue(textColor)/255f;
        glTextColor[3] = 1f;

        List<VirtualKeyboardKey> modifierList = null;

        for(int i = 0;i < rowsCount; i++)
        {
            VirtualKeyboardRow row = rows[i];
            // Proportional rows split the width evenly between their keys; other rows use each
            // key's percentageWidth, e.g. 25% of 1000 px is 250.
            float width = textureWidth / row.keysCount;
            float drawWidth = this.drawWidth / row.keysCount;
            float drawX = 0;

            for(int j = 0;j < row.keysCount; j++)
            {
                VirtualKeyboardKey key = row.keys[j];

                if (key.modifier > -1)
                {
                    if (modifierList == null)
                        modifierList = new LinkedList<VirtualKeyboardKey>();

                    modifierList.add(key);
                }

                key.width = row.proportial ? width : textureWidth / 100f * key.percentageWidth;
                key.height = textureRowHeight;

                // The last key takes whatever screen width is left, e.g. percentages 30, 30, 30 on
                // 1000 px leave it 400 px; its texture width still comes from its percentage.
                if (j == row.keysCount - 1) //the last key on the row fills the rest of the keyboard width
                    key.drawWidth = Screen.emuWidth - drawX;
                else
                    key.drawWidth = row.proportial ? drawWidth : this.drawWidth / 100f * key.percentageWidth;

                key.drawX = this.drawX + drawX;
                key.drawHeight = HEIGHT;
                // The screen y is absolute (keyboard top plus row offset), while x starts at 0
                // because the keyboard is left-aligned.
                key.drawY = this.drawY + i * HEIGHT;

                drawX += key.drawWidth;
            }
        }

        if (modifierList != null)
        {
            //order modifiers
            Collections.sort(modifierList, new Comparator<VirtualKeyboardKey>()
            {
                @Override
                public int compare(VirtualKeyboardKey a, VirtualKeyboardKey b)
                {
                    return a.modifier - b.modifier;
                }
            });

            for(VirtualKeyboardKey key : modifierList)
                onModifierLoad(key);

            //compute normal and modified texts of the modifiers
            for(VirtualKeyboardModifier modifier : modifiers)
            {
                if (modifier.keys == null)
                    continue;

                Rect modifierRect = new Rect();

                if (modifier.normalText == null)
                    modifier.normalText = new GLText(textPaint, textScale);
                else
                {
                    modifier.normalText.clearText();
                    modifier.normalText.setAspect(textScale);
                }

                if (modifier.modifiedText == null)
                    modifier.modifiedText = new GLText(textPaint, textScale);
                else
                {
                    modifier.modifiedText.clearText();
                    modifier.modifiedText.setAspect(textScale);
                }

                GLText normalText = modifier.normalText;
                GLText modifiedText = modifier.modifiedText;

                for(int i=0;i<modifier.itemsCount;i++)
                {
                    VirtualKeyboardKey key = modifier.keys[i];

                    setModifierText(normalText, key.text, key, modifierRect);
                    setModifierText(modifiedText, modifier.texts[i], key, modifierRect);
                }

                normalText.compile();
                modifiedText.compile();
            }
        }
        else
        {
            // Zeroing the count makes draw, willBeModified and releaseTemporaryModifiers skip
            // modifiers for this layout; the modifiers array itself is kept.
            modifiersCount = 0; //no modifier keys in the current rows
        }
    }

    private void setModifierText(GLText text, String label, VirtualKeyboardKey key, Rect rect)
    {
        // Centres a label horizontally by its measured width and vertically by the GL letter row
        // height, both scaled by textScale, e.g. a key at x 100 and 80 wide with a label 20 wide
        // gives x 130.
        textPaint.getTextBounds(label, 0, label.length(), rect);

        float x = key.drawX + key.drawWidth/2f - (rect.width()/2) * textScale;
        float y = key.drawY + key.drawHeight/2f - (GLTextLetter.rowHeight/2) * textScale;

        text.addText(label, x, y, glTextColor[0], glTextColor[1], glTextColor[2], glTextColor[3]);
    }
}
