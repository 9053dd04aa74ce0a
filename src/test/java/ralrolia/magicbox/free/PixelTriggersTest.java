/*
 * Tests pixel triggers, built through PixelTriggerSettings and find-pixel mode on the engine's
 * frame and then checked against the key presses the engine gets. Every test starts a session with
 * the settings dialog already open; tearDown leaves whatever mode is open and destroys the
 * session. Keys go straight to the current mode's onKey, and results are counted from row 1 of the
 * frame after draw() has given the trigger a frame to check. Global.isDonated is static and is set
 * back to false after the one test that sets it.
 */
package ralrolia.magicbox.free;

import static org.junit.Assert.*;
import static ralrolia.magicbox.free.GameSession.draw;
import static ralrolia.magicbox.free.GameSession.idle;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fentenix.Global;
import fentenix.controls.HelpViewer;
import fentenix.core.Align;
import fentenix.core.EmuManager;
import fentenix.core.PixelTrigger;
import fentenix.gui_modes.ModeManager;
import fentenix.gui_modes.PixelsMenu;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetType;

/**
 * Pixel triggers made through their screens in the game screen, on the engine stand-in's frame:
 * its row 0 shows the keys held in white, its row 1 the keys pressed so far.
 */
@RunWith(RobolectricTestRunner.class)
public class PixelTriggersTest {
    /**
     * Started afresh in every test by setUp.
     */
    GameSession session;
    /**
     * Reopened whenever a test needs the list again, since a confirm or close dismisses it.
     */
    PixelTriggerSettings settings;

    @Before
    public void setUp() throws Exception {
        session = new GameSession().start();
        // Opening the settings pauses the engine, as the first test checks.
        settings = open();
    }

    @After
    public void tearDown() {
        // Closes a mode a test may have left open, such as find-pixel mode, before the session is
        // destroyed.
        ModeManager.closeMode();
        session.stop();
    }

    /** The settings menu's pixel-trigger item. */
    PixelTriggerSettings open() {
        // Opens the settings menu item for pixel triggers, whose dialog becomes the latest one
        // shown.
        DesignModeTest.menu("pixel_trigger");
        return (PixelTriggerSettings) latest();
    }

    View row(int i) {
        // The trigger row at that index in the list.
        return ((ViewGroup) settings.findViewById(R.id.pixeltriggers_items)).getChildAt(i);
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static void pick(int listId, int position) {
        // The list in the latest dialog, so the dialog has to be open already.
        AdapterView<?> list = latest().findViewById(listId);
        list.performItemClick(null, position, position);
        idle();
    }

    static void key(int action, int keyCode) throws Exception {
        // Sent to the current mode's onKey rather than through the activity, with down decided by
        // the action.
        ModeManager.mode.onKey(keyCode, action == KeyEvent.ACTION_DOWN, new KeyEvent(action, keyCode));
        idle();
        // The 200 ms wait gives the input thread time to hand the key on.
        Thread.sleep(200); // the input thread hands it to the engine
    }

    /** The engine's key presses so far (its frame's row 1). */
    static int presses() {
        int n = 0;
        while (n < 32 && EmuManager.getNativePixelRGB(n, 1, 0) != 0) n++;
        return n;
    }

    @Test
    public void listAddsRenamesDeletesAndKeepsOnlyConfirmedChanges() throws Exception {
        // The settings dialog pauses the engine while it is open.
        assertTrue(EmuManager.isPaused);
        // delete mode on the empty list: refused
        settings.findViewById(R.id.pixeltriggers_delmodestart).performClick();
        // The add button is still visible, so delete mode did not start on the empty list.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pixeltriggers_addbutton).getVisibility());
        settings.findViewById(R.id.pixeltriggers_addbutton).performClick();
        settings.findViewById(R.id.pixeltriggers_addbutton).performClick();
        // Clicking a row's title opens a dialog for renaming it.
        row(0).findViewById(R.id.item_title).performClick();
        Dialog title = latest();
        ((EditText) title.findViewById(R.id.value)).setText("Door open");
        // its icon copies the trigger's code, the ID scripts use
        title.findViewById(R.id.dialog_theme_image).performClick();
        ClipboardManager clipboard = (ClipboardManager) session.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is compared with the first trigger's code.
        assertEquals(settings.list.get(0).trigger.code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        title.findViewById(R.id.confirm).performClick();
        settings.findViewById(R.id.pixeltriggers_delmodestart).performClick();
        // Deletes the second trigger, so only the renamed one remains.
        row(1).findViewById(R.id.item_delete).performClick();
        ((CheckBox) settings.findViewById(R.id.enabled)).setChecked(true);
        // Confirming enables triggers, resumes the engine and saves the one trigger by name into
        // the game's layouts.xml.
        settings.findViewById(R.id.pixeltriggers_confirm).performClick();
        assertFalse(EmuManager.isPaused);
        assertEquals(1, EmuManager.current.triggers.size());
        String xml = new String(Files.readAllBytes(new File(Global.currentGameRootPath, "layouts.xml").toPath()));
        assertTrue(xml.contains("<name>Door open</name>"));

        settings = open();
        // The new row added here, row 1, and the saved row 0 are then both deleted.
        settings.findViewById(R.id.pixeltriggers_addbutton).performClick();
        // every row deleted: Delete again does nothing, as on an empty list
        settings.findViewById(R.id.pixeltriggers_delmodestart).performClick();
        row(1).findViewById(R.id.item_delete).performClick();
        row(0).findViewById(R.id.item_delete).performClick();
        settings.findViewById(R.id.pixeltriggers_delmodestart).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pixeltriggers_addbutton).getVisibility());
        // Closing without a confirm drops these changes, so the saved trigger is still there.
        settings.findViewById(R.id.dialog_theme_close).performClick();
        assertEquals(1, EmuManager.current.triggers.size());
    }

