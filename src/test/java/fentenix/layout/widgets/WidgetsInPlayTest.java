/*
 * Starts a game from the collection with a layout file built from the sample layouts, a
 * walkthrough page and a looper file, then drives each widget kind by touching the screen or
 * calling its setters. Touches go through GameSession.touch followed by an idle, aimed at a
 * widget's centre in raw coordinates, and most checks read one value of the frame through
 * GameSession.pixel, passing the value expected. Static state in EmuManager, Global and EmuVideo
 * outlives a test, so stop and some tests put it back. Row 2 columns read here are 0 joystick x, 2
 * joystick buttons, 8 mouse buttons held, 9 left presses, 10 right presses, 12 and 13 last press x
 * and y.
 */
package fentenix.layout.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fentenix.Global;
import fentenix.core.Direction;
import fentenix.core.EmuManager;
import fentenix.graphics.EmuVideo;
import fentenix.gui_modes.ModeManager;
import fentenix.gui_modes.PlayMode;
import fentenix.gui_modes.ZoomMode;
import fentenix.layout.Layer;
import fentenix.locales.Localization;
import fentenix.mouse.MouseButton;
import ralrolia.magicbox.free.DosboxActivity;
import ralrolia.magicbox.free.GameSession;
import ralrolia.magicbox.free.R;

