/*
 * Keeps the current game's external fonts in two static structures: an ordered list, and a map
 * keyed by file name for lookups. Both are null while no fonts are registered. load reads
 * fonts.xml from the game root through update, and save writes that file back or deletes it when
 * there are no fonts.
 */
package fentenix.fonts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;

public class ExternalFonts {
	static public List<ExternalFontItem> fonts;

	private static HashMap<String, ExternalFontItem> hashMap;

	public static void clear() {
		fonts = null;
		hashMap = null;
	}

	public static void addFont(ExternalFontItem font) {
		if(hashMap == null) hashMap = new HashMap<>();
		if(fonts == null) fonts = new LinkedList<>();

		// With a duplicate file name, the map keeps the newest item while the list keeps both.
		hashMap.put(font.fileName, font);
		fonts.add(font);
	}

	/**
	 * Checks if the font is registered in the game data.
	 *
	 * @param s filename of the font.
	 * @return true if the font is registered.
	 */
	public static boolean hasFont(String s) {
		return hashMap != null && hashMap.get(s) != null;
	}

	public static ExternalFontItem getFont(String s) {
		return hashMap == null ? null : hashMap.get(s);
	}

	public static void update(List<ExternalFontItem> f) {
		clear();

		if(f == null || f.size() == 0) return;

		// The given list itself is kept as the font list, and the map is rebuilt from it.
		fonts = f;
		hashMap = new HashMap<>();

		for(ExternalFontItem mf: fonts) {
			hashMap.put(mf.fileName, mf);
		}
	}

	public static void save() {
		AndroidFile f = new AndroidFile(Global.currentGameRootPath, "fonts.xml");

		try {
			// With no fonts registered, any existing fonts.xml is removed.
			if(fonts == null) {
				if(f.exists()) f.delete();
				return;
			}

			ExternalFontsData data = new ExternalFontsData();

			for(ExternalFontItem mf: fonts) {
				data.fonts.add(mf);
			}

			Global.writeXml(data, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void load() {
		clear();

		AndroidFile f = new AndroidFile(Global.currentGameRootPath, "fonts.xml");
		if(!f.exists()) return;

		try {
			ExternalFontsData data = Global.loadXml(ExternalFontsData.class, f);
			if(data == null || data.fonts == null || data.fonts.size() == 0) return;

			update(data.fonts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
