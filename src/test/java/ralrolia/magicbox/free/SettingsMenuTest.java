/*
 * Drives the game's settings menu under Robolectric. Each test builds a GameSession, sometimes
 * first writing layout, script, looper or mapper files into its game folder, then opens the menu
 * with a held back key and picks an item by name from the image-viewer grid. It then works the
 * dialog or widget that the item shows and checks the outcome in three places: values read through
 * pixel, files re-read from the game folder, or static state in EmuManager, ModeManager,
 * DosboxConfig and Loopers. The helpers share the field s and the latest Robolectric dialog, so
 * each step must come after the action that opened the dialog it reads.
 */
package ralrolia.magicbox.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ralrolia.magicbox.free.GameSession.idle;
import static ralrolia.magicbox.free.GameSession.pixel;
import static ralrolia.magicbox.free.SettingsItemType.*;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.controls.HelpViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.core.EmuManager;
import fentenix.dosbox.CyclesDialog;
import fentenix.dosbox.DosboxConfig;
import fentenix.dosbox.FrameSkipDialog;
import fentenix.dosbox.SpecialKeysDialog;
import fentenix.gui_modes.DesignMode;
import fentenix.gui_modes.ModeManager;
import fentenix.gui_modes.PlayMode;
import fentenix.layout.widgets.Widget;
import fentenix.locales.Localization;
import fentenix.mapper.Loopers;
import fentenix.mapper.LoopersData;

