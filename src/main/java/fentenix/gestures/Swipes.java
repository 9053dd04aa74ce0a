/*
 * Holds four swipe items in a fixed order, indexed by direction: up, down, left, right.
 * getSwipeItem relies on that order.
 */
package fentenix.gestures;

import java.util.ArrayList;
import java.util.List;

import fentenix.core.Direction;
import fentenix.core.EmuManager;
import fentenix.layout.widgets.Widget;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "swipes", strict = false)
public class Swipes {
	public enum AfteSwipeAction {
		move_mouse,
		move_mouse_and_click
	}

	@ElementList(name = "swipeitems", required = false)
	public List<SwipeItem> swipes = new ArrayList<>();

	public SwipeItem lastSwipe = null;

	// must be called after loading the layout.
	public void init() {
		// Saved items get their widget objects looked up by name. An item whose name matches no
		// widget keeps its ID but has no widget, so isSwipeAllowed returns false for it.
		if(swipes.size() > 0) {
			for(SwipeItem si: swipes) {
				Widget mw = EmuManager.findWidgetByName(si.getWidgetID());
				if(mw != null) si.setWidget(mw);
			}
			return;
		}

		// no saved items: create one disabled item per direction
		swipes.add(new SwipeItem(null, Direction.up, false));
		swipes.add(new SwipeItem(null, Direction.down, false));
		swipes.add(new SwipeItem(null, Direction.left, false));
		swipes.add(new SwipeItem(null, Direction.right, false));
	}

	public void unSwipeWidget(Widget mw) {
		for(SwipeItem si: swipes) {
			// Compares by reference and clears both the widget and its ID on the matching items.
			if(si.getWidget() == mw) si.setWidget(null);
		}
	}

	public SwipeItem getSwipeItem(Direction d) {
		if(d == Direction.none) return null;

		switch (d) {
			// Needs at least four entries; with fewer, get throws IndexOutOfBoundsException.
			case up: return swipes.get(0);
			case down: return swipes.get(1);
			case left: return swipes.get(2);
			case right: return swipes.get(3);
		}

		return null;
	}

	public void copyTo(Swipes target) {
		if(target == null) return;
		// Target items are fresh objects, but they share the source widgets; lastSwipe is not
		// copied.
		target.swipes.clear();

		for(SwipeItem si: swipes) {
			SwipeItem new_si = new SwipeItem();
			si.copyTo(new_si);
			target.swipes.add(new_si);
		}
	}

	public boolean isEnabled() {
		for(SwipeItem si: swipes) {
			if(si.isEnabled()) return true;
		}

		return false;
	}
}
