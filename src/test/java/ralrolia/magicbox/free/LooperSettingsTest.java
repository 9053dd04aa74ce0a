/*
 * Tests key loopers: one test writes a loopers.xml with a looper of keys 1 and 2 into the game
 * folder before the game screen starts, then edits it in LooperSettings, reopens it from the file
 * and drives it with a looper widget. The other test opens the new-looper entry and checks the
 * empty-list hint. Dialogs are reached through the settings menu and the latest shown dialog, so
 * each step depends on the one before it having opened its dialog.
 */
package ralrolia.magicbox.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static ralrolia.magicbox.free.GameSession.draw;
import static ralrolia.magicbox.free.GameSession.idle;
import static ralrolia.magicbox.free.GameSession.pixel;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.controls.ImageViewerItem;
import fentenix.core.EmuManager;
import fentenix.keyboard.Key;
import fentenix.layout.widgets.LooperWidget;
import fentenix.locales.Localization;
import fentenix.mapper.Looper;
import fentenix.mapper.Loopers;
import fentenix.mapper.LoopersData;

/**
 * Key loopers in the game screen: a looper of the game's loopers.xml is edited in LooperSettings
 * (title, keys replaced, added and deleted through the key list), saved and loaded again, and a
 * looper widget then sends its keys in turn to the engine stand-in (row 1: key presses).
 */
@RunWith(RobolectricTestRunner.class)
public class LooperSettingsTest {
    /**
     * Set by each test, since one of them must write files before starting the session.
     */
    private GameSession s;

    @After
    public void stop() {
        s.stop();
    }

    private static void pickKey(int position) {
        // The key list is the latest dialog; position 0 is Esc and position 1 is F1.
        ListView keys = ShadowDialog.getLatestDialog().findViewById(R.id.keycodes_list);
        keys.performItemClick(null, position, position);
        idle();
    }

    /** The settings menu's loopers item, then the looper with that title. */
    private static LooperSettings open(String title) {
        // Opens the settings menu item for loopers, which shows a picker grid of loopers.
        DesignModeTest.menu("loopers");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.image_viewer_gridview);
        for (int i = 0; i < grid.getCount(); i++)
            if (title.equals(((ImageViewerItem) grid.getItemAtPosition(i)).getDescription())) grid.performItemClick(null, i, i);
        idle();
        // The click opens the looper's LooperSettings dialog.
        return (LooperSettings) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLooperIsEditedSavedAndSendsItsKeysInTurn() throws Exception {
        s = new GameSession();
        LoopersData data = new LoopersData();
        Looper weapons = new Looper("Weapons");
        for (int code : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2 }) {
            Key k = new Key();
            k.keyCode = code;
            weapons.addKey(k);
        }
        data.keyLoops.add(weapons);
        // The file is written before start(), so the game screen loads this looper with the game.
        Global.writeXml(data, new AndroidFile(s.game.getAbsolutePath(), "loopers.xml"));
        s.start();

        LooperSettings d = open("Weapons");
        LinearLayout rows = d.findViewById(R.id.items);
        ((EditText) d.findViewById(R.id.title)).setText("Guns");
        // Clicking a key row opens the key list so that key can be replaced.
        rows.getChildAt(0).performClick(); // replace 1 ...
        pickKey(1); // ... with F1
        // The add button opens the key list for a new key at the end.
        d.findViewById(R.id.mapper_addbutton).performClick();
        pickKey(0); // add Esc
        d.findViewById(R.id.mapper_delmodestart).performClick();
        // In delete mode, the second row, key 2, is removed; the confirm then saves all the
        // changes.
        rows.getChildAt(1).findViewById(R.id.item_delete).performClick(); // delete 2
        d.findViewById(R.id.confirm).performClick();

        // Reloads from the game's file, so the asserts check what was saved, not what is in
        // memory.
        Loopers.load();
        Looper saved = Loopers.get(0);
        assertEquals("Guns", saved.title);
        assertEquals(2, saved.keys.size());
        assertEquals(KeyEvent.KEYCODE_F1, saved.keys.get(0).keyCode);
        assertEquals(KeyEvent.KEYCODE_ESCAPE, saved.keys.get(1).keyCode);

        // A 100-unit widget at 10, 10, so a touch at 50, 50 lands inside it.
        LooperWidget w = new LooperWidget(10, 10, 100, 100, "loop");
        w.setLooper(saved);
        EmuManager.addWidget(EmuManager.current.layers.get(0), w);
        // A frame is drawn first so the new widget is in place for the touches.
        draw();
        for (int i = 0; i < 3; i++) {
            s.touch(MotionEvent.ACTION_DOWN, 50, 50);
            s.touch(MotionEvent.ACTION_UP, 50, 50);
        }
        // Three taps on two keys send F1, Esc, then F1 again: after the last key the looper starts
        // over from the first.
        assertEquals(KeyEvent.KEYCODE_F1, pixel(0, 1, KeyEvent.KEYCODE_F1));
        assertEquals(KeyEvent.KEYCODE_ESCAPE, pixel(1, 1, KeyEvent.KEYCODE_ESCAPE));
        assertEquals(KeyEvent.KEYCODE_F1, pixel(2, 1, KeyEvent.KEYCODE_F1));
    }

    @Test
    public void aLooperWithNoKeysShowsTheHintAndHasNothingToDelete() throws Exception {
        s = new GameSession().start();
        // The new-looper entry carries the localized common_new title.
        LooperSettings d = open(Localization.getString("common_new"));
        LinearLayout rows = d.findViewById(R.id.items);
        // With no keys, the one row is a hint, not a key.
        assertEquals(1, rows.getChildCount()); // the "press +" hint
        d.findViewById(R.id.mapper_delmodestart).performClick();
        // Delete mode is not entered when there are no keys, so its end button stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.mapper_delmodeend).getVisibility());
        d.findViewById(R.id.mapper_addbutton).performClick();
        pickKey(0);
        // The added key replaces the hint, so there is still one row, and it now has a tag.
        assertEquals(1, rows.getChildCount()); // the hint made way for the key
        assertNotNull(rows.getChildAt(0).getTag());
    }
}
