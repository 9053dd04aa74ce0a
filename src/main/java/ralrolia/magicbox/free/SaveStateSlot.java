/*
 * Describes one save slot, read from disk once, when the object is made. Under the game root it
 * points at Save<slotID>/save_v2.sav and screenshot.png, and it counts the slot as empty when the
 * save file is missing or zero bytes long. Only a slot that is not empty gets its modified time as
 * short date and time strings and its length as a short size; for an empty slot these strings stay
 * null.
 */
package ralrolia.magicbox.free;

import android.text.format.Formatter;

import java.text.DateFormat;
import java.util.Date;

import fentenix.IO.AndroidFile;

/**
 * One save-state slot of the current game: Save<N>/save_v2.sav and its screenshot.png, with the
 * date, time and size shown in the list.
 */
public class SaveStateSlot {
    private int slotID;
    public boolean isEmpty;
    public String date;
    public String time;
    public String size;
    public AndroidFile screenshot;
    public AndroidFile saveFile;

    public SaveStateSlot(int slotID) {
        this.slotID = slotID;
        // Slot 3, for example, points at the root's Save3 folder.
        AndroidFile folder = new AndroidFile(AppGlobal.currentGameRootPath, "Save" + slotID);
        saveFile = new AndroidFile(folder, "save_v2.sav");
        screenshot = new AndroidFile(folder, "screenshot.png");

        isEmpty = !saveFile.exists() || saveFile.length() == 0;
        if (!isEmpty) {
            Date modified = new Date(saveFile.lastModified());
            date = DateFormat.getDateInstance(DateFormat.SHORT).format(modified);
            time = DateFormat.getTimeInstance(DateFormat.SHORT).format(modified);
            size = Formatter.formatShortFileSize(AppGlobal.context, saveFile.length());
        }
    }

    public int getSlotID() {
        return slotID;
    }
}
