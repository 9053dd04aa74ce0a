/*
 * Builds a six-row on-screen PC keyboard and turns its presses into engine key events. onRowsLoad
 * creates the rows and six modifiers on the first call only, then refills their keys on every
 * call; in fixed-width rows the key widths are shares of 100, while the system row splits its
 * width evenly. Normal keys send a press on key-down and a release on key-up through
 * Keyboard.sendEvent. Negative codes are control keys that act on release only: they hide the
 * keyboard, switch SystemKeyboard to its other keyboard, or open the look options. The Shift, Ctrl
 * and Alt keys carry modifier indexes 0 to 5, which onModifierLoad ties to the modifiers array.
 */
package ralrolia.magicbox.free;

import android.view.KeyEvent;

import fentenix.CrossSettings;
import fentenix.core.EmuManager;
import fentenix.keyboard.Keyboard;
import fentenix.keyboard.VirtualKeyboard;
import fentenix.keyboard.VirtualKeyboardKey;
import fentenix.keyboard.VirtualKeyboardModifier;
import fentenix.keyboard.VirtualKeyboardRow;

/**
 * Full PC keyboard of six rows: a system row with Esc and the function keys, then the main block
 * with Shift, Ctrl and Alt as modifiers and the arrow keys.
 */
public class MainKeyboard extends VirtualKeyboard {

	//region vars

	private static final int KEYBOARD_HIDE = -10;
	/**
	 * Android key codes are never negative, so these control codes cannot clash with a real key.
	 */
	private static final int KEYBOARD_NUMPAD_SHOW = -11;
	private static final int KEYBOARD_OPTIONS_SHOW = -13;

	/**
	 * Width of a normal key, as a share of the 100 that a fixed-width row adds up to.
	 */
	private static final float KEY_WIDTH = 6.5f;

	//endregion

	//region events

	/**
	 * Each modifier key gets its own modifier; it relabels no keys.
	 */
	@Override
	protected void onModifierLoad(VirtualKeyboardKey key) {
		// key.modifier is the index set in the row builders (0 and 1 Shift, 2 to 5 Ctrl and Alt),
		// so it must stay below modifiersCount.
		modifiers[key.modifier].key = key;
		modifiers[key.modifier].code = key.keyCode;
	}

	@Override
	protected void onKeyDown(int code) {

		// Negative codes are control keys that act on key-up only.
		if (code < 0) return;

		// true marks a press; the three other flags stay false for every key.
		Keyboard.sendEvent(code, true, false, false, false);

	}

	@Override
	protected void onKeyUp(int code) {

		// Control codes are matched first; every other code is sent as a release of that key.
		if (code == KEYBOARD_HIDE) {

			// The hide key removes the whole system keyboard, not just this layout.
			EmuManager.hideSystemKeyboard();

		} else if (code == KEYBOARD_NUMPAD_SHOW) {

			((SystemKeyboard)EmuManager.systemKeyboard).setCurrentKeyboard(false);

		} else if (code == KEYBOARD_OPTIONS_SHOW) {

			// Opening the options sends no key event to the engine.
			showOptions();

		} else {

			// The release pairs with the press sent in onKeyDown.
			Keyboard.sendEvent(code, false, false, false, false);

		}

	}

	/**
	 * The chosen look is kept in CrossSettings for every game; both keyboards rebuild with it.
	 */
	private void showOptions() {
		// The dialog opens on the current shared settings.
		SystemKeyboardOptions options = new SystemKeyboardOptions(CrossSettings.dbxKeyboardOpacity,
				CrossSettings.dbxKeyboardBackgroundColor, CrossSettings.dbxKeyboardBackgroundStyle);
		options.setOnKeyboardOptionsEvent(new SystemKeyboardOptions.onKeyboardOptionsEvent() {
			@Override
			public void onConfirm(int opacity, int color, BackgroundType style) {
				CrossSettings.dbxKeyboardOpacity = opacity;
				CrossSettings.dbxKeyboardBackgroundColor = color;
				CrossSettings.dbxKeyboardBackgroundStyle = style;
				CrossSettings.save();
				// Invalidating the system keyboard redraws it with the options just saved.
				EmuManager.systemKeyboard.invalidate();
			}
		});
		options.show();
	}

