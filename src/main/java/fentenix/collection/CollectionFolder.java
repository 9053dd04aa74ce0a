/*
 * Folder entry of a collection that holds nested entries, written as repeated item elements under
 * a collection root. Each constructor sets the type to folder after the base constructor,
 * replacing the item default.
 */
package fentenix.collection;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="collection", strict=false)
public class CollectionFolder extends CollectionItem
{

	@ElementList(name = "item", required = false)  public List<CollectionItem> items = new ArrayList<CollectionItem>();
	
	
	public CollectionFolder()
	{	
		super();
		type = CollectionItemType.folder;	
	}
	
	public CollectionFolder(int id, String avatar, String description)
	{
		super(id, avatar, description);
		type = CollectionItemType.folder;
	}
	
	public CollectionFolder(String avatar, String description, String id)
	{
		super(avatar, description, id);
		type = CollectionItemType.folder;
	}
	public void addItem(CollectionItem item)
	{
		items.add(item);
	}

}
