/*
 * Builds one shared toolbar popup over the emulator surface on first show and picks which of its
 * buttons are visible for each mode from id lists. Every button shares one click listener that
 * dispatches by view id to the current mode in ModeManager, while the handle drags the window.
 * dispose drops the window and its views, so the next show inflates a fresh toolbar. lastX and
 * lastY are static and outlive dispose, so a rebuilt toolbar reopens where it was left.
 */
package fentenix.gui_modes;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import fentenix.Global;
import fentenix.R;
import fentenix.core.Direction;
import fentenix.graphics.EmuVideo;
import fentenix.layout.Layer;
import fentenix.layout.widgets.Widget;

/**
 * The GUI modes' toolbar popup. In design mode it acts on the selected widgets (duplicate,
 * multi-select, delete, options, help); in the find-pixel, find-point and boundary modes it shows
 * the arrows and the confirm button. It is dragged by its handle and stays at lastX, lastY.
 */
public class ModeToolbar {
	public static int lastX = 0, lastY = 0;

	private static fentenix.controls.PopupWindow window;
	private static View view;
	private static TextView info;
	// boundary mode: the arrows move the boundary when set, else they resize it
	private static boolean moveBoundary = true;

	/**
	 * Each list names the buttons shown in one mode, and any child not listed becomes GONE, so a
	 * new button has to be added to every list that should show it.
	 */
	private static final int[] DESIGN = {R.id.mt_drag, R.id.mt_info, R.id.mt_duplicate, R.id.mt_multiselect, R.id.mt_delete, R.id.mt_edit, R.id.mt_help};
	private static final int[] FIND_PIXEL = {R.id.mt_drag, R.id.mt_left, R.id.mt_up, R.id.mt_down, R.id.mt_right, R.id.mt_refresh, R.id.mt_settings, R.id.mt_confirm};
	private static final int[] FIND_POINT = {R.id.mt_drag, R.id.mt_left, R.id.mt_up, R.id.mt_down, R.id.mt_right, R.id.mt_confirm};
	private static final int[] BOUNDARY = {R.id.mt_drag, R.id.mt_left, R.id.mt_up, R.id.mt_down, R.id.mt_right, R.id.mt_move, R.id.mt_confirm};

	/**
	 * Every direct child of the inflated root gets the click listener, so the root is cast to
	 * ViewGroup and its children are the buttons; the handle also gets the drag listener.
	 */
	private static void build() {
		view = LayoutInflater.from(Global.context).inflate(R.layout.mode_toolbar, null);
		info = (TextView) view.findViewById(R.id.mt_info);
		ViewGroup buttons = (ViewGroup) view;
		for (int i = 0; i < buttons.getChildCount(); i++)
			buttons.getChildAt(i).setOnClickListener(click);
		view.findViewById(R.id.mt_drag).setOnTouchListener(drag);
		window = new fentenix.controls.PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayout(DESIGN);
	}

	public static void show() {
		if (window == null) build();
		// A call while the popup is already visible leaves it where it is.
		if (!window.isShowing())
			window.showAtLocation(EmuVideo.surface, Gravity.TOP | Gravity.LEFT, lastX, lastY);
	}

	public static void hide() {
		if (window != null) window.dismiss();
	}

	public static void dispose() {
		hide();
		window = null;
		view = null;
		info = null;
	}

	public static PopupWindow getWindow() {
		return window;
	}

	/** Shows the design buttons for the selected widget. */
	public static void resetByWidget() {
		// show builds the views first, so view is non-null below.
		show();
		setLayout(DESIGN);
		DesignMode dm = ModeManager.getDesignMode();
		// Alpha 1 marks an active toggle and 0.5 an inactive one, the same as in the click
		// handler.
		view.findViewById(R.id.mt_multiselect).setAlpha(dm.multiSelect ? 1f : 0.5f);
		view.findViewById(R.id.mt_duplicate).setAlpha(dm.duplicatedWidget != null ? 1f : 0.5f);
		setSelectedInfo();
	}

	/** Shows the selected widget's name, position and size (and how many more are selected). */
	public static void setSelectedInfo() {
		if (info == null) return;
		DesignMode dm = ModeManager.getDesignMode();
		Widget w = dm.getSelected();
		if (w == null) {
			info.setText("");
			return;
		}
		String text = w.getName() + " " + (int) w.getLeft() + "," + (int) w.getTop() + " " + (int) w.getWidth() + "x" + (int) w.getHeight();
		List<Widget> list = dm.getSelectedList();
		// For example, three selected widgets append " +2".
		if (list != null && list.size() > 1) text += " +" + (list.size() - 1);
		info.setText(text);
	}

	public static void setFindPixelLayout() {
		show();
		setLayout(FIND_PIXEL);
	}

