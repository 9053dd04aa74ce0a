/*
 * Holds a group of small control widgets in a folder button whose touch opens or closes a
 * FolderDialog showing them. The children live in widgets, and each has a FolderItemData grid cell
 * at the same index in widgetsData, so every add, removal and copy changes both lists together.
 * initialize must run before open or close, because it creates the dialog and reparents the
 * children to it. The dialog position is kept as pixels (dialogLeft, dialogTop) and as screen
 * percentages per orientation, which are converted both ways on orientation change and on moves.
 * Any change to contents or layout sets edited.
 */
package fentenix.layout.widgets;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import fentenix.Global;
import fentenix.core.EmuManager;
import fentenix.core.PushState;
import fentenix.core.Screen;
import fentenix.graphics.controls.BasicElement;
import fentenix.gui_modes.ModeManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "folder",strict = false)
public class Folder extends Widget {
    /**
     * Cap on children; add refuses a widget once this many are held.
     */
    public static int maxWidgets=40;
    @Element(name = "folderLayout", required = false) private FolderLayout folderLayout = FolderLayout.auto_aligned;
    @Element(name = "colCount", required = false) private int colCount = 3;
    @Element(name = "rowCount", required = false) private int rowCount = 2;
    @ElementList(name="widgets") private List<Widget> widgets = new ArrayList<>();
    @ElementList(name="widgetsdata",required = false) private List<FolderItemData> widgetsData = new ArrayList<>();
    /**
     * Dialog position as a percentage of emulator width or height: the L fields are for landscape
     * and the P fields for portrait, and only the pair for the current orientation is turned into
     * pixels.
     */
    @Element(name = "percDialogLeftL",required = false) public double percDialogLeftL =0.0;
    @Element(name = "percDialogTopL",required = false) public  double percDialogTopL =0.0;
    @Element(name = "percDialogLeftP",required = false) public double percDialogLeftP =0.0;
    @Element(name = "percDialogTopP",required = false) public double percDialogTopP =0.0;

    private FolderDialog dialog;
    private float dialogLeft=0.0f;//p≈ôesouvat podle rotace
    private float dialogTop=0.0f;
    private FolderState state=FolderState.closed;
    private boolean edited;

    public Folder(){
   super();
    }

    public Folder(float left, float top, int srcWidth, int srcHeight, String name){
        super(left,top,srcWidth,srcHeight,name);
        this.setType(WidgetType.folder);
    }

    public boolean add(Widget widget){
        return add(widget,-1);
    }

    public boolean add(Widget widget, int idx){
        return add(widget,idx,null);
    }

    public boolean add(Widget widget,Point position){
        return add(widget,-1,position);
    }

    /**
     * An index of -1 appends; any other index inserts the widget and its FolderItemData at the
     * same place, so the two lists stay aligned. The same data object is already in the list, so
     * setting the grid cell afterwards still applies. The method returns false, leaving everything
     * unchanged, if the folder already holds maxWidgets children or isFolderWidget rejects the
     * type.
     */
    public boolean add(Widget widget,int index,Point position){
        if (widgets.size()>=maxWidgets) return false;
        if (!isFolderWidget(widget)) return false;
        FolderItemData data = new FolderItemData();
        if (index==-1){
            widgets.add(widget);
            widgetsData.add(data);
        }else{
            widgets.add(index,widget);
            widgetsData.add(index,data);
        }
        if (position!=null){
            data.colIndex=position.x;
            data.rowIndex=position.y;
        }
        // In any aligned layout the child's own placement is dropped: it is reset to the origin at
        // the standard widget size, so the folder grid decides where it is shown.
        if (folderLayout!=FolderLayout.unaligned) {
           widget.setPosition(0f,0f,Global.widgetSize,Global.widgetSize);
           widget.flushPercentage();
        }
        widget.setNonLayout(true);
        widget.setResizeableByUser(false);
        widget.update();

        edited=true;
        return true;
    }

    @Override
    public void dispose() {
        if (dialog!=null && state==FolderState.opened){
            dialog.hide();
        }
        // Walks a copy of the children, so the loop is unaffected if disposing a child changes
        // widgets.
        List<Widget> wcopy = new LinkedList<>();
        Global.copyList(widgets,wcopy);
        for (Widget widget:wcopy){
            widget.dispose();
        }
        widgetsData.clear();
        wcopy.clear();
        super.dispose();
    }

    @Override
    public boolean removeChild(Widget widget){
        // The index is read before removing so that the matching widgetsData entry can be dropped.
        // remove(Object) takes the first match, just as indexOf finds it.
        int index = widgets.indexOf(widget);
        if (index == -1) return false;
        boolean result = widgets.remove(widget);
        if (result) {
            widgetsData.remove(index);//both lists must have same size
            widget.setResizeableByUser(true);
            edited=true;
        }
        return result;
    }

