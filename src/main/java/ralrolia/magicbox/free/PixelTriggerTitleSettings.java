/*
 * Prompts for a pixel trigger's title in a text field prefilled with the current name. Confirming
 * passes the field text unchanged, even when empty, to the listener if one is set, then closes the
 * dialog. Tapping the caption icon copies the item ID given to the constructor to the clipboard
 * and shows a short notice.
 */
package ralrolia.magicbox.free;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;

import fentenix.Global;
import fentenix.controls.Dialog;
import fentenix.logging.MessageInfo;

class PixelTriggerTitleSettings extends Dialog {
    interface PixelTriggerTitleSettingsEventListener {
        void onPick(final String name);
    }

    private PixelTriggerTitleSettingsEventListener event;
    private EditText titleText;
    /**
     * Holds the ID passed in at construction; it is used only by onIconClick and is never edited
     * here.
     */
    private String itemID;

    @Override
    public void onSetLocalizedLayout() {
        localize(R.id.title, "common_title");
    }

    /**
     * Displays settings for editing the title of some Pixel Trigger
     */
    public PixelTriggerTitleSettings(String title, String id) {
        super(AppGlobal.context);
        itemID = id;

        setContentView(R.layout.pixel_triggers_title);
        setCaption("common_title");

        titleText = findViewById(R.id.value);
        titleText.setText(title);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no listener set, confirming simply closes the dialog.
                if (event != null)
                    event.onPick(titleText.getText().toString());
                dismiss();
            }
        });
    }

    public void setOnPixelTriggerTitleSettingsEventListener(PixelTriggerTitleSettingsEventListener event) {
        this.event = event;
    }

    @Override
    public void onIconClick() {
        ClipboardManager clipboard = (ClipboardManager)
                Global.context.getSystemService(Global.context.CLIPBOARD_SERVICE);
        // The clip is plain text labelled "ID".
        clipboard.setPrimaryClip(ClipData.newPlainText("ID", itemID));
        MessageInfo.shortInfo("ID copied to clipboard");
    }
}
