/*
 * Starts the app by pointing Global's context and data folders at the saved data directory, or
 * else at the app's external files folder. It then registers themed images and English, converts
 * an old collection file and applies global.xml. After that it shows the collection, or first a
 * storage-mode picker on Android 11 and later. The collection comes from collection.xml and
 * laststarted.xml; the folders stack's last entry decides which list the grid shows. The mode
 * field decides whether a tap opens or starts an item or toggles its check. Toolbar callbacks edit
 * the shown list in place, refresh the adapter and rewrite collection.xml.
 */
package fentenix.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import fentenix.Global;
import fentenix.GlobalConfig;
import fentenix.IO.AndroidFile;
import fentenix.R;
import fentenix.controls.DialogManager;
import fentenix.controls.HelpViewer;
import fentenix.controls.ImageSize;
import fentenix.controls.ImageViewer;
import fentenix.controls.SimpleTitlePickerDialog;
import fentenix.core.Screen;
import fentenix.core.Theme;
import fentenix.locales.Language;
import fentenix.locales.Localization;
import fentenix.logging.MessageInfo;

/**
 * The app's first screen: the game collection as a grid of items and folders, with its toolbars.
 */
public class CollectionActivity extends Activity implements CollectionToolbars.OnOptionClickListener {
	/** The old (3.2) collection file that the start converts. */
	public static final String OLD_CONFIG = "config.xml";
	/**
	 * onActivityResult reacts only to this request code.
	 */
	static final int STORAGE_REQUEST = 2;

	/**
	 * The whole collection in memory; every change to it is written back by saveConfig.
	 */
	private CollectionConfig config;
	/**
	 * lastitemsID is the stored order of IDs; lastitems holds the items resolved from those IDs,
	 * for the toolbars.
	 */
	private CollectionLastStartedItems lastStarted;
	/**
	 * Replaced by each showLevel call, so it always wraps the list of the level shown.
	 */
	private CollectionAdapter adapter;
	private CollectionToolbars toolbars;
	private GridView grid;
	private TextView caption;
	/** The open folders, the innermost last. */
	private LinkedList<CollectionFolder> folders = new LinkedList<CollectionFolder>();
	private CollectionMode mode = CollectionMode.standard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getSharedString below, which reads Global.context.
		Global.context = this;
		String root = Global.getSharedString("datadirectory");
		// A saved "datadirectory" preference wins over the app's external files folder.
		Global.gamesRootPath = root != null ? root : getExternalFilesDir(null).getAbsolutePath();
		Global.gamesDataPath = Global.gamesRootPath + "/games";
		Global.appThemesPath = Global.gamesRootPath + "/themes";
		Global.gamesPath = Global.gamesRootPath;
		// mkdirs also creates gamesRootPath itself when it is missing.
		new File(Global.gamesDataPath).mkdirs();
		Screen.init();

		Language english = new Language("en", "en");
		// English is the only language registered, and it is also the fallback.
		Localization.setLanguages(new Language[] { english }, english);
		addThemeImages();
		Global.logo = R.drawable.logo;
		Global.empty_image = R.drawable.img_empty;
		MessageInfo.init();
		DialogManager.init();
		ImageViewer.setImageSize(ImageSize.predefined);

