/*
 * Each test starts a game session, opens design mode through the settings menu item "edit_mode"
 * and keeps the mode in dm, and the teardown closes the mode before stopping the session. Touches
 * go through session.touch, each followed by idle() so posted work runs, while long presses and
 * taps move the main looper's clock forward so timed gestures take effect. Toolbar buttons are
 * looked up in the ModeToolbar popup, and saved() forces a save and returns the layouts file.
 * Assertions therefore check both the widgets and layers in memory and what is written to disk.
 */
package ralrolia.magicbox.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ralrolia.magicbox.free.GameSession.draw;
import static ralrolia.magicbox.free.GameSession.idle;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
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
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fentenix.CrossSettings;
import fentenix.Global;
import fentenix.controls.HelpViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.core.EmuManager;
import fentenix.gui_modes.DesignMode;
import fentenix.gui_modes.ModeManager;
import fentenix.gui_modes.ModeToolbar;
import fentenix.gui_modes.PlayMode;
import fentenix.layout.Layer;
import fentenix.layout.widgets.Folder;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.WidgetType;

/**
 * Design mode in the game screen started from the collection: touches on the activity and taps
 * on the mode's toolbar and layer menu; the results are read back from the saved layouts file.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignModeTest {
    /**
     * The session started for each test, whose activity receives the touches and key events.
     */
    GameSession session;
    /**
     * The design mode opened in setUp; tests read its current layer, selection, layer menu and
     * options dialog.
     */
    DesignMode dm;

    @Before
    public void setUp() throws Exception {
        session = new GameSession().start();
        menu("edit_mode");
        dm = ModeManager.getDesignMode();
    }

    @After
    public void leaveDesignMode() {
        // The mode is closed before the session stops, so that the stop runs without design mode
        // still open.
        ModeManager.closeMode();
        session.stop();
    }

    /** Picks an item of the game's settings menu. */
    static void menu(String item) {
        // Opens the menu dialog, runs the main looper until it has shown, then clicks every grid
        // entry whose name matches; if no name matches, nothing is clicked.
        EmuManager.showMainMenu();
        idle();
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.image_viewer_gridview);
        for (int i = 0; i < grid.getCount(); i++)
            if (((ImageViewerItem) grid.getItemAtPosition(i)).getName().equals(item)) grid.performItemClick(null, i, i);
        idle();
    }

    /**
     * Every touch is followed by idle(), so handlers posted by the gesture code run before the
     * next step.
     */
    void touch(int action, float x, float y) {
        session.touch(action, x, y);
        idle();
    }

    void longPress(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Pushes the main looper's clock 800 ms past the down event so that timers posted for a
        // long press come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // past the double-tap interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A long press on free space: the new widget's top left is 50 up and left of it. */
    Widget addWidget(float x, float y) {
        longPress(x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return dm.currentLayer.widgets.get(dm.currentLayer.widgets.size() - 1);
    }

    /**
     * The drag starts with a long press, so the first point must lie on the widget; the widget
     * then moves by the distance from the start point to the end point.
     */
    void drag(float x, float y, float toX, float toY) {
        longPress(x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    static View toolbar(int id) {
        return ModeToolbar.getWindow().getContentView().findViewById(id);
    }

    /**
     * Fails the test if saveLayouts reports false, then reads layouts.xml from the current game's
     * root so checks see the text on disk.
     */
    String saved() throws Exception {
        assertTrue(EmuManager.saveLayouts());
        return new String(Files.readAllBytes(new File(Global.currentGameRootPath, "layouts.xml").toPath()));
    }

    @Test
    public void longPressOnEmptySpaceAddsAWidget() throws Exception {
        int before = dm.currentLayer.widgets.size();
        longPress(200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        assertEquals(before + 1, dm.currentLayer.widgets.size());
        Widget w = dm.currentLayer.widgets.get(before);
        // 200 − 50 = 150.
        assertEquals(150, (int) w.getLeft());
        assertTrue(saved().contains(w.getName()));
    }

    @Test
    public void backLeavesForPlayWithTheLayoutSaved() throws Exception {
        Widget w = addWidget(200, 200);
        ShadowDialog.getLatestDialog().dismiss();
        session.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        session.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        menu("edit_mode");
        assertTrue(ModeManager.mode instanceof PlayMode);
        // The file is read directly, not through saved(), so the widget's name can only be there
        // if leaving design mode saved the layout.
        String xml = new String(Files.readAllBytes(new File(Global.currentGameRootPath, "layouts.xml").toPath()));
        assertTrue(xml.contains(w.getName()));
    }

    @Test
    public void tapSelectsDragMovesAndSliderResizes() throws Exception {
        Widget w = addWidget(200, 200);
        // The tap at 160,160 falls inside the widget whose top left is 150,150, and selecting it
        // shows the toolbar with its name and position.
        tap(160, 160);
        assertTrue(ModeToolbar.getWindow().isShowing());
        assertTrue(((TextView) toolbar(R.id.mt_info)).getText().toString().startsWith(w.getName() + " 150,150"));
        // Moving the point from 160,160 to 180,170 shifts the widget by (20,10), from 150,150 to
        // 170,160.
        drag(160, 160, 180, 170);
        assertEquals(170, (int) w.getLeft());
        assertEquals(160, (int) w.getTop());

        // Drawing first brings the raw coordinates up to date, so the touch lands on the
        // bottom-right corner; dragging that corner by +30,+20 widens the widget by 30, within
        // half a pixel.
        draw();
        float width = w.getWidth(), right = w.getRawLeft() + width, bottom = w.getRawTop() + w.getHeight();
        touch(MotionEvent.ACTION_DOWN, right, bottom);
        touch(MotionEvent.ACTION_MOVE, right + 30, bottom + 20);
        touch(MotionEvent.ACTION_UP, right + 30, bottom + 20);
        assertEquals(width + 30, w.getWidth(), 0.5f);
        assertTrue(saved().contains(w.getName()));
    }

    @Test
    public void duplicateAndDeleteTheSelection() throws Exception {
        Widget w = addWidget(200, 200);
        tap(160, 160);
        toolbar(R.id.mt_duplicate).performClick();
        // After each duplicate click, a tap gives the copy's place; the count of 2 shows that only
        // one copy results from the two rounds.
        tap(100, 350);
        toolbar(R.id.mt_duplicate).performClick();
        tap(250, 350);
        assertEquals(2, dm.currentLayer.widgets.size());
        Widget copy = dm.currentLayer.widgets.get(1);
        assertEquals(w.getWidth(), copy.getWidth(), 0);

        // In multi-select, each tap adds the widget under it, here the copy near 100,350 and the
        // original at 160,160; the delete button then removes both.
        toolbar(R.id.mt_multiselect).performClick();
        tap(100, 350);
        tap(160, 160);
        assertEquals(2, dm.getSelectedList().size());
        toolbar(R.id.mt_delete).performClick();
        assertEquals(0, dm.currentLayer.widgets.size());
        // nothing selected: nothing happens
        toolbar(R.id.mt_delete).performClick();
        assertFalse(saved().contains("uiWidget"));
    }

    /**
     * Adds a widget of the given type at x,y without any gesture: it is initialised, attached to
     * the current layer and updated before EmuManager adds it.
     */
    Widget addWidgetOfType(WidgetType type, float x, float y) {
        Widget w = EmuManager.createWidgetByType(type, x, y);
        w.init(false);
        w.setParentLayer(dm.currentLayer);
        w.update();
        EmuManager.addNewWidget(w);
        return w;
    }

    @Test
    public void dropIntoAFolderAndOntoAKeyWidget() throws Exception {
        Folder folder = (Folder) addWidgetOfType(WidgetType.folder, 20, 20);
        Widget other = addWidgetOfType(WidgetType.key, 20, 300);
        Widget w = addWidget(200, 200);
        // onto a widget that is no folder: nothing changes but the place
        drag(160, 160, 40, 320);
        assertTrue(dm.currentLayer.widgets.contains(w));
        // Dropping at 40,40 lands on the folder at 20,20, so the widget leaves the layer for the
        // folder's own list.
        drag(40, 320, 40, 40);
        assertFalse(dm.currentLayer.widgets.contains(w));
        assertTrue(folder.getWidgets().contains(w));
        String xml = saved();
        // In the saved text the widget's name comes after the folder's name, as it is stored
        // inside the folder.
        assertTrue(xml.indexOf(w.getName()) > xml.indexOf(folder.getName()));
    }

    @Test
    public void layerMenuAddsHidesEditsReordersAndDeletesLayers() throws Exception {
        View menu = dm.layersMenu.getMainView();
        ViewGroup items = menu.findViewById(R.id.toolbar_scroll);
        Layer first = dm.currentLayer;
        // Adding a layer makes it the current one, so the widget added next goes to the second
        // layer.
        menu.findViewById(R.id.add).performClick();
        assertEquals(2, items.getChildCount());
        Layer second = dm.currentLayer;
        assertNotSame(first, second);
        Widget w = addWidget(200, 200);
        assertTrue(second.widgets.contains(w));

        items.getChildAt(0).findViewById(R.id.visible).performClick();
        assertFalse(first.isVisible);
        // The edit button opens a settings dialog, whose title and start-visibility values are
        // applied on confirm.
        items.getChildAt(1).findViewById(R.id.edit).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.titlevalue)).setText("Top");
        ((CheckBox) settings.findViewById(R.id.startup_visibility)).setChecked(false);
        settings.findViewById(R.id.confirm).performClick();
        assertEquals("Top", second.name);
        assertFalse(second.visibleAtStart);

        // a long press on the second item, lifted over the first, moves it there
        View item = items.getChildAt(1);
        item.performLongClick();
        long t = SystemClock.uptimeMillis();
        // The y value is relative to the item, so −getTop() − 10 puts the lift 10 pixels above the
        // list's top, over the first item, and the dragged layer becomes index 0.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -item.getTop() - 10, 0));
        assertSame(second, EmuManager.current.layers.get(0));
        String xml = saved();
        assertTrue(xml.indexOf("Top") < xml.indexOf(first.name));

        // After the reorder, child 1 is the first layer; after both delete clicks one item
        // remains, and the first layer's name no longer appears in the saved file.
        items.getChildAt(1).findViewById(R.id.delete).performClick();
        items.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(1, items.getChildCount());
        assertFalse(saved().contains(first.name));
    }

    @Test
    public void designHelpShowsAtStartUntilTurnedOff() throws Exception {
        // The dialog shown last after setUp is the design help, which design mode opens at start
        // while showDesignHelp is on.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpViewer);
        help.findViewById(R.id.help_enabled_onstart).performClick();
        assertFalse(CrossSettings.showDesignHelp);
        // Turning the help off is also written to cross_settings.xml in the games root, not only
        // to the static setting.
        assertTrue(new String(Files.readAllBytes(new File(Global.gamesRootPath, "cross_settings.xml").toPath())).contains("false"));

        addWidget(200, 200);
        tap(160, 160);
        toolbar(R.id.mt_help).performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        // The toolbar's help button opens a separate legend dialog, whose helper view container is
        // expected to hold 17 children.
        assertEquals(17, ((ViewGroup) legend.findViewById(R.id.design_mode_helper_views)).getChildCount());
    }

    @Test
    public void widgetOptionsOpenForKeysAndForCombosOnlyWhenPaid() throws Exception {
        Widget w = addWidget(200, 200);
        tap(160, 160);
        toolbar(R.id.mt_edit).performClick();
        assertTrue(dm.buttonMenuDialog.isShowing());
        assertEquals(w.getName(), dm.buttonMenuDialog.getCaption());
        dm.buttonMenuDialog.dismiss();

        // A combo widget added at 20,300 is selected by the tap at 30,310; without
        // Global.isDonated its edit button opens no options dialog.
        Widget combo = addWidgetOfType(WidgetType.combo, 20, 300);
        tap(30, 310);
        toolbar(R.id.mt_edit).performClick();
        assertFalse(dm.buttonMenuDialog.isShowing());
        Global.isDonated = true;
        try {
            toolbar(R.id.mt_edit).performClick();
            assertEquals(combo.getName(), dm.buttonMenuDialog.getCaption());
        } finally {
            // The flag is static, so it is reset even when an assertion fails, or it would stay
            // set for later tests.
            Global.isDonated = false;
        }
    }

    @Test
    public void findPointAndBoundaryReportToTheirListeners() throws Exception {
        addWidget(200, 200);
        tap(160, 160);
        // both return to the widget's options, which must have been opened
        toolbar(R.id.mt_edit).performClick();
        final float[] result = new float[4];
        // Find-point mode starts at 500,500; one press of the right button followed by confirm
        // reports 501,500 and returns to design mode.
        ModeManager.startFindPointMode(500, 500, new ModeManager.OnFindPointModeListener() {
            @Override
            public void onFinish(float x, float y) {
                result[0] = x;
                result[1] = y;
            }
        });
        draw();
        toolbar(R.id.mt_right).performClick();
        toolbar(R.id.mt_confirm).performClick();
        assertArrayEquals(new float[]{501, 500, 0, 0}, result, 0);
        assertSame(dm, ModeManager.mode);

        // In boundary mode, right first shifts both x values by one (100→101, 600→601). After the
        // move button, down changes only y2 (600→601), so confirm reports 101,100,601,601.
        ModeManager.startBoundaryMode(300, 100, 100, 600, 600, new ModeManager.OnBoundaryModeListener() {
            @Override
            public void onFinish(float x1, float y1, float x2, float y2) {
                result[0] = x1;
                result[1] = y1;
                result[2] = x2;
                result[3] = y2;
            }
        });
        draw();
        toolbar(R.id.mt_right).performClick();
        toolbar(R.id.mt_move).performClick();
        toolbar(R.id.mt_down).performClick();
        toolbar(R.id.mt_confirm).performClick();
        assertArrayEquals(new float[]{101, 100, 601, 601}, result, 0);
    }
}
