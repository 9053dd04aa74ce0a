/*
 * Keeps a shared static record of which setting kinds are marked for saving; init must run before
 * the other methods, since the map starts null.
 */
package ralrolia.magicbox.free;

import java.util.HashMap;

public class SaveSettings {
    public static HashMap<SaveSettingsType, Boolean> map;
    public static void init()
    {
        map = new HashMap<>();
        map.clear();
    }
    public static void clear()
    {
        map.clear();
    }
    public static void save(SaveSettingsType type)
    {
        map.put(type,true);
    }
    public static boolean has(SaveSettingsType type)
    {
        // Kinds never saved count as false.
        return map.containsKey(type) && map.get(type);
    }
}
