/*
 * Keeps string values by key in autofill.xml under the games root, held in a static AutoFillData
 * that add or get load on first use. A missing or unreadable file gives an empty map, so load
 * always returns true. add marks the data edited only when the value changes, and save writes the
 * file only when edited, clearing the flag once the write succeeds.
 */
package fentenix.core;

import java.util.HashMap;

import fentenix.Global;
import fentenix.IO.AndroidFile;

public class AutoFill {
    private static AutoFillData data;
    private static boolean isEdited;

    public static boolean load() {
        AndroidFile file = new AndroidFile(Global.gamesRootPath, "autofill.xml");
        if (!file.exists()) {
            data = new AutoFillData();
            data.paths = new HashMap<>();
            return true;
        }
        try {
            data = Global.loadXml(AutoFillData.class, file);
        } catch (Exception e) {
            e.printStackTrace();
            data = new AutoFillData();
            data.paths = new HashMap<>();
        }
        isEdited = false;
        return true;
    }

    public static void save() {
        if (!isEdited) return;
        AndroidFile file = new AndroidFile(Global.gamesRootPath, "autofill.xml");
        try {
            Global.writeXml(data, file);
            isEdited = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void add(String key, String value) {
        if (data==null) load();
        String p = get(key);
        if (p==null||!p.equals(value)) {
            data.paths.put(key, value);
            isEdited = true;
        }
    }

    public static String get(String key) {
        if (data==null) load();
        String p = data.paths.get(key);
        // Missing keys and values that are empty after trimming both return null; other values are
        // returned untrimmed.
        return p==null ? null : p.trim().equals("") ? null : p;
    }
}
