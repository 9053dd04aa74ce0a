/*
 * Binds one swipe direction to a widget, with a flag for the action after the swipe. Only the
 * widget's name, widgetID, is written to XML. The widget reference itself is not annotated, so
 * after loading it stays null until it is resolved by name.
 */
package fentenix.gestures;

import fentenix.core.Direction;
import fentenix.layout.widgets.Widget;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "swipeitem", strict = false)
public class SwipeItem {
	@Element(name = "direction", required = false)
	private Direction direction = Direction.none;

	@Element(name = "after_swipe", required = false)
	private Swipes.AfteSwipeAction after_swipe = Swipes.AfteSwipeAction.move_mouse_and_click;

	@Element(name = "enabled", required = false)
	private boolean enabled = false;

	@Element(name = "key_up_on_next_touch", required = false)
	private boolean key_up_on_next_touch = false;

	@Element(name = "widgetID", required = false)
	private String widgetID;

	private Widget widget;

	public SwipeItem() { super(); }

	public SwipeItem(String widgetID, Direction direction, boolean enabled) {
		this.widgetID = widgetID;
		this.direction = direction;
		this.enabled = enabled;
	}

	/**
	 * Passes widgetID and widget separately, so they need not agree, unlike with setWidget.
	 */
	public SwipeItem(String widgetID, Direction direction, boolean enabled, Widget widget) {
		this.widgetID = widgetID;
		this.direction = direction;
		this.enabled = enabled;
		this.widget = widget;
	}

	public String getWidgetID() {
		return widgetID;
	}

	public void setWidgetID(String widgetID) {
		this.widgetID = widgetID;
	}

	public Widget getWidget() {
		return widget;
	}

	/**
	 * Keeps widgetID equal to the widget's name; passing null clears both.
	 */
	public void setWidget(Widget widget) {
		if(widget == null) {
			this.widget = null;
			this.widgetID = null;
		} else {
			this.widget = widget;
			this.widgetID = widget.getName();
		}
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction v) {
		direction = v;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean v) {
		enabled = v;
	}

	/**
	 * A swipe counts only when it is enabled and a widget reference has been set.
	 */
	public boolean isSwipeAllowed() {
		return enabled && widget != null;
	}

	public Swipes.AfteSwipeAction getAfterSwipe() {
		return after_swipe;
	}

	public void setAfterSwipe(Swipes.AfteSwipeAction after_swipe) {
		this.after_swipe = after_swipe;
	}

	public boolean isKeyUpOnNextTouch() {
		return key_up_on_next_touch;
	}

	public void setKeyUpOnNextTouch(boolean v) {
		key_up_on_next_touch = v;
	}

	/**
	 * Copies every field; the target shares the same Widget object rather than a copy.
	 */
	public void copyTo(SwipeItem target) {
		if(target == null) return;

		target.widgetID = widgetID;
		target.direction = direction;
		target.after_swipe = after_swipe;
		target.enabled = enabled;
		target.key_up_on_next_touch = key_up_on_next_touch;
		target.widget = widget;
	}
}
