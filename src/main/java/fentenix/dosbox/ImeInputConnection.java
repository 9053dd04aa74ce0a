/*
 * Turns key events and committed text from an Android input method into the key codes a guest
 * keyboard layout expects, chosen by the static Keyboard.layout value. sendKeyEvent is the single
 * entry point: for the Slovak and Spanish layouts it hands each event to a converter, and for any
 * other layout it passes the event to the base class unchanged. Text events are typed as one key
 * or as a prefix key (equals or apostrophe, shifted or not) followed by a letter key. Ordinary key
 * events are remapped, and the shared lshift/rshift flags pick the shifted mapping. Helpers send
 * through super.sendKeyEvent so remapped events are not converted a second time, while
 * sendEachCharacter goes back through sendKeyEvent so each character is converted.
 */
package fentenix.dosbox;

import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import fentenix.keyboard.Keyboard;

public class ImeInputConnection extends BaseInputConnection {
	/**
	 * Each flag flips on every matching shift key event a converter receives, down and up alike;
	 * while either is true, the converters send the shifted mapping of digit and punctuation keys.
	 */
	private boolean lshift = false;
	private boolean rshift = false;
	
	public ImeInputConnection(View view) {
		// false marks the connection as not a full editor, so the base class works on its own
		// internal buffer rather than the view's text.
		super(view, false);
	}
	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// Deleting exactly one character before the cursor becomes a DEL press and release, so the
		// guest sees a backspace keystroke; any other span goes to the base class.
		if (beforeLength == 1 && afterLength == 0) {
			super.sendKeyEvent(new KeyEvent(
					KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL));
			return super.sendKeyEvent(new KeyEvent(
					KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DEL));
		}

