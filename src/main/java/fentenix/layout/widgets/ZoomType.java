/*
 * Zoom modes: normal and screen_portion.
 */
package fentenix.layout.widgets;

public enum ZoomType
{
	normal,
	screen_portion;
}