		// the old collection file is converted first: it also writes global.xml
		AndroidFile oldConfig = new AndroidFile(Global.gamesRootPath, OLD_CONFIG);
		if (oldConfig.exists()) {
			try {
				// A failed conversion is only printed and the start goes on with the files as they
				// are.
				Global.loadXml(CollectionConfig_v32.class, oldConfig).convertTo33(oldConfig);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Defaults stay in force when global.xml is missing or cannot be parsed.
		GlobalConfig globalConfig = new GlobalConfig();
		AndroidFile globalFile = new AndroidFile(Global.gamesRootPath, "global.xml");
		if (globalFile.exists()) {
			try {
				globalConfig = Global.loadXml(GlobalConfig.class, globalFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Global.isDebuggable = globalConfig.enableDebugging;
		Language language = globalConfig.languageID == null ? null : Localization.getLanguageByID(globalConfig.languageID);
		// A missing or unknown languageID falls back to the system's language.
		Localization.loadLanguage(language != null ? language : Localization.getLanguageBySystem());
		HelpViewer.setLocalization(Localization.getCurrentLanguage());

		// Android 11 (API 30) and later may first ask the user how storage is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && StorageModePicker.needConfirmation(this)) {
			StorageModePicker picker = new StorageModePicker(this);
			picker.setOnStorageModePickerEventListener(new StorageModePicker.OnStorageModePickerEventListener() {
				@Override
				public void onSkip() {
					showCollection();
				}
			});
			// The picker replaces the content; the collection appears on skip, or from
			// onActivityResult once storage access is granted.
			setContentView(picker.view);
		} else {
			showCollection();
		}
	}

	/** Every themed image the program asks Theme for. */
	private static void addThemeImages() {
		Theme.add("empty", R.drawable.empty);
		Theme.add("cross", R.drawable.cross);
		Theme.add("settings2", R.drawable.settings2);
		Theme.add("order", R.drawable.order);
		Theme.add("arrow_up", R.drawable.arrow_up);
		Theme.add("arrow_down", R.drawable.arrow_down);
		Theme.add("mainmenu_add", R.drawable.mainmenu_add);
		Theme.add("mainmenu_back", R.drawable.mainmenu_back);
		Theme.add("mainmenu_config", R.drawable.mainmenu_config);
		Theme.add("mainmenu_cut", R.drawable.mainmenu_cut);
		Theme.add("mainmenu_edit", R.drawable.mainmenu_edit);
		Theme.add("mainmenu_multiselect", R.drawable.mainmenu_multiselect);
		Theme.add("mapper_key", R.drawable.mapper_key);
		Theme.add("mapper_keypad", R.drawable.mapper_keypad);
		Theme.add("mapper_unmap", R.drawable.mapper_unmap);
		Theme.add("widget_combo", R.drawable.widget_combo);
		Theme.add("widget_folder", R.drawable.widget_folder);
		Theme.add("combo_closebag", R.drawable.combo_closebag);
		Theme.add("combo_delay", R.drawable.combo_delay);
		Theme.add("combo_execwidget", R.drawable.combo_execwidget);
		Theme.add("combo_folder", R.drawable.combo_folder);
		Theme.add("combo_key", R.drawable.combo_key);
		Theme.add("combo_target", R.drawable.combo_target);
		Theme.add("mt_align_height", R.drawable.mt_align_height);
		Theme.add("mt_align_horizontal", R.drawable.mt_align_horizontal);
		Theme.add("mt_align_left", R.drawable.mt_align_left);
		Theme.add("mt_align_top", R.drawable.mt_align_top);
		Theme.add("mt_align_vertical", R.drawable.mt_align_vertical);
		Theme.add("mt_align_width", R.drawable.mt_align_width);
		Theme.add("mt_arrow_left", R.drawable.mt_arrow_left);
		Theme.add("mt_bgr", R.drawable.mt_bgr);
		Theme.add("mt_delete", R.drawable.mt_delete);
		Theme.add("mt_drag", R.drawable.mt_drag);
		Theme.add("mt_edit", R.drawable.mt_edit);
		Theme.add("mt_inner_select", R.drawable.mt_inner_select);
		Theme.add("mt_level1", R.drawable.mt_level1);
		Theme.add("mt_multi_edit", R.drawable.mt_multi_edit);
		Theme.add("mt_multiselect_disabled", R.drawable.mt_multiselect_disabled);
		Theme.add("mt_widget_duplicate", R.drawable.mt_widget_duplicate);
		Theme.add("mt_widget_move", R.drawable.mt_widget_move);
	}

	private void showCollection() {
		// none yet: an empty collection
		config = new CollectionConfig();
		AndroidFile file = new AndroidFile(Global.gamesRootPath, "collection.xml");
		if (file.exists()) {
			try {
				// A parse failure keeps the empty config made above.
				config = Global.loadXml(CollectionConfig.class, file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lastStarted = new CollectionLastStartedItems();
		file = new AndroidFile(Global.gamesRootPath, "laststarted.xml");
		if (file.exists()) {
			try {
				lastStarted = Global.loadXml(CollectionLastStartedItems.class, file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// IDs of items no longer in the collection are skipped, so lastitems can be shorter than
		// lastitemsID.
		for (String id : lastStarted.lastitemsID) {
			CollectionItem item = findItem(config.items, id);
			if (item != null) lastStarted.lastitems.add(item);
		}

		setContentView(R.layout.collection_main);
		caption = (TextView) findViewById(R.id.collection_caption);
		grid = (GridView) findViewById(R.id.collection_grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter.items is the list of the level shown, so position indexes it directly.
				onItemTap(adapter.items.get(position));
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				CollectionItem item = adapter.items.get(position);
				// A long press on a folder does nothing, yet it is still consumed so no click
				// follows.
				if (!item.isFolder()) showItemProperties(item);
				return true;
			}
		});
		toolbars = new CollectionToolbars(this, findViewById(R.id.collection_left_toolbar), findViewById(R.id.collection_right_toolbar), this);
		toolbars.setStandardMode(config.showLastStarted, lastStarted.lastitems);
		showLevel();
	}

	/** Shows the items of the innermost open folder, or of the collection. */
	private void showLevel() {
		// The caption is the collection's title, or the localized "common_games" text when it has
		// none, or inside folders the innermost folder's description.
		caption.setText(folders.isEmpty() ? (config.title != null ? config.title : Localization.getString("common_games")) : folders.getLast().getDescription());
		adapter = new CollectionAdapter(this, R.layout.collection_item, levelItems());
		// setItemsSize returns the spacing and also sets itemSizeinPx, read for the column width
		// below.
		int spacing = adapter.setItemsSize(config.itemsSize);
		// Check marks are shown only in edit mode.
		adapter.enableSelection(mode == CollectionMode.edit);
		grid.setColumnWidth(adapter.itemSizeinPx);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		grid.setAdapter(adapter);
	}

	private List<CollectionItem> levelItems() {
		// The live list is returned, so callers that edit it change the config directly.
		return folders.isEmpty() ? config.items : folders.getLast().items;
	}

	private void onItemTap(CollectionItem item) {
		// In edit mode every tap, folders included, toggles the check, so folders cannot be
		// entered while editing.
		if (mode == CollectionMode.edit) {
			item.isChecked = !item.isChecked;
			adapter.notifyDataSetChanged();
		} else if (item.isFolder()) {
			folders.add((CollectionFolder) item);
			showLevel();
		} else {
			startItem(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from the game screen, which took the context over
		Global.context = this;
	}

	@Override
	public void onBackPressed() {
		// Back closes one folder level at a time and only leaves the activity at the top level.
		if (!folders.isEmpty()) {
			folders.removeLast();
			showLevel();
		} else {
			super.onBackPressed();
		}
	}

	/** Starts the game screen for the item and puts it first among the last started. */
	private void startItem(CollectionItem item) {
		// Removing the ID first keeps it unique: with [A, B, C], starting C gives [A, B], then [C,
		// A, B].
		lastStarted.lastitemsID.remove(item.getID());
		lastStarted.lastitemsID.add(0, item.getID());
		// Trims the oldest entries from the end once the list passes maxLastCount.
		while (lastStarted.lastitemsID.size() > CollectionLastStartedItems.maxLastCount)
			lastStarted.lastitemsID.remove(lastStarted.lastitemsID.size() - 1);
		// lastitems is rebuilt from the new ID order, skipping IDs not found.
		lastStarted.lastitems.clear();
		for (String id : lastStarted.lastitemsID) {
			CollectionItem last = findItem(config.items, id);
			if (last != null) lastStarted.lastitems.add(last);
		}
		// Written before the game starts, so the new order survives even if this activity is not
		// resumed.
		saveLastStarted();
		// the toolbars build the last started tiles once, so new ones are made
		toolbars = new CollectionToolbars(this, findViewById(R.id.collection_left_toolbar), findViewById(R.id.collection_right_toolbar), this);
		toolbars.setStandardMode(config.showLastStarted, lastStarted.lastitems);

		// setClassName with this context looks the class up within this app's package.
		Intent intent = new Intent().setClassName(this, "ralrolia.magicbox.free.DosboxActivity");
		intent.putExtra("ID", item.getID());
		intent.putExtra("title", item.getDescription());
		startActivity(intent);
	}

	private void showItemProperties(final CollectionItem item) {
		CollectionItemDuplicate dialog = new CollectionItemDuplicate(this, item);
		dialog.setOnDuplicateGameProfileEventListener(new CollectionItemDuplicate.DuplicateEventListener() {
			@Override
			public void onDuplicate(CollectionItem newGame) {
				// The duplicate goes right after the original, in whichever list holds it, a
				// folder's included.
				List<CollectionItem> list = findList(config.items, item);
				list.add(list.indexOf(item) + 1, newGame);
				saveConfig();
				adapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	/** The item with this ID, also inside folders; null when there is none. */
	private static CollectionItem findItem(List<CollectionItem> items, String id) {
		// Depth-first: a folder's own ID is checked before its children. id must not be null,
		// since equals is called on it.
		for (CollectionItem item : items) {
			if (id.equals(item.getID())) return item;
			if (item.isFolder()) {
				CollectionItem found = findItem(((CollectionFolder) item).items, id);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The list (the collection's or a folder's) that holds the item. */
	private static List<CollectionItem> findList(List<CollectionItem> items, CollectionItem item) {
		// contains uses the items' equals, and each folder is searched only when the item is not
		// at this level.
		if (items.contains(item)) return items;
		for (CollectionItem i : items)
			if (i.isFolder()) {
				List<CollectionItem> found = findList(((CollectionFolder) i).items, item);
				if (found != null) return found;
			}
		return null;
	}

	private void saveLastStarted() {
		try {
			// A failed write is only printed.
			Global.writeXml(lastStarted, new AndroidFile(Global.gamesRootPath, "laststarted.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveConfig() {
		try {
			Global.writeXml(config, new AndroidFile(Global.gamesRootPath, "collection.xml"));
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike saveLastStarted, a failed save is also shown to the user.
			MessageInfo.info("collection_msg_save_failed");
		}
	}

	/**
	 * Writes gamesRootPath/global.xml.
	 *
	 * @param apply the values also take effect at once
	 */
	public void saveGlobalConfig(Language language, boolean debug, boolean apply) {
		// A fresh GlobalConfig, so only these two values are set and every other field is written
		// with its default.
		GlobalConfig globalConfig = new GlobalConfig();
		globalConfig.languageID = language == null ? null : language.id;
		globalConfig.enableDebugging = debug;
		try {
			Global.writeXml(globalConfig, new AndroidFile(Global.gamesRootPath, "global.xml"));
		} catch (Exception e) {
			// Unlike the other saves, a failed write reaches the caller as an unchecked exception.
			throw new RuntimeException(e);
		}
		// When apply is false, the new values take effect at the next start, when onCreate reads
		// global.xml.
		if (apply) {
			Global.isDebuggable = debug;
			Localization.loadLanguage(language);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == STORAGE_REQUEST && Environment.isExternalStorageManager()) {
			// Stores the "StorageMode" preference, then builds the collection that the picker was
			// holding back.
			Global.saveSharedPreferences("StorageMode", "set");
			showCollection();
		}
	}

	// toolbar events

	@Override
	public void onLastGameStart(String guid) {
		// The ID is searched inside folders too; an ID no longer in the collection is ignored.
		CollectionItem item = findItem(config.items, guid);
		if (item != null) startItem(item);
	}

	@Override
	public void onLastGameProps(String guid) {
		CollectionItem item = findItem(config.items, guid);
		if (item != null) showItemProperties(item);
	}

	@Override
	public void onMainOption() {
		// The dialog starts from the current title, item size and last-started setting.
		CollectionSettings settings = new CollectionSettings(config.title, config.itemsSize, config.showLastStarted);
		settings.setOnConfirmEventListener(new CollectionSettings.OnConfirmEventListener() {
			@Override
			public void onSave(String title, ImageSize size, boolean showLastStarted) {
				config.title = title;
				config.itemsSize = size;
				config.showLastStarted = showLastStarted;
				saveConfig();
				// The toolbars pick up the new last-started setting, and showLevel applies the new
				// size and title.
				toolbars.setStandardMode(showLastStarted, lastStarted.lastitems);
				showLevel();
			}
		});
		settings.show();
	}

	@Override
	public void onAdd() {
		SimpleTitlePickerDialog picker = new SimpleTitlePickerDialog("");
		picker.setOnSimpleTitlePickerEventListener(new SimpleTitlePickerDialog.SimpleTitlePickerEventListener() {
			@Override
			public void onPick(String title) {
				// Blank or whitespace-only titles are refused with a message.
				if (title.trim().length() == 0) {
					MessageInfo.info("collection_msg_empty_title");
					return;
				}
				// A random UUID is the item's ID and also names its data folder.
				CollectionItem item = new CollectionItem("avatar.png", title, UUID.randomUUID().toString());
				// The data folder gamesDataPath/ID is made before the item is stored.
				new AndroidFile(Global.gamesDataPath, item.getID()).mkdirs();
				// The item joins the level shown, that is the innermost open folder when there is
				// one.
				levelItems().add(item);
				saveConfig();
				adapter.notifyDataSetChanged();
			}
		});
		picker.show();
	}

	@Override
	public void onEditStart() {
		mode = CollectionMode.edit;
		toolbars.setEditMode();
		adapter.enableSelection(true);
		adapter.notifyDataSetChanged();
		// Saving here also stores the items' current check states.
		saveConfig();
	}

	@Override
	public void onEditEnd() {
		mode = CollectionMode.standard;
		// Clears the checks of the shown level only.
		for (CollectionItem item : levelItems())
			item.isChecked = false;
		toolbars.setStandardMode(config.showLastStarted, lastStarted.lastitems);
		adapter.enableSelection(false);
		adapter.notifyDataSetChanged();
		saveConfig();
	}

	@Override
	public void onSort() {
		// Only the shown level is sorted, ignoring case; String.valueOf turns a null description
		// into "null" so the comparison cannot fail.
		Collections.sort(levelItems(), (a, b) -> String.valueOf(a.getDescription()).compareToIgnoreCase(String.valueOf(b.getDescription())));
		adapter.notifyDataSetChanged();
		saveConfig();
	}

	@Override
	public void onMoveUp() {
		if (!isSomethingSelected()) return;
		List<CollectionItem> items = levelItems();
		// Each checked item swaps with an unchecked one above it: [A, B*, C*] becomes [B, A, C],
		// then [B, C, A], so the checked group moves up by one and keeps its order.
		for (int i = 1; i < items.size(); i++)
			if (items.get(i).isChecked && !items.get(i - 1).isChecked)
				items.add(i - 1, items.remove(i));
		adapter.notifyDataSetChanged();
		saveConfig();
	}

	@Override
	public void onMoveDown() {
		if (!isSomethingSelected()) return;
		List<CollectionItem> items = levelItems();
		// Runs from the bottom so a checked group moves down together: [A*, B*, C] becomes [A, C,
		// B], then [C, A, B].
		for (int i = items.size() - 2; i >= 0; i--)
			if (items.get(i).isChecked && !items.get(i + 1).isChecked)
				items.add(i + 1, items.remove(i));
		adapter.notifyDataSetChanged();
		saveConfig();
	}

	/** Cuts the selected items out of the collection; their data folders stay on disk. */
	@Override
	public void onSelectedProcess() {
		if (!isSomethingSelected()) return;
		List<CollectionItem> items = levelItems();
		// Iterates a copy so removing from items does not break the loop.
		for (CollectionItem item : new LinkedList<CollectionItem>(items))
			if (item.isChecked) {
				items.remove(item);
				lastStarted.lastitems.remove(item);
				lastStarted.lastitemsID.remove(item.getID());
				// The item's last-started tile is dropped from the toolbar as well.
				toolbars.removeLastGame(item);
			}
		adapter.notifyDataSetChanged();
		saveConfig();
		saveLastStarted();
	}

	private boolean isSomethingSelected() {
		if (adapter.isSomethingSelected()) return true;
		// A message tells the user why the action did nothing.
		MessageInfo.info("collection_msg_nothing_selected");
		return false;
	}
}
