/*
 * Renders one line of text into a bitmap with an anti-aliased Paint and shows it as a GL texture.
 * Setters only store a value and mark the control invalidated. update() measures the text, sizes
 * and centres the control, and places the texture. draw() creates the texture on first use and
 * re-renders the bitmap whenever the control is invalidated.
 */
package fentenix.graphics.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import fentenix.Global;
import fentenix.graphics.opengl.GLTexture;

/**
 * A line of text drawn as one GL texture. With autosize the control takes the size of its text;
 * in a parent it is centred there.
 */
public class TextControl extends BasicElement {
    private String text = "";
    private int textColor = Color.WHITE;
    /**
     * Passed through Global.DensityToPixels in setupPaint, so it is not the raw paint size.
     */
    private int textSize = Global.widgetTextSize;
    private boolean bold = false;
    private boolean autosize = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GLTexture glTexture;

    public TextControl(BasicElement parent) {
        super(parent);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null is stored as empty text, so draw() skips the control instead of failing on
        // text.length().
        this.text = text == null ? "" : text;
        invalidated = true;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidated = true;
    }

    public void setTextSize(int size) {
        textSize = size;
        invalidated = true;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        invalidated = true;
    }

    public void setAutosize(boolean autosize) {
        this.autosize = autosize;
        invalidated = true;
    }

    /**
     * Back to the default colour, size and weight.
     */
    public void resetToDefault() {
        textColor = Color.WHITE;
        textSize = Global.widgetTextSize;
        bold = false;
        invalidated = true;
    }

    private void setupPaint() {
        paint.setColor(textColor);
        paint.setTextSize(Global.DensityToPixels(textSize));
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * Measures the text; with autosize the control takes its size, and in a parent it is centred.
     */
    @Override
    public void update() {
        setupPaint();
        // A control with neither flag keeps its size, and createBitmap centres the text inside it.
        if (autosize || parent != null) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            setSize((float) Math.ceil(paint.measureText(text)), (float) Math.ceil(fm.descent - fm.ascent));
        }
        if (parent != null) center();
        if (glTexture != null) glTexture.set(getRawLeft(), getRawTop(), getWidth(), getHeight());
        super.update();
    }

    @Override
    public boolean draw() {
        // Empty text draws nothing, not even the selection frame, and reports false.
        if (text.length() == 0) return false;
        if (glTexture == null) {
            glTexture = new GLTexture();
            glTexture.set(getRawLeft(), getRawTop(), getWidth(), getHeight());
            invalidated = true;
        }
        if (invalidated) {
            Bitmap bitmap = createBitmap();
            if (bitmap != null) {
                glTexture.loadGLTexture(bitmap);
                bitmap.recycle();
            }
            glTexture.setOpacity(getTransparency() / 255f);
            invalidated = false;
        }
        glTexture.draw();
        return super.draw();
    }

    private Bitmap createBitmap() {
        setupPaint();
        // At least 1x1, since a zero-sized bitmap cannot be created; a width of 40.2 gives 41.
        int w = (int) Math.max(1, Math.ceil(getWidth()));
        int h = (int) Math.max(1, Math.ceil(getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = (w - paint.measureText(text)) / 2f;
        // Places the baseline so the ascent-to-descent box is centred vertically: with h 30,
        // ascent -20 and descent 6 the box is 26 high, so y = 2 + 20 = 22.
        float y = (h - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    @Override
    public void dispose() {
        if (glTexture != null) glTexture.dispose();
        // Cleared so the next draw creates a new texture and renders the text again.
        glTexture = null;
        super.dispose();
    }

    @Override
    public void copyTo(BasicElement to, boolean deep) {
        super.copyTo(to, deep);
        TextControl t = (TextControl) to;
        t.text = text;
        t.textColor = textColor;
        t.textSize = textSize;
        t.bold = bold;
        t.autosize = autosize;
        // The copy's own texture is left untouched, so marking it invalidated makes it render the
        // copied text on its next draw.
        t.invalidated = true;
    }
}
