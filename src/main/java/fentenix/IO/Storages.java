package fentenix.IO;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The storages of the device, each under a drive code: "<C>" is the shared storage, "<D>" the
 * app's own external files folder.
 */
public class Storages {
    public interface onDrivePickListener {
        void onPick(StorageInfo drive);
    }

    public static List<StorageInfo> getDrives(Context context) {
        List<StorageInfo> drives = new ArrayList<>();
        drives.add(new StorageInfo("<C>", Environment.getExternalStorageDirectory().getAbsolutePath(), "Storage", false));
        java.io.File own = context.getExternalFilesDir(null);
        if (own != null) drives.add(new StorageInfo("<D>", own.getAbsolutePath(), "App", false));
        return drives;
    }

    public static StorageInfo getDriveByCode(String code) {
        if (fentenix.Global.context == null) return null;
        for (StorageInfo drive : getDrives(fentenix.Global.context))
            if (drive.code.equals(code)) return drive;
        return null;
    }

    /** With one storage it is picked at once; else the user picks one from a list. */
    public static void onDrivePick(Context context, final onDrivePickListener listener) {
        final List<StorageInfo> drives = getDrives(context);
        if (drives.size() == 1) {
            listener.onPick(drives.get(0));
            return;
        }
        String[] titles = new String[drives.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = drives.get(i).title + " " + drives.get(i).path;
        new AlertDialog.Builder(context).setItems(titles, (dialog, which) -> listener.onPick(drives.get(which))).show();
    }
}
