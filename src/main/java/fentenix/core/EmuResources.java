package fentenix.core;

import java.util.HashMap;

/**
 * Emulator resources manager
 * 
 */
public class EmuResources {
	private static HashMap<String, Integer> resources = null;

	/**
	 * Adds key for resource
	 * 
	 * @param key
	 * @param value
	 */
	public static void add(String key, int value) {
		if(resources == null) {
			resources = new HashMap<String, Integer>();
		}
		resources.put(key, value);
	}
	
	/**
	 * Clear resources
	 */
	public static void clear() {
		if(resources != null ) {
			resources.clear();
		}
		resources = null;
	}

	/**
	 * Returns resource id
	 * 
	 * @param name
	 * @return
	 */
	public static int get(String name) {
		// Throws NullPointerException for an unknown name, or before any add since init or clear,
		// because null cannot unbox to int.
		return resources.get(name);
	}

	/**
	 * Inits
	 */
	public static void init() {
		resources = null;
	}
}
