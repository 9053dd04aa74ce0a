/*
 * Shows a dialog whose grid holds one square swatch per palette colour, plus a leading swatch for
 * the initial colour when the palette lacks it. Every swatch shares one click handler that passes
 * the tapped swatch to the listener, if one is set, and then dismisses the dialog. The listener is
 * read at tap time, so setOnColorPickListener can be called after the constructor.
 */
package fentenix.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.Dialog;

/**
 * Dialog with a grid of colour swatches. A tap on one reports it to the listener and closes the
 * dialog.
 */
public class ColorPicker extends Dialog {
    public interface ColorPickListener {
        void onPick(ColorPickerItem item);
    }

    private static final int[] COLORS = {
            Color.parseColor("#7CDCF5"), Color.WHITE, Color.LTGRAY, Color.GRAY,
            Color.BLACK, Color.RED, Color.parseColor("#FF8000"), Color.YELLOW,
            Color.GREEN, Color.parseColor("#008000"), Color.CYAN, Color.BLUE,
            Color.parseColor("#000080"), Color.MAGENTA, Color.parseColor("#800080"), Color.parseColor("#804000")
    };

    private ColorPickListener listener;

    public ColorPicker(Context context, int initialColor) {
        super(context);
        setContentView(R.layout.colorpicker);

        GridLayout grid = (GridLayout) findViewById(R.id.colorpicker_items);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because addItem attaches this handler only to ColorPickerItem
                // views.
                if (listener != null)
                    listener.onPick((ColorPickerItem) v);
                dismiss();
            }
        };

        // A colour in use that the palette lacks comes first, so it can be kept.
        boolean known = false;
        // The match is on the exact int with alpha included, so a colour that differs from a
        // palette entry only in alpha still gets its own swatch.
        for (int color : COLORS)
            known |= color == initialColor;
        if (!known)
            addItem(grid, initialColor, onClick);

        for (int color : COLORS)
            addItem(grid, color, onClick);
    }

    private void addItem(GridLayout grid, int color, View.OnClickListener onClick) {
        // The swatches are 48dp squares with 4dp margins, converted to pixels for the screen
        // density.
        int size = Global.DensityToPixels(48);
        int margin = Global.DensityToPixels(4);
        ColorPickerItem item = new ColorPickerItem(getContext(), color);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        item.setOnClickListener(onClick);
        grid.addView(item, params);
    }

    public void setOnColorPickListener(ColorPickListener listener) {
        this.listener = listener;
    }
}
