package fentenix.fonts;

import android.graphics.Typeface;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.IO.Files;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unknown XML elements are ignored. typeface has no annotation, so it is never written; it caches
 * the loaded font.
 */
@Root(name = "ExternalFontItem", strict = false)
public class ExternalFontItem {
	@Element(name = "title", required = false)
	public String title;

	@Element(name = "fileName", required = false)
	public String fileName = "";

	public Typeface typeface = null;

	public ExternalFontItem() {
		super();
	}

	public ExternalFontItem(String title) {
		this.title = title;
	}

	public void copyTo(ExternalFontItem font) {
		if (font == null) return;

		font.title = title;
		font.fileName = fileName;
		font.typeface = typeface;
	}

	/**
	 * If we use SAF, the font file is first copied to the game cache directory.
	 *
	 * @return Typeface of the font, or null if it could not be loaded.
	 */
	public Typeface getTypeFace() {
		// Only a loaded typeface is cached; a null result is retried on every call.
		if (typeface != null) return typeface;

		AndroidFile f = new AndroidFile(Global.currentGameFontsPath, fileName);

		if (!f.isSaf()) {
			typeface = Typeface.createFromFile(f);
			return typeface;
		}

		// A cached copy named "font_" + fileName is reused without copying again.
		AndroidFile t = new AndroidFile(Global.currentGameCachePath, "font_" + this.fileName);

		if (t.exists()) {
			typeface = Typeface.createFromFile(t);
			return typeface;
		}

		// If the copy fails, t does not exist and null is returned.
		Files.fileCopy(f, t);

		if (t.exists()) {
			typeface = Typeface.createFromFile(t);
			return typeface;
		}

		return null;
	}
}
