/*
 * Virtual numeric keypad laid out as six rows: a system row with switch-back and hide keys, then
 * navigation and numpad keys at fixed widths. Presses with codes of zero or above go to
 * Keyboard.sendEvent as down events and releases as up events, except two negative control codes
 * handled on release: KEYBOARD_MAIN_SHOW switches to the main keyboard and -10 hides the system
 * keyboard. onRowsLoad allocates the row arrays once, then refills every key through setRowKey on
 * each run.
 */
package ralrolia.magicbox.free;

import android.view.KeyEvent;

import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.keyboard.Keyboard;
import fentenix.keyboard.VirtualKeyboard;
import fentenix.keyboard.VirtualKeyboardKey;
import fentenix.keyboard.VirtualKeyboardRow;

public class NumpadKeyboard extends VirtualKeyboard {

	//region vars

	private static final int KEYBOARD_MAIN_SHOW = -12;

	//endregion

	//region events

	@Override
	protected void onModifierLoad(VirtualKeyboardKey key) {
	}

	@Override
	protected void onKeyDown(int code) {

		// Negative codes are control keys; they send nothing on press and act only in onKeyUp.
		if (code < 0) return;

		Keyboard.sendEvent(code, true, false, false, false);

	}

	@Override
	protected void onKeyUp(int code) {

		if (code == -10) {

			EmuManager.hideSystemKeyboard();

		} else if (code == KEYBOARD_MAIN_SHOW) {

			switchToMainKeyboard();

		} else {

			Keyboard.sendEvent(code, false, false, false, false);

		}

	}

	//endregion

	//region rows

	private float keyWidth;

	@Override
	protected void onRowsLoad() {

		super.onRowsLoad();

		if (rows == null) {

			// Arrays are allocated on the first load only; each cnts entry must match the
			// keysCount set by the matching addRow method (3, 8, 8, 8, 5, 4), since those methods
			// fill keys up to that count.
			rows = new VirtualKeyboardRow[6];

			int[] cnts = new int[] {
					3,
					8, 8, 8,
					5, 4
			};

			for (int i = 0; i < rows.length; i++) {
				rows[i] = new VirtualKeyboardRow();
				rows[i].keys = new VirtualKeyboardKey[cnts[i]];
			}

		}

		rowsCount = 6;

		// keyWidth is 20 / 1.6 = 12.5 in both orientations, so eight keys fill a width of 100 in
		// rows 1 to 3.
		if (Screen.isEmuLandscape())
			keyWidth = 20f / 1.6f;
		else
			keyWidth = 20f / 1.6f;

		addSystemRow(rows[0]);

		addRow1(rows[1]);
		addRow2(rows[2]);
		addRow3(rows[3]);
		addRow4(rows[4]);
		addRow5(rows[5]);

	}

	private void addSystemRow(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 3;

		initRow(row);

		// Side keys are 100 / 12 ≈ 8.33 wide in landscape and 100 / 10 = 10 in portrait; the
		// hidden middle key takes the rest, 83.33 or 80, so the row sums to 100.
		float sideKeyWidth = 100f / (Screen.isEmuLandscape() ? 12f : 10f);

		VirtualKeyboardKey k;

		k = row.keys[0];

		setRowKey(k, KEYBOARD_MAIN_SHOW, R.drawable.keyb_keyboard, sideKeyWidth);

		k.drawBackground = false;

		k = row.keys[1];

		setRowKey(k, 0, "-", 100f - (2f * sideKeyWidth));

		k.drawBackground = false;
		// Hidden keys with code 0 and no background act as spacers that keep columns aligned.
		k.visible = false;

		k = row.keys[2];

		setRowKey(k, -10, R.drawable.keyb_hide, sideKeyWidth);

		k.drawBackground = false;

	}

	private void addRow1(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 8;

		initRow(row);

		VirtualKeyboardKey k;

		setRowKey(row.keys[0], KeyEvent.KEYCODE_INSERT, "Ins", keyWidth);
		setRowKey(row.keys[1], KeyEvent.KEYCODE_MOVE_HOME, "Home", keyWidth);
		setRowKey(row.keys[2], KeyEvent.KEYCODE_PAGE_UP, "Pg ↑", keyWidth);

		k = row.keys[3];
		setRowKey(k, 0, "-", keyWidth);
		k.drawBackground = false;
		k.visible = false;

		setRowKey(row.keys[4], KeyEvent.KEYCODE_NUM_LOCK, "Num", keyWidth);

		k = row.keys[5];
		setRowKey(k, 0, "-", keyWidth);
		k.drawBackground = false;
		k.visible = false;

		k = row.keys[6];
		setRowKey(k, 0, "-", keyWidth);
		k.drawBackground = false;
		k.visible = false;

		setRowKey(row.keys[7], KeyEvent.KEYCODE_NUMPAD_DIVIDE, "/", keyWidth);

	}

