/*
 * The root config element of fonts.xml; the list starts empty, so a missing fonts element reads as
 * no fonts.
 */
package fentenix.fonts;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "config", strict = false)
public class ExternalFontsData {
	@ElementList(name = "fonts", required = false)
	public List<ExternalFontItem> fonts = new ArrayList<>();
}
