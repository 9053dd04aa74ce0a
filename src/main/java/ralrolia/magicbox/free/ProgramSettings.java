/*
 * Lets the user choose a free-space size from a fixed list and edit a parameter string, then
 * reports both to a listener. The spinner starts at the size passed in, and a null parameter
 * string is shown as empty text. Confirming sends the selected integer and the current text to the
 * listener if one is set, then closes the dialog.
 */
package ralrolia.magicbox.free;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import fentenix.controls.Dialog;
import fentenix.controls.Spinner;
import fentenix.controls.SpinnerValue;

class ProgramSettings extends Dialog {
    public interface OnProgramSettingsListener {
        void onPick(final int freeSize, final String params);
    }
    private OnProgramSettingsListener event;
    private Spinner freeSize;
    private EditText paramEdit;

    /**
     * Displays free space and parameter settings of some program
     */
    public ProgramSettings(final Context context, final int size, String params) {
        super(context);

        setContentView(R.layout.program_settings);
        setCaption("common_settings");

        freeSize = findViewById(R.id.free_size);
        // Each option's label shows megabytes and its value is the bare number, so choosing "750
        // MB" reports 750.
        freeSize.setValues(new SpinnerValue[] {
                new SpinnerValue("250 MB", 250),
                new SpinnerValue("500 MB", 500),
                new SpinnerValue("750 MB", 750),
                new SpinnerValue("1000 MB", 1000),
        }, size);

        // Replaces null with an empty string before it is placed in the EditText, so the text
        // later read back is never null.
        if (params == null) params = "";
        paramEdit = findViewById(R.id.params);
        paramEdit.setText(params);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a listener the choice is dropped and the dialog just closes.
                if (event != null)
                    event.onPick(freeSize.getSelectedInt(), paramEdit.getText().toString());
                dismiss();
            }
        });
    }

    public void setOnProgramSettingsListener(OnProgramSettingsListener event) {
        this.event = event;
    }

    @Override
    public void onSetLocalizedLayout() {
        localize(R.id.params_title, "common_parameters");
        localize(R.id.freesize_title, "common_freespace");
    }
}
