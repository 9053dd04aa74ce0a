/*
 * A dialog of 23 tappable keys: F1 to F12, seven editing and modifier keys, and four arrows. Each
 * key is a KeyWidget bound to one Android key code. show lays the keys out in a grid centred on
 * the emulator screen and increments EmuManager.systemWidgetDialogsCount, which hide decrements.
 * Touches are converted to dialog-relative coordinates and passed to the key under the finger.
 */
package fentenix.dosbox;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import fentenix.Global;
import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.layout.widgets.KeyWidget;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetDialog;
import fentenix.locales.Localization;

public class SpecialKeysDialog extends WidgetDialog {
	/**
	 * Shared by all instances; -1 means the 10 dp padding has not yet been converted to pixels,
	 * which show does once.
	 */
	private static int padding = -1;

	// center of the dialog
	private float middleLeft, middleTop;

	public SpecialKeysDialog() {
		parentLayer = EmuManager.getReservedLayer();
		init();
	}

	@Override
	public void hide() {
		super.hide();
		EmuManager.systemWidgetDialogsCount--;
	}

	/**
	 * Keys start at 0,0 and flagged non-layout; show gives each one a grid cell and clears the
	 * flag. Only design key 0 is enabled and carries the key code.
	 */
	private void addKey(int keyCode, String text, int color) {
		KeyWidget mw = new KeyWidget(0, 0, Global.widgetSize, Global.widgetSize, text);
		mw.setParent(this);

		mw.getTextData().setTextColor(color);

		mw.getDesignKey(0).setEnabled(true);
		mw.getDesignKey(0).setKeyCode(keyCode);

		mw.setNonLayout(true);
		mw.setTransparency(50);

		mw.setOnlyTappable(true);
		mw.setActiveKeys();

		getChildren().add(mw);
	}

	@Override
	public void initialize() {
		super.initialize();

		for (int i = 1; i <= 12; i++) {
			addKey(KeyEvent.KEYCODE_F1 + i - 1, "F" + i, Color.YELLOW);
		}

		addKey(KeyEvent.KEYCODE_ESCAPE, "Esc", Color.GREEN);
		addKey(KeyEvent.KEYCODE_CTRL_LEFT, "Ctrl", Color.GREEN);
		addKey(KeyEvent.KEYCODE_ALT_LEFT, "Alt", Color.GREEN);
		addKey(KeyEvent.KEYCODE_SHIFT_LEFT, "Shift", Color.GREEN);
		addKey(KeyEvent.KEYCODE_SPACE, "Space", Color.GREEN);
		addKey(KeyEvent.KEYCODE_ENTER, "Enter", Color.GREEN);
		addKey(KeyEvent.KEYCODE_DEL, "Back", Color.GREEN);


		addKey(KeyEvent.KEYCODE_DPAD_UP, Localization.getString("arrow_up"), Color.MAGENTA);
		addKey(KeyEvent.KEYCODE_DPAD_DOWN, Localization.getString("arrow_down"), Color.MAGENTA);
		addKey(KeyEvent.KEYCODE_DPAD_LEFT, Localization.getString("arrow_left"), Color.MAGENTA);
		addKey(KeyEvent.KEYCODE_DPAD_RIGHT, Localization.getString("arrow_right"), Color.MAGENTA);


		setTransparency(50);
	}

	@Override
	public void show() {
		if (padding == -1)
			padding = Global.DensityToPixels(10);

		// Skips both the layout and super.show() when the stored center equals the current left
		// and top and the dialog is not non-layout.
		if (middleLeft == getLeft() && middleTop == getTop() && !isNonLayout()) return;

		middleLeft = Screen.emuWidth >> 1;
		middleTop = Screen.emuHeight >> 1;
		int w = 0, h = 0;

		if (getChildren().size() > 0) {
			/*
			Calculate the dialog size by the number of child widgets.
			x is the number of columns, y the number of rows. Both are limited to what fits
			on the screen; if the keys do not fit, the dialog gets the maximal size.
			*/
			EmuManager.systemWidgetDialogsCount++;
			int x = 0, y = 0;

			int ww = Global.widgetSize;
			int hh = Global.widgetSize;

			x = (Screen.emuWidth - padding * 2) / ww;
			y = (Screen.emuHeight - padding * 2) / hh;

			// If the keys fill or exceed the screen's capacity, x and y stay at that capacity, and
			// the loop below skips the surplus keys.
			if (getChildren().size() < x*y) {
				// we are inside the screen.

				x = (int) Math.ceil(Math.sqrt(getChildren().size()) + 1);
				int maxx = (Screen.emuWidth - padding * 2) / ww;
				if (x > maxx) x = maxx;

				y = getChildren().size() % x == 0 ? getChildren().size() / x : getChildren().size() / x + 1;
				int maxy = (Screen.emuHeight - padding * 2) / hh;
				if (y > maxy) y = maxy;
			}

			w = x * ww + (padding*2);
			h = y * hh + (padding*2);

			setPosition(middleLeft - (w >> 1), middleTop - (h >> 1), w, h);

			int cx = 0, cy = 0;
			for (Widget mw : getChildren()) {
				if (cx == x) {
					cy++;
					cx = 0;
				}

				// Stops placing keys once the row index reaches the screen's row capacity.
				if (cy >= (Screen.emuHeight - padding * 2) / hh) break;

				// Positions are relative to the dialog, matching the offset that onTouchDown
				// subtracts.
				mw.setPosition(padding + (cx * ww), padding + (cy * hh), ww, hh);
				mw.init(false);
				mw.setNonLayout(false);

				cx++;
			}
		} else {
			setPosition(middleLeft - 50, middleTop - 50, 100, 100);
		}

		super.show();
	}

	@Override
	public boolean onTouchDown(int pointerId, int pointerIndex, MotionEvent event) {
		super.onTouchDown(pointerId, pointerIndex, event);

		float fX = event.getX(pointerIndex) - getRawLeft();
		float fY = event.getY(pointerIndex) - getRawTop();

		for (Widget mc : getChildren()) {
			if (mc.containsPoint(fX, fY)) {
				mc.onTouchDown(pointerId, pointerIndex, event);
				break;
			}
		}

		// Returns true whether or not a key was hit, so every touch on the dialog is consumed.
		return true;
	}

	@Override
	public void onTouchUp(int pointerId, int pointerIndex, MotionEvent event) {
		super.onTouchUp(pointerId, pointerIndex, event);

		for (Widget mc : getChildren()) {
			// Matching is by pointer id, not position, so a finger lifted outside its key still
			// ends that key's press.
			if (mc.hasPointerID(pointerId)) {
				mc.onTouchUp(pointerId, pointerIndex, event);
				break;
			}
		}
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	public void onOrientationChange(int orientation) {
		// Moves the stored center through a quarter turn. In portrait, the new x is emuWidth minus
		// the old top and the new y is the old left; otherwise the new x is the old top and the
		// new y is emuHeight minus the old left.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			showAtLocation((int) (Screen.emuWidth - middleTop), (int) middleLeft);
		} else {
			showAtLocation((int) (middleTop), (int) (Screen.emuHeight - middleLeft));
		}
	}
}
