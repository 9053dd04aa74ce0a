/*
 * Stores the IDs of recently started entries under a config XML root; the item list and the static
 * limit are not saved.
 */
package fentenix.collection;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="config",strict=false)
public class CollectionLastStartedItems
{
	public static int maxLastCount = 2;
	public List<CollectionItem> lastitems = new LinkedList<CollectionItem>();
	public @ElementList(name = "lastitemsID", required = false) List<String> lastitemsID = new LinkedList<String>();
}
