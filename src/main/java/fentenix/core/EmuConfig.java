package fentenix.core;

/**
 * Program settings that the play, design and mouse code read.
 */
public class EmuConfig {
    public static boolean showGSettOnBackButton = false;
    public static boolean vibrateInDesignMode = true;
    public static boolean moveMouseInHybridMode = false;
    public static boolean microsoftMouseFix = false;
}
