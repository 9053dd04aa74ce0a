/*
 * Sets up what a game-screen test needs: a data folder with one game, g1, listed in
 * collection.xml, with the app's preferences pointing at that folder. The constructor only writes
 * files, so a test may add more to the game folder with write() before start(). start() opens the
 * collection, taps its first item, builds DosboxActivity from the intent that tap sent, focuses
 * the window and runs the renderer's surface callbacks by hand. The input helpers send events
 * through that activity, so they need start() first, and stop() destroys it.
 */
package ralrolia.magicbox.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.GridView;

import java.io.File;
import java.io.FileWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fentenix.collection.CollectionActivity;
import fentenix.core.EmuManager;
import fentenix.graphics.EmuVideo;

/**
 * Test helper: a collection with one game, "g1", whose folder the test may fill before the game
 * screen is started from the collection with a tap, and read-back of the engine stand-in's frame.
 */
public class GameSession {
    public final File data;
    public final File game;
    public ActivityController<CollectionActivity> collection;
    public Intent intent;
    public ActivityController<DosboxActivity> controller;
    public DosboxActivity activity;

    public GameSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Everything lives under the app's files folder, so nothing is shared outside the test
        // app.
        data = new File(app.getFilesDir(), "data");
        game = new File(data, "games/g1");
        // Creates the game's folder with its parents, so write() and later saves have somewhere to
        // go.
        game.mkdirs();
        try (FileWriter w = new FileWriter(new File(data, "collection.xml"))) {
            w.write("<config><items><game><avatar>a</avatar><id>g1</id><description>Game</description></game></items></config>");
        }
        // commit() writes at once, so the collection started next reads the data folder from these
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("StorageMode", "set").putString("datadirectory", data.getAbsolutePath()).commit();
    }

    /**
     * Writes a file into the game's folder; it has to be called before start() for the game screen
     * to see it.
     */
    public void write(String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(new File(game, name))) {
            w.write(text);
        }
    }

    /** Taps the game in the collection and starts the game screen it asks for. */
    public GameSession start() {
        collection = Robolectric.buildActivity(CollectionActivity.class).setup();
        idle();
        GridView grid = collection.get().findViewById(R.id.collection_grid);
        // Position 0 is g1, the only item in collection.xml.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The tap asks for the game screen, and Robolectric records that intent rather than
        // starting it.
        intent = shadowOf(collection.get()).getNextStartedActivity();
        assertEquals("g1", intent.getStringExtra("ID"));
        // Window focus is given on purpose, since the screen acts on focus changes.
        controller = Robolectric.buildActivity(DosboxActivity.class, intent).setup().windowFocusChanged(true);
        activity = controller.get();
        idle();
        EmuVideo.EmuRenderer renderer = EmuVideo.surface.renderer;
        // The GL surface callbacks are called by hand with null GL objects, sized to the surface
        // view, so frames can then be drawn with draw().
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, EmuVideo.surface.getWidth(), EmuVideo.surface.getHeight());
        return this;
    }

    public void stop() {
        // The controller is cleared afterwards, so calling stop() a second time does nothing.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws one frame, as the render thread would. */
    public static void draw() {
        EmuVideo.surface.renderer.onDrawFrame(null);
    }

    /** The engine's pixel once it equals expected (the input thread hands events over in turn). */
    public static int pixel(int x, int y, int expected) throws InterruptedException {
        int v = EmuManager.getNativePixelRGB(x, y, 0);
        for (int i = 0; i < 200 && v != expected; i++) {
            Thread.sleep(10);
            v = EmuManager.getNativePixelRGB(x, y, 0);
        }
        return v;
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the widget at its centre. */
    public void tap(fentenix.layout.widgets.Widget w) {
        // The centre is taken in raw screen coordinates, the same space dispatchTouchEvent uses
        // here.
        float x = w.getRawLeft() + w.getWidth() / 2, y = w.getRawTop() + w.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Idling lets the widget's tap handler run its posted work.
        idle();
    }

    public void key(int action, int code) {
        activity.dispatchKeyEvent(new android.view.KeyEvent(action, code));
    }
}
