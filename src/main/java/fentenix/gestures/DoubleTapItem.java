/*
 * Double-tap gesture settings stored as XML; by default the gesture is disabled, maps to the right
 * mouse button and does not zoom.
 */
package fentenix.gestures;

import fentenix.mouse.MouseButton;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DoubleTapItem")
public class DoubleTapItem {
	@Element(name = "mouseButton", required = false)
	public MouseButton mouseButton = MouseButton.right;

	@Element(name = "enabled", required = false)
	public boolean enabled = false;

	@Element(name = "zoom", required = false)
	public boolean zoom = false;
}