    @Override
    public void onOrientationChange(int newOrientation) {
        super.onOrientationChange(newOrientation);
        // Rebuilds the pixel position from the stored percentages of the new orientation.
        dialogPercToPosition();
        edited=true;
    }

    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
       super.onTouchUp(pointerID,pointerIndex,event);
       // The folder toggles only when the push state after the base handling is up. A closed
       // folder opens and an open one closes.
       if (getPushState()!=PushState.up) return;

       if (state==FolderState.closed) open();
       else close();
    }

    public boolean open(){
        // Returns false with no side effect if the folder is already open. Otherwise it depends on
        // dialog, which initialize creates.
        if (state==FolderState.opened) return  false;
        state=FolderState.opened;
        dialog.showAroundPoint(dialogLeft,dialogTop);
        return true;
    }

    public boolean close() {
        if (state==FolderState.closed) return false;
        state=FolderState.closed;
        dialog.hide();
        return true;
    }

    /**
     * Only these seven widget types may go into a folder; add and onDropAtMe both check this.
     */
    public static boolean isFolderWidget(Widget w){
        return (w.getType()==WidgetType.key ||
                w.getType()==WidgetType.combo ||
                w.getType()==WidgetType.journal ||
                w.getType()==WidgetType.walkthrough ||
                w.getType()==WidgetType.special ||
                w.getType()==WidgetType.point_click ||
                w.getType()==WidgetType.zoom
        );
    }

    @Override
    public void initialize() {
        super.initialize();
        if (widgets==null) widgets=new ArrayList<>();
        // The dialog is created only once, so calling initialize again keeps the existing dialog
        // and its state.
        if (dialog==null){
            dialog = new FolderDialog(this);
            dialog.init();
            dialog.setTransparency(50);
        }
        if (widgets.size()>0){
            for (Widget w:widgets){
                w.setParent(dialog);
                w.setParentLayer(this.parentLayer);
                w.initialize();
                w.setResizeableByUser(false);
                w.setNonLayout(true);
            }
            // Default grid data is added only when there is none at all, one entry per child. This
            // restores the one-to-one pairing for folders loaded without widgetsdata.
            if (widgetsData.size()==0){
                for (int i=0;i<widgets.size();i++){
                    widgetsData.add(new FolderItemData());
                }
            }
        }
        edited=true;
        dialogPercToPosition();
    }

    /**
     * Converts a percentage into pixels using one hundredth of the screen size. For example, an
     * emuWidth of 1920 with percDialogLeftL at 25 gives 19.2 × 25 = 480 px in landscape.
     */
    private void dialogPercToPosition(){
        double screenWidth = Screen.emuWidth;
        double screenHeight= Screen.emuHeight;
        double pxInPercWidth = screenWidth/100.0;
        double pxInPercHeight = screenHeight/100.0;
        if (Screen.emuOrientation == Configuration.ORIENTATION_LANDSCAPE){
            dialogLeft=(float) (pxInPercWidth*percDialogLeftL);
            dialogTop=(float) (pxInPercHeight*percDialogTopL);
        }else {
            dialogLeft=(float) (pxInPercWidth*percDialogLeftP);
            dialogTop=(float) (pxInPercHeight*percDialogTopP);
        }
    }

    /**
     * Stores the current pixel position as percentages for the active orientation and also derives
     * the other orientation's pair by treating the screen as rotated. In landscape, a left of 480
     * on a width of 1920 gives 25, and a top of 270 on a height of 1080 gives 25. The portrait top
     * then becomes 25 and the portrait left becomes 100 − 25 = 75. The portrait branch does the
     * reverse: landscape left takes the portrait top, and landscape top takes 100 minus the
     * portrait left.
     */
    private void dialogPositionToPerc(){

        double screenWidth = Screen.emuWidth;
        double screenHeight= Screen.emuHeight;
        double _dialogLeft = dialogLeft;
        double _dialogTop = dialogTop;

        if (Screen.emuOrientation == Configuration.ORIENTATION_LANDSCAPE){
            _dialogLeft/=screenWidth;
            _dialogLeft*=100.0;
            percDialogLeftL=_dialogLeft;

            _dialogTop/=screenHeight;
            _dialogTop*=100.0;
            percDialogTopL=_dialogTop;

            //Do zbylych souradnic
            percDialogTopP=_dialogLeft;
            percDialogLeftP=100.0-_dialogTop;
        }else {
            _dialogLeft/=screenWidth;
            _dialogLeft*=100.0;
            percDialogLeftP=_dialogLeft;

            _dialogTop/=screenHeight;
            _dialogTop*=100.0;
            percDialogTopP=_dialogTop;

            //Do zbylych souradnic
            percDialogLeftL=_dialogTop;
            percDialogTopL=100.0-_dialogLeft;
        }
    }

    @Override
    public void copyTo(BasicElement dest,boolean useLayerProp){
        // Layout, column count and row count are always copied. The dialog position and the
        // children are copied only when useLayerProp is set.
        super.copyTo(dest,useLayerProp);
       Folder dest_folder = (Folder)dest;
       dest_folder.setFolderLayout(this.folderLayout);
       dest_folder.setColumnCount(this.colCount);
       dest_folder.setRowCount(this.rowCount);
        if (useLayerProp){
            dest_folder.percDialogLeftL =this.percDialogLeftL;
            dest_folder.percDialogTopL =this.percDialogTopL;
            dest_folder.percDialogLeftP =this.percDialogLeftP;
            dest_folder.percDialogTopP =this.percDialogTopP;
            dest_folder.dialogLeft=dialogLeft;
            dest_folder.dialogTop=dialogTop;
            dest_folder.widgets.clear();
            dest_folder.widgetsData.clear();

            int c = widgets.size();
            // Each child is rebuilt as a new widget of the same type and filled by its own copyTo.
            // Each grid cell is copied into a new FolderItemData, so the destination shares no
            // child or data objects with this folder.
            for (int i=0;i<c;i++){
                Widget w = widgets.get(i);
                Widget wcopy = EmuManager.createWidgetByType(w.getType(),0f,0f);
                w.copyTo(wcopy,true);
                w.bringToFront();

                FolderItemData fid = widgetsData.get(i);
                dest_folder.widgets.add(wcopy);
                dest_folder.widgetsData.add(new FolderItemData(fid.colIndex,fid.rowIndex));
            }

        }
    }

    @Override
    public void onDropAtMe(Widget dropWidget, float scrX, float scrY, float dropX, float dropY) {
        if (!isFolderWidget(dropWidget)) return;
        // The dropped widget is first detached from the manager. If that fails, the drop is
        // ignored and the folder is left unchanged.
        if (!EmuManager.removeWidget(dropWidget)) return;
        add(dropWidget);
        ModeManager.getDesignMode().removeSelected(dropWidget);
    }

    public void setState(FolderState state) {
        this.state = state;
    }

    public FolderState getState() {
        return state;
    }

    /**
     * Returns the live list. A caller that replaces or edits it must keep widgetsData the same
     * length and in the same order.
     */
    public List<Widget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<Widget> widgets) {
        this.widgets = widgets;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean setDialogMiddle(double middleX,double middleY){
        return setDialogMiddle((float)middleX,(float)middleY);
    }
    /**
     * Stores the point and recomputes all four percentages only when it differs from the current
     * position. The point is what open passes to showAroundPoint. The method returns whether
     * anything changed.
     */
    public boolean setDialogMiddle(float middleX,float middleY){
        if (dialogLeft!=middleX || dialogTop!=middleY){
            dialogLeft=middleX;
            dialogTop=middleY;
            dialogPositionToPerc();
            return true;
        }else{
            return false;
        }
    }

    public float getDialogLeft() {
        return dialogLeft;
    }

    public float getDialogTop() {
        return dialogTop;
    }

    public FolderDialog getDialog() {
        return dialog;
    }

    public FolderLayout getFolderLayout() {
        return folderLayout;
    }

    /**
     * This setter and the two count setters mark the folder edited only when the value actually
     * changes.
     */
    public void setFolderLayout(FolderLayout layout) {
        if (folderLayout==layout) return;
        folderLayout = layout;
        edited=true;
    }

    public int getColumnCount(){
        return colCount;
    }

    public int getRowCount(){
        return rowCount;
    }

    public void setColumnCount(int colCount){
        if (this.colCount==colCount) return;
        this.colCount=colCount;
        edited=true;
    }

    public void setRowCount(int rowCount){
        if (this.rowCount==rowCount) return;
        this.rowCount=rowCount;
        edited=true;
    }

    public List<FolderItemData> getWidgetsData() {
        return widgetsData;
    }

    public void setWidgetsData(List<FolderItemData> widgetsData) {
        this.widgetsData = widgetsData;
    }

    /**
     * Grid size is kept between 1 and the dialog's landscape maximum for each dimension.
     */
    public void plusColumns(){
        colCount++;
        if (colCount>FolderDialog.maxLandscapeCols) colCount=FolderDialog.maxLandscapeCols;
    }

    public void minusColumns(){
        colCount--;
        if (colCount<1) colCount=1;
    }

    public void plusRows(){
        rowCount++;
        if (rowCount>FolderDialog.maxLandscapeRows) rowCount=FolderDialog.maxLandscapeRows;
    }

    public void minusRows(){
        rowCount--;
        if (rowCount<1) rowCount=1;
    }


}
