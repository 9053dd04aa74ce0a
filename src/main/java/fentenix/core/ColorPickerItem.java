/*
 * A plain view filled with one colour, which it keeps in a field so a pick listener can read it
 * back.
 */
package fentenix.core;

import android.content.Context;
import android.view.View;

/**
 * One colour swatch of the ColorPicker.
 */
public class ColorPickerItem extends View {
    private final int color;

    public ColorPickerItem(Context context, int color) {
        super(context);
        this.color = color;
        setBackgroundColor(color);
    }

    public int getColor() {
        return color;
    }
}
