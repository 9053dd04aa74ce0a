/*
 * Describes an exported package as XML elements through the Simple XML framework: package details
 * first, then the app's orientation, screen sizes, dpi and devices.
 */
package ralrolia.magicbox.free;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * Information about the exported package.
 */
@Root
class ExportInformation
{
	@Element
	public String title;
	
	@Element
	public String appVersion;
	
	/**
	 * Optional, so it may be missing when read; it is written as a CDATA section.
	 */
	@Element(required = false, data = true)
	public String note;
	
	@Element
	public String author;
	
	//	app data
	
	@Element
	public int orientation;
	
	@Element
	public int screenWidth;
	
	@Element
	public int screenHeight;
	
	@Element
	public int realScreenWidth;
	
	@Element
	public int realScreenHeight;
	
	@Element
	public float dpi;
	
	@Element
	public String devices;
}