	//endregion

	//region rows

	@Override
	protected void onRowsLoad() {

		// The base class runs first, before the rows are filled.
		super.onRowsLoad();

		// The rows and modifiers are made only once; later calls refill the same objects through
		// initRow.
		if (rows == null) {

			rows = new VirtualKeyboardRow[6];

			for (int i = 0; i < rows.length; i++)
				rows[i] = new VirtualKeyboardRow();

			// Left and right Shift, Ctrl and Alt.
			modifiers = new VirtualKeyboardModifier[6];

			for (int i = 0; i < modifiers.length; i++)
				modifiers[i] = new VirtualKeyboardModifier();

		}

		// The counts are reset on every call, including the first one.
		rowsCount = 6;
		modifiersCount = 6;

		addSystemRow(rows[0]);
		addNumberRow(rows[1]);
		addTopRow(rows[2]);
		addHomeRow(rows[3]);
		addBottomRow(rows[4]);
		addSpaceRow(rows[5]);

	}

	/**
	 * codes and texts must have the same length; key from + i gets codes[i], so addTopRow, which
	 * starts at 1, puts Q in keys[1] and ] in keys[12].
	 */
	private void setKeys(VirtualKeyboardRow row, int from, int[] codes, String[] texts) {
		for (int i = 0; i < codes.length; i++)
			setRowKey(row.keys[from + i], codes[i], texts[i], KEY_WIDTH);
	}

	/**
	 * Numpad switch, Esc, F1 to F12, options and hide share the width evenly.
	 */
	private void addSystemRow(VirtualKeyboardRow row) {

		// In this row every width is passed as 0, and the 16 keys share the row evenly.
		row.proportial = true;
		row.keysCount = 16;

		// keysCount is set before initRow, the same way in every row builder here.
		initRow(row);

		// Icon keys are drawn without the key background.
		setRowKey(row.keys[0], KEYBOARD_NUMPAD_SHOW, R.drawable.keyb_numpad, 0);
		row.keys[0].drawBackground = false;

		setRowKey(row.keys[1], KeyEvent.KEYCODE_ESCAPE, "Esc", 0);

		// F1 to F12 have consecutive Android codes, so F1 + i for i = 0 to 11 fills keys 2 to 13
		// with F1 to F12.
		for (int i = 0; i < 12; i++)
			setRowKey(row.keys[2 + i], KeyEvent.KEYCODE_F1 + i, "F" + (i + 1), 0);

		setRowKey(row.keys[14], KEYBOARD_OPTIONS_SHOW, R.drawable.keyb_options, 0);
		row.keys[14].drawBackground = false;

		setRowKey(row.keys[15], KEYBOARD_HIDE, R.drawable.keyb_hide, 0);
		row.keys[15].drawBackground = false;

	}