    @Test
    public void triggerMadeOnTheFrameFiresItsKeysUntilDisabled() throws Exception {
        // The dialog is closed so the key below reaches play mode and the engine.
        settings.dismiss();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        int x = 0;
        while (EmuManager.getNativePixelRGB(x, 0, 0) != 0xFFFF) x++;

        settings = open();
        findPixels();
        // the crosshair: a touch at the top left corner of the snapshot, then x steps right
        session.touch(MotionEvent.ACTION_UP, 0, 0);
        for (int i = 0; i < x; i++) DesignModeTest.toolbar(R.id.mt_right).performClick();
        PixelTrigger trigger = settings.list.get(0).trigger;
        // The pixel taken is the held colour of A, so the trigger matches only while A is held.
        assertEquals(0xFFFF, trigger.pixels.get(0).rgb565);

        DesignModeTest.toolbar(R.id.mt_settings).performClick();
        Dialog detail = latest();
        detail.findViewById(R.id.on_appear_widget).performClick();
        // unpaid: no combo offered
        assertEquals(2, ((AdapterView<?>) latest().findViewById(R.id.image_viewer_gridview)).getCount());
        // Entry 1 opens the key list, where B is chosen as the key to send when the pixels appear.
        pick(R.id.image_viewer_gridview, 1);
        pick(R.id.keycodes_list, position(KeyEvent.KEYCODE_B));
        assertEquals("B", ((TextView) detail.findViewById(R.id.on_appear_widget_text)).getText().toString());
        // for disappear, the key list is closed without a pick: no action
        detail.findViewById(R.id.on_disappear_widget).performClick();
        pick(R.id.image_viewer_gridview, 1);
        // The key list is closed without a pick, so the disappear action stays empty.
        latest().dismiss();
        detail.findViewById(R.id.confirm).performClick();
        // Confirms the detail dialog and then find-pixel mode, back to the list, where the
        // triggers are enabled and saved.
        DesignModeTest.toolbar(R.id.mt_confirm).performClick();
        idle();
        ((CheckBox) settings.findViewById(R.id.enabled)).setChecked(true);
        settings.findViewById(R.id.pixeltriggers_confirm).performClick();
        // The trigger gets a file named by its code in the game's triggers folder.
        assertTrue(new File(Global.currentGameTriggersPath, trigger.code).exists());

        int before = presses();
        // With A still held, the frame matches the trigger's pixel, so B is sent once.
        draw();
        idle();
        Thread.sleep(200);
        assertEquals(before + 1, presses());
        // The new press is B and the one before it is A; KEYCODE_B is KEYCODE_A + 1, so the values
        // differ by exactly 1.
        assertEquals(EmuManager.getNativePixelRGB(before - 1, 1, 0) + 1, EmuManager.getNativePixelRGB(before, 1, 0));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        draw();
        idle();
        Thread.sleep(200);
        // Releasing A changes the pixel, but the disappear action is empty, so the count stays the
        // same.
        assertEquals(before + 1, presses());

        settings = open();
        ((CheckBox) settings.findViewById(R.id.enabled)).setChecked(false);
        settings.findViewById(R.id.pixeltriggers_confirm).performClick();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        draw();
        idle();
        Thread.sleep(200);
        assertEquals(before + 2, presses());
    }

