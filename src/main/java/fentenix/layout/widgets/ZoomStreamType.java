/*
 * Zoom stream kinds: foreground and background.
 */
package fentenix.layout.widgets;

public enum ZoomStreamType
{
	foreground, background;
}
