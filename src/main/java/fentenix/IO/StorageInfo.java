package fentenix.IO;

/**
 * A storage the file browser offers: its root path (a folder or a SAF tree URI) and its drive
 * code ("<C>").
 */
public class StorageInfo {
    public String path;
    public String code;
    public String title;
    public boolean isSAF;

    public StorageInfo(String code, String path, String title, boolean isSAF) {
        this.code = code;
        this.path = path;
        this.title = title;
        this.isSAF = isSAF;
    }
}
