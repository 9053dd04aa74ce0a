/*
 * Runs the in-game settings menu. run builds one viewer item per ITEMS entry, naming each item
 * after its enum constant, and the pick handler turns that name back with valueOf and dispatches
 * it through a switch. Most cases open a dialog; screenshot, hide buttons and gamepad reset act at
 * once. The loopers and scripts submenus list the existing entries plus a new entry with an empty
 * name, and edits are saved to the game's files on confirm. navigationBarMode keeps the last
 * choice that did not hide the bar, so the screen dialog can open on it.
 */
package ralrolia.magicbox.free;

import android.app.Activity;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.controls.HelpViewer;
import fentenix.controls.ImageViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.controls.SimpleTitlePickerDialog;
import fentenix.core.EmuManager;
import fentenix.core.LayoutScript;
import fentenix.core.LayoutScripts;
import fentenix.dosbox.CyclesDialog;
import fentenix.dosbox.FrameSkipDialog;
import fentenix.dosbox.SpecialKeysDialog;
import fentenix.graphics.EmuVideo;
import fentenix.gui_modes.DesignMode;
import fentenix.gui_modes.ModeManager;
import fentenix.keyboard.Key;
import fentenix.logging.MessageInfo;
import fentenix.mapper.Looper;
import fentenix.mapper.Loopers;
import fentenix.mapper.Mapper;

import static ralrolia.magicbox.free.SettingsItemType.*;

/**
 * The game's settings menu (EmuManager.showMainMenu): an image viewer of the settings items whose
 * screen or action the program holds; picking one runs it.
 */
class SettingsMenu implements Runnable {
    /** The items offered, in menu order. */
    private static final SettingsItemType[] ITEMS = { edit_mode, special_keys, screen_adjust, cycles, frame_skip,
            save_state, load_state, screenshot, input_method, hide_all_buttons, help, gamepads_reset,
            import_widgets, loopers, pixel_trigger, layout_scripts };
    /** The navigation bar mode picked in ScreenSizeDialog while not hidden: 0 default, 1 dim. */
    private static int navigationBarMode = 0;

    @Override
    public void run() {
        List<ImageViewerItem> items = new ArrayList<>();
        for (SettingsItemType type : ITEMS) {
            // in design mode the first item leaves it
            String key = type == edit_mode && ModeManager.mode instanceof DesignMode ? "genset_menu_play_mode" : "genset_menu_" + type.name();
            items.add(new ImageViewerItem("settings2", type.name(), key));
        }
        show("genset_menu_caption", items, new ImageViewer.ImageViewerEventListener() {
            @Override
            public boolean onPick(ImageViewerItem item) {
                // Every item name comes from an enum constant, so valueOf finds a match.
                run(SettingsItemType.valueOf(item.getName()));
                return true;
            }
        });
    }

    private static void show(String caption, List<ImageViewerItem> items, ImageViewer.ImageViewerEventListener listener) {
        uiImageViewer viewer = new uiImageViewer(Global.context);
        viewer.setCaption(caption);
        viewer.initAdapter(items);
        viewer.setOnImageViewerEventListener(listener);
        viewer.show();
    }

    private static void run(SettingsItemType type) {
        switch (type) {
            case edit_mode:
                // Leaving design mode closes it, saves the layouts, then starts play mode, in that
                // order.
                if (ModeManager.mode instanceof DesignMode) {
                    ModeManager.closeMode();
                    AppGlobal.saveConfig();
                    ModeManager.startPlayMode();
                } else
                    ModeManager.startDesignMode();
                break;
            case special_keys:
                new SpecialKeysDialog().show();
                break;
            case screen_adjust:
                // The dialog opens on 2 while the bar is hidden, otherwise on the stored 0 or 1.
                ScreenSizeDialog screen = new ScreenSizeDialog(Global.context, EmuManager.isImmersiveMode ? 2 : navigationBarMode);
                screen.setOnScreenSettingsListener(new ScreenSizeDialog.OnScreenSettingsListener() {
                    @Override
                    public void onPick(int value) {
                        setNavigationBarMode(value);
                    }
                });
                screen.show();
                break;
            case cycles:
                new CyclesDialog().show();
                break;
            case frame_skip:
                new FrameSkipDialog().show();
                break;
            case save_state:
                new uiSaveState(Global.context, SaveStateAction.save).show();
                break;
            case load_state:
                new uiSaveState(Global.context, SaveStateAction.load).show();
                break;
            case screenshot:
                AndroidFile folder = new AndroidFile(Global.currentGameRootPath, "Screenshots");
                // The Screenshots folder is made on first use.
                if (!folder.exists()) folder.mkdirs();
                // The name is year, month and day, then hour, minute and second, then
                // milliseconds, formatted in Locale.US so the digits stay ASCII; the milliseconds
                // keep two shots taken in the same second apart.
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
                EmuVideo.createScreenshot(new AndroidFile(folder, name));
                MessageInfo.info("genset_msg_screenshot");
                break;
            case input_method:
                List<ImageViewerItem> keyboards = new ArrayList<>();
                keyboards.add(new ImageViewerItem("settings2", "os", "genset_menu_os_keyboard"));
                keyboards.add(new ImageViewerItem("settings2", "pc", "genset_menu_pc_keyboard"));
                show("genset_menu_input_method", keyboards, new ImageViewer.ImageViewerEventListener() {
                    @Override
                    public boolean onPick(ImageViewerItem item) {
                        // The os item opens the OS keyboard; any other pick, here pc, toggles the
                        // system keyboard.
                        if (item.getName().equals("os")) EmuManager.showOsKeyboard();
                        else EmuManager.toggleSystemKeyboard();
                        return true;
                    }
                });
                break;
            case hide_all_buttons:
                EmuManager.hideAllButtons(null);
                // A redraw follows so the hidden buttons leave the screen.
                EmuVideo.redraw();
                break;
            case help:
                new HelpViewer("common_help", "help/tips/ingame/index.html", null).show();
                break;
            case gamepads_reset:
                Mapper.resetGamepads();
                MessageInfo.info("genset_msg_gamepads_reset");
                break;
            case import_widgets:
                EmuManager.importWidgets();
                break;
            case loopers:
                showLoopers();
                break;
            case pixel_trigger:
                new PixelTriggerSettings().show();
                break;
            case layout_scripts:
                showScripts();
                break;
        }
    }

