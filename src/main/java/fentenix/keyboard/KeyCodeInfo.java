package fentenix.keyboard;

import android.view.KeyEvent;

/**
 * Display names of Android key codes, as the key mappings show them.
 */
public class KeyCodeInfo {

    /**
     * "A" for KEYCODE_A, "Shift + A" with shift.
     */
    public static String getDosboxKeyInfo(int keyCode, boolean shift) {
        String name = KeyEvent.keyCodeToString(keyCode);
        if (name.startsWith("KEYCODE_")) name = name.substring(8);
        return shift ? "Shift + " + name : name;
    }
}
