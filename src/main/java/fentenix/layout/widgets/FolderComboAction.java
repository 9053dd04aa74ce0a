/*
 * Holds a combo action that targets a folder widget with one of three operations: open, close, or
 * toggle. The target is kept both as a cached Widget reference and as a widgetID string. setWidget
 * keeps the two in step, while setWidgetID changes only the string. The cached reference decides
 * what is shown: text, an image viewer item, or neither.
 */
package fentenix.layout.widgets;

import fentenix.controls.ImageViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.locales.Localization;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "FolderComboAction",strict = false)
public class FolderComboAction extends ComboAction{
    /**
     * Stores the target widget's name. It is the serialized form of the target, because the widget
     * field itself is not an XML element.
     */
    @Element(name="widgetID",required = false) public String widgetID;
    @Element(name = "action",required = false) private EFolderComboAction action= EFolderComboAction.open_folder;
    public Widget widget;//cache reference

    public FolderComboAction(){
        this.setType(ComboActionType.folder);
    }

    @Override
    public void init() {
        if (widget==null){
            if (widgetID!=null && widgetID.equals("")) return;
        }
    }

    public EFolderComboAction getAction() {
        return action;
    }

    public void setAction(EFolderComboAction action) {
        this.action = action;
    }

    public String getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(String widgetID) {
        this.widgetID = widgetID;
    }

    public Widget getWidget() {
        return widget;
    }

    /**
     * Passing null clears both the reference and the ID. Otherwise the ID is taken from the
     * widget's name.
     */
    public void setWidget(Widget widget) {
        if (widget==null){
            this.widget=null;
            this.widgetID=null;
        }else{
            this.widget = widget;
            this.widgetID=widget.getName();
        }
    }

    @Override
    public void copyTo(ComboAction to) {
        // The ID is copied after setWidget, so the destination ends with this action's widgetID
        // even if it differs from the widget's current name.
        FolderComboAction dest = (FolderComboAction)to;
        dest.setWidget(widget);
        dest.setWidgetID(widgetID);
        dest.setAction(action);
    }

    @Override
    public String getText() {
        // The not-set text is shown whenever the reference is missing, even if a widgetID is
        // present. Any action without a case here gives an empty string.
        if (widget == null) return Localization.getString("common_notset");
        switch (action){
                case open_folder:return Localization.getString("widget_edit_combo_bag_open");
                case close_folder:return Localization.getString("widget_edit_combo_bag_close");
                case open_or_close_folder:return Localization.getString("widget_edit_combo_bag_switch");
        }
        return "";
    }

    @Override
    public String getTitle() {
        return Localization.getString("widget_edit_combo_bag_icaption");
    }

    @Override
    public ImageViewerItem getImageViewerItem(){
        // Without a cached widget, no image item is given.
        if (widget==null) return null;
        return ImageViewer.getImageViewerItemFromWidget(widget);
    }

    @Override
    public String getIconID() {
        return "combo_folder";
    }
}
