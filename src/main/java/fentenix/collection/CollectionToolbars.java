/*
 * Builds and switches the two toolbars of the collection screen: a left column of action buttons
 * and a right column that shows either recently used items or editing controls. setStandardMode
 * and setEditMode rebuild the left column and record the mode, which the click handler reads
 * later. Buttons are created on first use and reused on every later switch. All buttons and item
 * tiles share one click listener that dispatches by view ID to the OnOptionClickListener given at
 * construction. Item tiles carry the item ID as their tag, so clicks, removal and refresh all find
 * them by that tag.
 */
package fentenix.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.R;
import fentenix.controls.ImageSize;
import fentenix.controls.ImageView;
import fentenix.controls.ImageViewer;
import fentenix.controls.ImageViewerItem;
import fentenix.logging.MessageInfo;

class CollectionToolbars {
    /**
     * Fixed negative IDs let the shared listener switch on the view ID; every value at or below
     * lastItemsStartID is left for item tiles.
     */
    final private int mainOptionID = -1000;
    final private int addCollectionItemID = -1001;
    final private int editCollectionID = -1002;
    final private int backButtonID = -1003;
    final private int moveUpID = -1004;
    final private int moveDownID = -1005;
    final private int processSelectedID = -1006;
    final private int lastItemsStartID = -1100;

    private ImageView mainOption;
    private ImageView addCollectionItem;
    private ImageView backButton;
    private ImageView editCollection;
    private ImageView processSelectedButton;
    private ImageView moveUpButton;
    private ImageView moveDownButton;
    private LinearLayout leftToolbarView;
    private LinearLayout rightToolbarView;
    private int viewSize;
    private int padding;
    private int padding_s3;
    private OnOptionClickListener event;
    private Context context;
    private View.OnClickListener onClick;
    /**
     * Set by setStandardMode and setEditMode; the back button only reports onEditEnd while this is
     * edit.
     */
    private CollectionMode mode;
    /**
     * Null until the first showLastGames with a non-empty list; removeLastGame and
     * updateLastGameView return early while it is null.
     */
    private List<RelativeLayout> lastItems;
    /**
     * Next ID for an item tile, decremented per tile and never reset, so the first tile gets
     * -1100, the second -1101, and so on.
     */
    private int lastItemsID = lastItemsStartID;

    public CollectionToolbars(Context context, View leftToolbarView, View rightToolbarView, OnOptionClickListener eventListener) {
        this.context = context;
        this.event = eventListener;
        this.leftToolbarView = (LinearLayout) leftToolbarView;
        this.rightToolbarView = (LinearLayout) rightToolbarView;
        // viewSize is the side of each square button, padding the height of the gap between
        // buttons, and padding_s3 the inset of the edit panel.
        viewSize = ImageSize.very_small.getInPixels();
        padding = Global.DensityToPixels(10.0F);
        padding_s3 = Global.DensityToPixels(3.0F);
    }

    /**
     * Creates the shared listener on the first call and returns the same instance afterwards, so
     * every button and tile dispatches through one switch.
     */
    private View.OnClickListener onClick() {
        if (onClick != null)
            return onClick;
        else
            return onClick = new View.OnClickListener() {
                @Override
                public void onClick(View sender) {
                    switch (sender.getId()) {
                        case mainOptionID:
                            event.onMainOption();
                            return;
                        case addCollectionItemID:
                            event.onAdd();
                            return;
                        case editCollectionID:
                            showEditOptions();
                            return;
                        case backButtonID:
                            // In standard mode this click is ignored.
                            if (mode == CollectionMode.edit) {

                                event.onEditEnd();
                            }
                            return;
                        case moveUpID:
                            event.onMoveUp();
                            return;
                        case moveDownID:
                            event.onMoveDown();
                            return;
                        case processSelectedID:
                            event.onSelectedProcess();
                            return;
                        default:
                            // IDs that match no fixed button fall through to the tile check below.
                            break;
                    }
                    // last game buttons get ids counting down from lastItemsStartID
                    if (sender.getId() <= lastItemsStartID)
                        event.onLastGameStart((String) sender.getTag());
                }
            };
    }

    /**
     * Makes a square button of viewSize pixels wired to the shared listener; id must be one of the
     * constants above for the click to be dispatched.
     */
    private ImageView createButton(int id, String image) {
        ImageView btn = new ImageView(context);
        btn.setThemeImage(image);
        btn.setLayoutParams(new ViewGroup.LayoutParams(viewSize, viewSize));
        btn.setId(id);
        btn.setOnClickListener(onClick());
        return btn;
    }

    /**
     * Refreshes only the three standard buttons, so it must run after setStandardMode has created
     * them; before that these fields are null.
     */
    public void updateTheme() {
        mainOption.setThemeImage("mainmenu_config");
        addCollectionItem.setThemeImage("mainmenu_add");
        editCollection.setThemeImage("mainmenu_edit");
    }

