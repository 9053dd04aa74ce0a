/*
 * Offers a choice among default, dim and hide options and reports the chosen integer to a
 * listener. The options carry values 0, 1 and 2, and the hide option is offered only on KitKat or
 * newer. The spinner starts at the mode passed in. Confirming reports the selection if a listener
 * is set, then closes the dialog.
 */
package ralrolia.magicbox.free;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import fentenix.controls.Dialog;
import fentenix.controls.Spinner;
import fentenix.controls.SpinnerValue;
import fentenix.locales.Localization;

class ScreenSizeDialog extends Dialog {
    public interface OnScreenSettingsListener {
        void onPick(final int value);
    }
    private OnScreenSettingsListener event;
    private Spinner screenSize;

    public ScreenSizeDialog(final Context context, final int mode) {
        super(context);

        setContentView(R.layout.navigation_bar);
        setCaption("genset_menu_navbar");

        screenSize = findViewById(R.id.screen_size);
        // The values stay in this order, so each label keeps its integer however many options the
        // device gets.
        List<SpinnerValue> values = new LinkedList<>();
        values.add(new SpinnerValue(Localization.getString("common_default"), 0));
        values.add(new SpinnerValue(Localization.getString("common_dim"), 1));
        // On systems older than KitKat only values 0 and 1 can be picked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            values.add(new SpinnerValue(Localization.getString("common_hide"), 2));
        screenSize.setValues(values, mode);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (event != null)
                    event.onPick(screenSize.getSelectedInt());
                dismiss();
            }
        });
    }
    
    public void setOnScreenSettingsListener(OnScreenSettingsListener event) {
        this.event = event;
    }
}
