/*
 * Edits the current game's pixel triggers in a dialog that pauses emulation while open. Each
 * trigger is edited as a working copy, so nothing reaches EmuManager until the confirm button runs
 * confirmChanges. Item views are tagged with their PixelTriggerItemEdit, and one shared click
 * listener dispatches on view id to add, rename, open find-pixel mode for, or delete an item.
 * Video buffer edits are kept in a temporary file named with an underscore before the trigger
 * code. Confirming promotes or removes those files and hands the surviving triggers to EmuManager;
 * every close path then runs cancelChanges through dismiss.
 */
package ralrolia.magicbox.free;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fentenix.CrossSettings;
import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.controls.Dialog;
import fentenix.controls.HelpViewer;
import fentenix.core.EmuManager;
import fentenix.core.PixelPoint;
import fentenix.core.PixelTrigger;
import fentenix.gui_modes.ModeManager;
import fentenix.locales.Localization;

class PixelTriggerSettings extends Dialog {
    /**
     * View id given to the empty-list hint, so findViewById can tell whether the hint is currently
     * attached to the window.
     */
    private final int INFORMATION_ID = -1000;

    private CheckBox enabled;

    private LinearLayout buttonsLayout;
    private View addButton, delModeStart, delModeEnd;
    private TextView information;
    private View.OnClickListener onClickEvent;
    private boolean deleteMode;
    /**
     * Records whether the emulator was already paused when the dialog opened, so closing calls
     * unPause only when this dialog made the pause.
     */
    private boolean isPaused;

    /**
     * One entry of the edit session. A deleted item stays in the list with isDeleted set, so
     * confirmChanges can still remove its files. isVideoBufferModified is set by find-pixel mode
     * and marks a temporary buffer file that must be promoted or removed.
     */
    class PixelTriggerItemEdit {
        public boolean isNew = true;
        public boolean isDeleted = false;
        public boolean isVideoBufferModified = false;
        public PixelTrigger trigger;

        public PixelTriggerItemEdit(String name) {
            trigger = new PixelTrigger(name);
        }
    }

    /**
     * Holds every trigger shown or added in this session, including deleted ones, in display
     * order; confirmChanges keeps that order.
     */
    List<PixelTriggerItemEdit> list;

    @Override
    public void onSetLocalizedLayout() {
        localize(R.id.enabled, "common_enabled");
    }

    /**
     * Displays settings for editing ingame pixel triggers
     */
    public PixelTriggerSettings() {
        super(AppGlobal.context);

        // Pauses only if the emulator was running, which pairs with the unPause guards in
        // cancelChanges and confirmChanges.
        isPaused = EmuManager.isPaused;
        if (!isPaused)
            EmuManager.pause();

        setContentView(R.layout.pixel_triggers);
        setCaption("genset_menu_pixel_triggers");

        buttonsLayout = findViewById(R.id.pixeltriggers_items);
        addButton = findViewById(R.id.pixeltriggers_addbutton);
        addButton.setOnClickListener(getClickEvent());
        delModeStart = findViewById(R.id.pixeltriggers_delmodestart);
        delModeStart.setOnClickListener(getClickEvent());
        delModeEnd = findViewById(R.id.pixeltriggers_delmodeend);
        delModeEnd.setOnClickListener(getClickEvent());
        enabled = findViewById(R.id.enabled);
        enabled.setChecked(EmuManager.current.triggersEnabled);

        findViewById(R.id.pixeltriggers_help).setOnClickListener(getClickEvent());
        findViewById(R.id.pixeltriggers_confirm).setOnClickListener(getClickEvent());

        list = new ArrayList<>();
        // Each item wraps a new PixelTrigger filled through copyTo, so later edits change that
        // object rather than the one in EmuManager's list.
        for (PixelTrigger trigger : EmuManager.current.triggers) {
            PixelTriggerItemEdit item = new PixelTriggerItemEdit(trigger.name);
            item.isNew = false;
            trigger.copyTo(item.trigger);
            list.add(item);
            buttonsLayout.addView(getButton(item));
        }

        if (list.size() == 0)
            addEmptyListInformation();

        // The dialog always opens outside delete mode: the add and start-delete buttons are
        // visible, and the end-delete button is gone.
        deleteMode = false;
        delModeStart.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        delModeEnd.setVisibility(View.GONE);
    }

