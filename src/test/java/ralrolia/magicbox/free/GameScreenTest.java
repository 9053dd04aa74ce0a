/*
 * Tests the game screen end to end: each test starts from a session that taps game g1 in the
 * collection and builds DosboxActivity, then sends touches, keys, mouse and stylus events, or
 * opens save-state dialogs, through that activity. Results are read back from the engine's frame
 * by polling pixels, since events reach the engine through the input thread. EmuManager,
 * ModeManager, EmuVideo and Global hold static state that is shared across tests, so stop()
 * destroys the activity and puts the mouse type back after every test.
 */
package ralrolia.magicbox.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import fentenix.collection.CollectionActivity;
import fentenix.core.Direction;
import fentenix.core.EmuManager;
import fentenix.dosbox.DosboxConfig;
import fentenix.gestures.DoubleTapItem;
import fentenix.gestures.LongPressItem;
import fentenix.gestures.SwipeItem;
import fentenix.gestures.Swipes;
import fentenix.graphics.EmuVideo;
import fentenix.gui_modes.ModeManager;
import fentenix.gui_modes.PlayMode;
import fentenix.mouse.MouseType;
import fentenix.mouse.PhysicalMouse;

/**
 * The game screen's jobs, from the collection's tap; results read back from the engine stand-in.
 * The stand-in's frame: row 0 keys held, row 1 key presses, row 2 x 8 mouse buttons, x 9/10
 * left/right presses, x 12/13 the place of the last press.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * The running game screen; a test that destroys it sets it to null, and one that rebuilds it
     * stores the new controller, so stop() only destroys a live screen.
     */
    private ActivityController<DosboxActivity> game;
    private DosboxActivity activity;
    /**
     * The data root the session wrote: collection.xml and games/g1 are under it.
     */
    private File data;
    /**
     * The intent the collection's tap started, kept so a test can build a second game screen for
     * the same game.
     */
    private Intent intent;
    /**
     * Kept so a test can show the collection again after the game screen is gone.
     */
    private ActivityController<CollectionActivity> collectionScreen;

    @Before
    public void start() throws Exception {
        // start() has already run the renderer's surface callbacks, so the engine draws from the
        // first test step onward.
        GameSession session = new GameSession().start();
        data = session.data;
        intent = session.intent;
        collectionScreen = session.collection;
        game = session.controller;
        activity = game.get();
    }

    @After
    public void stop() {
        // Skipped when the test already destroyed the screen and left the field null.
        if (game != null) game.pause().stop().destroy();
        // The mouse type is static in EmuManager, so the relative mode that one test sets would
        // otherwise carry into the tests that run after it.
        EmuManager.setMouseType(MouseType.absolute); // as the other tests expect
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int ms) {
        // Moves the looper clock ahead, so delayed work such as the double-tap wait or the
        // long-press timeout runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The engine's pixel once it equals expected (the input thread hands events over in turn). */
    private static int pixel(int x, int y, int expected) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 s; on a timeout it returns the last value read,
        // so the assert shows the real value instead of hanging.
        int v = EmuManager.getNativePixelRGB(x, y, 0);
        for (int i = 0; i < 200 && v != expected; i++) {
            Thread.sleep(10);
            v = EmuManager.getNativePixelRGB(x, y, 0);
        }
        return v;
    }

    /** Display position of a place on the emulated screen, in 0..1000. */
    private static float[] at(float tx, float ty) {
        // Maps engine coordinates, where 0..1000 spans the emulated screen, to view coordinates;
        // the tests convert them back with x * 319 / 1000 and y * 199 / 1000.
        return new float[] { EmuVideo.textureXToDisplayX(tx), EmuVideo.textureYToDisplayY(ty) };
    }

    private void touch(int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        // A single-finger event whose down time and event time are both now, with no meta state.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p[0], p[1], 0));
    }

    private void key(int action, int code) {
        // Repeat count 0, so each call is a fresh press or release.
        activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void startsTheTappedGameAndStopsTheEngineOnLeaving() throws Exception {
        assertTrue(EmuManager.initialized);
        assertTrue(ModeManager.mode instanceof PlayMode);
        // The game root is the data folder plus games/ plus the tapped id, with a trailing slash.
        assertEquals(data.getAbsolutePath() + "/games/g1/", fentenix.Global.currentGameRootPath);
        // 0x0010 is the colour the engine fills its frame with, so this proves a frame has been
        // drawn.
        assertEquals(0x0010, pixel(100, 100, 0x0010)); // the engine draws its screen

        game.pause().stop().destroy();
        game = null;
        // Destroying the screen shuts the engine down, after which its frame reads 0.
        assertFalse(EmuManager.initialized);
        assertEquals(0, pixel(100, 100, 0));
        // Resuming the collection makes it the global context again.
        collectionScreen.pause().resume(); // the collection is shown again
        assertSame(collectionScreen.get(), fentenix.Global.context);
    }

    @Test
    public void aTapClicksAtTheTouchedPlaceAndADragMoves() throws Exception {
        // A tap with no gesture items in the layout gives one left press: x 250 becomes 250 * 319
        // / 1000 = 79 and y 750 becomes 149, checked with a tolerance of 1 for rounding.
        touch(MotionEvent.ACTION_DOWN, at(250, 750));
        touch(MotionEvent.ACTION_UP, at(250, 750));
        assertEquals(1, pixel(9, 2, 1));
        assertEquals(250 * 319 / 1000, pixel(12, 2, 250 * 319 / 1000), 1);
        assertEquals(750 * 199 / 1000, pixel(13, 2, 750 * 199 / 1000), 1);
        // Button 8 is 0 again after the up: the tap pressed and released.
        assertEquals(0, pixel(8, 2, 0));

        touch(MotionEvent.ACTION_DOWN, at(100, 100));
        // The drag lands at 600 * 319 / 1000 = 191 and 400 * 199 / 1000 = 79, where the cursor is
        // drawn.
        touch(MotionEvent.ACTION_MOVE, at(600, 400));
        assertEquals(1, pixel(8, 2, 1)); // left held while dragging
        assertEquals(0xF800, pixel(600 * 319 / 1000, 400 * 199 / 1000, 0xF800)); // the cursor, red: left held
        touch(MotionEvent.ACTION_UP, at(600, 400));
        // Lifting the finger releases the left button.
        assertEquals(0, pixel(8, 2, 0));
    }

    @Test
    public void doubleTapAndLongPressActAsTheLayoutSays() throws Exception {
        // Turns on double tap, long press and an upward swipe in the current layout; update()
        // applies them before the touches below.
        EmuManager.current.dblTap = new DoubleTapItem();
        EmuManager.current.dblTap.enabled = true;
        EmuManager.current.longpress = new LongPressItem(true);
        EmuManager.current.swipes = new Swipes(); // swipes on too: a tap still clicks once
        EmuManager.current.swipes.swipes.add(new SwipeItem(null, Direction.up, true));
        EmuManager.current.update();

        touch(MotionEvent.ACTION_DOWN, at(500, 500));
        touch(MotionEvent.ACTION_UP, at(500, 500));
        assertEquals(0, pixel(9, 2, 0)); // waits for a second tap
        // The 300 ms step lets the double-tap window run out, and only then is the delayed single
        // tap sent as a left press.
        idleFor(300);
        assertEquals(1, pixel(9, 2, 1)); // then a left click

        touch(MotionEvent.ACTION_DOWN, at(500, 500));
        touch(MotionEvent.ACTION_UP, at(500, 500));
        // The second down inside the window sends the right press at once, before the finger
        // lifts.
        touch(MotionEvent.ACTION_DOWN, at(500, 500));
        assertEquals(1, pixel(10, 2, 1)); // double tap: the right button
        touch(MotionEvent.ACTION_UP, at(500, 500));
        assertEquals(0, pixel(8, 2, 0));

        touch(MotionEvent.ACTION_DOWN, at(300, 300));
        // Holding for 800 ms past the long-press time gives a second right press, so the count at
        // x 10 becomes 2.
        idleFor(800);
        assertEquals(2, pixel(10, 2, 2)); // long press: the right button again
        touch(MotionEvent.ACTION_UP, at(300, 300));
        // The left count is still 1 after the up, so the long press added no left click.
        assertEquals(1, pixel(9, 2, 1));
    }

    @Test
    public void keysReachTheEngineAndBackSendsEscOrAsksForTheMenu() throws Exception {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // Row 0 uses the Android key code as its x: 0xFFFF while the key is held, back to the
        // 0x0010 fill after release.
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_A, 0, 0xFFFF)); // held
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_A, 0, 0x0010));
        // Row 1 lists presses in order, so index 0 holds the first key pressed, A.
        assertEquals(KeyEvent.KEYCODE_A, pixel(0, 1, KeyEvent.KEYCODE_A));

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A short back press reaches the engine as Escape, the second press at index 1.
        assertEquals(KeyEvent.KEYCODE_ESCAPE, pixel(1, 1, KeyEvent.KEYCODE_ESCAPE));

        // The dialog count is noted so the held back press below is checked for exactly one new
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 1; i <= 20; i++) { // held: Android repeats the down
            idleFor(50);
            // The repeats have counts 1 to 20 and are spread over 1 s; together with the 600 ms
            // wait they still open only one menu.
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, i));
        }
        idleFor(600);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // one settings menu
        // This key code has no PC key, so nothing is added to row 1 and B becomes the third press
        // at index 2.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1 + 300); // no PC key: not sent
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
        assertEquals(KeyEvent.KEYCODE_B, pixel(2, 1, KeyEvent.KEYCODE_B)); // no Esc after the held back
        // Neither back press closed the game screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void softKeyboardTextArrivesAsKeys() throws Exception {
        // Takes the surface's input connection the way a soft keyboard does.
        InputConnection ic = EmuVideo.surface.onCreateInputConnection(new EditorInfo());
        // Committed text is split into one key press per character: h at index 0, i at index 1.
        ic.commitText("hi", 1);
        idle();
        assertEquals(KeyEvent.KEYCODE_H, pixel(0, 1, KeyEvent.KEYCODE_H));
        assertEquals(KeyEvent.KEYCODE_I, pixel(1, 1, KeyEvent.KEYCODE_I));
        // Deleting one character before the cursor arrives as a KEYCODE_DEL press.
        ic.deleteSurroundingText(1, 0);
        idle();
        assertEquals(KeyEvent.KEYCODE_DEL, pixel(2, 1, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Builds a one-pointer event with the chosen tool type and button state; the source is mouse
     * for a mouse tool and stylus otherwise, so the activity takes the matching input path.
     */
    private static MotionEvent pointer(int action, int toolType, int buttons, float x, float y) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.id = 0;
        pp.toolType = toolType;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = x;
        pc.y = y;
        long now = SystemClock.uptimeMillis();
        int source = toolType == MotionEvent.TOOL_TYPE_MOUSE ? InputDevice.SOURCE_MOUSE : InputDevice.SOURCE_STYLUS;
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] { pp },
                new MotionEvent.PointerCoords[] { pc }, 0, buttons, 1, 1, 0, 0, source, 0);
    }

    @Test
    public void hardwareMouseAndStylusReachTheEngine() throws Exception {
        float[] p = at(800, 200);
        // A mouse down with the secondary button held is a right press at x 800 * 319 / 1000 =
        // 255.
        activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_MOUSE, MotionEvent.BUTTON_SECONDARY, p[0], p[1]));
        assertEquals(1, pixel(10, 2, 1)); // right press
        assertEquals(800 * 319 / 1000, pixel(12, 2, 800 * 319 / 1000), 1);
        activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_MOUSE, 0, p[0], p[1]));
        // An up with no buttons held releases every mouse button.
        assertEquals(0, pixel(8, 2, 0));

        // the wheel turned down asks for pointer capture; once the window has it, motion is relative
        MotionEvent wheel = pointer(MotionEvent.ACTION_SCROLL, MotionEvent.TOOL_TYPE_MOUSE, 0, p[0], p[1]);
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        // pointer() cannot set axes, so a batched sample carrying AXIS_VSCROLL of -1 is added; it
        // becomes the event's current coordinates, which are what the scroll handling reads.
        wheel.addBatch(wheel.getEventTime(), new MotionEvent.PointerCoords[] { pc }, 0);
        activity.dispatchGenericMotionEvent(wheel);
        // Calls ViewRootImpl's hidden capture handler through reflection, as the system does when
        // it grants pointer capture to the window.
        Method captured = EmuVideo.surface.getViewRootImpl().getClass().getDeclaredMethod("handlePointerCaptureChanged", boolean.class);
        captured.setAccessible(true);
        captured.invoke(EmuVideo.surface.getViewRootImpl(), true);
        assertTrue(PhysicalMouse.isCaptured);
        // Captured events carry deltas rather than positions: 20 left and 10 down.
        EmuVideo.surface.dispatchCapturedPointerEvent(pointer(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_MOUSE, 0, -20, 10));
        int x = 800 * 319 / 1000;
        // The cursor starts at 255, 39 (200 * 199 / 1000 = 39) and moves to 255 - 20 = 235, 39 +
        // 10 = 49.
        assertEquals(0xFFFF, pixel(x - 20, 200 * 199 / 1000 + 10, 0xFFFF)); // the cursor moved there
        // Capture is released so the stylus steps below use absolute positions again.
        captured.invoke(EmuVideo.surface.getViewRootImpl(), false);

        // stylus: hover to a place, then the tip presses the mouse button
        float[] s = at(500, 500);
        // The stylus has no button state; its tip touching down is the first left press in this
        // test.
        activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 0, s[0], s[1]));
        activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 0, s[0], s[1]));
        assertEquals(1, pixel(9, 2, 1));
        // The cursor sits at 500 * 319 / 1000 = 159, 500 * 199 / 1000 = 99, drawn red while the
        // left button is held.
        assertEquals(0xF800, pixel(500 * 319 / 1000, 500 * 199 / 1000, 0xF800));
        activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 0, s[0], s[1]));
        // Lifting the tip releases the button.
        assertEquals(0, pixel(8, 2, 0));

        // relative mouse: each stroke moves the cursor by its own motion, wherever the tip lands
        EmuManager.setMouseType(MouseType.relative);
        // cx and cy start at the cursor that the absolute stylus step left at 159, 99.
        int cx = 500 * 319 / 1000, cy = 500 * 199 / 1000;
        for (float[] d : new float[][] { { 300, 300 }, { 700, 450 } }) {
            activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 0, d[0], d[1]));
            // The only motion is 10 to the right, so the cursor moves 159 to 169 and then 179,
            // while cy stays 99 even though the strokes start at different places.
            activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 0, d[0] + 10, d[1]));
            cx += 10;
            assertEquals(0xF800, pixel(cx, cy, 0xF800));
            activity.dispatchTouchEvent(pointer(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 0, d[0] + 10, d[1]));
        }
    }

    @Test
    public void pauseFreezesTheEngineAndShowsThePausedText() throws Exception {
        EmuManager.pause();
        // A frame drawn while paused is what creates the paused text.
        EmuVideo.surface.renderer.onDrawFrame(null);
        assertNotNull(((PlayMode) ModeManager.mode).pauseText);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C);
        // The key sent while paused waits, and 100 ms later row 1 is still empty.
        Thread.sleep(100);
        assertEquals(0, pixel(0, 1, 0)); // the frame stays as it was

        // Entering play mode resumes the engine, and the waiting C arrives as the first press.
        ModeManager.startPlayMode(); // play mode resumes the engine
        assertFalse(EmuManager.isPaused);
        assertEquals(KeyEvent.KEYCODE_C, pixel(0, 1, KeyEvent.KEYCODE_C));
    }

    private uiSaveState openSaveState(SaveStateAction action) {
        // The dialog lists the slots for the given action; idling lets the list load before a test
        // reads it.
        uiSaveState dialog = new uiSaveState(activity, action);
        dialog.show();
        idle();
        return dialog;
    }

    private static void clickSlot(uiSaveState dialog, int position) {
        // The click gets a row view freshly built by the adapter for that position, so the row's
        // item-click handler runs for that slot.
        ListView list = dialog.getView().findViewById(R.id.savestate_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void savesLoadsAndDeletesAStateInASlot() throws Exception {
        // S stays held through the save, so the saved state includes it.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S);
        assertEquals(KeyEvent.KEYCODE_S, pixel(0, 1, KeyEvent.KEYCODE_S));

        // List position 1 is the slot whose folder is Save2.
        clickSlot(openSaveState(SaveStateAction.save), 1);
        File folder = new File(data, "games/g1/Save2");
        File state = new File(folder, "save_v2.sav");
        // Polls for up to about 2 s until the state file has content.
        for (int i = 0; i < 200 && state.length() == 0; i++) Thread.sleep(10);
        assertTrue(state.length() > 0);

        // S is released and T pressed after saving, so loading can be shown to undo both.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T);
        assertEquals(KeyEvent.KEYCODE_T, pixel(1, 1, KeyEvent.KEYCODE_T));

        uiSaveState load = openSaveState(SaveStateAction.load);
        // Slot 0 was never saved and stays empty; slot 1 has a date and a screenshot.
        assertTrue(load.list.get(0).isEmpty);
        assertFalse(load.list.get(1).isEmpty);
        assertNotNull(load.list.get(1).date);
        Bitmap shot = fentenix.Global.decodeFile(load.list.get(1).screenshot);
        assertEquals(320, shot.getWidth());
        // The screenshot is the saved frame: the held S column in row 0 is white, 0xFFFF in the
        // frame, read back as opaque white ARGB.
        assertEquals(0xFFFFFFFF, shot.getPixel(KeyEvent.KEYCODE_S, 0)); // the held key shows in it
        clickSlot(load, 0); // an empty slot: nothing happens, the dialog stays
        assertTrue(load.isShowing());
        clickSlot(load, 1);
        // Loading slot 1 brings back the frame as it was saved, so the T at index 1 is gone and S
        // shows as held.
        assertEquals(0, pixel(1, 1, 0)); // the T typed after saving is gone
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_S, 0, 0xFFFF)); // S held again, as saved

        uiSaveState delete = openSaveState(SaveStateAction.load);
        ListView list = delete.getView().findViewById(R.id.savestate_listview);
        // The row's delete button asks for confirmation in a fentenix Dialog, which is confirmed
        // next.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        idle();
        fentenix.controls.Dialog confirm = (fentenix.controls.Dialog) ShadowDialog.getLatestDialog();
        confirm.getView().findViewById(R.id.confirm).performClick();
        idle();
        // After the confirm, the state file is removed and the slot shows as empty again without a
        // date.
        assertFalse(state.exists());
        assertTrue(delete.list.get(1).isEmpty);
        assertNull(delete.list.get(1).date);
    }

    @Test
    public void aQuickSaveComesBackOnQuickLoad() throws Exception {
        // false loads the quick save and true writes it; with no save yet, the load changes
        // nothing.
        EmuManager.quickSaveState(false); // nothing saved yet: nothing happens
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q);
        assertEquals(KeyEvent.KEYCODE_Q, pixel(0, 1, KeyEvent.KEYCODE_Q));
        EmuManager.quickSaveState(true);
        // The quick save goes to the Save0 folder, apart from the slot saves.
        File state = new File(data, "games/g1/Save0/save_v2.sav");
        for (int i = 0; i < 200 && state.length() == 0; i++) Thread.sleep(10);

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W);
        assertEquals(KeyEvent.KEYCODE_W, pixel(1, 1, KeyEvent.KEYCODE_W));
        // Loading the quick save undoes W, the press made after it.
        EmuManager.quickSaveState(false);
        assertEquals(0, pixel(1, 1, 0));
    }

    @Test
    public void cyclesAreKeptInTheGameFolderAndHandedToTheEngine() throws Exception {
        // 0 cycles is refused with false, while 8000 is accepted and appears in row 2 at x 6.
        assertFalse(DosboxConfig.config.setCycles(0, true));
        assertTrue(DosboxConfig.config.setCycles(8000, true));
        assertEquals(8000, pixel(6, 2, 8000));

        game.pause().stop().destroy();
        // A fresh screen built from the same intent reads the cycles back from the game folder.
        game = Robolectric.buildActivity(DosboxActivity.class, intent).setup();
        assertEquals(8000, DosboxConfig.config.getCycles());
        assertEquals(8000, pixel(6, 2, 8000)); // the engine starts with the game's cycles
    }
}