	private void addRow2(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 8;

		initRow(row);

		VirtualKeyboardKey k;

		setRowKey(row.keys[0], KeyEvent.KEYCODE_FORWARD_DEL, "Del", keyWidth);
		setRowKey(row.keys[1], KeyEvent.KEYCODE_MOVE_END, "End", keyWidth);
		setRowKey(row.keys[2], KeyEvent.KEYCODE_PAGE_DOWN, "Pg ↓", keyWidth);

		k = row.keys[3];
		setRowKey(k, 0, "-", keyWidth);
		k.drawBackground = false;
		k.visible = false;

		setRowKey(row.keys[4], KeyEvent.KEYCODE_NUMPAD_7, "7", keyWidth);
		setRowKey(row.keys[5], KeyEvent.KEYCODE_NUMPAD_8, "8", keyWidth);
		setRowKey(row.keys[6], KeyEvent.KEYCODE_NUMPAD_9, "9", keyWidth);
		setRowKey(row.keys[7], KeyEvent.KEYCODE_NUMPAD_MULTIPLY, "*", keyWidth);

		// symbols

		row.keys[4].symbol = "Hm";
		// Besides the digit, keys 7 to 9 carry a second label in symbol; later rows do the same
		// for 4, 6, 1 to 3 and the dot.
		row.keys[5].symbol = "↑";
		row.keys[6].symbol = "Pg↑";

	}

	private void addRow3(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 8;

		initRow(row);

		VirtualKeyboardKey k;

		setRowKey(row.keys[0], KeyEvent.KEYCODE_SCROLL_LOCK, "Scroll", keyWidth);
		setRowKey(row.keys[1], KeyEvent.KEYCODE_BREAK, "Pause", keyWidth);

		k = row.keys[2];
		setRowKey(k, 0, "-", keyWidth);
		k.drawBackground = false;
		k.visible = false;

		k = row.keys[3];
		setRowKey(k, 0, "-", keyWidth);
		k.drawBackground = false;
		k.visible = false;

		setRowKey(row.keys[4], KeyEvent.KEYCODE_NUMPAD_4, "4", keyWidth);
		setRowKey(row.keys[5], KeyEvent.KEYCODE_NUMPAD_5, "5", keyWidth);
		setRowKey(row.keys[6], KeyEvent.KEYCODE_NUMPAD_6, "6", keyWidth);
		setRowKey(row.keys[7], KeyEvent.KEYCODE_NUMPAD_ADD, "+", keyWidth);

		// symbols

		row.keys[4].symbol = "←";
		row.keys[6].symbol = "→";

	}

	private void addRow4(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 5;

		initRow(row);

		VirtualKeyboardKey k;

		k = row.keys[0];
		// The leading spacer is 4 × 12.5 = 50 wide, so it plus four 12.5-wide keys totals 100,
		// putting the digits under columns 4 to 7 above.
		setRowKey(k, 0, "-", keyWidth * 4f);
		k.drawBackground = false;
		k.visible = false;

		setRowKey(row.keys[1], KeyEvent.KEYCODE_NUMPAD_1, "1", keyWidth);
		setRowKey(row.keys[2], KeyEvent.KEYCODE_NUMPAD_2, "2", keyWidth);
		setRowKey(row.keys[3], KeyEvent.KEYCODE_NUMPAD_3, "3", keyWidth);
		setRowKey(row.keys[4], KeyEvent.KEYCODE_NUMPAD_SUBTRACT, "-", keyWidth);

		// symbols

		row.keys[1].symbol = "End";
		row.keys[2].symbol = "↓";
		row.keys[3].symbol = "Pg↓";

	}

	private void addRow5(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 4;

		initRow(row);

		VirtualKeyboardKey k;

		k = row.keys[0];
		setRowKey(k, 0, "-", keyWidth * 4f);
		k.drawBackground = false;
		k.visible = false;

		setRowKey(row.keys[1], KeyEvent.KEYCODE_NUMPAD_0, "0", keyWidth);
		setRowKey(row.keys[2], KeyEvent.KEYCODE_NUMPAD_DOT, ".", keyWidth);
		// Enter is 2 × 12.5 = 25 wide; with the 50 spacer and two 12.5 keys the row again totals
		// 100.
		setRowKey(row.keys[3], KeyEvent.KEYCODE_NUMPAD_ENTER, R.drawable.keyb_enter, keyWidth * 2f);

		// symbols

		row.keys[2].symbol = "Del";

	}

	/**
	 * Casts EmuManager.systemKeyboard to SystemKeyboard and asks it to show the main layout.
	 */
	private void switchToMainKeyboard() {
		((SystemKeyboard)EmuManager.systemKeyboard).setCurrentKeyboard(true);
	}

	//endregion

}
