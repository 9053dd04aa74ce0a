package fentenix.keyboard;

import android.view.KeyEvent;

import java.lang.reflect.Field;

/**
 * Display names of Android key codes, as the key mappings show them.
 */
public class KeyCodeInfo {

    /**
     * "A" for KEYCODE_A, "Shift + A" with shift; the number for a code without a name.
     */
    public static String getDosboxKeyInfo(int keyCode, boolean shift) {
        String name = Integer.toString(keyCode);
        try {
            // the KEYCODE_ constants (keyCodeToString needs a native table that not every host has)
            for (Field f : KeyEvent.class.getFields())
                if (f.getName().startsWith("KEYCODE_") && f.getType() == int.class && f.getInt(null) == keyCode) {
                    name = f.getName().substring(8);
                    break;
                }
        } catch (IllegalAccessException e) {
            // keeps the number
        }
        return shift ? "Shift + " + name : name;
    }
}
