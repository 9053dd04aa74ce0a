package fentenix.core;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import fentenix.Global;

/**
 * Sizes of the device's display (system*) and of the emulator's view (emu*), in pixels.
 */
public class Screen {
    public static int systemWidth;
    public static int systemHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static int emuWidth;
    public static int emuHeight;
    /** A Configuration.ORIENTATION_* value: 2 is landscape. */
    public static int emuOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /** Reads the display's size from Global.context. */
    public static void init() {
        DisplayMetrics metrics = Global.context.getResources().getDisplayMetrics();
        systemWidth = screenWidth = metrics.widthPixels;
        systemHeight = screenHeight = metrics.heightPixels;
    }

    /** Called when the emulator's view gets its size. */
    public static void setEmuSize(int width, int height) {
        emuWidth = width;
        emuHeight = height;
        emuOrientation = width >= height ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isEmuLandscape() {
        return emuOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getOrientation() {
        return Global.context.getResources().getConfiguration().orientation;
    }

    public static int getDisplayWidth() {
        return screenWidth;
    }

    public static int getDisplayHeight() {
        return screenHeight;
    }
}