    /** A new trigger's pixels, in find-pixel mode. */
    void findPixels() {
        // Adds a trigger and opens its pixel settings, which enters find-pixel mode.
        settings.findViewById(R.id.pixeltriggers_addbutton).performClick();
        row(0).findViewById(R.id.item_settings).performClick();
        // Draws a frame so find-pixel mode has a snapshot to pick from.
        draw();
    }

    @Test
    public void paidVersionOffersTheLayoutsCombos() {
        // A combo widget on the first layer gives the paid picker something to list.
        Widget combo = EmuManager.createWidgetByType(WidgetType.combo, 10, 10);
        combo.init(false);
        EmuManager.addWidget(EmuManager.current.layers.get(0), combo);
        findPixels();
        DesignModeTest.toolbar(R.id.mt_settings).performClick();
        Dialog detail = latest();
        // The flag is static, so finally puts it back even when a click fails.
        Global.isDonated = true;
        try {
            detail.findViewById(R.id.on_appear_widget).performClick();
            // The third entry, index 2, is shown only to paid users; it opens the list of the
            // layout's combos.
            pick(R.id.image_viewer_gridview, 2);
        } finally {
            Global.isDonated = false;
        }
        // The layout has one combo, so one item is listed.
        assertEquals(1, ((AdapterView<?>) latest().findViewById(R.id.image_viewer_gridview)).getCount());
        pick(R.id.image_viewer_gridview, 0);
        assertSame(combo, settings.list.get(0).trigger.onAppearActions.get(0).widget);
        // kept with the layout: the trigger finds its combo again when the game's layouts load
        detail.findViewById(R.id.confirm).performClick();
        DesignModeTest.toolbar(R.id.mt_confirm).performClick();
        idle();
        settings.findViewById(R.id.pixeltriggers_confirm).performClick();
        // Reloading the layouts gives new widget objects, and the trigger is linked to the combo
        // that has the saved name.
        EmuManager.loadLayouts();
        assertSame(EmuManager.findWidgetByName(combo.getName()), EmuManager.current.triggers.get(0).onAppearActions.get(0).widget);
    }

    @Test
    public void pixelsMenuAddsDeletesDocksAndMinimises() {
        findPixels();
        PixelsMenu menu = ModeManager.getFindPixelMode().pixelsMenu;
        View main = menu.getMainView();
        ViewGroup items = main.findViewById(R.id.toolbar_scroll);
        PixelTrigger trigger = settings.list.get(0).trigger;
        // The menu's add button gives the trigger a second pixel.
        main.findViewById(R.id.add).performClick();
        assertEquals(2, trigger.pixels.size());
        items.getChildAt(1).findViewById(R.id.delete).performClick();
        // the last pixel stays
        items.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(1, trigger.pixels.size());
        // Docks the menu to the left edge, then slides it out of sight as minimized.
        main.findViewById(R.id.toLeft).performClick();
        assertEquals(Align.left, menu.getAlign());
        main.findViewById(R.id.slideLeft).performClick();
        assertTrue(menu.isMinimized());
    }

    int position(int keyCode) {
        AdapterView<?> list = latest().findViewById(R.id.keycodes_list);
        // Scans the key list with no upper bound, so it only works for a key code that is in the
        // list.
        for (int i = 0; ; i++)
            if (((KeyCodeItem) list.getItemAtPosition(i)).getKeyCode() == keyCode) return i;
    }

    @Test
    public void helpButtonOpensItsPage() {
        // The help button opens a HelpViewer dialog.
        settings.findViewById(R.id.pixeltriggers_help).performClick();
        assertTrue(latest() instanceof HelpViewer);
    }
}