/**
 * The layout's widgets in the game screen started from the collection, with the layout file of
 * src/test/resources/layouts-sample; results read back from the engine stand-in's frame (row 0
 * keys held, row 1 key presses, row 2: joystick x, y, buttons, dpad x, y, ..., mouse buttons,
 * left/right presses, last press x, y), from the files written and from the dialogs shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsInPlayTest {
    /**
     * Key codes the sample layout's widgets send, used as row 0 columns and as expected row 1
     * values.
     */
    private static final int A = KeyEvent.KEYCODE_A, C = KeyEvent.KEYCODE_C, D = KeyEvent.KEYCODE_D, E = KeyEvent.KEYCODE_E;
    private GameSession game;
    private DosboxActivity activity;
    private File gameDir;

    @Before
    public void start() throws Exception {
        game = new GameSession();
        // The game's folder, where the layout, guide and looper files go and where saves and
        // journals are later found.
        gameDir = game.game;
        File guide = new File(gameDir, "guide.html");
        game.write("guide.html", "<html>Go north</html>");
        String layouts = new String(Files.readAllBytes(new File("src/test/resources/layouts-sample/layouts.xml").toPath()), StandardCharsets.UTF_8);
        // GUIDE in the sample file is replaced by the guide's absolute path, so walk1 has a page
        // to load.
        game.write("layouts.xml", layouts.replace("GUIDE", guide.getAbsolutePath()));
        // Looper l1 holds key codes 35 and 36, KeyEvent.KEYCODE_G and KEYCODE_H, which looper1
        // sends in turn.
        game.write("loopers.xml", "<Loopers><keyLoops><Looper><name>l1</name><keys><key><keyCode>35</keyCode></key>"
                + "<key><keyCode>36</keyCode></key></keys></Looper></keyLoops></Loopers>");
        // The activity is kept for tests that dispatch multi-finger events to it directly.
        activity = game.start().activity;
    }

    @After
    public void stop() {
        game.stop();
        // Both are static; combo1 and touch2 switch the mouse button and dungeon2 changes
        // recording, so they are reset for the next test.
        EmuManager.setMouseButton(MouseButton.left); // as the other tests expect
        Global.dungeonRecordingEnabled = false;
    }

    private static int pixel(int x, int y, int expected) throws InterruptedException {
        return GameSession.pixel(x, y, expected);
    }

    private static Widget widget(String name) {
        // Fails with the widget's name as the message when the layout has no such widget.
        Widget w = EmuManager.findWidgetByName(name);
        assertNotNull(name, w);
        return w;
    }

    private void touch(int action, float x, float y) {
        game.touch(action, x, y);
        // Idles the main looper so work posted by the touch runs before the next step.
        GameSession.idle();
    }

    /** Presses the widget at its centre moved by dx,dy. */
    private float[] down(Widget w, float dx, float dy) {
        // Example: a widget at raw left 100 with width 60 is pressed at x 130 plus dx; the point
        // is returned so the same spot can be released.
        float[] p = { w.getRawLeft() + w.getWidth() / 2 + dx, w.getRawTop() + w.getHeight() / 2 + dy };
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        return p;
    }

    private void tap(Widget w) {
        float[] p = down(w, 0, 0);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** The key typed as the n-th since the start (row 1). */
    private static int typed(int n, int expected) throws InterruptedException {
        // Row 1 lists presses in order, so n counts every key typed so far in this test, 0 first.
        return pixel(n, 1, expected);
    }

    @Test
    public void theGamesLayoutIsLoadedDrawnAndSaved() throws Exception {
        Layer buttons = EmuManager.findLayerByName("Buttons");
        assertEquals(23, buttons.widgets.size());
        assertTrue(widget("key1") instanceof KeyWidget);
        assertEquals(WidgetType.dpad, widget("dpad2").getType());
        // key3 belongs to folder1's dialog rather than to a layer directly.
        assertSame(widget("key3").getParent(), ((Folder) widget("folder1")).getDialog());
        assertFalse(EmuManager.findLayerByName("Modal").isVisible);
        // placed by its percentages (portrait here): the 2nd column of the 3rd row
        assertEquals(EmuVideo.surface.getWidth() * 0.2f, widget("folder2").getLeft(), 1);
        assertEquals(EmuVideo.surface.getHeight() * 0.26f, widget("folder2").getTop(), 1);
        GameSession.draw(); // the layout is drawn after the frame

        // Marked non-layout before saving, so the reload shows the flag survives.
        widget("key2").setNonLayout(true);
        assertTrue(EmuManager.saveLayouts());
        String xml = new String(Files.readAllBytes(new File(gameDir, "layouts.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<uiWidget class=\"fentenix.layout.widgets.Combo\">"));
        EmuManager.loadLayouts();
        assertTrue(widget("key2").isNonLayout());
        assertEquals(2, ((Folder) widget("folder1")).getWidgets().size());
        assertEquals(3, ((Combo) widget("combo1")).actions.size());
        // current.layers holds the file's two layers plus the reserved layer.
        assertEquals(2, EmuManager.current.layers.size() - 1); // and the reserved layer
    }

    @Test
    public void aTouchGoesToTheWidgetUnderItOrToTheMouseAndAModalLayerTakesIt() throws Exception {
        float[] p = down(widget("key1"), 0, 0);
        // 0xFFFF at row 0, column A means A is held while the finger is down; after the lift it
        // reads 0x0010, as a released key does.
        assertEquals(0xFFFF, pixel(A, 0, 0xFFFF));
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals(0x0010, pixel(A, 0, 0x0010));
        assertEquals(0, pixel(9, 2, 0)); // no mouse click

        // Texture point 900, 950 is free space; textureXToDisplayX and textureYToDisplayY turn it
        // into the display point touched.
        float x = EmuVideo.textureXToDisplayX(900), y = EmuVideo.textureYToDisplayY(950);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(1, pixel(9, 2, 1)); // free space: a left click

        tap(widget("combo4")); // shows the modal layer and hides key1
        assertTrue(EmuManager.findLayerByName("Modal").isVisible);
        assertTrue(widget("key1").isNonLayout());
        // While the modal layer is shown, findWidget finds nothing at key2's place.
        assertNull(EmuManager.findWidget(widget("key2").getRawLeft() + 2, widget("key2").getRawTop() + 2));
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The left-press count stays at 1, so the touch below the modal layer made no click.
        assertEquals(1, pixel(9, 2, 2)); // no click below the modal layer
        tap(widget("key4")); // on the modal layer
        // key4 is on the modal layer, and its F is the second typed key, after key1's A.
        assertEquals(KeyEvent.KEYCODE_F, typed(1, KeyEvent.KEYCODE_F));
    }

    @Test
    public void aKeyWidgetSendsItsKeyAndMultiTapToggles() throws Exception {
        tap(widget("key1"));
        assertEquals(A, typed(0, A));

        Widget key2 = widget("key2"); // keys B and C: two taps give C, and it toggles (stays held)
        tap(key2);
        tap(key2);
        // After two quick taps C stays held; the third tap releases it, and only C was typed, at
        // index 1 after key1's A.
        assertEquals(0xFFFF, pixel(C, 0, 0xFFFF));
        tap(key2);
        assertEquals(0x0010, pixel(C, 0, 0x0010));
        assertEquals(C, typed(1, C));
    }

    @Test
    public void aComboRunsItsActionsInOrder() throws Exception {
        tap(widget("combo2")); // no actions: nothing happens
        // combo2 has no actions, so it stays closed.
        assertEquals(ComboState.closed, ((Combo) widget("combo2")).getState());

        tap(widget("combo1")); // key D, right mouse button, turbo
        assertEquals(D, typed(0, D));
        assertEquals(MouseButton.right, EmuManager.getMouseButton());
        // Column 5 of row 2 reads 1 after the turbo action.
        assertEquals(1, pixel(5, 2, 1));
    }

    @Test
    public void aComboWaitsClicksItsTargetSavesAStateAndOpensAFolder() throws Exception {
        Widget combo = widget("combo5");
        tap(combo); // hide buttons, save state, wait 100 ms, right click at 250,750, open folder1
        // key1 is no longer found at its place, while combo5 itself still answers touches.
        assertNull(EmuManager.findWidget(widget("key1").getRawLeft() + 2, widget("key1").getRawTop() + 2));
        assertSame(combo, EmuManager.findWidget(combo.getRawLeft() + 2, combo.getRawTop() + 2));
        // The right click waits for the delay action, so none has happened yet.
        assertEquals(0, pixel(10, 2, 0));
        // Advancing the looper clock 150 ms passes the 100 ms delay, letting the remaining actions
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(1, pixel(10, 2, 1));
        // The click at texture x 250 is expected at 250 * 319 / 1000 = 79 in the frame, within
        // one.
        assertEquals(250 * 319 / 1000, pixel(12, 2, 250 * 319 / 1000), 1);
        assertEquals(FolderState.opened, ((Folder) widget("folder1")).getState());
        File state = new File(gameDir, "Save0/save_v2.sav");
        // The save is not complete after the idle, so the test polls up to 200 times 10 ms, about
        // two seconds, until the file has content.
        for (int i = 0; i < 200 && state.length() == 0; i++) Thread.sleep(10);
        assertTrue(state.length() > 0);

        ((Folder) widget("folder1")).close();
        ((DelayComboAction) ((Combo) combo).actions.get(2)).setDelay(0); // no wait: the click follows at once
        tap(combo);
        // With no delay the click follows within the tap itself, raising the right-press count to
        // 2 and closing the combo.
        assertEquals(2, pixel(10, 2, 2));
        assertEquals(ComboState.closed, ((Combo) combo).getState());
    }

    @Test
    public void executeWidgetPassesOverWidgetsThatDoNotRun() throws Exception {
        // Inserted first in combo1, ahead of its key D.
        WidgetExecComboAction exec = new WidgetExecComboAction(); // a key and an empty combo, then key D
        exec.widgets.add(widget("key1"));
        exec.widgets.add(widget("combo2"));
        ((Combo) widget("combo1")).actions.add(0, exec);
        tap(widget("combo1"));
        // The first typed key is D, so neither key1 nor the empty combo2 typed anything through
        // the exec action, and combo1 ends closed.
        assertEquals(D, typed(0, D));
        assertEquals(ComboState.closed, ((Combo) widget("combo1")).getState());
    }

    @Test
    public void anAutofireKeyRepeatsOnceForEachPress() throws Exception {
        KeyWidget key1 = (KeyWidget) widget("key1");
        key1.setAutoFire(true);
        // The first press is released before the 250 ms repeat, so it gives one key and no repeat.
        tap(key1); // released and pressed again before the first repeat (250 ms)
        float[] p = down(key1, 0, 0);
        // Holding the second press for 600 ms lets the repeats at 250 and 500 ms happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        // Index 3 holds the fourth A: two presses and two repeats.
        assertEquals(A, typed(3, A)); // two presses, repeats at 250 and 500 ms
        Thread.sleep(200);
        // Read without waiting after 200 ms: no fifth A, so repeating stopped at the release.
        assertEquals(0, EmuManager.getNativePixelRGB(4, 1, 0));
    }

    @Test
    public void dpadsSendArrowKeysOrTheJoystickAxes() throws Exception {
        Widget dpad1 = widget("dpad1");
        // 30 pixels right of the centre holds the right arrow key.
        float[] p = down(dpad1, 30, 0);
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0xFFFF));
        // Moving to 30 below the centre switches the held key from right to down.
        touch(MotionEvent.ACTION_MOVE, p[0] - 30, p[1] + 30);
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_DPAD_DOWN, 0, 0xFFFF));
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0x0010));
        touch(MotionEvent.ACTION_UP, p[0] - 30, p[1] + 30);
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_DPAD_DOWN, 0, 0x0010));

        p = down(widget("dpad2"), -30, 0); // native two axis: left
        // Column 3 of row 2 stays 0 for this left push.
        assertEquals(0, pixel(3, 2, 0));
        touch(MotionEvent.ACTION_UP, p[0], p[1]);

        // In full range, joystick x drops below 256 while pushed left and returns to 256 on
        // release, on both rounds.
        VirtualDpad dpad2 = (VirtualDpad) widget("dpad2"); // full range: the same push again reaches the axes
        dpad2.setTwoAxisFullRange(true);
        for (int i = 0; i < 2; i++) {
            p = down(dpad2, -30, 0);
            assertTrue(EmuManager.getNativePixelRGB(0, 2, 0) < 256);
            touch(MotionEvent.ACTION_UP, p[0], p[1]);
            assertEquals(256, EmuManager.getNativePixelRGB(0, 2, 0));
        }

        // In mouse_abs mode the press and two moves give one left press and no button left held.
        dpad2.setDpadType(DpadType.mouse_abs); // absolute mouse: one press, then moves
        dpad2.setMouseButton(MouseButton.left);
        p = down(dpad2, 0, 0);
        touch(MotionEvent.ACTION_MOVE, p[0] + 10, p[1]);
        touch(MotionEvent.ACTION_MOVE, p[0] + 20, p[1]);
        touch(MotionEvent.ACTION_UP, p[0] + 20, p[1]);
        assertEquals(0, pixel(8, 2, 0));
        assertEquals(1, pixel(9, 2, 1));
    }

    @Test
    public void touchMouseActionsPressOrSwitchTheMouseButton() throws Exception {
        float[] p = down(widget("touch1"), 0, 0);
        // touch1 holds the right button while pressed and gives one right press on release.
        assertEquals(2, pixel(8, 2, 2)); // right held
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals(0, pixel(8, 2, 0));
        assertEquals(1, pixel(10, 2, 1));

        tap(widget("touch2"));
        // touch2 switches the button used for later clicks to right.
        assertEquals(MouseButton.right, EmuManager.getMouseButton());
    }

    @Test
    public void aJoystickButtonPressesAndReleases() throws Exception {
        float[] p = down(widget("joy2"), 0, 0);
        // joy2 holds button value 2 while pressed and releases it on the lift.
        assertEquals(2, pixel(2, 2, 2));
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals(0, pixel(2, 2, 0));
    }

    @Test
    public void aFolderOpensItsChildrenWhichWorkAndCloseIt() throws Exception {
        Folder folder = (Folder) widget("folder1");
        tap(folder);
        assertEquals(FolderState.opened, folder.getState());
        // key3 sits two widget sizes to the right of combo3 in the open folder.
        assertEquals(2 * Global.widgetSize, widget("key3").getLeft() - widget("combo3").getLeft(), 0); // key3 in its cell
        tap(widget("key3"));
        assertEquals(E, typed(0, E));
        // combo3 closes its own folder, and key3 is then non-layout.
        tap(widget("combo3")); // closes its folder
        assertEquals(FolderState.closed, folder.getState());
        assertTrue(widget("key3").isNonLayout());

        Folder empty = (Folder) widget("folder2");
        // An empty folder still opens and closes on alternate taps.
        tap(empty);
        assertEquals(FolderState.opened, empty.getState());
        tap(empty);
        assertEquals(FolderState.closed, empty.getState());
    }

    @Test
    public void aJournalOpensSavesAndSearchesItsText() throws Exception {
        // journal2 has no file yet, so its dialog opens with empty text.
        tap(widget("journal2")); // no file yet: empty
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.journal_text);
        assertEquals("", text.getText().toString());

        File file = new File(gameDir, "Journals/journal1.txt");
        tap(widget("journal1"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        text = dialog.findViewById(R.id.journal_text);
        text.setText("Key is in the cellar. The cellar door is red.");
        dialog.findViewById(R.id.journal_save).performClick();
        // Saving writes the text as it stands into Journals/journal1.txt under the game folder.
        assertEquals("Key is in the cellar. The cellar door is red.", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        ((EditText) dialog.findViewById(R.id.journal_search_edit)).setText("CELLAR");
        // The search starts at the cursor and ignores case: CELLAR is first found at 14, after
        // "Key is in the ", and a second click goes on to 26, the cellar of the second sentence.
        text.setSelection(0);
        dialog.findViewById(R.id.journal_search).performClick();
        assertEquals(14, text.getSelectionStart());
        dialog.findViewById(R.id.journal_search).performClick();
        assertEquals(26, text.getSelectionStart());

        dialog.findViewById(R.id.journal_close).performClick();
        // A fresh open reads the text back from the file.
        tap(widget("journal1")); // opened again: read from its file
        text = ShadowDialog.getLatestDialog().findViewById(R.id.journal_text);
        assertEquals("Key is in the cellar. The cellar door is red.", text.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.journal_close).performClick();
        file.delete();
        file.mkdir(); // can't be read: no empty journal to save over it, and the user is told
        tap(widget("journal1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Localization.getString("journal_msg_read_failed"), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void aWalkthroughShowsItsPageOrSaysThatNoneIsSet() throws Exception {
        tap(widget("walk1"));
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.html);
        // walk1's page is loaded by URL from the guide file written in start.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("guide.html"));

        tap(widget("walk2"));
        page = ShadowDialog.getLatestDialog().findViewById(R.id.html);
        // walk2 has no file, so the dialog loads inline HTML with a message instead.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("No walkthrough file"));
    }

    @Test
    public void zoomWidgetsZoomOrClickInTheirPartOfTheScreen() throws Exception {
        // zoom1 holds zoom mode only while pressed; the lift returns to play mode.
        float[] p = down(widget("zoom1"), 0, 0);
        assertTrue(ModeManager.mode instanceof ZoomMode);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        assertTrue(ModeManager.mode instanceof PlayMode);

        tap(widget("zoom2")); // the whole screen in the widget: its middle is the screen's middle
        assertEquals(1, pixel(9, 2, 1));
        // The screen's middle is expected at 500 * 319 / 1000 = 159 and 500 * 199 / 1000 = 99,
        // within two.
        assertEquals(500 * 319 / 1000, pixel(12, 2, 500 * 319 / 1000), 2);
        assertEquals(500 * 199 / 1000, pixel(13, 2, 500 * 199 / 1000), 2);
    }

    /** One event of fingers 0, 1, ... at the given x, y pairs. */
    private void fingers(int action, float... xy) {
        // Pointers take ids 0 to n-1 in order; an odd trailing value is dropped by the halving.
        // The event has equal down and event times, the touchscreen source, and goes straight to
        // the activity.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, pp, pc, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void aFingerPansInZoomModeAfterACancelledPinch() throws Exception {
        ((ZoomWidget) widget("zoom1")).duration = 0; // a tap turns zoom mode on
        tap(widget("zoom1"));
        assertTrue(ModeManager.mode instanceof ZoomMode);
        fingers(MotionEvent.ACTION_DOWN, 100, 100);
        // The action carries pointer index 1, the second finger going down.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
        // The cancel ends the pinch, and the next single finger starts a pan.
        fingers(MotionEvent.ACTION_CANCEL, 100, 100, 200, 200);
        Thread.sleep(200); // moves wait a moment after a lift
        fingers(MotionEvent.ACTION_DOWN, 100, 100);
        Thread.sleep(100);
        // Moving 50 right and 30 down from 100, 100 shifts the scene by the same 50 and 30.
        fingers(MotionEvent.ACTION_MOVE, 150, 130); // one finger pans the scene
        assertEquals(50, EmuVideo.sceneShiftX);
        assertEquals(30, EmuVideo.sceneShiftY);
        // Scene shift and zoom are static in EmuVideo, so they are reset for later tests.
        EmuVideo.resetZoom();
    }

    @Test
    public void aSwipeRunsItsWidgetAndASecondFingerClicks() throws Exception {
        // The swipes below run 120 display pixels, 60 each side of texture point 500, 950.
        float x = EmuVideo.textureXToDisplayX(500), y = EmuVideo.textureYToDisplayY(950);
        touch(MotionEvent.ACTION_DOWN, x - 60, y);
        touch(MotionEvent.ACTION_MOVE, x + 60, y); // a swipe right: key1's key
        touch(MotionEvent.ACTION_UP, x + 60, y);
        // A swipe right sends key1's key A, pressed and released.
        assertEquals(A, typed(0, A));
        assertEquals(0x0010, pixel(A, 0, 0x0010));

        // a swipe set to release its key on the next touch holds the key until then
        EmuManager.current.swipes.getSwipeItem(Direction.right).setKeyUpOnNextTouch(true);
        touch(MotionEvent.ACTION_DOWN, x - 60, y);
        touch(MotionEvent.ACTION_MOVE, x + 60, y);
        touch(MotionEvent.ACTION_UP, x + 60, y);
        // After this swipe A is still held; the next touch down releases it.
        assertEquals(0xFFFF, pixel(A, 0, 0xFFFF));
        touch(MotionEvent.ACTION_DOWN, x, y);
        assertEquals(0x0010, pixel(A, 0, 0x0010));
        touch(MotionEvent.ACTION_UP, x, y);

        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        pc[0].x = x;
        pc[0].y = y;
        pc[1].x = x + 40;
        pc[1].y = y;
        // Pointer index 1 goes down while finger 0 is held, which the screen takes as a two-finger
        // tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(1, pixel(10, 2, 1)); // the two-finger tap's right click
    }

    @Test
    public void aLooperWidgetSendsTheNextKeyOfItsLooper() throws Exception {
        tap(widget("looper1"));
        tap(widget("looper1"));
        tap(widget("looper1"));
        // The looper sends G, then H, then starts over at G.
        assertEquals(KeyEvent.KEYCODE_G, typed(0, KeyEvent.KEYCODE_G));
        assertEquals(KeyEvent.KEYCODE_H, typed(1, KeyEvent.KEYCODE_H));
        assertEquals(KeyEvent.KEYCODE_G, typed(2, KeyEvent.KEYCODE_G));
    }

    @Test
    public void aDungeonWidgetBroadcastsOnlyWhileRecording() throws Exception {
        Global.dungeonRecordingEnabled = false;
        tap(widget("dungeon1"));
        // While recording is off, dungeon1's tap sends no broadcast.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        tap(widget("dungeon2"));
        tap(widget("dungeon1"));
        // After dungeon2's tap, dungeon1's tap is broadcast with pivot_turn_left as its data
        // extra.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("pivot_turn_left", sent.getStringExtra("data"));
    }
}
