/*
 * Keeps the app's theme images in static maps shared by all callers: bundled resource IDs
 * registered with add, and image files named in a custom theme's config.xml. getBitmap decodes the
 * custom file when custom is set and that name has one, and otherwise decodes the bundled
 * resource. Loading a theme also applies its text overrides through Localization.
 */
package fentenix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.locales.Localization;

public class Theme {
    public static boolean custom = false;
    private static HashMap<String, Integer> resourceMap;
    private static HashMap<String, AndroidFile> customResourceMap;

    public static void clear() {
        if (resourceMap != null) resourceMap.clear();
        if (customResourceMap != null) customResourceMap.clear();
        // Both maps end up null, so add or loadThemeFromFile must run again before any lookup.
        resourceMap = null;
        customResourceMap = null;
    }

    public static void add(String name, int resourceId) {
        if (resourceMap == null) resourceMap = new HashMap<>();
        resourceMap.put(name, resourceId);
    }

    public static int get(String key) {
        // Unboxing the Integer throws a NullPointerException when the key was never added or the
        // map is null.
        return resourceMap.get(key);
    }

    public static AndroidFile getFile(String key) {
        return customResourceMap.get(key);
    }

    public static Bitmap getBitmap(String key) {
        // loadThemeFromFile never sets this flag.
        if (custom) {
            AndroidFile file = customResourceMap.get(key);
            if (file != null) return Global.decodeFile(file);
        }
        return BitmapFactory.decodeResource(Global.context.getResources(), resourceMap.get(key));
    }

    public static boolean loadThemeFromFile(String name) {
        if (Global.appThemesPath == null) return false;
        AndroidFile path = new AndroidFile(Global.appThemesPath, name);
        AndroidFile file = new AndroidFile(path, "config.xml");
        if (!file.exists()) return false;
        try {
            CustomThemeConfig config = Global.loadXml(CustomThemeConfig.class, file);
            if (config == null || config.images == null) return false;
            // The old map is cleared only after the config has parsed with images, so a config
            // that fails to parse keeps the previous theme's files.
            if (customResourceMap == null) customResourceMap = new HashMap<>();
            else customResourceMap.clear();
            for (Map.Entry<String, String> entry : config.images.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Image paths are relative to the theme folder and are not checked for existence
                // here.
                AndroidFile img = new AndroidFile(path, value);
                customResourceMap.put(key, img);
            }
            if (config.texts != null) {
                for (Map.Entry<String, String> entry : config.texts.entrySet()) {
                    Localization.setString(entry.getKey(), entry.getValue());
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
