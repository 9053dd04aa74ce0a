/*
 * Edits a layer's title, startup visibility and modal flag in a dialog prefilled from the
 * constructor arguments; confirming passes the edited values to the registered listener, if any,
 * and closes the dialog.
 */
package fentenix.gui_modes;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.Dialog;

class LayerSettingsDialog extends Dialog {
    private LayerSettingsDialogEventListener event;
    private EditText titleText;
    private CheckBox visibleAtStart;
    private CheckBox isModal;

    /**
     * Inflates the layout, fills the three inputs with the given values and wires the confirm
     * image; the dialog closes on confirm even without a listener.
     */
    public LayerSettingsDialog(String titleValue, boolean visibleAtStartValue, boolean isModalValue) {
        super(Global.context);
        setContentView(R.layout.layer_settings);
        setCaption("common_title");

        titleText = (EditText)findViewById(R.id.titlevalue);
        titleText.setText(titleValue);

        visibleAtStart = (CheckBox)findViewById(R.id.startup_visibility);
        visibleAtStart.setChecked(visibleAtStartValue);

        isModal = (CheckBox)findViewById(R.id.modal);
        isModal.setChecked(isModalValue);

        ImageView confirm = (ImageView)findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(event != null)
                    event.onPick(titleText.getText().toString(), visibleAtStart.isChecked(), isModal.isChecked());
                dismiss();
            }
        });
    }

    @Override
    public void onSetLocalizedLayout() {
        localize(R.id.title, "common_title");
        localize(R.id.startup_visibility, "layer_startup_visibility");
        localize(R.id.modal, "common_modal");
    }

    public void setOnLayerSettingsDialogEventListener(LayerSettingsDialogEventListener event) {
        this.event = event;
    }

    /**
     * Receives the values read from the inputs when confirm is tapped.
     */
    public interface LayerSettingsDialogEventListener {
        void onPick(String titleText, boolean visibleAtStart, boolean modal);
    }
}
