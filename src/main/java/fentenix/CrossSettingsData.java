/*
 * Describes the XML form of the settings file: a root element named config with one child element
 * per setting. Every field is static, with a default matching CrossSettings.load, so the class
 * holds one shared set of values rather than one per instance.
 */
package fentenix;

import android.graphics.Color;

import fentenix.keyboard.VirtualKeyboard;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip unknown elements, and required = false on each field lets
 * any element be absent.
 */
@Root(name = "config", strict = false)
class CrossSettingsData {
    @Element(name = "showCollectionToolTip", required = false)
    public static boolean showCollectionToolTip = true;
    @Element(name = "showInGameHelp", required = false)
    public static boolean showInGameHelp = true;
    @Element(name = "showDesignHelp", required = false)
    public static boolean showDesignHelp = true;
    @Element(name = "shader_hq2x", required = false)
    public static boolean shader_hq2x = false;
    @Element(name = "dbxKeyboardOpacity", required = false)
    public static int dbxKeyboardOpacity = 160;
    /**
     * parseColor turns the six-digit hex string into an ARGB int with full alpha.
     */
    @Element(name = "dbxKeyboardBackgroundColor", required = false)
    public static int dbxKeyboardBackgroundColor = Color.parseColor("#7CDCF5");
    @Element(name = "dbxKeyboardBackgroundStyle", required = false)
    public static VirtualKeyboard.BackgroundType dbxKeyboardBackgroundStyle = VirtualKeyboard.BackgroundType.outline;
    @Element(name = "modeStatusBarVisible", required = false)
    public static boolean modeStatusBarVisible = false;

    /**
     * The empty constructor lets the XML library create an instance while reading.
     */
    public CrossSettingsData() {

    }

    public CrossSettingsData(boolean showCollectionToolTip, boolean showInGameHelp, boolean showDesignHelp, boolean shader_hq2x,
                             int dbxKeyboardOpacity, int dbxKeyboardBackgroundColor, VirtualKeyboard.BackgroundType dbxKeyboardBackgroundStyle,
                             boolean modeStatusBarVisible) {
        // These assignments go through this to static fields, so each call replaces the class-wide
        // values rather than ones held by the new object.
        this.showCollectionToolTip = showCollectionToolTip;
        this.showInGameHelp = showInGameHelp;
        this.showDesignHelp = showDesignHelp;
        this.shader_hq2x = shader_hq2x;
        this.dbxKeyboardOpacity = dbxKeyboardOpacity;
        this.dbxKeyboardBackgroundColor = dbxKeyboardBackgroundColor;
        this.dbxKeyboardBackgroundStyle = dbxKeyboardBackgroundStyle;
        this.modeStatusBarVisible = modeStatusBarVisible;
    }
}