	public static void setFindPointLayout() {
		show();
		setLayout(FIND_POINT);
	}

	public static void rollbackFindPointLayout() {
		setLayout(DESIGN);
	}

	public static void setBoundaryModeLayout() {
		show();
		// Each entry to boundary mode starts with the arrows moving the boundary rather than
		// resizing it.
		moveBoundary = true;
		setLayout(BOUNDARY);
	}

	public static void rollbackBoundaryModeLayout() {
		setLayout(DESIGN);
	}

	/**
	 * Opens the settings of a layer (title, visibility at start, modal) for the layer menu, which
	 * lives outside this package; onChange runs after they were applied.
	 */
	public static void editLayer(final Layer layer, final Runnable onChange) {
		LayerSettingsDialog dialog = new LayerSettingsDialog(layer.name, layer.visibleAtStart, layer.isModal);
		dialog.setOnLayerSettingsDialogEventListener(new LayerSettingsDialog.LayerSettingsDialogEventListener() {
			@Override
			public void onPick(String titleText, boolean visibleAtStart, boolean modal) {
				layer.name = titleText;
				layer.visibleAtStart = visibleAtStart;
				layer.isModal = modal;
				// The layout's modal index is refreshed because isModal may have changed.
				if (layer.layout != null) layer.layout.updateModalIndex();
				if (onChange != null) onChange.run();
			}
		});
		dialog.show();
	}

	/**
	 * Before build has run this does nothing; otherwise a button is visible only if its id appears
	 * in ids.
	 */
	private static void setLayout(int[] ids) {
		if (view == null) return;
		ViewGroup buttons = (ViewGroup) view;
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View b = buttons.getChildAt(i);
			boolean shown = false;
			for (int id : ids) if (b.getId() == id) shown = true;
			b.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Acts on whichever of the three point modes is current and does nothing in any other mode,
	 * but the surface is redrawn in every case.
	 */
	private static void arrow(Direction direction) {
		BaseMode mode = ModeManager.mode;
		if (mode instanceof FindPixelMode) ((FindPixelMode) mode).movePoint(direction);
		else if (mode instanceof FindPointMode) ((FindPointMode) mode).movePoint(direction);
		else if (mode instanceof BoundaryMode) {
			if (moveBoundary) ((BoundaryMode) mode).move(direction);
			else ((BoundaryMode) mode).resize(direction);
		}
		EmuVideo.redraw();
	}

	private static final View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.mt_left) arrow(Direction.left);
			else if (id == R.id.mt_up) arrow(Direction.up);
			else if (id == R.id.mt_down) arrow(Direction.down);
			else if (id == R.id.mt_right) arrow(Direction.right);
			else if (id == R.id.mt_confirm) ModeManager.mode.close();
			else if (id == R.id.mt_move) {
				// Toggles between moving and resizing the boundary.
				moveBoundary = !moveBoundary;
				v.setAlpha(moveBoundary ? 1f : 0.5f);
			} else if (id == R.id.mt_refresh) ModeManager.getFindPixelMode().refreshVideoBuffer();
			else if (id == R.id.mt_settings) ModeManager.getFindPixelMode().showTriggerSettings();
			else if (id == R.id.mt_help) new DesignModeHelp(Global.context).show();
			else {
				DesignMode dm = ModeManager.getDesignMode();
				if (id == R.id.mt_duplicate) {
					// While set, each touch places a copy of this widget (see DesignMode).
					dm.duplicatedWidget = dm.duplicatedWidget == null ? dm.getSelected() : null;
					v.setAlpha(dm.duplicatedWidget != null ? 1f : 0.5f);
				} else if (id == R.id.mt_multiselect) {
					dm.switchSelectionMode();
					v.setAlpha(dm.multiSelect ? 1f : 0.5f);
				} else if (id == R.id.mt_delete) {
					dm.deleteSelected();
					EmuVideo.redraw();
				} else if (id == R.id.mt_edit) dm.showWidgetOptions();
			}
		}
	};

	/**
	 * On down, this stores the finger's offset from the window's top-left in raw screen
	 * coordinates, and each move places the window at the finger minus that offset. For example, a
	 * window at (100, 200) grabbed at (130, 210) has offset (30, 10), so a finger at (300, 400)
	 * puts it at (270, 390).
	 */
	private static final View.OnTouchListener drag = new View.OnTouchListener() {
		private float dx, dy;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					dx = event.getRawX() - lastX;
					dy = event.getRawY() - lastY;
					return true;
				case MotionEvent.ACTION_MOVE:
					lastX = (int) (event.getRawX() - dx);
					lastY = (int) (event.getRawY() - dy);
					// A width and height of -1 keep the popup's current size.
					if (window != null) window.update(lastX, lastY, -1, -1);
					return true;
			}
			return false;
		}
	};
}