    /**
     * An empty layout whose top padding of padding pixels separates two neighbouring buttons.
     */
    private void addSpace(LinearLayout parent) {
        LinearLayout space = new LinearLayout(context);
        space.setPadding(0, padding, 0, 0);
        parent.addView(space);
    }

    /**
     * Clears the left column and refills it with the three standard buttons and spacers; the right
     * column then shows recent items, or is hidden when LastGames_Enable is false.
     */
    public void setStandardMode(boolean LastGames_Enable, List<CollectionItem> collectionItems) {
        this.mode = CollectionMode.standard;
        this.leftToolbarView.removeAllViews();
        // The three buttons are created together, so checking one of them covers all three.
        if (mainOption == null) {
            mainOption = createButton(mainOptionID, "mainmenu_config");
            addCollectionItem = createButton(addCollectionItemID, "mainmenu_add");
            editCollection = createButton(editCollectionID, "mainmenu_edit");
        }
        leftToolbarView.addView(mainOption);
        addSpace(leftToolbarView);
        leftToolbarView.addView(addCollectionItem);
        addSpace(leftToolbarView);
        leftToolbarView.addView(editCollection);
        if (LastGames_Enable)
            showLastGames(collectionItems);
        else
            this.rightToolbarView.setVisibility(View.GONE);
    }

    /**
     * Replaces the left column with the back button and turns the right column into the panel
     * holding the move and process buttons.
     */
    public void setEditMode() {
        this.mode = CollectionMode.edit;
        this.leftToolbarView.removeAllViews();
        if (backButton == null)
            backButton = createButton(backButtonID, "mainmenu_back");
        leftToolbarView.addView(backButton);

        // These three buttons are also created together, so one null check covers them all.
        if (moveUpButton == null) {
            moveUpButton = createButton(moveUpID, "arrow_up");
            moveDownButton = createButton(moveDownID, "arrow_down");
            processSelectedButton = createButton(processSelectedID, "mainmenu_cut");
        }

        // display move up, move down and process-selected buttons
        rightToolbarView.removeAllViews();
        rightToolbarView.setVisibility(View.VISIBLE);
        // The darkened background and inset mark the edit panel; showLastGames resets both to zero
        // when standard mode returns.
        rightToolbarView.setBackgroundResource(R.layout.style_darken);
        rightToolbarView.setPadding(padding_s3, padding_s3, padding_s3, padding_s3);
        rightToolbarView.addView(moveUpButton);
        addSpace(rightToolbarView);
        rightToolbarView.addView(moveDownButton);
        addSpace(rightToolbarView);
        rightToolbarView.addView(processSelectedButton);
    }