	/**
	 * 13 keys of 6.5 and Backspace: 84.5 + 15.5 = 100.
	 */
	private void addNumberRow(VirtualKeyboardRow row) {

		// Widths here are fixed shares of 100 rather than an even split.
		row.proportial = false;
		row.keysCount = 14;

		initRow(row);

		setKeys(row, 0, new int[] {
				KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
				KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
				KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_MINUS,
				KeyEvent.KEYCODE_EQUALS
		}, new String[] { "`", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "=" });

		// 100 - 13 × 6.5 = 15.5 is left for Backspace.
		setRowKey(row.keys[13], KeyEvent.KEYCODE_DEL, "Back", 100f - 13 * KEY_WIDTH);

		// symbols: the shifted characters

		String[] symbols = new String[] { "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "_", "+" };
		// Only the 13 keys before Backspace get a shifted symbol.
		for (int i = 0; i < symbols.length; i++)
			row.keys[i].symbol = symbols[i];

	}

	/**
	 * Tab 10, ten letters, [ and ] of 6.5, and \ 12: 10 + 65 + 13 + 12 = 100.
	 */
	private void addTopRow(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 14;

		initRow(row);

		setRowKey(row.keys[0], KeyEvent.KEYCODE_TAB, "Tab", 10f);

		setKeys(row, 1, new int[] {
				KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R,
				KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_I,
				KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_LEFT_BRACKET,
				KeyEvent.KEYCODE_RIGHT_BRACKET
		}, new String[] { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "[", "]" });

		// 100 - 10 - 12 × 6.5 = 12 is left for the backslash key.
		setRowKey(row.keys[13], KeyEvent.KEYCODE_BACKSLASH, "\\", 100f - 10f - 12 * KEY_WIDTH);

	}

	/**
	 * Caps 11.5, nine letters, ; and ' of 6.5, and Enter 17: 11.5 + 58.5 + 13 + 17 = 100.
	 */
	private void addHomeRow(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 13;

		initRow(row);

		setRowKey(row.keys[0], KeyEvent.KEYCODE_CAPS_LOCK, "Caps", 11.5f);

		setKeys(row, 1, new int[] {
				KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_F,
				KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K,
				KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_SEMICOLON, KeyEvent.KEYCODE_APOSTROPHE
		}, new String[] { "A", "S", "D", "F", "G", "H", "J", "K", "L", ";", "'" });

		// 100 - 11.5 - 11 × 6.5 = 17 is left for Enter, which shows an icon.
		setRowKey(row.keys[12], KeyEvent.KEYCODE_ENTER, R.drawable.keyb_enter, 100f - 11.5f - 11 * KEY_WIDTH);

	}

	/**
	 * Shift 14.5, seven letters, , . / and Up of 6.5, and Shift 14: 14.5 + 71.5 + 14 = 100.
	 */
	private void addBottomRow(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 13;

		initRow(row);

		setRowKey(row.keys[0], KeyEvent.KEYCODE_SHIFT_LEFT, "Shift", 14.5f);
		// Index 0 is the left Shift's modifier.
		row.keys[0].modifier = 0;

		setKeys(row, 1, new int[] {
				KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_V,
				KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_COMMA,
				KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_DPAD_UP
		}, new String[] { "Z", "X", "C", "V", "B", "N", "M", ",", ".", "/", "↑" });

		// 100 - 14.5 - 11 × 6.5 = 14 is left for the right Shift, which gets modifier index 1.
		setRowKey(row.keys[12], KeyEvent.KEYCODE_SHIFT_RIGHT, "Shift", 100f - 14.5f - 11 * KEY_WIDTH);
		row.keys[12].modifier = 1;

	}

	/**
	 * Ctrl and Alt of 10 on each side of Space 40.5, then the arrows: 40 + 40.5 + 19.5 = 100.
	 */
	private void addSpaceRow(VirtualKeyboardRow row) {

		row.proportial = false;
		row.keysCount = 8;

		initRow(row);

		setRowKey(row.keys[0], KeyEvent.KEYCODE_CTRL_LEFT, "Ctrl", 10f);
		// Indexes 2 to 5 go, in order, to left Ctrl, left Alt, right Alt and right Ctrl.
		row.keys[0].modifier = 2;
		setRowKey(row.keys[1], KeyEvent.KEYCODE_ALT_LEFT, "Alt", 10f);
		row.keys[1].modifier = 3;
		// Space has an empty label and takes 40.5, the widest key.
		setRowKey(row.keys[2], KeyEvent.KEYCODE_SPACE, "", 40.5f);
		setRowKey(row.keys[3], KeyEvent.KEYCODE_ALT_RIGHT, "Alt", 10f);
		row.keys[3].modifier = 4;
		setRowKey(row.keys[4], KeyEvent.KEYCODE_CTRL_RIGHT, "Ctrl", 10f);
		row.keys[4].modifier = 5;

		// Three arrows of 6.5 take 19.5, which closes the row at 100.
		setKeys(row, 5, new int[] {
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT
		}, new String[] { "←", "↓", "→" });

	}

	//endregion

}
