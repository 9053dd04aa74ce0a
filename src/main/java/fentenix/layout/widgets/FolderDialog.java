package fentenix.layout.widgets;

import android.graphics.Color;
import android.view.MotionEvent;

import java.util.List;

import fentenix.Global;
import fentenix.core.Screen;

/**
 * The open form of a folder: its children shown in a grid (or where they were put) on a dialog
 * around a point, each working as it does on the screen.
 */
public class FolderDialog extends WidgetDialog {
    public static int maxLandscapeCols = 6;
    public static int maxLandscapeRows = 4;
    private final Folder folder;
    private final int padding = Global.DensityToPixels(6);

    public FolderDialog(Folder folder) {
        super();
        this.folder = folder;
        // no layer: shown on the reserved layer, over the layout, as the other widget dialogs
        setBackgroundColor(Color.BLACK);
    }

    public Folder getFolder() {
        return folder;
    }

    /**
     * Lays the folder's children out and shows the dialog centred on the point, kept on the
     * screen. A folder whose dialog was never placed (0,0) opens it next to itself: below, or
     * above when there is no room.
     */
    public void showAroundPoint(float x, float y) {
        getChildren().clear();
        getChildren().addAll(folder.getWidgets());
        float w, h;
        if (folder.getFolderLayout() == FolderLayout.unaligned) {
            w = h = 0;
            for (Widget c : getChildren()) {
                w = Math.max(w, c.getRight());
                h = Math.max(h, c.getBottom());
            }
            w += padding;
            h += padding;
        } else {
            int rows = placeInGrid();
            w = folder.getColumnCount() * Global.widgetSize + padding * 2;
            h = rows * Global.widgetSize + padding * 2;
        }
        float l = x - w / 2f, t = y - h / 2f;
        if (x == 0 && y == 0) {
            l = folder.getRawLeft();
            t = folder.getRawTop() + folder.getHeight();
            if (t + h > Screen.emuHeight) t = folder.getRawTop() - h;
        }
        l = Math.max(0, Math.min(l, Screen.emuWidth - w));
        t = Math.max(0, Math.min(t, Screen.emuHeight - h));
        setPosition(l, t, w, h);
        // As the other widget dialogs do, the children are set up again at each showing.
        for (Widget c : getChildren()) {
            c.setParent(this);
            c.init(false);
        }
        show();
    }

    /**
     * Children with a cell take it; the others fill the free cells row by row. Returns the row
     * count, at least the folder's.
     */
    private int placeInGrid() {
        int cols = folder.getColumnCount();
        List<Widget> widgets = folder.getWidgets();
        List<FolderItemData> data = folder.getWidgetsData();
        // enough cells for the folder's rows plus one row per child
        boolean[] used = new boolean[cols * (folder.getRowCount() + widgets.size())];
        int[] cell = new int[widgets.size()];
        for (int i = 0; i < widgets.size(); i++) {
            FolderItemData d = i < data.size() ? data.get(i) : null;
            cell[i] = -1;
            if (d != null && d.colIndex >= 0 && d.colIndex < cols && d.rowIndex >= 0) {
                int c = d.rowIndex * cols + d.colIndex;
                if (c < used.length && !used[c]) {
                    used[c] = true;
                    cell[i] = c;
                }
            }
        }
        int next = 0, rows = folder.getRowCount();
        for (int i = 0; i < widgets.size(); i++) {
            if (cell[i] == -1) {
                while (used[next]) next++;
                used[next] = true;
                cell[i] = next;
            }
            Widget child = widgets.get(i);
            int col = cell[i] % cols, row = cell[i] / cols;
            child.setPosition(padding + col * Global.widgetSize, padding + row * Global.widgetSize, Global.widgetSize, Global.widgetSize);
            rows = Math.max(rows, row + 1);
        }
        return rows;
    }

    /**
     * Hidden from outside too (e.g. by a combo's close-parent-folder action), so the folder is
     * closed with it.
     */
    @Override
    public void hide() {
        super.hide();
        folder.setState(FolderState.closed);
    }

    @Override
    public boolean removeChild(Widget widget) {
        getChildren().remove(widget);
        return folder.removeChild(widget);
    }

    /**
     * The touch goes to the child under it, in dialog coordinates.
     */
    @Override
    public boolean onTouchDown(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchDown(pointerID, pointerIndex, event);
        float x = event.getX(pointerIndex) - getRawLeft();
        float y = event.getY(pointerIndex) - getRawTop();
        for (Widget child : getChildren()) {
            if (child.containsPoint(x, y)) {
                child.onTouchDown(pointerID, pointerIndex, event);
                break;
            }
        }
        return true;
    }

    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchUp(pointerID, pointerIndex, event);
        for (Widget child : getChildren()) {
            if (child.hasPointerID(pointerID)) {
                child.onTouchUp(pointerID, pointerIndex, event);
                break;
            }
        }
    }

    @Override
    public boolean moveInside(int pointerID, float x, float y) {
        for (Widget child : getChildren())
            if (child.hasPointerID(pointerID)) child.moveInside(pointerID, x - getRawLeft(), y - getRawTop());
        return super.moveInside(pointerID, x, y);
    }

    @Override
    public boolean moveOutside(int pointerID, float x, float y) {
        for (Widget child : getChildren())
            if (child.hasPointerID(pointerID)) child.moveOutside(pointerID, x - getRawLeft(), y - getRawTop());
        return super.moveOutside(pointerID, x, y);
    }
}