    /**
     * Inflates one tile for an item, gives it the next descending ID and the item ID as tag, then
     * fills its text and image. Returning true from the long-click handler consumes the event, so
     * a long press raises onLastGameProps without also starting the item.
     */
    private RelativeLayout createLastGameButton(LayoutInflater _inflater, CollectionItem item) {
        RelativeLayout latestItem = (RelativeLayout) _inflater.inflate(R.layout.latest_item, null);
        latestItem.setLongClickable(true);
        latestItem.setBackgroundResource(R.layout.lastest_selector);
        latestItem.setId(lastItemsID--);
        latestItem.setTag(item.ID);
        // Works during creation because showLastGames assigns lastItems before building the tiles,
        // so the null check inside passes.
        updateLastGameView(latestItem, item);
        latestItem.setOnClickListener(onClick());
        latestItem.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                event.onLastGameProps((String) v.getTag());
                return true;
            }
        });
        return latestItem;
    }

    /**
     * Finds the first tile whose tag equals the item ID and removes it from both the cached list
     * and the toolbar; nothing happens when no tile matches.
     */
    public void removeLastGame(CollectionItem item) {
        if (lastItems == null)
            return;
        RelativeLayout lay = null;
        for (RelativeLayout layout : lastItems)
            if (layout.getTag().equals(item.ID)) {
                lay = layout;
                break;
            }
        if (lay != null) {
            // Dropping the tile from the list as well keeps a later showLastGames, which re-adds
            // cached tiles, from showing it again.
            lastItems.remove(lay);
            rightToolbarView.removeView(lay);
        }
    }

    /**
     * Refreshes the tile of an already shown item, found by its ID.
     */
    public void updateLastGameView(CollectionItem item) {
        updateLastGameView(null, item);
    }

    /**
     * Uses latestItem directly when the caller already holds the tile; otherwise searches the
     * cached tiles by item ID and stops if none matches.
     */
    private void updateLastGameView(RelativeLayout latestItem, CollectionItem item) {
        if (lastItems == null)
            return;

        // 1. find lastItemLayout
        if (latestItem == null)
            for (RelativeLayout layout : lastItems)
                if (layout.getTag().equals(item.ID)) {
                    latestItem = layout;
                    break;
                }

        if (latestItem == null)
            return;

        // 2. update view
        ImageView itemImage = (ImageView) latestItem.findViewById(R.id.collection_item_image);
        TextView itemText = (TextView) latestItem.findViewById(R.id.collection_item_text);

        // One dimension sets the text width and both sides of the image, so the caption is exactly
        // as wide as the square picture.
        int dim = (int) Global.context.getResources().getDimension(R.dimen.imgviewer_itemsize);
        if (itemText != null) {
            itemText.setText(item.getDescription());
            itemText.getLayoutParams().width = dim;
        }

        if (itemImage != null) {
            // The avatar is read from the item's own folder under gamesDataPath; when the file is
            // missing, the image view keeps whatever it already showed.
            AndroidFile file = new AndroidFile(Global.gamesDataPath, item.getID() + "/" + item.getAvatar());
            if (file.exists())
                itemImage.setImageBitmap(Global.decodeFile(file));
            itemImage.getLayoutParams().height = dim;
            itemImage.getLayoutParams().width = dim;
        }
    }

    /**
     * Hides the right column for a null or empty list. The tiles are built only on the first
     * non-empty call; later calls re-add the cached tiles and ignore the list passed in, so after
     * a first call with three items, a later call with five still shows three, minus any removed
     * since.
     */
    public void showLastGames(List<CollectionItem> collectionItems) {
        if (collectionItems == null || collectionItems.size() == 0) {
            rightToolbarView.setVisibility(View.GONE);
            return;
        }
        // display lastItemsPanel
        rightToolbarView.setVisibility(View.VISIBLE);
        // Undoes the background and inset set by setEditMode.
        rightToolbarView.setBackgroundResource(0);
        rightToolbarView.setPadding(0, 0, 0, 0);
        if (lastItems == null) {
            lastItems = new LinkedList<RelativeLayout>();
            LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < collectionItems.size(); i++)
                lastItems.add(createLastGameButton(_inflater, collectionItems.get(i)));
        }
        int size = lastItems.size();
        // Clears the edit buttons or the previous tiles, then adds the cached tiles back in list
        // order.
        rightToolbarView.removeAllViews();
        for (int i = 0; i < size; i++)
            rightToolbarView.addView(lastItems.get(i));
    }

    /**
     * Opens a menu with a select entry and an order entry. Picking a disabled entry shows the
     * donated-feature message, the entry named "edit" starts edit mode and any other name requests
     * sorting.
     */
    private void showEditOptions() {
        ImageViewer imgVMainMenu = new ImageViewer();
        imgVMainMenu.setCaption("common_edit");
        imgVMainMenu.setOnImageViewerItemsSetter(new ImageViewer.ImageViewerItemsSetter() {
            @Override
            public boolean onSet(List obj) {
                obj.add(new ImageViewerItem("mainmenu_multiselect", "edit", "common_select", false, !Global.isDonated));
                obj.add(new ImageViewerItem("order", "order", "common_order", false, !Global.isDonated));
                return true;
            }
        });
        imgVMainMenu.setOnImageViewerDisabledEventListener(new ImageViewer.ImageViewerDisabledEventListener() {
            @Override
            public void onPick(ImageViewerItem obj) {
                MessageInfo.info("msg_donated_feature");
            }
        });
        imgVMainMenu.setOnImageViewerEventListener(new ImageViewer.ImageViewerEventListener() {
            @Override
            public boolean onPick(ImageViewerItem obj) {
                if (obj.getName().equals("edit"))
                    event.onEditStart();
                else
                    event.onSort();
                return true;
            }
        });
        imgVMainMenu.show();
    }

    public void Clear() {
    }

    /**
     * Callbacks raised by the toolbars; each guid passed in is the item ID stored as a tile's tag.
     */
    public interface OnOptionClickListener {
        /**
         * onLastGameStart occurs on clicking one of last collectionItem
         */
        public void onLastGameStart(String guid);

        /**
         * onLastGameProps occurs on long-clicking one of last collectionItem
         */
        public void onLastGameProps(String guid);

        /**
         * onMainOption occurs on clicking Option(App Preference) button.
         */
        public void onMainOption();

        /**
         * onAdd occurs on clicking addItem(collectionItem add) button.
         */
        public void onAdd();

        /**
         * onEditStart occurs on picking the select option from the edit menu.
         */
        public void onEditStart();

        /**
         * onEditEnd occurs on clicking BackButton on edit Mode.
         */
        public void onEditEnd();

        /**
         * onSort occurs on picking the order option from the edit menu.
         */
        public void onSort();

        /**
         * onMoveUp occurs on clicking MoveUp(selected collectionItem) button.
         */
        public void onMoveUp();

        /**
         * onMoveDown occurs on clicking MoveDown(selected collectionItem)
         * button.
         */
        public void onMoveDown();

        /**
         * onSelectedProcess occurs on clicking ProcessButton on edit Mode.
         */
        public void onSelectedProcess();
    }
}
