/*
 * Holds app-wide settings as static fields and stores them in cross_settings.xml under
 * Global.gamesRootPath through the CrossSettingsData holder. load resets every field to its
 * default and then, if the file exists and parses to a non-null object, copies values from
 * CrossSettingsData's static fields. save passes the current values into a new CrossSettingsData
 * and writes it out. Both methods clear the edited flag, so callers can set it to track unsaved
 * changes.
 */
package fentenix;

import android.graphics.Color;

import fentenix.IO.AndroidFile;
import fentenix.keyboard.VirtualKeyboard;

public class CrossSettings {

    public static boolean edited;
    public static boolean showCollectionToolTip;
    public static boolean showInGameHelp;
    public static boolean showDesignHelp;
    public static boolean shader_hq2x;
    public static int dbxKeyboardOpacity;
    public static int dbxKeyboardBackgroundColor;
    public static VirtualKeyboard.BackgroundType dbxKeyboardBackgroundStyle;
    public static boolean modeStatusBarVisible;

    static public void save() {
        AndroidFile file = new AndroidFile(Global.gamesRootPath, "cross_settings.xml");
        try {
            Global.writeXml(new CrossSettingsData(showCollectionToolTip,
                    showInGameHelp,
                    showDesignHelp,
                    shader_hq2x,
                    dbxKeyboardOpacity,
                    dbxKeyboardBackgroundColor,
                    dbxKeyboardBackgroundStyle,
                    modeStatusBarVisible), file);
            // The flag is cleared only after writeXml returns; if it throws, the trace is printed
            // and edited keeps its prior value.
            edited = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void load() {
        // Defaults are assigned before the file is checked, so a missing file, a null parse result
        // or a caught exception leaves these values in place.
        edited = false;

        showCollectionToolTip = true;
        showInGameHelp = true;
        showDesignHelp = true;
        shader_hq2x = false;
        dbxKeyboardOpacity = 160;
        dbxKeyboardBackgroundColor = Color.parseColor("#7CDCF5");
        dbxKeyboardBackgroundStyle = VirtualKeyboard.BackgroundType.outline;
        modeStatusBarVisible = false;

        AndroidFile file = new AndroidFile(Global.gamesRootPath, "cross_settings.xml");
        if (!file.exists())
            return;
        try {

            CrossSettingsData loaded = Global.loadXml(CrossSettingsData.class, file);
            if (loaded == null)
                return;

            // Values are read from CrossSettingsData's static fields, whose initial values match
            // the defaults set above.
            showCollectionToolTip = CrossSettingsData.showCollectionToolTip;
            showInGameHelp = CrossSettingsData.showInGameHelp;
            showDesignHelp = CrossSettingsData.showDesignHelp;
            shader_hq2x = CrossSettingsData.shader_hq2x;
            dbxKeyboardOpacity = CrossSettingsData.dbxKeyboardOpacity;
            dbxKeyboardBackgroundColor = CrossSettingsData.dbxKeyboardBackgroundColor;
            dbxKeyboardBackgroundStyle = CrossSettingsData.dbxKeyboardBackgroundStyle;
            modeStatusBarVisible = CrossSettingsData.modeStatusBarVisible;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
