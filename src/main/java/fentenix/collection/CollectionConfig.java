/*
 * Holds the collection settings read from and written to XML under a config root; unknown elements
 * are ignored and every element is optional, so missing ones keep these defaults.
 */
package fentenix.collection;

import java.util.LinkedList;
import java.util.List;

import fentenix.controls.ImageSize;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="config",strict=false)
public class CollectionConfig
{
	/**
	 * Has no XML annotation, so it is a runtime flag only and is never saved.
	 */
	public boolean isChange = false;
	public @Element(name = "title", required = false) String title;
	public @Element(name = "items_size", required = false) ImageSize itemsSize = ImageSize.predefined;
	public @ElementList(name = "items", required = false) List<CollectionItem> items = new LinkedList<CollectionItem>();
	public @Element(name = "showLastStarted", required = false) boolean showLastStarted = true;
}
