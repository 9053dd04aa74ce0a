/*
 * A bitmap control whose drawn area always covers the whole control: update resets that area to
 * the full size at offset zero and fits the texture to it, and draw clears the invalidated flag
 * before the base drawing.
 */
package fentenix.layout.widgets;

import fentenix.graphics.controls.BasicElement;
import fentenix.graphics.controls.BitmapControl;

class StreamBitmap extends BitmapControl {

    public StreamBitmap(BasicElement parent) {
        super(parent);
    }

    //region update
    @Override
    public void update() {
        bitmapLeft = 0;
        bitmapTop = 0;
        bitmapWidth = getWidth();
        bitmapHeight = getHeight();

        setPosition(getLeft(), getTop(), getWidth(), getHeight());
        glTexture.set(getRawLeft() + bitmapLeft, getRawTop() + bitmapTop, bitmapWidth, bitmapHeight);

        if (isSelected) updateSelection();
    }
    //endregion

    @Override
    public boolean draw() {
        invalidated = false;
        return super.draw();
    }

}
