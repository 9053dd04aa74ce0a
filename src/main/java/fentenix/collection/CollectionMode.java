/*
 * The collection's two modes: standard use and editing.
 */
package fentenix.collection;

public enum CollectionMode
{
	standard,
	edit
}