    /** 0 shows the navigation bar, 1 dims it, 2 hides it (immersive mode). */
    private static void setNavigationBarMode(int mode) {
        // Choice 2 returns before storing anything, so navigationBarMode keeps the earlier 0 or 1.
        EmuManager.isImmersiveMode = mode == 2;
        if (EmuManager.isImmersiveMode) {
            EmuManager.setNavigationbarVisibility(0);
            return;
        }
        // This value is what the screen dialog opens on the next time the bar is not hidden.
        navigationBarMode = mode;
        ((Activity) Global.context).getWindow().getDecorView().setSystemUiVisibility(mode == 1 ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** The game's loopers and a new one; the one picked is edited in LooperSettings. */
    private static void showLoopers() {
        List<ImageViewerItem> items = new ArrayList<>();
        // Each item is named after the looper's name and labelled with its title.
        for (Looper looper : Loopers.items()) items.add(new ImageViewerItem("settings2", looper.name, looper.title));
        items.add(new ImageViewerItem("settings2", "", "common_new"));
        show("common_loopers", items, new ImageViewer.ImageViewerEventListener() {
            @Override
            public boolean onPick(ImageViewerItem item) {
                // When the lookup finds nothing, as happens for the empty-named new entry, a fresh
                // Looper with an empty name is edited.
                Looper picked = Loopers.getLooperByName(item.getName());
                final Looper looper = picked != null ? picked : new Looper("");
                LooperSettings settings = new LooperSettings(looper);
                settings.setOnLooperEventListener(new LooperSettings.LooperEventListener() {
                    @Override
                    public void onPick(String title, List<Key> keys) {
                        looper.title = title;
                        looper.keys = keys;
                        looper.init();
                        // A looper is added to the list only once, on its first confirm; a new
                        // looper that is never confirmed stays unlisted and unsaved.
                        if (!Loopers.items().contains(looper)) Loopers.items().add(looper);
                        Loopers.save();
                    }
                });
                settings.show();
                return true;
            }
        });
    }

    /** The game's layout scripts and a new one (named first); the one picked is edited. */
    private static void showScripts() {
        List<ImageViewerItem> items = new ArrayList<>();
        // Scripts are listed by code and labelled with their name.
        for (LayoutScript script : LayoutScripts.items()) items.add(new ImageViewerItem("settings2", script.code, script.name));
        items.add(new ImageViewerItem("settings2", "", "common_new"));
        show("genset_menu_layout_scripts", items, new ImageViewer.ImageViewerEventListener() {
            @Override
            public boolean onPick(ImageViewerItem item) {
                // The new entry's empty name is expected to find no script, so the branch below
                // asks for a name.
                LayoutScript script = LayoutScripts.getScriptByCode(item.getName());
                if (script != null) {
                    editScript(script);
                    return true;
                }
                SimpleTitlePickerDialog picker = new SimpleTitlePickerDialog("");
                picker.setOnSimpleTitlePickerEventListener(new SimpleTitlePickerDialog.SimpleTitlePickerEventListener() {
                    @Override
                    public void onPick(String title) {
                        // A name that is empty or only whitespace shows a message and creates no
                        // script.
                        if (title.trim().length() == 0) {
                            MessageInfo.info("scripts_msg_empty_name");
                            return;
                        }
                        editScript(new LayoutScript(title));
                    }
                });
                picker.show();
                return true;
            }
        });
    }

    /** On confirm the script is kept: its text in Scripts/<code>.js, the list in scripts.xml. */
    private static void editScript(final LayoutScript script) {
        LayoutScriptEditDialog dialog = new LayoutScriptEditDialog(Global.context, script);
        dialog.setOnLayoutScriptEditEventListener(new LayoutScriptEditDialog.LayoutScriptEditEventListener() {
            @Override
            public void onConfirm(boolean isChanged) {
                // A new script joins the list only on confirm, and only once; the list is saved
                // before the script's text file is written.
                if (!LayoutScripts.items().contains(script)) LayoutScripts.items().add(script);
                LayoutScripts.save();
                Global.saveTextFile(new AndroidFile(Global.currentGameScriptsPath, script.code + ".js"), script.text);
            }
        });
        dialog.show();
    }
}
