package fentenix.layout.widgets;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The grid cell of one folder child; -1 lets the folder choose the next free cell.
 */
@Root(name = "folderItem", strict = false)
public class FolderItemData {
    @Element(name = "colIndex", required = false)
    public int colIndex = -1;
    @Element(name = "rowIndex", required = false)
    public int rowIndex = -1;

    public FolderItemData() {
    }

    public FolderItemData(int colIndex, int rowIndex) {
        this.colIndex = colIndex;
        this.rowIndex = rowIndex;
    }
}
