/*
 * Reads the older config layout and converts it: language and debugging go to the global config
 * through the collection activity, and title and games go into a new collection.xml. Only after
 * both saves succeed is the old file renamed to a backup. If the rename fails, the new global.xml
 * and collection.xml are deleted and false is returned.
 */
package fentenix.collection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.controls.ImageSize;
import fentenix.locales.Language;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "config", strict = false)
public class CollectionConfig_v32
{
	public boolean isChange = false;
	public static int maxLastestCount = 2;
	public @Element(name = "title", required = false) String title = "Games";
	public @Element(name = "image_size", required = false) ImageSize imageSize = ImageSize.medium; 
	public @ElementList(name = "games", required = false) List<CollectionItem> games = new LinkedList<CollectionItem>();
	/**
	 * Not annotated, so only the ID list below is read from XML.
	 */
	public List<CollectionItem> lastestgames = new LinkedList<CollectionItem>();
	public @ElementList(name = "lastestgamesID", required = false) List<String> lastestgamesID = new LinkedList<String>();
	public @Element(required =false) Language language; 
	public @Element(required =false) boolean enableDebugging = false; 
	public @Element(required =false) String driveC = "";
	/**
	 * convertTo33 carries over only title, games, language and enableDebugging.
	 */
	public @Element(required =false) ImageSize fbItemSize = ImageSize.small;
	public @Element(required =false) ImageSize imgViewerItemSize = ImageSize.small_medium;

	private boolean save33GlobalConfig()
	{
		try
		{
			CollectionActivity activity = (CollectionActivity)Global.context;
			activity.saveGlobalConfig(language, enableDebugging, false);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean save33CollectionConfig(AndroidFile collectionFile)
	{
		try
		{
			// The item size is set to predefined rather than taken from imageSize, and the games
			// list is shared, not copied.
			CollectionConfig config = new CollectionConfig();
			config.title = this.title;
			config.itemsSize = ImageSize.predefined;
			config.items = this.games;
			
			Global.writeXml(config, collectionFile);		
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			collectionFile.delete();
			return false;
		}
	}
	
	public boolean convertTo33(AndroidFile config32)
	{
		AndroidFile collectionFile = new AndroidFile(Global.gamesRootPath, "collection.xml");
		// && stops at the first failure, so collection.xml is not written when the global save
		// fails.
		if (save33GlobalConfig() && save33CollectionConfig(collectionFile))
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = df.format(new Date());
			// The backup name appends .bcp and the current time as fourteen digits, from year down
			// to second.
			boolean ret = config32.renameTo(new AndroidFile(config32.getAbsolutePath()+".bcp"+dateString));
			if (ret==false)
			{
				File f;
				f = new AndroidFile(Global.gamesRootPath, "global.xml"); if (f.exists() && f.isFile()) f.delete();
				f = new AndroidFile(Global.gamesRootPath, "collection.xml"); if (f.exists() && f.isFile()) f.delete();
				return false;
			}
			else
				return true;
		}
		else
			return false;
	}
}