/**
 * The game's settings menu, opened by a long back press in the game screen started from the
 * collection: each item's job, read back from the engine stand-in (row 0 keys held, row 1 key
 * presses, row 2 x 6 cycles, x 7 frame skip, x 10 right presses), the files written or the screen
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    /**
     * The session of the current test; every test assigns it before calling any helper that reads
     * s.game, s.data or s.activity.
     */
    private GameSession s;

    /**
     * Runs after every test, failed ones included, so one test's session and engine state do not
     * carry into the next.
     */
    @After
    public void stop() {
        s.stop();
    }

    /**
     * A 64x64 KeyWidget whose first key code is 29, which the tests later expect at the engine as
     * KeyEvent.KEYCODE_A after a tap.
     */
    private static String key(String name) {
        return "<uiWidget class=\"fentenix.layout.widgets.KeyWidget\"><name>" + name + "</name><type>key</type><width>64</width>"
                + "<height>64</height><nonLayout>false</nonLayout><keys><key><keyCode>29</keyCode></key><key><keyCode>-1</keyCode></key></keys></uiWidget>";
    }

    /**
     * Puts the given widget XML into the single layer L of a single unnamed layout, the form
     * written both before start and into another game's folder.
     */
    private static String layouts(String widgets) {
        return "<config><layouts><layout><layers><layer><name>L</name><widgets>" + widgets + "</widgets></layer></layers></layout></layouts></config>";
    }

    /**
     * Reads the file back from the game folder with the platform default charset, so the
     * assertions can check what was kept on disk with contains.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(s.game, name).toPath()));
    }

    /**
     * Robolectric's most recently shown dialog; a step reading it picks up whatever the previous
     * action opened, so the steps must run in order.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws if no toast has been shown yet, which fails the test rather than matching a stale
     * text.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** A long back press opens the menu, where the item is picked. */
    private void menu(SettingsItemType item) {
        // The main looper is advanced 600 ms between the down and the up, so the press counts as
        // long and the release opens the menu grid.
        s.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        s.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The enum constant's name, e.g. "edit_mode", is what choose matches against the grid
        // items.
        choose(item.name());
    }

    /** Picks the item of the latest image viewer with that name or text. */
    private static void choose(String text) {
        // The grid is taken from the latest dialog, so this works for the settings menu and for
        // any image viewer opened by a pick, such as the script or looper lists.
        GridView grid = latest().findViewById(R.id.image_viewer_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            ImageViewerItem item = (ImageViewerItem) grid.getItemAtPosition(i);
            // Matches either the name or the description; this lets the same helper pick a menu
            // item, a script title like "Click", or the localized "new" entry.
            if (text.equals(item.getName()) || text.equals(item.getDescription())) {
                // The position doubles as the id, and no view is passed, so the item listener must
                // not rely on the clicked view.
                grid.performItemClick(null, i, i);
                // Lets the work posted by the click handler run on the main looper before the
                // caller asserts.
                idle();
                return;
            }
        }
        // Fails with the missing text as the message when no item matches.
        fail(text);
    }

    /** The widget dialog of that type on the reserved layer. */
    private static <T extends Widget> T shown(Class<T> type) {
        // Returns the first widget of that type in the reserved layer's order, or throws an
        // AssertionError naming the class.
        for (Widget w : EmuManager.getReservedLayer().widgets)
            if (type.isInstance(w)) return type.cast(w);
        throw new AssertionError(type.getName());
    }

    @Test
    public void editModeStartsDesignModeAndTheSameItemReturnsToPlay() throws Exception {
        s = new GameSession().start();
        menu(edit_mode);
        assertTrue(ModeManager.mode instanceof DesignMode);
        assertTrue(EmuManager.isPaused);
        // Picking the same item a second time leaves design mode and resumes the game; the layout
        // file is expected to exist afterwards.
        menu(edit_mode); // now "Play mode"
        assertTrue(ModeManager.mode instanceof PlayMode);
        assertFalse(EmuManager.isPaused);
        assertTrue(new File(s.game, "layouts.xml").exists());
    }

    @Test
    public void specialKeysReachTheEngine() throws Exception {
        s = new GameSession().start();
        menu(special_keys);
        SpecialKeysDialog keys = shown(SpecialKeysDialog.class);
        // Keys are picked by their position among the dialog's children, so reordering the
        // dialog's keys breaks these indices.
        s.tap(keys.getChildren().get(0)); // F1
        s.tap(keys.getChildren().get(12)); // Esc
        // F1 is the first press, at x 0 of the press row, and Esc the second, at x 1.
        assertEquals(KeyEvent.KEYCODE_F1, pixel(0, 1, KeyEvent.KEYCODE_F1));
        assertEquals(KeyEvent.KEYCODE_ESCAPE, pixel(1, 1, KeyEvent.KEYCODE_ESCAPE));
    }

    @Test
    public void cyclesStepsAndAnExactValueReachTheEngineAndAreKept() throws Exception {
        s = new GameSession().start();
        menu(cycles);
        CyclesDialog d = shown(CyclesDialog.class);
        // One +500 step reading 3500 means the cycles started at 3000.
        s.tap(d.getChildren().get(1)); // +500
        assertEquals(3500, pixel(6, 2, 3500));
        s.tap(d.getChildren().get(5)); // the exact value
        Dialog input = latest();
        EditText value = input.findViewById(R.id.value);
        value.setText("12000");
        input.findViewById(R.id.confirm).performClick();
        assertEquals(12000, pixel(6, 2, 12000));
        // With 50 the confirm is refused; the assertions below show both the live config and the
        // kept dosbox.xml still hold 12000.
        value.setText("50"); // 100 or less: refused
        input.findViewById(R.id.confirm).performClick();
        assertEquals(12000, DosboxConfig.config.getCycles());
        assertTrue(read("dosbox.xml").contains("<cycles>12000</cycles>"));
    }

    @Test
    public void frameSkipReachesTheEngineAndIsKept() throws Exception {
        s = new GameSession().start();
        menu(frame_skip);
        FrameSkipDialog d = shown(FrameSkipDialog.class);
        // For these two children the position matches the frame-skip value read back: child 3
        // gives 3 and child 5 gives 5.
        s.tap(d.getChildren().get(3));
        assertEquals(3, pixel(7, 2, 3));
        s.tap(d.getChildren().get(5));
        assertEquals(5, pixel(7, 2, 5));
        assertTrue(read("dosbox.xml").contains("<frameskip>5</frameskip>"));
    }

    private static void slot(int position) {
        ListView list = latest().findViewById(R.id.savestate_listview);
        // The adapter's own row view is passed, so the listener gets a real row; the position
        // serves as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void saveStateAndLoadStateKeepAndBringBackTheEngineState() throws Exception {
        s = new GameSession().start();
        s.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S);
        assertEquals(KeyEvent.KEYCODE_S, pixel(0, 1, KeyEvent.KEYCODE_S));
        menu(save_state);
        slot(0);
        // Slot 0 is kept as Save1/save_v2.sav in the game folder.
        File state = new File(s.game, "Save1/save_v2.sav");
        // Waits up to 200 x 10 ms, about 2 s, for the state file to get content; the loop ends
        // silently if it never does.
        for (int i = 0; i < 200 && state.length() == 0; i++) Thread.sleep(10);
        s.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T);
        assertEquals(KeyEvent.KEYCODE_T, pixel(1, 1, KeyEvent.KEYCODE_T));
        menu(load_state);
        slot(0);
        // After loading slot 0 the second press slot reads 0 again, since the state was saved
        // before T was pressed.
        assertEquals(0, pixel(1, 1, 0)); // the T typed after saving is gone
    }

    @Test
    public void hideAllButtonsHidesTheButtonsAndShowsThemAgain() throws Exception {
        s = new GameSession();
        s.write("layouts.xml", layouts(key("k1")));
        s.start();
        Widget k = EmuManager.findWidgetByName("k1");
        menu(hide_all_buttons);
        assertFalse(k.parentLayer.isShown(k));
        // This tap while hidden must add no press; the later assertion finds A as the first press,
        // at x 0.
        s.tap(k); // hidden: no key
        menu(hide_all_buttons);
        assertTrue(k.parentLayer.isShown(k));
        s.tap(k);
        assertEquals(KeyEvent.KEYCODE_A, pixel(0, 1, KeyEvent.KEYCODE_A));
    }

    @Test
    public void helpShowsTheGamesHelpPageAndItsLinks() throws Exception {
        s = new GameSession().start();
        menu(help);
        HelpViewer viewer = (HelpViewer) latest();
        TextView html = viewer.findViewById(R.id.help_html);
        assertTrue(html.getText().toString().contains("Game settings"));
        ((Spanned) html.getText()).getSpans(0, html.length(), ClickableSpan.class)[0].onClick(html);
        assertTrue(html.getText().toString().contains("A pixel trigger watches"));
    }

    @Test
    public void screenshotsGoToTheGamesScreenshotsFolder() throws Exception {
        s = new GameSession().start();
        s.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X);
        // With X held, the row-0 value at x = KEYCODE_X is the first value; after the release it
        // changes to the second.
        assertEquals(0xFFFF, pixel(KeyEvent.KEYCODE_X, 0, 0xFFFF));
        menu(screenshot);
        s.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X);
        assertEquals(0x0010, pixel(KeyEvent.KEYCODE_X, 0, 0x0010));
        menu(screenshot);
        File[] shots = new File(s.game, "Screenshots").listFiles();
        // Sorted by name; the test takes the first file as the shot made while X was held.
        Arrays.sort(shots);
        assertEquals(2, shots.length);
        Bitmap first = Global.decodeFile(new AndroidFile(shots[0].getPath()));
        assertEquals(320, first.getWidth());
        // The first shot must show the opaque white pixel at x = KEYCODE_X, and the second must
        // not.
        assertEquals(0xFFFFFFFF, first.getPixel(KeyEvent.KEYCODE_X, 0)); // X held
        assertNotEquals(0xFFFFFFFF, Global.decodeFile(new AndroidFile(shots[1].getPath())).getPixel(KeyEvent.KEYCODE_X, 0));
    }

    @Test
    public void importWidgetsCopiesThoseOfAnotherItemOrSaysThereIsNone() throws Exception {
        s = new GameSession().start();
        menu(import_widgets); // the collection holds only this game
        assertEquals(Localization.getString("import_msg_no_items"), toast());

        // A second game g2, holding widget k2, is placed under the data folder's games folder and
        // listed inside a folder of collection.xml, next to g1.
        File other = new File(s.data, "games/g2");
        other.mkdirs();
        Files.write(new File(other, "layouts.xml").toPath(), layouts(key("k2")).getBytes());
        Files.write(new File(s.data, "collection.xml").toPath(), ("<config><items><game><avatar>a</avatar><id>g1</id><description>Game</description></game>"
                + "<game class=\"fentenix.collection.CollectionFolder\"><type>folder</type><avatar>a</avatar><id>f</id><description>Folder</description>"
                + "<item><game><avatar>a</avatar><id>g2</id><description>Other</description></game></item></game></items></config>").getBytes());
        menu(import_widgets);
        Dialog browser = latest();
        ListView list = browser.findViewById(R.id.impwidget_listview);
        // Opening the folder, going back to the root and opening it again checks the root button;
        // inside the folder, position 0 is "Other".
        list.performItemClick(null, 1, 1); // the folder
        browser.findViewById(R.id.impwidget_browser_root).performClick();
        list.performItemClick(null, 1, 1); // the folder again, from the top
        list.performItemClick(null, 0, 0); // "Other"
        // The import both loads k2 into the running layout and writes it to this game's
        // layouts.xml.
        assertNotNull(EmuManager.findWidgetByName("k2"));
        assertTrue(read("layouts.xml").contains("<name>k2</name>"));
    }

    @Test
    public void aLayoutScriptIsEditedKeptAndRunByItsCombo() throws Exception {
        s = new GameSession();
        // Combo c1 first runs script s1 and then presses key 29, so whether the key arrives shows
        // whether the script let the combo go on.
        s.write("layouts.xml", layouts("<uiWidget class=\"fentenix.layout.widgets.Combo\"><name>c1</name><type>combo</type><width>64</width><height>64</height>"
                + "<nonLayout>false</nonLayout><actions><comboaction class=\"fentenix.layout.widgets.ScriptComboAction\"><scriptID>s1</scriptID></comboaction>"
                + "<comboaction class=\"fentenix.layout.widgets.KeyComboAction\"><key><keyCode>29</keyCode></key></comboaction></actions></uiWidget>"));
        new File(s.game, "Scripts").mkdirs();
        s.write("Scripts/scripts.xml", "<LayoutScripts><scripts><layoutScript><code>s1</code><name>Click</name></layoutScript></scripts></LayoutScripts>");
        s.start();
        menu(layout_scripts);
        choose("Click");
        Dialog edit = latest();
        ((EditText) edit.findViewById(R.id.script)).setText("function main() { thiz.mouseDown(1); thiz.mouseUp(1); return 0; }");
        edit.findViewById(R.id.combo_folder_edit_confirm).performClick();
        assertTrue(read("Scripts/s1.js").contains("thiz.mouseDown(1)"));
        s.tap(EmuManager.findWidgetByName("c1"));
        // The right-button count at x 10 of row 2 becomes 1 after the script's mouseDown and
        // mouseUp.
        assertEquals(1, pixel(10, 2, 1)); // the script pressed the right button
        assertEquals(KeyEvent.KEYCODE_A, pixel(0, 1, KeyEvent.KEYCODE_A)); // result 0: the combo goes on

        menu(layout_scripts); // main returns no number: the combo stops there
        choose("Click");
        edit = latest();
        ((EditText) edit.findViewById(R.id.script)).setText("function main() { thiz.mouseDown(1); thiz.mouseUp(1); }");
        edit.findViewById(R.id.combo_folder_edit_confirm).performClick();
        s.tap(EmuManager.findWidgetByName("c1"));
        // The second run raises the right-button count to 2.
        assertEquals(2, pixel(10, 2, 2));
        // The pause leaves time for a late key action; the second press slot must still read 0.
        Thread.sleep(200);
        assertEquals(0, pixel(1, 1, 0));

        // A blank name is tried first and must be refused with a toast; "Second" then opens the
        // editor, whose confirm keeps the new script.
        for (String name : new String[] { " ", "Second" }) {
            menu(layout_scripts);
            choose(Localization.getString("common_new"));
            Dialog title = latest();
            ((EditText) title.findViewById(R.id.title_titlevalue)).setText(name);
            title.findViewById(R.id.title_confirm).performClick();
            idle();
        }
        assertEquals(Localization.getString("scripts_msg_empty_name"), toast()); // the blank name
        latest().findViewById(R.id.combo_folder_edit_confirm).performClick();
        assertTrue(read("Scripts/scripts.xml").contains("<name>Second</name>"));
    }

    @Test
    public void screenAdjustDimsOrHidesTheNavigationBar() throws Exception {
        s = new GameSession().start();
        View decor = s.activity.getWindow().getDecorView();
        menu(screen_adjust);
        // Stepping the spinner down switches from hiding the navigation bar to dimming it, which
        // sets only the low-profile flag.
        latest().findViewById(R.id._spinner_minus).performClick(); // hide -> dim
        latest().findViewById(R.id.confirm).performClick();
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        menu(screen_adjust);
        latest().findViewById(R.id._spinner_plus).performClick(); // dim -> hide
        latest().findViewById(R.id.confirm).performClick();
        idle();
        // Only the hide-navigation bit is checked, since hiding may set other flags alongside it.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void inputMethodShowsTheOnScreenOrTheSoftKeyboard() throws Exception {
        s = new GameSession().start();
        menu(input_method);
        // "pc" shows the engine's own on-screen keyboard and "os" the system soft keyboard.
        choose("pc");
        assertTrue(EmuManager.systemKeyboard.isVisible());
        menu(input_method);
        choose("os");
        InputMethodManager imm = (InputMethodManager) s.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void loopersAreEditedAndAddedAndKept() throws Exception {
        s = new GameSession();
        LoopersData data = new LoopersData();
        // The full name is needed because android.os.Looper is imported in this file.
        data.keyLoops.add(new fentenix.mapper.Looper("Weapons"));
        Global.writeXml(data, new AndroidFile(s.game.getAbsolutePath(), "loopers.xml"));
        s.start();
        // Each pair is the item to pick and the title to give it; picking the "new" entry adds a
        // second looper.
        String[][] edits = { { "Weapons", "Guns" }, { Localization.getString("common_new"), "Tools" } };
        for (String[] e : edits) {
            menu(loopers);
            choose(e[0]);
            ((EditText) latest().findViewById(R.id.title)).setText(e[1]);
            latest().findViewById(R.id.confirm).performClick();
        }
        // Reloading from file shows both edits were kept, not just held in memory.
        Loopers.load();
        assertEquals("Guns", Loopers.get(0).title);
        assertEquals("Tools", Loopers.get(1).title);
    }

    @Test
    public void pixelTriggersOpenTheirSettings() throws Exception {
        s = new GameSession().start();
        menu(pixel_trigger);
        assertTrue(latest() instanceof PixelTriggerSettings);
        assertTrue(latest().isShowing());
    }

    private void trigger() {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        // A left-trigger axis value of 1 is a fully pressed trigger.
        pc.setAxisValue(MotionEvent.AXIS_LTRIGGER, 1f);
        long now = SystemClock.uptimeMillis();
        s.activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] { pp }, new MotionEvent.PointerCoords[] { pc }, 0, 0, 1, 1,
                7, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    @Test
    public void gamepadsResetLetsAHeldTriggerPressAgain() throws Exception {
        s = new GameSession();
        // The mapper turns the gamepad's L2 button into the engine key L.
        s.write("mapper.xml", "<Mapper><enabled>true</enabled><profiles><MapperProfile><keyEvents><MapperProfileItem><type>key</type><key>"
                + KeyEvent.KEYCODE_BUTTON_L2 + "</key><dosboxKey><keyCode>" + KeyEvent.KEYCODE_L
                + "</keyCode></dosboxKey></MapperProfileItem></keyEvents></MapperProfile></profiles></Mapper>");
        s.start();
        trigger();
        // Both moves together produce a single press, so the second press slot stays empty until
        // the reset.
        trigger(); // still held: no new press
        assertEquals(KeyEvent.KEYCODE_L, pixel(0, 1, KeyEvent.KEYCODE_L));
        menu(gamepads_reset);
        trigger();
        // After the reset the same held trigger counts as a new press, landing at x 1 of the press
        // row.
        assertEquals(KeyEvent.KEYCODE_L, pixel(1, 1, KeyEvent.KEYCODE_L));
    }
}
