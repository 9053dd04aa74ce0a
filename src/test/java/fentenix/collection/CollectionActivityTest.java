/*
 * Runs CollectionActivity under Robolectric the way a user would. start writes a collection file
 * into a per-test temporary folder, points the "datadirectory" preference at it and builds the
 * activity; tests then tap grid positions, click views found by id and press dialog buttons. Every
 * helper that acts idles the main looper afterwards, so work the activity posts has run before the
 * next assertion. Outcomes are read from the adapter's item views, the caption, the latest dialog
 * and toast, started intents and the files written back into the folder. The helpers share the
 * root and activity fields that start sets, and tearDown clears the static Global flags some tests
 * change.
 */
package fentenix.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.ImageViewer;

/** The collection screen's jobs, run through CollectionActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
	/**
	 * Three top-level entries, so grid positions 0, 1 and 2 are Dungeon (i1), the folder Strategy
	 * (f1) and Airport (i3); the folder's only child Castle (i2) appears only after tap(1) opens
	 * it, and every entry names the avatar file a.png.
	 */
	private static final String SAMPLE = "<config><title>My games</title><items>"
			+ "<game><avatar>a.png</avatar><description>Dungeon</description><id>i1</id></game>"
			+ "<game class=\"fentenix.collection.CollectionFolder\"><type>folder</type><avatar>a.png</avatar><description>Strategy</description><id>f1</id>"
			+ "<item><game><avatar>a.png</avatar><description>Castle</description><id>i2</id></game></item></game>"
			+ "<game><avatar>a.png</avatar><description>Airport</description><id>i3</id></game>"
			+ "</items></config>";

	/**
	 * JUnit makes a new empty folder before each test and deletes it after, so files written by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The data folder the activity is pointed at; write and read resolve names against it, so it
	 * must be set before either is called.
	 */
	private File root;
	/**
	 * Replaced by each call to start; when a test starts twice, the helpers act on the second
	 * activity.
	 */
	private Activity activity;

	/**
	 * Both flags are static and outlive a test, so without this reset the donated flag set in
	 * editModeMovesSortsAndCutsSelectedItems, or the debug flag turned on by the old-config
	 * conversion, could change later tests.
	 */
	@After
	public void tearDown() {
		Global.isDonated = false;
		Global.isDebuggable = false;
	}

	/**
	 * Preferences are committed before the activity is built because its startup reads them. A
	 * null collectionXml writes nothing, so a file already in root, such as the old config or one
	 * saved by an earlier start in the same test, is what gets loaded. With storageSet false the
	 * StorageMode key is not written and the storage picker is shown instead of the grid.
	 */
	private Activity start(String collectionXml, boolean storageSet) throws Exception {
		root = tmp.getRoot();
		if (collectionXml != null) write("collection.xml", collectionXml);
		android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		prefs.putString("datadirectory", root.getAbsolutePath());
		if (storageSet) prefs.putString("StorageMode", "set");
		prefs.commit();
		activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		idle();
		return activity;
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(root, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Runs the main-looper tasks that are due now; delayed tasks are not advanced, so timed work
	 * needs idleFor or a real wait.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GridView grid() {
		return activity.findViewById(R.id.collection_grid);
	}

	/** Titles of the grid's items, in order. */
	private List<String> titles() {
		// Each title comes from a fresh view built by the adapter with no view to re-use, so this
		// reflects the adapter's items, not the cells the grid has laid out.
		List<String> titles = new ArrayList<>();
		CollectionAdapter adapter = (CollectionAdapter) grid().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, grid()).findViewById(R.id.collection_item_text)).getText().toString());
		return titles;
	}

	/**
	 * The clicked view is null and the position doubles as the id, so the item listener is given
	 * only the position.
	 */
	private void tap(int position) {
		grid().performItemClick(null, position, position);
		idle();
	}

	private void longPress(int position) {
		// Calls the grid's long-click listener itself with a null view; throws a
		// NullPointerException if the activity set none.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), null, position, position);
		idle();
	}

	/**
	 * The root parameter hides the field of the same name; the id is looked up anywhere below the
	 * given view, and a missing id throws before any click.
	 */
	private void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/**
	 * The latest dialog Robolectric saw shown, which may already be dismissed, as the duplicate
	 * test checks with isShowing.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Picks an entry of the shown ImageViewer (the edit menu). */
	private static void pickMenu(int position) {
		GridView menu = dialog().findViewById(R.id.image_viewer_gridview);
		// Unlike tap, a real entry view is built for the click, so a listener that reads the
		// clicked view gets one.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		idle();
	}

	private static String toast() {
		// Fails if no toast has been shown yet, and assumes the toast's view is a TextView.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/**
	 * Walks the tree depth first, adding a parent's text before its children's; a view that is
	 * INVISIBLE or GONE is skipped with its whole subtree, so hidden entries of the last-started
	 * toolbar are left out.
	 */
	private static List<String> shownTexts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				shownTexts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	@Test
	public void startShowsTheCollectionWithItsToolbars() throws Exception {
		start(SAMPLE, true);
		assertEquals("My games", ((TextView) activity.findViewById(R.id.collection_caption)).getText().toString());
		assertEquals(List.of("Dungeon", "Strategy", "Airport"), titles());
		assertEquals(5, ((ViewGroup) activity.findViewById(R.id.collection_left_toolbar)).getChildCount());
		// -1000 is the id of the view whose click opens the CollectionSettings dialog, as the next
		// tests show.
		assertNotNull(activity.findViewById(-1000));
	}

	@Test
	public void startWithoutCollectionFileShowsAnEmptyCollection() throws Exception {
		start(null, true);
		// With no collection file the caption falls back to "Games" and the grid is empty.
		assertEquals("Games", ((TextView) activity.findViewById(R.id.collection_caption)).getText().toString());
		assertEquals(0, grid().getAdapter().getCount());
	}

	@Test
	public void optionsChangeTitleSizeAndLastStarted() throws Exception {
		start(SAMPLE, true);
		click(activity.getWindow().getDecorView(), -1000);
		CollectionSettings settings = (CollectionSettings) dialog();
		((EditText) settings.findViewById(R.id.collection_name)).setText("Mine");
		// One step of the plus button gives ImageSize.small, which the adapter then uses in pixels
		// and the file saves as small.
		click(settings.getView(), R.id.collection_itemsize_plus);
		// Turns the last-started toggle off, which hides the right toolbar and saves
		// showLastStarted as false.
		click(settings.getView(), R.id.collection_show_laststarted);
		// Nothing is applied until confirm; caption, item size and the saved file are all checked
		// after it.
		click(settings.getView(), R.id.collection_confirm);
		assertEquals("Mine", ((TextView) activity.findViewById(R.id.collection_caption)).getText().toString());
		assertEquals(fentenix.controls.ImageSize.small.getInPixels(), ((CollectionAdapter) grid().getAdapter()).itemSizeinPx);
		assertEquals(View.GONE, activity.findViewById(R.id.collection_right_toolbar).getVisibility());
		String saved = read("collection.xml");
		assertTrue(saved, saved.contains("<title>Mine</title>") && saved.contains("<items_size>small</items_size>") && saved.contains("<showLastStarted>false"));
	}

	@Test
	public void addAsksATitleAndEmptyAddsNothing() throws Exception {
		start(SAMPLE, true);
		// -1001 opens the title dialog used for adding an item.
		click(activity.getWindow().getDecorView(), -1001);
		// Confirming with the title left empty adds nothing and only shows the toast.
		click(dialog().getWindow().getDecorView(), R.id.title_confirm);
		assertEquals(3, titles().size());
		assertEquals("A title is needed.", toast());

		click(activity.getWindow().getDecorView(), -1001);
		((EditText) dialog().findViewById(R.id.title_titlevalue)).setText("Pinball");
		click(dialog().getWindow().getDecorView(), R.id.title_confirm);
		assertEquals(List.of("Dungeon", "Strategy", "Airport", "Pinball"), titles());
		// The new item goes to the end of the current list, here index 3, as an item with a fresh
		// id that gets its own folder under games.
		CollectionItem added = ((CollectionAdapter) grid().getAdapter()).items.get(3);
		assertEquals(CollectionItemType.item, added.type);
		assertTrue(new File(root, "games/" + added.getID()).isDirectory());
		assertTrue(read("collection.xml").contains("<id>" + added.getID() + "</id>"));
	}

	@Test
	public void folderOpensAndBackReturnsThenLeaves() throws Exception {
		start(SAMPLE, true);
		// Position 1 is the folder, so the grid now lists its child and the caption shows the
		// folder's description.
		tap(1);
		assertEquals(List.of("Castle"), titles());
		assertEquals("Strategy", ((TextView) activity.findViewById(R.id.collection_caption)).getText().toString());
		// The first Back leaves the folder and keeps the activity; only the second, at the top
		// level, finishes it.
		pressBack();
		assertEquals(List.of("Dungeon", "Strategy", "Airport"), titles());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Activity handles Back on the up event that follows a tracked down event, so both are sent.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void tapStartsTheGameAndKeepsItLastStarted() throws Exception {
		start(SAMPLE, true);
		// Tapping a plain item starts the game activity with the item's id as the ID extra.
		tap(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("ralrolia.magicbox.free.DosboxActivity", intent.getComponent().getClassName());
		assertEquals("i3", intent.getStringExtra("ID"));
		// Dungeon is started after Airport, so it becomes the more recent of the two.
		tap(0);

		// A second activity on the same folder; the last-started list outlives the first one, and
		// the right toolbar lists the most recent first, Dungeon then Airport.
		start(null, true);
		ViewGroup last = activity.findViewById(R.id.collection_right_toolbar);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals(List.of("Dungeon", "Airport"), shownTexts(last, new ArrayList<>()));
		// Child 1 is Airport, so its click starts i3 again.
		last.getChildAt(1).performClick();
		assertEquals("i3", shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));
		// A long press on a last-started entry opens the duplicate dialog, as a long press on the
		// grid does.
		last.getChildAt(0).performLongClick();
		idle();
		assertTrue(dialog() instanceof CollectionItemDuplicate);
	}

	@Test
	public void duplicateCopiesTheItemAfterTheOriginal() throws Exception {
		start(SAMPLE, true);
		File folder = new File(root, "games/i1");
		for (String sub : new String[] { "Screenshots", "Temp", "Save1" }) {
			new File(folder, sub).mkdirs();
			Files.write(new File(folder, sub + "/f.txt").toPath(), sub.getBytes());
		}
		try (FileOutputStream out = new FileOutputStream(new File(folder, "a.png"))) {
			// A real 4 by 4 PNG saved under the avatar name a.png, so item i1 shows a decoded
			// bitmap.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		longPress(0);
		CollectionItemDuplicate duplicate = (CollectionItemDuplicate) dialog();
		((EditText) duplicate.findViewById(R.id.game_profile_duplicate_newtitle)).setText("Dungeon 2");
		click(duplicate.getView(), R.id.game_profile_duplicate_confirm);
		// The dialog stays open until the copy is done, which takes more than one idle, so the
		// test waits up to 100 rounds of 20 ms, about two seconds, idling each round.
		for (int i = 0; i < 100 && duplicate.isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
		// The copy is placed right after its original, pushing the rest down by one.
		assertEquals(List.of("Dungeon", "Dungeon 2", "Strategy", "Airport"), titles());
		String id = ((CollectionAdapter) grid().getAdapter()).items.get(1).getID();
		File copy = new File(root, "games/" + id);
		// Save1 is copied with its file, while Temp and Screenshots are left out.
		assertTrue(new File(copy, "Save1/f.txt").exists());
		assertFalse(new File(copy, "Temp").exists());
		assertFalse(new File(copy, "Screenshots").exists());
		assertTrue(read("collection.xml").contains("<description>Dungeon 2</description>"));
		// the grid re-uses the image item's view for one without an image: it shows the placeholder
		CollectionAdapter adapter = (CollectionAdapter) grid().getAdapter();
		View view = adapter.getView(0, null, grid());
		assertTrue(((ImageView) view.findViewById(R.id.collection_item_image)).getDrawable() instanceof BitmapDrawable);
		// Position 3 is Airport, whose folder games/i3 was never given an image here.
		adapter.getView(3, view, grid());
		assertFalse(((ImageView) view.findViewById(R.id.collection_item_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void editMenuIsForDonatedOnly() throws Exception {
		start(SAMPLE, true);
		// -1002 opens the edit menu, whose entry 0 enters edit mode and entry 1 sorts.
		click(activity.getWindow().getDecorView(), -1002);
		pickMenu(0);
		// Without the donated flag edit mode is refused with this toast.
		assertEquals("This feature is in the full version only.", toast());
		pickMenu(1);
		// The order is unchanged after entry 1 when not donated, and no -1003 view is made.
		assertEquals(List.of("Dungeon", "Strategy", "Airport"), titles());
		assertNull(activity.findViewById(-1003));
	}

	@Test
	public void editModeMovesSortsAndCutsSelectedItems() throws Exception {
		Global.isDonated = true;
		start(SAMPLE, true);
		View decor = activity.getWindow().getDecorView();
		click(decor, -1002);
		pickMenu(1);
		// Sorting orders the items by title: Airport, Dungeon, Strategy.
		assertEquals(List.of("Airport", "Dungeon", "Strategy"), titles());
		click(decor, -1002);
		pickMenu(0);
		// -1003 exists only while in edit mode; -1004, -1005 and -1006 act on the selected items.
		assertNotNull(activity.findViewById(-1003));
		click(decor, -1004);
		// -1004 with nothing selected changes nothing and shows this toast.
		assertEquals("Nothing is selected.", toast());
		// In edit mode a tap selects the item instead of starting it; Airport at position 0 is
		// selected.
		tap(0);
		click(decor, -1005);
		// -1005 moves the selection one place later, from 0 to 1, and -1004 then moves it back to
		// 0.
		assertEquals(List.of("Dungeon", "Airport", "Strategy"), titles());
		click(decor, -1004);
		assertEquals(List.of("Airport", "Dungeon", "Strategy"), titles());
		click(decor, -1006);
		// -1006 removes the selected Airport and saves the collection without it.
		assertEquals(List.of("Dungeon", "Strategy"), titles());
		assertFalse(read("collection.xml").contains("Airport"));
		click(decor, -1003);
		// -1003 leaves edit mode; its view is gone and a tap starts a game again.
		assertNull(activity.findViewById(-1003));
		tap(0);
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void storagePickerComesFirstUntilAccessIsGranted() throws Exception {
		ShadowEnvironment.addExternalDir("storage");
		allFilesAccess(AppOpsManager.MODE_IGNORED);
		start(SAMPLE, false);
		// Without StorageMode and without all-files access the picker layout is shown, so the grid
		// does not exist and Skip stays hidden.
		assertNull(activity.findViewById(R.id.collection_grid));
		assertEquals(View.GONE, activity.findViewById(R.id.skip).getVisibility());
		click(activity.getWindow().getDecorView(), R.id.permissions);
		// The permissions button opens the system page for all-files access, started for a result.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, intent.getAction());
		// Access is granted before the result arrives, so on return the activity stores
		// StorageMode as set and loads the collection.
		allFilesAccess(AppOpsManager.MODE_ALLOWED);
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("set", Global.getSharedString("StorageMode"));
		assertEquals(3, grid().getAdapter().getCount());
	}

	@Test
	public void storagePickerSkipGoesOnWhenAccessIsThere() throws Exception {
		ShadowEnvironment.addExternalDir("storage");
		allFilesAccess(AppOpsManager.MODE_ALLOWED);
		start(SAMPLE, false);
		// With access already granted, Skip goes straight to the collection.
		click(activity.getWindow().getDecorView(), R.id.skip);
		assertEquals(3, grid().getAdapter().getCount());
	}

	private static void allFilesAccess(int mode) {
		// Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package in the shadow
		// AppOpsManager; the storage tests grant or deny access through it.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
	}

	@Test
	public void oldConfigIsConvertedWithGlobalSettings() throws Exception {
		// root is set by hand because the old config must be in the folder before start builds the
		// activity; start then sets it to the same folder.
		root = tmp.getRoot();
		write(CollectionActivity.OLD_CONFIG, "<config><title>Old games</title><enableDebugging>true</enableDebugging><games>"
				+ "<game><avatar>a.png</avatar><description>Dungeon</description><id>i1</id></game></games></config>");
		start(null, true);
		assertEquals(List.of("Dungeon"), titles());
		assertEquals("Old games", ((TextView) activity.findViewById(R.id.collection_caption)).getText().toString());
		// enableDebugging moves from the old file into global.xml and Global.isDebuggable, and the
		// old file is deleted after conversion.
		assertTrue(Global.isDebuggable);
		assertTrue(read("global.xml").contains("<enableDebugging>true</enableDebugging>"));
		assertFalse(new File(root, CollectionActivity.OLD_CONFIG).exists());
	}

	@Test
	public void appPathPickerBrowsesFoldersAndSavesThePickedOne() throws Exception {
		start(null, true);
		new File(root, "a/b").mkdirs();
		new File(root, "a/file.txt").createNewFile();
		new AppPathPicker(activity).show();
		click(dialog().getWindow().getDecorView(), R.id.apppicker_choose);
		ListView list = dialog().findViewById(R.id.file_browser_list);
		// Iterating a Path yields its name elements without the filesystem root, so this opens one
		// folder at a time down to root, which works only if the browser starts at the filesystem
		// root; a missing name gives position -1.
		for (java.nio.file.Path name : root.toPath())
			openEntry(list, name.toString());
		openEntry(list, "a");
		// Only folders are listed, after ".."; a/file.txt is left out.
		assertEquals(List.of("..", "b"), entries(list));
		openEntry(list, "b");
		// Goes into b and back up with "..", so the current folder is a again.
		openEntry(list, "..");
		// Choosing saves the current folder as the datadirectory preference.
		click(dialog().getWindow().getDecorView(), R.id.file_browser_choose);
		assertEquals(new File(root, "a").getAbsolutePath(), Global.getSharedString("datadirectory"));
	}

	private static List<String> entries(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		return names;
	}

	private static void openEntry(ListView list, String name) {
		// indexOf gives -1 for a name not listed, and the click then passes -1 as the position.
		int position = entries(list).indexOf(name);
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void fileBrowserListsMatchingFilesAndPicksOne() throws Exception {
		start(null, true);
		new File(root, "page.html").createNewFile();
		new File(root, "notes.txt").createNewFile();
		final String[] picked = new String[1];
		fentenix.IO.FileBrowser browser = new fentenix.IO.FileBrowser(activity, root.getAbsolutePath(), null, new String[] { ".html" }, false);
		// Stores the picked path and returns true, since filename is not null.
		browser.setOnPickFileEvent(filename -> (picked[0] = filename) != null);
		browser.show();
		ListView list = browser.findViewById(R.id.file_browser_list);
		// Folders such as games are listed after "..", while notes.txt is filtered out by the
		// .html filter.
		assertEquals(List.of("..", "games", "page.html"), entries(list));
		openEntry(list, "page.html");
		assertEquals(new File(root, "page.html").getAbsolutePath(), picked[0]);
		// After a pick the browser is closed.
		assertFalse(browser.isShowing());
	}
}
