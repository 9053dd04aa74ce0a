/*
 * Kinds of collection entry: a single item or a folder.
 */
package fentenix.collection;

public enum CollectionItemType
{
	item, 
	folder
}
