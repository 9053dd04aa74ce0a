package fentenix.controls;

import android.view.View;

import java.util.LinkedList;

import fentenix.core.Align;

/**
 * Node of a toolbar tree. Children are kept in two separate lists, one for the fixed area and one
 * for the scrolling area.
 */
public class ToolBarItem {
	// Global Vars, Array's & Objects Begin Here

    /**	The child {@link ToolBarItem}'s of position fixed in the {@link ToolBar}.	*/
	protected LinkedList<ToolBarItem> fixedChildren;

    /**	The child {@link ToolBarItem}'s of position scroll in the {@link ToolBar}.	*/
	protected LinkedList<ToolBarItem> scrollChildren;

	/**	The optional event listener for this {@link ToolBarItem}.	*/
	protected ToolBar.ItemClickListener	onItemClick;

	/**	The {@link ToolBarItem} position.	*/
	protected ToolBarItemPosition position;

    /**	The parent {@link ToolBarItem} (null if this item is root).	*/
	protected ToolBarItem parent;

	protected Object tag;
    protected View toolBarItemView;
    /**	Indicates if this {@link ToolBarItem} is selected or not.	*/
	protected boolean isSelected;

    /**	The {@link Align} of this {@link ToolBarItem}.	*/
	protected Align alignment;

	/**	The id of this {@link ToolBarItem}, derived from the index passed to the constructor.	*/
	public int ID;

    protected final int TOOLBARITEM_BASE_ID = -10000;
    protected boolean hasFixedItems = false;
    protected boolean hasScrollableItems = false;
    protected boolean initialized = false;

    protected View parentView;
	// Global Vars, Arrays & Objects End Here

    public ToolBarItem(){
        this.isSelected = false;
    }

    public ToolBarItem(int id, View value){
        this.isSelected = false;
        // Ids count down from the base, so index 3 gives an ID of -10003.
        this.ID = TOOLBARITEM_BASE_ID-id;
        this.toolBarItemView = value;
    }

    /** Adds a sub {@link ToolBarItem} to the specified {@link ToolBarItem}.
     * @param where : The position of this item in the {@link ToolBar}.
     * @param item : The {@link ToolBarItem} to add.
     * @return {@link ToolBarItem} or null.
     */
    public ToolBarItem addItem(ToolBarItemPosition where, ToolBarItem item) {
        return addItem(where, item, -1);
    }

    /** Inserts a {@link ToolBarItem} to the specified index.
     * @param where : The position of this item in the {@link ToolBar}.
     * @param item : The {@link ToolBarItem} to add.
     * @param index : The index of the {@link ToolBarItem}.
     * @return {@link ToolBarItem} or null.
     */
    public ToolBarItem addItem(ToolBarItemPosition where, ToolBarItem item, int index) {
        // A null position or a null item adds nothing and returns null.
        if (where == null || item == null) return null;
        item.position = where;
        item.parent = this;
        // The child copies this item's alignment at insertion time. A later change here does not
        // reach children already added.
        item.alignment = this.alignment;

        // Any position other than fixed goes into the scroll list.
        if (where == ToolBarItemPosition.fixed) {
            if (fixedChildren == null) {
                // The flag is set together with the list, which is created on the first child of
                // that kind.
                hasFixedItems = true;
                fixedChildren = new LinkedList<>();
            }
            // A negative index appends. A non-negative index larger than the list size makes
            // LinkedList throw IndexOutOfBoundsException.
            if (index > -1) fixedChildren.add(index,item); else fixedChildren.add(item);
        } else {
            if (scrollChildren == null) {
                hasScrollableItems = true;
                scrollChildren = new LinkedList<>();
            }
            if (index > -1) scrollChildren.add(index,item); else scrollChildren.add(item);
        }
        return item;
    }

    public View getView(){
        return this.toolBarItemView;
    }

	/** Returns the root parent item.
	 * @return {@link ToolBarItem}
	 */
	protected ToolBarItem getRootItem() {
		// Follows parent links up to the item whose parent is null.
		if (parent == null) return this;
		return parent.getRootItem();
	}

	/** Sets a tag with extra data to this {@link ToolBarItem}.
	 * @param tag : The tag to add to this {@link ToolBarItem}.
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** Gets current tag of this {@link ToolBarItem}.
	 * @return Object
	 */
	public Object getTag() {
		return this.tag;
	}

	/** Returns this {@link ToolBarItem}s position.
	 * @return ToolBarPosition
	 */
	public ToolBarItemPosition getPosition() {
		return position;
	}

	/** Sets the {@link ToolBar.ItemClickListener} for this {@link ToolBarItem}
	 * @param listener : {@link ToolBar.ItemClickListener}
	 */
	public void setOnItemClickListener(ToolBar.ItemClickListener listener) {
        // The listener is stored on the root. Setting it on any item in the tree replaces the
        // single listener for the whole tree.
        ToolBarItem root = getRootItem();
        root.onItemClick = listener;
	}

    /**
     * Return the main view used from pre-design or generated at runtime.
     *
     * @return View or null
     */
    public View getMainView() { return null; }

    /**
     * Return the pre-defined/default height of this {@link ToolBarItem}.
     *
     * @return height in pixels.
     */
    public int getHeight() { return 0; }

    /**
     * Return the pre-defined/default width of this {@link ToolBarItem}.
     *
     * @return width in pixels.
     */
    public int getWidth() { return 0; }

	/** Runs when this {@link ToolBarItem} is selected. **/
	public void onSelect() {}
}