		return super.deleteSurroundingText(beforeLength, afterLength);
	}

	/**
	 * Sends a press and release with no meta state; only the release's result is returned.
	 */
	private boolean sendDownUpLower(int keyCode) {
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Both events carry META_SHIFT_ON with fixed times (down 0, event 100), so the guest receives
	 * the shifted key; for example, Spanish 'Ñ' becomes shift+semicolon.
	 */
	private boolean sendDownUpUpper(int keyCode) {
		super.sendKeyEvent(new KeyEvent(
                0L, 100, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_SHIFT_ON ));
		return super.sendKeyEvent(new KeyEvent(
                0L, 100, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_SHIFT_ON ));
	}

	/**
	 * Four events: plain equals press and release, then the plain target key; Slovak 'ó' becomes
	 * equals, then O.
	 */
	private boolean sendLowerCombinedEq(int keyCode) {
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS));
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS));

		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Plain equals first, then the target key with shift; Slovak 'Á' becomes equals, then shift+A.
	 */
	private boolean sendUpperCombinedEq(int keyCode) {
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS));
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS));

		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_SHIFT_ON ));
		return super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_SHIFT_ON ));
	}

	/**
	 * Plain apostrophe, then the plain target key; Spanish 'á' becomes apostrophe, then A.
	 */
	private boolean sendLowerCombinedAp(int keyCode) {
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE));
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APOSTROPHE));

		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Plain apostrophe, then the shifted target key; Spanish 'É' becomes apostrophe, then shift+E.
	 */
	private boolean sendUpperCombinedAp(int keyCode) {
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE));
		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APOSTROPHE));
		
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_SHIFT_ON ));
		return super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_SHIFT_ON ));
	}

	/**
	 * Shifted equals, then the plain target key; Slovak 'ď' becomes shift+equals, then D.
	 */
	private boolean sendLowerCombinedShiftEq(int keyCode) {
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS, 0, KeyEvent.META_SHIFT_ON ));
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS, 0, KeyEvent.META_SHIFT_ON ));

		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Shifted equals, then the shifted target key; Slovak 'Č' becomes shift+equals, then shift+C.
	 */
	private boolean sendUpperCombinedShiftEq(int keyCode) {
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS, 0, KeyEvent.META_SHIFT_ON ));
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS, 0, KeyEvent.META_SHIFT_ON ));

		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_SHIFT_ON ));
		return super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_SHIFT_ON ));
	}

	/**
	 * Shifted apostrophe, then the plain target key; Spanish 'ü' becomes shift+apostrophe, then U.
	 */
	private boolean sendLowerCombinedShiftAp(int keyCode) {
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE, 0, KeyEvent.META_SHIFT_ON ));
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APOSTROPHE, 0, KeyEvent.META_SHIFT_ON ));

		super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Shifted apostrophe, then the shifted target key; Spanish 'Ü' becomes shift+apostrophe, then
	 * shift+U.
	 */
	private boolean sendUpperCombinedShiftAp(int keyCode) {
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APOSTROPHE, 0, KeyEvent.META_SHIFT_ON ));
		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APOSTROPHE, 0, KeyEvent.META_SHIFT_ON ));

		super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_SHIFT_ON ));
		return super.sendKeyEvent(new KeyEvent(
				0L, 100, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_SHIFT_ON ));
	}

	/**
	 * Committed text of several characters is typed one character at a time, each sent as the base
	 * class sends a single committed character: its key events where the virtual keyboard map has
	 * them, else a character event. Each one goes through the layout mapping. Only the last
	 * result is returned.
	 */
	private boolean sendEachCharacter(String chars) {
		KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		boolean result = false;
		for (char c : chars.toCharArray()) {
			KeyEvent[] events = map.getEvents(new char[] { c });
			// getEvents yields null when the virtual keyboard map cannot produce the character
			// from key events.
			if (events == null) {
				// This constructor makes a character event with KEYCODE_UNKNOWN holding one
				// character, so the converter's text branch handles it and, with length 1, does
				// not split it again.
				result = sendKeyEvent(new KeyEvent(
						SystemClock.uptimeMillis(), String.valueOf(c), KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
			} else {
				// Events from the map pass through sendKeyEvent too, so with the Slovak layout a
				// 'y' from the map arrives as a Y key event and is sent as Z.
				for (KeyEvent e : events)
					result = sendKeyEvent(e);
			}
		}
		return result;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// Only sk and sp have converters; every other layout value reaches the base class
		// untouched.
		switch (Keyboard.layout) {
			case sk:
				return convertToSlovak(event);
			case sp:
				return convertToSpanish(event);
			default:
				return super.sendKeyEvent(event);
		}
	}

	private boolean convertToSlovak(KeyEvent event) {
		// KEYCODE_UNKNOWN marks an event built from committed text rather than a physical key.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)) {
			String chars = event.getCharacters();
			// Text of several characters is split, so each character picks its own mapping.
			// getCharacters must return a non-empty string here.
			if (chars.length() > 1)
				return sendEachCharacter(chars);

			// Characters missing from this switch fall to default and reach the base class
			// unchanged.
			switch (chars.charAt(0)) {
				// Lowercase letters and § mostly use one unplain key each; ĺ, ó and ŕ use a plain
				// equals prefix and ď a shifted one, each followed by the plain letter.
				case 'á': // 225
					return sendDownUpLower(KeyEvent.KEYCODE_8);
				case 'ä':	// 228
					return sendDownUpLower(KeyEvent.KEYCODE_RIGHT_BRACKET);
				case 'č':	// 269
					return sendDownUpLower(KeyEvent.KEYCODE_4);
				case 'ď':	// 271
					return sendLowerCombinedShiftEq(KeyEvent.KEYCODE_D);
				case 'é':	// 233
					return sendDownUpLower(KeyEvent.KEYCODE_0);
				case 'í':	// 237
					return sendDownUpLower(KeyEvent.KEYCODE_9);
				case 'ĺ':	// 314
					return sendLowerCombinedEq(KeyEvent.KEYCODE_L);
				case 'ľ':	// 318
					return sendDownUpLower(KeyEvent.KEYCODE_2);
				case 'ň':	// 328
					return sendDownUpLower(KeyEvent.KEYCODE_BACKSLASH);
				case 'ó':	// 243
					return sendLowerCombinedEq(KeyEvent.KEYCODE_O);
				case 'ô':	// 244
					return sendDownUpLower(KeyEvent.KEYCODE_SEMICOLON);
				case 'ŕ':	// 341
					return sendLowerCombinedEq(KeyEvent.KEYCODE_R);
				case 'š':	// 353
					return sendDownUpLower(KeyEvent.KEYCODE_3);
				case 'ť':	// 357
					return sendDownUpLower(KeyEvent.KEYCODE_5);
				case 'ú':	// 250
					return sendDownUpLower(KeyEvent.KEYCODE_LEFT_BRACKET);
				case 'ý':	// 253
					return sendDownUpLower(KeyEvent.KEYCODE_7);
				case 'ž':	// 382
					return sendDownUpLower(KeyEvent.KEYCODE_6);
				case '§': // 167
					return sendDownUpLower(KeyEvent.KEYCODE_APOSTROPHE);
				
				// Each uppercase letter is an equals prefix followed by the shifted letter key:
				// the prefix is plain for Á, É, Í, Ĺ, Ó, Ŕ, Ú, Ý and Ć, and shifted for Č, Ľ, Š,
				// Ž, Ň, Ť and Ď.
				case 'Á': // 193
					return sendUpperCombinedEq(KeyEvent.KEYCODE_A);
				case 'Č': // 268
					return sendUpperCombinedShiftEq(KeyEvent.KEYCODE_C);
				case 'É': // 201
					return sendUpperCombinedEq(KeyEvent.KEYCODE_E);
				case 'Í': // 205
					return sendUpperCombinedEq(KeyEvent.KEYCODE_I);
				case 'Ĺ': // 313
					return sendUpperCombinedEq(KeyEvent.KEYCODE_L);
				case 'Ľ': // 317
					return sendUpperCombinedShiftEq(KeyEvent.KEYCODE_L);
				case 'Ó': // 211
					return sendUpperCombinedEq(KeyEvent.KEYCODE_O);
				case 'Ŕ': // 340
					return sendUpperCombinedEq(KeyEvent.KEYCODE_R);
				case 'Š': // 352
					return sendUpperCombinedShiftEq(KeyEvent.KEYCODE_S);
				case 'Ú': // 218
					return sendUpperCombinedEq(KeyEvent.KEYCODE_U);
				// Ý sends the Z key code and Ž the Y key code, in line with the Y/Z swap applied
				// to key events below.
				case 'Ý': // 221
					return sendUpperCombinedEq(KeyEvent.KEYCODE_Z);
				case 'Ž': // 381
					return sendUpperCombinedShiftEq(KeyEvent.KEYCODE_Y);
				case 'Ň': // 327
					return sendUpperCombinedShiftEq(KeyEvent.KEYCODE_N);
				case 'Ť': // 356
					return sendUpperCombinedShiftEq(KeyEvent.KEYCODE_T);
				case 'Ď': // 270
					return sendUpperCombinedShiftEq(KeyEvent.KEYCODE_D);
				case 'Ć': // 262
					return sendUpperCombinedEq(KeyEvent.KEYCODE_C);
				default:
					return super.sendKeyEvent(event);
			}
		} else {
			switch (event.getKeyCode()) {
				// Y and Z are swapped on the QWERTZ layout
				case KeyEvent.KEYCODE_Y:
					// The swapped event keeps the original times and action but carries only the
					// shift bit of the meta state, so other modifiers are dropped.
					return super.sendKeyEvent(new KeyEvent(
							event.getDownTime(), event.getEventTime(),
							event.getAction(), KeyEvent.KEYCODE_Z, 0,
							event.isShiftPressed() ? KeyEvent.META_SHIFT_ON : 0));
				case KeyEvent.KEYCODE_Z:
					return super.sendKeyEvent(new KeyEvent(
							event.getDownTime(), event.getEventTime(),
							event.getAction(), KeyEvent.KEYCODE_Y, 0,
							event.isShiftPressed() ? KeyEvent.META_SHIFT_ON : 0));
				// Shift keys pass through unchanged; only the flag flips.
				case KeyEvent.KEYCODE_SHIFT_RIGHT:
					rshift = !rshift;
					return super.sendKeyEvent(event);
				case KeyEvent.KEYCODE_SHIFT_LEFT:
					lshift = !lshift;
					return super.sendKeyEvent(event);
				// MINUS always becomes SLASH; the two-argument constructor sets no meta state,
				// whatever the flags.
				case KeyEvent.KEYCODE_MINUS:
					return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_SLASH));
				// With a shift flag set, EQUALS becomes numpad add; otherwise it becomes MINUS
				// with the original times and meta state.
				case KeyEvent.KEYCODE_EQUALS:
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_NUMPAD_ADD));
					else
						return super.sendKeyEvent(new KeyEvent(
							event.getDownTime(), event.getEventTime(),
							event.getAction(), KeyEvent.KEYCODE_MINUS, 0,
							event.getMetaState()));
				// For most digit keys a plain press reaches the guest with shift held, and a press
				// while a shift flag is set is sent as some other key; here shifted 0 becomes
				// backslash.
				case KeyEvent.KEYCODE_0:
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_BACKSLASH));
					else
						return super.sendKeyEvent(new KeyEvent(
							0L, 100, event.getAction(),
							KeyEvent.KEYCODE_0, 0, KeyEvent.META_SHIFT_ON));
				case KeyEvent.KEYCODE_1:
					// Shifted 1 becomes the plain apostrophe key.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_APOSTROPHE));
					else
						return super.sendKeyEvent(new KeyEvent(
							0L, 100, event.getAction(),
							KeyEvent.KEYCODE_1, 0, KeyEvent.META_SHIFT_ON));
				// For these digits, a press while a shift flag is set passes through as is; a
				// plain press is resent as the same key with META_SHIFT_ON and the original times,
				// so a plain 3 reaches the guest as shift+3.
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
					if (rshift || lshift) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_1)
							return super.sendKeyEvent(new KeyEvent(
								event.getDownTime(), event.getEventTime(),
								event.getAction(), KeyEvent.KEYCODE_APOSTROPHE, 0, 0));
						return super.sendKeyEvent(event);
					} else
						return super.sendKeyEvent(new KeyEvent(
							event.getDownTime(), event.getEventTime(),
							event.getAction(), event.getKeyCode(), 0,
							KeyEvent.META_SHIFT_ON));
				case KeyEvent.KEYCODE_5:
					// Shifted 5 becomes the plain minus key.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_MINUS));
					else
						return super.sendKeyEvent(new KeyEvent(
							0L, 100, event.getAction(),
							KeyEvent.KEYCODE_5, 0, KeyEvent.META_SHIFT_ON));
				case KeyEvent.KEYCODE_8:
					// Shifted 8 becomes numpad multiply and shifted 9 becomes right bracket; plain
					// presses get shift as above.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_NUMPAD_MULTIPLY));
					else
						return super.sendKeyEvent(new KeyEvent(
							0L, 100, event.getAction(),
							KeyEvent.KEYCODE_8, 0, KeyEvent.META_SHIFT_ON));
				case KeyEvent.KEYCODE_9:
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_RIGHT_BRACKET));
					else
						return super.sendKeyEvent(new KeyEvent(
							0L, 100, event.getAction(),
							KeyEvent.KEYCODE_9, 0, KeyEvent.META_SHIFT_ON));
				case KeyEvent.KEYCODE_SEMICOLON:
					// With a shift flag set, semicolon becomes period; otherwise it becomes GRAVE
					// with the original meta state.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_PERIOD));
					else
						return super.sendKeyEvent(new KeyEvent(
							event.getDownTime(), event.getEventTime(),
							event.getAction(), KeyEvent.KEYCODE_GRAVE, 0,
							event.getMetaState()));
				case KeyEvent.KEYCODE_APOSTROPHE:
					// APOSTROPHE always becomes plain SEMICOLON, whatever the flags.
					return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_SEMICOLON));
				case KeyEvent.KEYCODE_SLASH:
					// With a shift flag set, slash becomes comma; otherwise it becomes shift+left
					// bracket.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
							event.getAction(), KeyEvent.KEYCODE_COMMA));
					else
						return super.sendKeyEvent(new KeyEvent(
							0L, 100, event.getAction(),
							KeyEvent.KEYCODE_LEFT_BRACKET, 0, KeyEvent.META_SHIFT_ON));
				default:
					return super.sendKeyEvent(event);
			}
		}
	}

	/**
	 * Same two-branch shape as convertToSlovak, with apostrophe as the prefix key and no Y/Z swap.
	 */
	private boolean convertToSpanish(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)) {
			String chars = event.getCharacters();
			// As above, several characters are split and a single one must exist.
			if (chars.length() > 1)
				return sendEachCharacter(chars);
			// Vowels with acute use a plain apostrophe prefix and ü/Ü a shifted one; ñ/Ñ map to
			// the semicolon key and ¡/¿ to the equals key, plain or shifted.
			switch (chars.charAt(0)) {
				case 'Á':
					return sendUpperCombinedAp(KeyEvent.KEYCODE_A);
				case 'É':
					return sendUpperCombinedAp(KeyEvent.KEYCODE_E);
				case 'Í':
					return sendUpperCombinedAp(KeyEvent.KEYCODE_I);
				case 'Ó':
					return sendUpperCombinedAp(KeyEvent.KEYCODE_O);
				case 'Ú':
					return sendUpperCombinedAp(KeyEvent.KEYCODE_U);
				case 'á':
					return sendLowerCombinedAp(KeyEvent.KEYCODE_A);
				case 'é':
					return sendLowerCombinedAp(KeyEvent.KEYCODE_E);
				case 'í':
					return sendLowerCombinedAp(KeyEvent.KEYCODE_I);
				case 'ó':
					return sendLowerCombinedAp(KeyEvent.KEYCODE_O);
				case 'ú':
					return sendLowerCombinedAp(KeyEvent.KEYCODE_U);
				case 'ü':
					return sendLowerCombinedShiftAp(KeyEvent.KEYCODE_U);
				case 'Ü':
					return sendUpperCombinedShiftAp(KeyEvent.KEYCODE_U);
				case 'Ñ':
					return sendDownUpUpper(KeyEvent.KEYCODE_SEMICOLON);
				case 'ñ':
					return sendDownUpLower(KeyEvent.KEYCODE_SEMICOLON);
				case '¿':
					return sendDownUpUpper(KeyEvent.KEYCODE_EQUALS);
				case '¡':
					return sendDownUpLower(KeyEvent.KEYCODE_EQUALS);
				case '‚':// 8218
					// Sent as the comma key, keeping the action of the incoming text event.
					return super.sendKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_COMMA));
				default:
					return super.sendKeyEvent(event);
			}
		} else {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_0: {
					// Several digits move down one key when a shift flag is set: shifted 0 becomes
					// shift+9, shifted 7 becomes shift+6 and shifted 9 becomes shift+8, while
					// plain presses pass through unchanged.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_9, 0, KeyEvent.META_SHIFT_ON));
					else
						return super.sendKeyEvent(event);
				}
				case KeyEvent.KEYCODE_SHIFT_RIGHT: {
					rshift = !rshift;

					return super.sendKeyEvent(event);
				}
				case KeyEvent.KEYCODE_SHIFT_LEFT: {
					lshift = !lshift;

					return super.sendKeyEvent(event);
				}
				case KeyEvent.KEYCODE_MINUS: {
					return super.sendKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_SLASH));
				}
				case KeyEvent.KEYCODE_EQUALS: {
					// With a shift flag set, EQUALS becomes numpad add; otherwise it becomes
					// shift+0.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_NUMPAD_ADD));
					else
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_0, 0, KeyEvent.META_SHIFT_ON));
				}
				case KeyEvent.KEYCODE_7: {
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_6, 0, KeyEvent.META_SHIFT_ON));
					else
						return super.sendKeyEvent(event);
				}
				case KeyEvent.KEYCODE_8: {
					// Shifted 8 becomes numpad multiply with META_SHIFT_ON.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0, KeyEvent.META_SHIFT_ON));
					else
						return super.sendKeyEvent(event);
				}
				case KeyEvent.KEYCODE_9: {
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_8, 0, KeyEvent.META_SHIFT_ON));
					else
						return super.sendKeyEvent(event);
				}
				case KeyEvent.KEYCODE_SEMICOLON: {
					// Semicolon becomes shift+period with a shift flag set and shift+comma without
					// one.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_PERIOD, 0, KeyEvent.META_SHIFT_ON));
					else
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_COMMA, 0, KeyEvent.META_SHIFT_ON));
				}
				case KeyEvent.KEYCODE_APOSTROPHE: {
					// With a shift flag set, the apostrophe key becomes shift+2.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_2, 0, KeyEvent.META_SHIFT_ON));
					else
						// the guest's apostrophe key is the acute accent; the apostrophe sits on minus
						return super.sendKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_MINUS));
				}
				case KeyEvent.KEYCODE_SLASH: {
					// With a shift flag set, slash becomes plain minus; otherwise it becomes
					// shift+7.
					if (rshift || lshift)
						return super.sendKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_MINUS));
					else
						return super.sendKeyEvent(new KeyEvent(
								0L, 100, event.getAction(),
								KeyEvent.KEYCODE_7, 0, KeyEvent.META_SHIFT_ON));
				}
				default:
					return super.sendKeyEvent(event);
			}
		}
	}
}
