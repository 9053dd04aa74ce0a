/*
 * Starts a game session before each test, turns the system keyboard on and draws once, then taps
 * the shown VirtualKeyboard's keys at the centre of their drawn area and reads the results back
 * with pixel. shown and key search the reserved layer and the key rows and return null when
 * nothing matches, so the following tap then fails. Negative key codes are the keyboard's own
 * commands, such as switching to the numpad, hiding it or opening its options.
 */
package fentenix.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralrolia.magicbox.free.GameSession.draw;
import static ralrolia.magicbox.free.GameSession.idle;
import static ralrolia.magicbox.free.GameSession.pixel;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.core.EmuManager;
import fentenix.layout.widgets.Widget;
import ralrolia.magicbox.free.GameSession;
import ralrolia.magicbox.free.MainKeyboard;
import ralrolia.magicbox.free.NumpadKeyboard;

/**
 * The on-screen keyboards in the game screen: taps on their keys reach the engine stand-in (row 0
 * keys held, row 1 key presses), and their look is chosen in the keyboard options.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardTest {
    /**
     * Created and started in start and stopped in stop, so each test gets its own session and data
     * folder.
     */
    private GameSession s;

    @Before
    public void start() throws Exception {
        s = new GameSession().start();
        EmuManager.toggleSystemKeyboard(); // as a combo's "show built-in keyboard" does
        draw();
    }

    @After
    public void stop() {
        s.stop();
    }

    /**
     * Main and numpad keyboards both sit in the reserved layer; only the visible one is returned.
     */
    private static VirtualKeyboard shown() {
        for (Widget w : EmuManager.getReservedLayer().widgets)
            if (w instanceof VirtualKeyboard && w.isVisible()) return (VirtualKeyboard) w;
        return null;
    }

    /**
     * Returns the first key with the code, searching row by row.
     */
    private static VirtualKeyboardKey key(VirtualKeyboard k, int code) {
        for (int r = 0; r < k.rowsCount; r++)
            for (int c = 0; c < k.rows[r].keysCount; c++)
                if (k.rows[r].keys[c].keyCode == code) return k.rows[r].keys[c];
        return null;
    }

    private void tap(VirtualKeyboardKey k) {
        float x = k.drawX + k.drawWidth / 2, y = k.drawY + k.drawHeight / 2;
        s.touch(MotionEvent.ACTION_DOWN, x, y);
        s.touch(MotionEvent.ACTION_UP, x, y);
        draw();
    }

    @Test
    public void keyboardKeysReachTheEngineAndSwitchKeyboards() throws Exception {
        VirtualKeyboard main = shown();
        assertTrue(main instanceof MainKeyboard);
        tap(key(main, KeyEvent.KEYCODE_Q));
        tap(key(main, KeyEvent.KEYCODE_SHIFT_LEFT)); // Shift holds for the next key
        tap(key(main, KeyEvent.KEYCODE_A));
        // Row 1 keeps key presses in order: Q, then Shift, then A at columns 0, 1 and 2.
        assertEquals(KeyEvent.KEYCODE_Q, pixel(0, 1, KeyEvent.KEYCODE_Q));
        assertEquals(KeyEvent.KEYCODE_SHIFT_LEFT, pixel(1, 1, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(KeyEvent.KEYCODE_A, pixel(2, 1, KeyEvent.KEYCODE_A));
        // Row 0 is indexed by key code; Shift reads back as released once A has been sent.
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0x0010)); // released after A

        tap(key(main, -11)); // to the numpad
        VirtualKeyboard numpad = shown();
        assertTrue(numpad instanceof NumpadKeyboard);
        tap(key(numpad, KeyEvent.KEYCODE_NUMPAD_7));
        assertEquals(KeyEvent.KEYCODE_NUMPAD_7, pixel(3, 1, KeyEvent.KEYCODE_NUMPAD_7));
        tap(numpad.rows[4].keys[0]); // the hidden spacer: nothing is sent
        tap(key(numpad, -12)); // back to the main keyboard
        assertTrue(shown() == main);
        tap(key(main, -10)); // hide
        assertFalse(EmuManager.systemKeyboard.isVisible());
        // Column 4 of row 1 stays 0: neither the spacer nor the hide key sent a fifth key.
        assertEquals(0, pixel(4, 1, 0));

        // Toggling again shows the same main keyboard object, not the numpad.
        EmuManager.toggleSystemKeyboard();
        assertTrue(main.isVisible());
    }

    @Test
    public void keyboardOptionsAreKeptAndDrawn() throws Exception {
        VirtualKeyboard main = shown();
        // -13 opens the keyboard options dialog.
        tap(key(main, -13));
        Dialog options = (Dialog) ShadowDialog.getLatestDialog();
        options.findViewById(R.id.opacity_minus).performClick();
        options.findViewById(R.id.style_minus).performClick();
        // colorpick opens a second dialog, the colour picker, which is then the latest dialog.
        options.findViewById(R.id.colorpick).performClick();
        ViewGroup colours = ShadowDialog.getLatestDialog().findViewById(R.id.colorpicker_items);
        colours.getChildAt(5).performClick(); // red
        options.findViewById(R.id.confirm).performClick();
        idle();
        draw();

        // One opacity step down gives 159, which becomes the alpha of the chosen red, and one
        // style step down gives fill.
        assertEquals(Color.argb(159, 255, 0, 0), main.backgroundColor);
        assertEquals(VirtualKeyboard.BackgroundType.fill, main.backgroundType);
        // The options are saved in cross_settings.xml in the session's data folder, the colour as
        // Color.RED's int value.
        String saved = new String(Files.readAllBytes(new File(s.data, "cross_settings.xml").toPath()));
        assertTrue(saved.contains("<dbxKeyboardOpacity>159</dbxKeyboardOpacity>"));
        assertTrue(saved.contains("<dbxKeyboardBackgroundColor>" + Color.RED + "</dbxKeyboardBackgroundColor>"));
        assertTrue(saved.contains("<dbxKeyboardBackgroundStyle>fill</dbxKeyboardBackgroundStyle>"));
    }
}
