package fentenix.controls;

import android.content.res.Configuration;

import java.util.LinkedList;
import java.util.List;

/**
 * Contains a list of opened dialogs of the window type for correctly process
 * the changing orientation
 */
public class DialogManager {
	/**
	 * Null until init and after dispose. Every method then does nothing, and getDialogs returns
	 * null.
	 */
	private static LinkedList<Dialog> dialogs;

	public static void init() {
		dialogs = new LinkedList<Dialog>();
	}

	public static void dispose() {
		if (dialogs != null) {
			dialogs.clear();
		}
		dialogs = null;
	}

	public static void add(Dialog dialog) {
		// A dialog shown again is not added twice, so the list order is the order of first show.
		if (dialogs != null && !dialogs.contains(dialog)) {
			dialogs.add(dialog);
		}
	}

	public static void remove(Dialog dialog) {
		if (dialogs == null) {
			return;
		}
		dialogs.remove(dialog);
	}

	public static void onConfigurationChanged(Configuration newConfiguration) {
		if (dialogs == null) {
			return;
		}
		for (Dialog dialog : dialogs) {
			dialog.onConfigurationChanged(newConfiguration);
		}
	}

	/**
	 * Gets dialog, which is on top level
	 * 
	 * @return Top dialog
	 */
	public static Dialog getFrontDialog() {
		if ((dialogs != null) && dialogs.size() != 0) {
			// The most recently shown dialog that has not stopped yet.
			return dialogs.getLast();
		} else {
			return null;
		}
	}

	public static List<Dialog> getDialogs() {
		return dialogs;
	}
}
