package fentenix.IO;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fentenix.R;
import fentenix.controls.Dialog;

/**
 * Dialog that walks the folders from a start path and hands the picked file (or, in folder mode,
 * the shown folder) to its OnPickFileClickListener.
 */
public class FileBrowser extends Dialog {
	public interface OnPickFileClickListener {
		/** @return true closes the browser */
		boolean onPick(String filename);
	}

	private static final String PARENT = "..";
	private OnPickFileClickListener event;
	private final String[] extensions;
	private final boolean folderMode;
	private AndroidFile current;
	private final List<String> names = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final TextView pathText;

	/**
	 * @param extensions the files shown (by name ending), null for all files
	 * @param folderMode only folders are shown, and the shown folder is picked
	 */
	public FileBrowser(Context context, String startPath, Object unused, String[] extensions, boolean folderMode) {
		super(context);
		this.extensions = extensions;
		this.folderMode = folderMode;
		setContentView(R.layout.file_browser);
		pathText = (TextView) findViewById(R.id.file_browser_path);
		ListView list = (ListView) findViewById(R.id.file_browser_list);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = names.get(position);
				if (name.equals(PARENT)) {
					open(new AndroidFile(current.getParent()));
				} else {
					AndroidFile file = new AndroidFile(current, name);
					if (file.isDirectory()) open(file);
					else pick(file.getAbsolutePath());
				}
			}
		});
		View choose = findViewById(R.id.file_browser_choose);
		if (folderMode) {
			choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pick(current.getAbsolutePath());
				}
			});
		} else {
			choose.setVisibility(View.GONE);
		}
		open(new AndroidFile(startPath));
	}

	/** Shows the folder's folders, then its files; ".." leads to the parent. */
	private void open(AndroidFile folder) {
		current = folder;
		pathText.setText(folder.getAbsolutePath());
		names.clear();
		if (folder.getParent() != null) names.add(PARENT);
		AndroidFile[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (AndroidFile f : files)
				if (f.isDirectory()) names.add(f.getName());
			if (!folderMode)
				for (AndroidFile f : files)
					if (!f.isDirectory() && matches(f.getName())) names.add(f.getName());
		}
		adapter.notifyDataSetChanged();
	}

	private boolean matches(String name) {
		if (extensions == null) return true;
		for (String extension : extensions)
			if (name.endsWith(extension)) return true;
		return false;
	}

	private void pick(String path) {
		if (event == null || event.onPick(path)) dismiss();
	}

	public void setOnPickFileEvent(OnPickFileClickListener listener) {
		event = listener;
	}
}
