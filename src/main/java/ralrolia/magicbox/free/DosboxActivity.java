/*
 * Hosts a running game. onCreate fills the shared Global state (context, project data, vibrator
 * and the game's folder paths under the item's root), loads the native library, builds the
 * DosboxVideo view, then starts the engine and loads config, loopers, scripts, layouts, settings,
 * keyboard and mapper before entering play mode. Every input callback (touches, keys, generic
 * motion, pointer capture, configuration changes) dereferences ModeManager.mode, which onCreate
 * prepares through ModeManager.init and startPlayMode. Pause and resume are forwarded to the
 * video, and destroy tears down tilt, the engine and the modes.
 */
package ralrolia.magicbox.free;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import fentenix.CrossSettings;
import fentenix.Global;
import fentenix.core.EmuManager;
import fentenix.core.LayoutScriptContext;
import fentenix.core.LayoutScripts;
import fentenix.core.Screen;
import fentenix.dosbox.DosboxConfig;
import fentenix.gui_modes.ModeManager;
import fentenix.keyboard.Keyboard;
import fentenix.mapper.Loopers;
import fentenix.mapper.Mapper;
import fentenix.mapper.Tilt;
import fentenix.mouse.PhysicalMouse;

/**
 * The game screen: runs the engine for one collection item (extra "ID") in a DosboxVideo and
 * routes touches, keys, generic motion and pointer capture to the active GUI mode.
 */
public class DosboxActivity extends Activity {
    private DosboxVideo video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Other code reaches this activity through Global.context; SettingsMenu casts it to
        // Activity to change system UI flags.
        Global.context = this;
        Global.project = new ProjectSpecificData();
        // The service is fetched only when none is held yet, so a later launch reuses the handle
        // already stored.
        if (Global.vibrator == null)
            Global.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // For an item with ID 12, this gives gamesDataPath + "/12/", and images then live in
        // gamesDataPath + "/12/Images/".
        String root = Global.gamesDataPath + "/" + getIntent().getStringExtra("ID") + "/";
        Global.currentGameRootPath = root;
        Global.currentGameImagesPath = root + "Images/";
        Global.currentGameJournalsPath = root + "Journals/";
        Global.currentGameScriptsPath = root + "Scripts/";
        Global.currentGameTriggersPath = root + "Triggers/";
        Global.currentGameFontsPath = root + "Fonts/";
        Global.currentGameCachePath = root + "Temp/";

        // The engine's native library is loaded before the inits and the engine start below.
        System.loadLibrary("dosbox");
        Screen.init();
        Keyboard.init();
        PhysicalMouse.init();

        // 320 by 200 is the size the view is created with.
        video = new DosboxVideo(this, 320, 200);
        // While the pointer is captured, its events come to this listener rather than to
        // onTouchEvent, so they are handed to the mode's captured-pointer handler.
        video.setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
            @Override
            public boolean onCapturedPointer(View view, MotionEvent event) {
                return ModeManager.mode.onCapturedPointerEvent(event);
            }
        });
        setContentView(video);
        // Focus lets key events and captured pointer events reach the view.
        video.requestFocus();

        // The engine is started on the game root first; the loads that follow read that game's
        // files.
        EmuManager.start(root);
        DosboxConfig.load();
        Loopers.load();
        // the combos of the layouts find their scripts
        LayoutScripts.load();
        LayoutScriptContext.init();
        EmuManager.loadLayouts();
        EmuManager.current.update();
        CrossSettings.load();
        EmuManager.systemKeyboard = new SystemKeyboard();
        Mapper.load();

        // The settings menu is in place before the modes start, so the menu can be opened from
        // play mode.
        EmuManager.mainMenu = new SettingsMenu();
        ModeManager.init();
        ModeManager.startPlayMode();

        // The game starts with the navigation bar hidden, which SettingsMenu reports as choice 2.
        EmuManager.isImmersiveMode = true;
        EmuManager.setNavigationbarVisibility(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video resumes only after the activity has resumed.
        video.onResume();
    }

    @Override
    protected void onPause() {
        // The video pauses before the activity does.
        video.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Tilt.dispose();
        EmuManager.stop();
        ModeManager.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go only to the active mode; whatever it returns is the result of the event.
        return ModeManager.mode.onTouch(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // a held back key repeats its down; PlayMode takes one down per press
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0)
            return true;
        // When the mode does not take a key, the default Activity handling runs, so an unhandled
        // Back still gets its usual behaviour.
        return ModeManager.mode.onKey(keyCode, true, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return ModeManager.mode.onKey(keyCode, false, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * Text that has no single key (a soft keyboard's commit of several characters) is typed key by
     * key.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN && event.getCharacters() != null) {
            Keyboard.sendText(event.getCharacters());
            return true;
        }
        return super.onKeyMultiple(keyCode, count, event);
    }

    /**
     * Mouse hover and button events that the mode does not take go to its touch handling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (ModeManager.mode.onGenericMotionEvent(event))
            return true;
        // Any source with the pointer class bit set, such as a mouse or touchpad, counts as a
        // pointer; other sources fall through to the default handling.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
            return ModeManager.mode.onTouch(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // The mode learns of a gain or loss of pointer capture, for example when the window loses
        // focus.
        ModeManager.mode.onPointerCaptureChange(hasCapture);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The modes are told after the activity has applied the new configuration.
        ModeManager.onConfigurationChanged(newConfig);
    }
}