    /**
     * Creates the hint TextView only on the first call. On later calls it returns early if the
     * hint is already attached, so the layout never holds two copies.
     */
    private void addEmptyListInformation() {
        if (information == null) {
            information = new TextView(getContext());
            information.setId(INFORMATION_ID);
            information.setTextColor(Color.WHITE);
            information.setText(Html.fromHtml("<html><head><meta charset=\"UTF-8\"></head><body>"
                    + Localization.getString("msg_press_plus_add_item")
                    + "</body></html>"));
            information.setGravity(Gravity.CENTER);
        } else {
            if (findViewById(INFORMATION_ID) != null)
                return;
        }
        // The hint is appended after any item views in the same container.
        buttonsLayout.addView(information);
    }

    private void removeEmptyListInformation() {
        if (information == null)
            return;
        buttonsLayout.removeView(information);
    }

    private void addNewTrigger() {
        // deleted items stay in the list, so its size does not tell whether the hint is shown
        removeEmptyListInformation();
        PixelTriggerItemEdit newItem = new PixelTriggerItemEdit(Localization.getString("pixeltriggers_new"));
        newItem.trigger.pixels.add(new PixelPoint());
        list.add(newItem);
        buttonsLayout.addView(getButton(newItem));
    }

    /**
     * Switches the toolbar buttons and flips each row between its settings and delete buttons.
     * Every child of buttonsLayout must be an item view: the hint has no item_settings or
     * item_delete, so this must never run while the hint is attached.
     */
    private void setUIByMode() {
        if (deleteMode) {
            delModeStart.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            delModeEnd.setVisibility(View.VISIBLE);
        } else {
            delModeStart.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            delModeEnd.setVisibility(View.GONE);
        }

        final int childrenCount = buttonsLayout.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View button = buttonsLayout.getChildAt(i);
            button.findViewById(R.id.item_settings).setVisibility(deleteMode ? View.INVISIBLE : View.VISIBLE);
            button.findViewById(R.id.item_delete).setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Builds one listener on first use and returns that same instance afterwards, so every button
     * and item row shares it.
     */
    private View.OnClickListener getClickEvent() {
        if (onClickEvent != null)
            return onClickEvent;
        onClickEvent = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.pixeltriggers_addbutton:
                        addNewTrigger();
                        break;
                    case R.id.pixeltriggers_help:
                        HelpViewer helpViewer = new HelpViewer("common_help", null, "help/tips/ingame/general-settings/pixel-trap.html", CrossSettings.showInGameHelp, true, false);
                        helpViewer.hideNavigationPanel();
                        helpViewer.show();
                        break;
                    // dismiss then runs cancelChanges as well, but confirmChanges has already
                    // renamed or deleted each temporary buffer, so the existence checks there find
                    // nothing to remove.
                    case R.id.pixeltriggers_confirm:
                        confirmChanges();
                        dismiss();
                        break;
                    case R.id.pixeltriggers_delmodestart:
                        // the hint shows when no live item is left: deleted ones stay in the list
                        if (findViewById(INFORMATION_ID) != null)
                            break;
                        deleteMode = true;
                        setUIByMode();
                        break;
                    case R.id.pixeltriggers_delmodeend:
                        deleteMode = false;
                        setUIByMode();
                        break;
                    case R.id.item_title:
                        if (deleteMode)
                            break;
                        // The title view's tag is its item root view, whose own tag is the
                        // PixelTriggerItemEdit.
                        editPixelTriggerTitle((View) v.getTag());
                        break;
                    case R.id.item_settings:
                        // The dialog is only hidden, not dismissed, so list and its flags survive
                        // find-pixel mode; onFinish returns to play mode and shows this same
                        // dialog again.
                        hide();
                        // Follows the tag chain: settings button, then item root view, then
                        // PixelTriggerItemEdit.
                        final PixelTriggerItemEdit item = (PixelTriggerItemEdit) ((View) v.getTag()).getTag();
                        ModeManager.startFindPixelMode(item.trigger, new ModeManager.OnFindPixelModeListener() {
                            @Override
                            public void onVideoBufferUpdate(final PixelTrigger trigger) {
                                item.isVideoBufferModified = true;
                            }

                            @Override
                            public void onTriggerSettings(final PixelTrigger trigger) {
                                new PixelTriggerDetail(trigger).show();
                            }

                            @Override
                            public void onFinish() {
                                ModeManager.startPlayMode();
                                PixelTriggerSettings.this.show();
                            }
                        });
                        break;
                    case R.id.item_delete:
                        ((PixelTriggerItemEdit) ((View) v.getParent()).getTag()).isDeleted = true;
                        buttonsLayout.removeView((View) v.getParent());
                        boolean isMoreItems = false;
                        for (PixelTriggerItemEdit edit : list)
                            if (!edit.isDeleted) {
                                isMoreItems = true;
                                break;
                            }
                        // setUIByMode runs before the hint is added, because it expects
                        // buttonsLayout to contain only item views.
                        if (!isMoreItems) {
                            deleteMode = false;
                            setUIByMode();
                            addEmptyListInformation();
                        }
                        break;
                }
            }
        };
        return onClickEvent;
    }

    /**
     * Inflates one row and tags it: the root view holds the item, and the title and settings
     * buttons hold the root view. The click listener depends on these tags.
     */
    public View getButton(PixelTriggerItemEdit item) {
        // Inflated without a parent, so the caller decides where the row goes by adding it to
        // buttonsLayout.
        View itemView = getLayoutInflater().inflate(R.layout.pixel_triggers_item, null);
        itemView.setTag(item);

        TextView name = itemView.findViewById(R.id.item_title);
        name.setText(item.trigger.name);
        name.setTag(itemView);
        name.setOnClickListener(getClickEvent());

        ImageButton settingsBtn = itemView.findViewById(R.id.item_settings);
        settingsBtn.setTag(itemView);
        settingsBtn.setOnClickListener(getClickEvent());

        itemView.findViewById(R.id.item_delete).setOnClickListener(getClickEvent());

        // The conservative theme replaces the row icon with its own drawable.
        if (AppTheme.type == ThemeType.conservative) {
            ImageView icon = itemView.findViewById(R.id.item_icon);
            icon.setImageResource(R.drawable.icon_c_font);
        }

        return itemView;
    }

    /**
     * v is an item root view. The picked name is written only to the working copy and its row
     * label, so it takes effect only if the changes are confirmed.
     */
    public void editPixelTriggerTitle(final View v) {
        PixelTriggerItemEdit item = (PixelTriggerItemEdit) v.getTag();
        // The trigger code goes in as the title dialog's ID, which its icon copies to the
        // clipboard.
        PixelTriggerTitleSettings title = new PixelTriggerTitleSettings(item.trigger.name, item.trigger.code);
        title.setOnPixelTriggerTitleSettingsEventListener(new PixelTriggerTitleSettings.PixelTriggerTitleSettingsEventListener() {
            @Override
            public void onPick(final String name) {
                PixelTriggerItemEdit tag = (PixelTriggerItemEdit) v.getTag();
                tag.trigger.name = name;
                TextView nameView = v.findViewById(R.id.item_title);
                nameView.setText(name);
            }
        });
        title.show();
    }

    /**
     * Every close of this dialog, whether confirmed or not, passes through cancelChanges.
     */
    @Override
    public void dismiss() {
        cancelChanges();
        super.dismiss();
    }

    /**
     * Deletes the temporary buffer of each modified item, for example "_t7" for code "t7", and
     * leaves the committed file "t7" untouched. It then resumes the emulator if this dialog paused
     * it.
     */
    private void cancelChanges() {
        final AndroidFile dir = new AndroidFile(Global.currentGameTriggersPath);
        for (PixelTriggerItemEdit item : list) {
            if (item.isVideoBufferModified) {
                File temp = new AndroidFile(dir, "_" + item.trigger.code);
                if (temp.exists())
                    temp.delete();
            }
        }

        if (!isPaused)
            EmuManager.unPause();
    }

    /**
     * For a deleted item both "_t7" and "t7" are removed. For a kept, modified item the old "t7"
     * is deleted and "_t7" is renamed to it. Kept items with no buffer change keep their files.
     */
    private void confirmChanges() {
        List<PixelTrigger> triggers = new ArrayList<>();
        final AndroidFile dir = new AndroidFile(Global.currentGameTriggersPath);
        for (PixelTriggerItemEdit item : list) {
            if (item.isDeleted) {
                if (item.isVideoBufferModified) {
                    File temp = new AndroidFile(dir, "_" + item.trigger.code);
                    if (temp.exists())
                        temp.delete();
                }
                File codeFile = new AndroidFile(dir, item.trigger.code);
                if (codeFile.exists())
                    codeFile.delete();
            } else {
                if (item.isVideoBufferModified) {
                    File temp = new AndroidFile(dir, "_" + item.trigger.code);
                    File codeFile = new AndroidFile(dir, item.trigger.code);
                    if (codeFile.exists())
                        codeFile.delete();
                    temp.renameTo(codeFile);
                }
            }
            if (!item.isDeleted)
                triggers.add(item.trigger);
        }
        // Only the non-deleted working copies are passed, in list order, followed by the enabled
        // flag and a config save.
        EmuManager.setPixelTriggers(triggers);
        EmuManager.current.triggersEnabled = enabled.isChecked();
        AppGlobal.saveConfig();

        if (!isPaused)
            EmuManager.unPause();
    }
}
