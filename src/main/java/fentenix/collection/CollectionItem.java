/*
 * One collection entry mapped to a game XML element; avatar and id are required, the rest
 * optional, and type defaults to item. The int constructor sets only resource ID, avatar and
 * description, leaving ID null; the string one turns a null description into an empty string.
 */
package fentenix.collection;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="game", strict=false)
public class CollectionItem
{
	public @Element(name = "type", required = false) CollectionItemType type = CollectionItemType.item; 
	public @Element(name = "avatar") String avatar;
	public @Element(name = "description", required = false) String description;
	public @Element(name = "id") String ID;
	
	/**
	 * Stays -1 unless the int constructor set it.
	 */
	private int avatarID = -1;
	/**
	 * These three are not annotated, so they live only in memory.
	 */
	public int tag;
	public Object oTag; 
	public boolean isChecked = false;
	
	public CollectionItem()
	{
	}
	
	public CollectionItem(int res_id, String avatar, String description)
	{
		this.avatarID = res_id;
		this.avatar = avatar;
		this.description = description;
	}
	
	public CollectionItem(String avatar, String description, String id)
	{
		this.avatar = avatar;
		this.description = description == null ? "" : description;
		this.ID = id;
	}
	
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	public String getAvatar()
	{
		return avatar;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getDescription()
	{
		return description;
	}
	
	public String getID()
	{
		return ID;
	}
	
	public int getAvatarID()
	{
		return avatarID;
	}
	
	public boolean isFolder()
	{
		return this.type == CollectionItemType.folder;
	}

}
