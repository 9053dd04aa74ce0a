/*
 * Long-press gesture settings stored as XML: which mouse button to use, whether to vibrate, and an
 * optional info message. By default the gesture is disabled and timing is 700.
 */
package fentenix.gestures;

import fentenix.mouse.MouseButton;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "longpressitem", strict = false)
public class LongPressItem {
	@Element(name = "mouseButton", required = false)
	public MouseButton mouseButton = MouseButton.right;

	@Element(name = "enabled", required = false)
	public boolean enabled = false;

	@Element(name = "vibrate", required = false)
	public boolean vibrate = false;

	@Element(name = "showInfo", required = false)
	public boolean showInfo = false;

	@Element(name = "infoMessage", required = false)
	public String infoMessage = "";

	@Element(name = "timing", required = false)
	public int timing = 700;

	public LongPressItem() {
		super();
	}

	/**
	 * Sets only the enabled flag; every other setting keeps its field default.
	 */
	public LongPressItem(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean v) {
		enabled = v;
	}

}
