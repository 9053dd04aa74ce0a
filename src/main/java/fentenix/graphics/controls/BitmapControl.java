package fentenix.graphics.controls;

import android.graphics.Bitmap;

import fentenix.core.BitmapCache;
import fentenix.graphics.opengl.GLTexture;

/**
 * An image (a drawable by name, or a user_ file of the game) drawn as one GL texture, fitted into
 * the control with its aspect ratio kept.
 */
public class BitmapControl extends BasicElement {
    public GLTexture glTexture = new GLTexture();
    /**
     * The drawn image inside the control, relative to the control.
     */
    public float bitmapLeft, bitmapTop, bitmapWidth, bitmapHeight;
    private String resourceName;

    public BitmapControl() {
        super();
    }

    public BitmapControl(BasicElement parent) {
        super(parent);
    }

    public BitmapControl(BasicElement parent, String resourceName) {
        super(parent);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setBitmap(String name) {
        resourceName = name;
        invalidated = true;
    }

    private Bitmap getSourceBitmap() {
        if (resourceName == null) return null;
        return BitmapCache.getBitmap(BitmapCache.add(resourceName));
    }

    @Override
    public void update() {
        Bitmap b = getSourceBitmap();
        bitmapLeft = 0;
        bitmapTop = 0;
        bitmapWidth = getWidth();
        bitmapHeight = getHeight();
        if (b != null && b.getWidth() > 0 && b.getHeight() > 0) {
            // e.g. a 100x50 image in a 64x64 control is drawn 64x32, 16 px from the top
            float scale = Math.min(getWidth() / b.getWidth(), getHeight() / b.getHeight());
            bitmapWidth = b.getWidth() * scale;
            bitmapHeight = b.getHeight() * scale;
            bitmapLeft = (getWidth() - bitmapWidth) / 2f;
            bitmapTop = (getHeight() - bitmapHeight) / 2f;
        }
        glTexture.set(getRawLeft() + bitmapLeft, getRawTop() + bitmapTop, bitmapWidth, bitmapHeight);
        super.update();
    }

    /**
     * Uploads the image when invalidated (on the GL thread), then draws it.
     */
    @Override
    public boolean draw() {
        if (invalidated) {
            Bitmap b = getSourceBitmap();
            if (b != null) glTexture.loadGLTexture(b);
            glTexture.setOpacity(getTransparency() / 255f);
            invalidated = false;
        }
        glTexture.draw();
        return super.draw();
    }

    @Override
    public void dispose() {
        glTexture.dispose();
        invalidated = true;
        super.dispose();
    }

    @Override
    public void copyTo(BasicElement to, boolean deep) {
        super.copyTo(to, deep);
        BitmapControl b = (BitmapControl) to;
        b.resourceName = resourceName;
        b.bitmapLeft = bitmapLeft;
        b.bitmapTop = bitmapTop;
        b.bitmapWidth = bitmapWidth;
        b.bitmapHeight = bitmapHeight;
    }
}
