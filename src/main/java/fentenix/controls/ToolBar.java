/*
 * Lays out a ToolBarItem tree in a popup beside a surface view, with fixed items in a top area and
 * scroll items in a list below. Items added before the first show are kept by the base class and
 * put into the inflated layout by build; later ones are attached at once. Scroll items have single
 * selection, painted on their background. When reordering is allowed they also move by a long
 * press and a lift, which keeps scrollChildren and the view order matched. Layout, sizes and
 * reorder settings must be set before the first show, since build and attach read them.
 */
package fentenix.controls;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fentenix.R;
import fentenix.core.Align;

/**
 * A side toolbar shown in a popup over a surface: a fixed area on top and a scrolling list of
 * selectable items below it. It is the root item of its {@link ToolBarItem} tree.
 */
public class ToolBar extends ToolBarItem {

	public interface ItemClickListener {
		void onItemClick(ToolBarItem item);
	}

	private int mainViewResourceID;
	private int fixedWidth, fixedHeight, scrollWidth, scrollHeight;
	private boolean reorder;
	/**
	 * 0 or less leaves the scroll area's height to its layout.
	 */
	private int visibleCount;
	private ToolBarItem selectedItem;
	private ToolBarPopupWindow window;
	private View mainView;
	private LinearLayout fixedArea, scrollArea;
	// the scroll item unlocked for moving by a long press, or null
	private ToolBarItem moving;

	public ToolBar(View surface, Align align) {
		this.parentView = surface;
		this.alignment = align;
	}

	public void setMainViewResourceID(int id) {
		mainViewResourceID = id;
	}

	public void setFixedItemsSize(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
	}

	public void setScrollItemsSize(int width, int height) {
		scrollWidth = width;
		scrollHeight = height;
	}

	public void allowScrollItemsReorder(boolean value) {
		reorder = value;
	}

	public void setScrollItemsVisibleCount(int count) {
		visibleCount = count;
	}

	public ToolBarItem getSelectedItem() {
		return selectedItem;
	}

	public int getSelectedScrollItemIndex() {
		// -1 before any scroll children exist or when nothing is selected.
		return scrollChildren == null ? -1 : scrollChildren.indexOf(selectedItem);
	}

	/**
	 * Selects one of the scroll items. Returns false when it is already selected or no item here.
	 */
	public boolean selectScrollItem(ToolBarItem item) {
		if (item == null || item == selectedItem || scrollChildren == null || !scrollChildren.contains(item))
			return false;
		// The old selection is unmarked first, so only one scroll item is painted as selected.
		if (selectedItem != null) {
			selectedItem.isSelected = false;
			paint(selectedItem);
		}
		selectedItem = item;
		item.isSelected = true;
		paint(item);
		// onSelect runs after both items are repainted.
		item.onSelect();
		return true;
	}

	@Override
	public ToolBarItem addItem(ToolBarItemPosition where, ToolBarItem item, int index) {
		ToolBarItem result = super.addItem(where, item, index);
		// Before build the base class only keeps the item, and build attaches it later.
		if (result != null && initialized)
			attach(result, index);
		return result;
	}

	public void removeItem(ToolBarItem item) {
		if (item == null) return;
		if (fixedChildren != null) fixedChildren.remove(item);
		if (scrollChildren != null) scrollChildren.remove(item);
		if (item == selectedItem) selectedItem = null;
		View v = item.getView();
		// The view leaves whichever area holds it, and the scroll height is recomputed.
		if (v != null && v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		updateScrollHeight();
	}

	@Override
	public View getMainView() {
		return mainView;
	}

	public void show() {
		if (!initialized) build();
		if (window == null)
			window = new ToolBarPopupWindow(mainView);
		if (window.isShowing()) return;
		// Align.left docks the toolbar on the left and any other alignment on the right, centered
		// vertically.
		int gravity = (alignment == Align.left ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
		window.showAtLocation(parentView, gravity, 0, 0);
	}

	public void hide() {
		if (window != null)
			window.dismiss();
	}

	public boolean isShowing() {
		return window != null && window.isShowing();
	}

	public void dispose() {
		hide();
		window = null;
	}

	/** Inflates the main view and puts every item already added into it. */
	private void build() {
		LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
		mainView = inflater.inflate(mainViewResourceID, null);
		fixedArea = (LinearLayout) mainView.findViewById(R.id.toolbar_fixed);
		scrollArea = (LinearLayout) mainView.findViewById(R.id.toolbar_scroll);
		initialized = true;
		if (fixedChildren != null)
			for (ToolBarItem item : fixedChildren) attach(item, -1);
		if (scrollChildren != null)
			for (ToolBarItem item : scrollChildren) attach(item, -1);
	}

	private void attach(final ToolBarItem item, int index) {
		View v = item.getView();
		boolean fixed = item.getPosition() == ToolBarItemPosition.fixed;
		LinearLayout area = fixed ? fixedArea : scrollArea;
		// An index of -1 appends the view at the end of its area.
		area.addView(v, index, new LinearLayout.LayoutParams(fixed ? fixedWidth : scrollWidth, fixed ? fixedHeight : scrollHeight));
		v.setTag(item);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks are ignored while no onItemClick listener is set.
				if (onItemClick != null) onItemClick.onItemClick(item);
			}
		});
		// Fixed items are never painted as selected or moved.
		if (!fixed) {
			paint(item);
			if (reorder) setReorder(item, v);
		}
		updateScrollHeight();
	}

	/**
	 * A long press unlocks a scroll item; lifting the finger over another place moves it there.
	 */
	private void setReorder(final ToolBarItem item, View v) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				moving = item;
				return true;
			}
		});
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only the item unlocked by the long press reacts, and only on ACTION_UP; other
				// events return false so normal click and long-press handling go on.
				if (moving != item || event.getActionMasked() != MotionEvent.ACTION_UP) return false;
				moving = null;
				int from = scrollChildren.indexOf(item);
				// The view's top in the area plus the touch Y gives the lift point's row: with
				// rows 60 px tall, a view at top 120 lifted at y 100 gives 220 / 60 = 3.
				int to = (int) ((view.getTop() + event.getY()) / scrollHeight);
				if (to < 0) to = 0;
				if (to > scrollChildren.size() - 1) to = scrollChildren.size() - 1;
				if (to == from) return true;
				// The list and the views move in the same way, so their indexes stay matched.
				scrollChildren.remove(from);
				scrollChildren.add(to, item);
				scrollArea.removeView(view);
				scrollArea.addView(view, to);
				onScrollItemMoved(from, to);
				return true;
			}
		});
	}

	/** Runs after a scroll item was moved from one index to another. */
	protected void onScrollItemMoved(int from, int to) {
	}

	/** Selected scroll items are marked by their background. */
	private void paint(ToolBarItem item) {
		View v = item.getView();
		// The selected color marks a selected item; every other item gets a transparent
		// background.
		if (v != null) v.setBackgroundColor(item.isSelected ? 0x6000A0FF : Color.TRANSPARENT);
	}

	private void updateScrollHeight() {
		if (scrollArea == null || visibleCount <= 0) return;
		View scroller = (View) scrollArea.getParent();
		// The scroll container shows at most visibleCount rows: with 4 visible, 6 items and 60 px
		// rows it is 240 px, and with 2 items 120 px.
		int count = Math.min(visibleCount, scrollArea.getChildCount());
		ViewGroup.LayoutParams p = scroller.getLayoutParams();
		// Before the container is laid into its parent there are no params to change.
		if (p == null) return;
		p.height = count * scrollHeight;
		scroller.setLayoutParams(p);
	}
}
