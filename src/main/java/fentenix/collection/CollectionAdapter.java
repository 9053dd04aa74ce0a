/*
 * Builds the rows of a collection list, each showing an item's avatar, its description and a
 * selection check box, sized by values that setItemsSize computes. getView inflates a row only
 * when no recycled view is given, applies the stored sizes at that point, then fills text, image
 * and check state for the item at the position. setItems and isSomethingSelected work on the same
 * list object that was given to the ArrayAdapter constructor, so changes to it are what the list
 * shows.
 */
package fentenix.collection;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.R;
import fentenix.controls.ImageSize;
import fentenix.core.Screen;

// shows collection items as custom list view rows
class CollectionAdapter extends ArrayAdapter<CollectionItem>
{
	/**
	 * When true, getView shows each row's check box with the item's isChecked value; when false
	 * the box is hidden and takes no space.
	 */
	public boolean selectionEnabled = false;
	public List<CollectionItem> items;
	public int itemSizeinPx;
	/**
	 * Static, so shared by every adapter instance; -1 keeps the text size from the layout.
	 */
	private static float textSize;
	private static int textViewHeight;
	public ImageSize itemsSize;
	
	/**
	 * ArrayAdapter keeps the list it is given, so items and the adapter's data are one list.
	 */
	public CollectionAdapter(Context context, int textViewResourceId, List<CollectionItem> items)
	{
        super(context, textViewResourceId, items);
       this.items = items;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View view = convertView;
        TextView text = null;
        ImageView avatar = null;
        CheckBox selected = null;
        
        // Sizes are applied only to newly inflated rows; a recycled row keeps the sizes it got
        // when it was first built.
        if (view == null) 
        {
            LayoutInflater vi = ((Activity)Global.context).getLayoutInflater();
            view = vi.inflate(R.layout.collection_item, null);         
            view.setBackgroundResource(R.layout.lastest_selector);
            avatar = (ImageView) view.findViewById(R.id.collection_item_image);
            text = (TextView) view.findViewById(R.id.collection_item_text);
            selected = (CheckBox) view.findViewById(R.id.collection_item_select);
            
            if (textSize>-1.0f)
            	text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            
            text.getLayoutParams().height = textViewHeight;
            text.getLayoutParams().width = itemSizeinPx;
            avatar.getLayoutParams().height = itemSizeinPx;
            avatar.getLayoutParams().width = itemSizeinPx;
        }

        // item at this position
        CollectionItem item = items.get(position);
        
        // For a null entry the view is returned unchanged, so a recycled row keeps the previous
        // item's content.
        if (item != null) 
        {
            // references to the GUI
        	if (avatar==null)
        		 avatar = (ImageView) view.findViewById(R.id.collection_item_image);
        	if (text==null)
        		text = (TextView) view.findViewById(R.id.collection_item_text);
        	if (selected==null)
        		selected = (CheckBox) view.findViewById(R.id.collection_item_select);
        	
        	text.setText(item.getDescription());
        	
        	// The avatar path is gamesDataPath/<item ID>/<avatar name>.
        	AndroidFile avatarFile = new AndroidFile(Global.gamesDataPath, item.getID()+"/"+item.getAvatar());
        	// When the file is missing or decoding gives null, the placeholder shows, also on a
        	// re-used view.
        	Bitmap bmp = null;
        	if (avatarFile.exists())
        		bmp = Global.decodeFile(avatarFile);
        	if (bmp!=null)
        		avatar.setImageBitmap(bmp);
        	else
        		avatar.setImageResource(R.drawable.icon_noimage);
        	if (selectionEnabled==true)
        	{
        		selected.setVisibility(View.VISIBLE);
        		selected.setChecked(item.isChecked);
        	}
        	else
        		selected.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    /**
     * For predefined, four items fit across the shorter screen side after a margin at both ends:
     * with a shorter side of 1080 px and a margin of 30 px, the size is (1080 - 60) / 4 = 255 px,
     * with text size and height from dimension resources. Any other size uses its own pixel value,
     * a text height of DensityToPixels(60) and -1 as text size. Returns DensityToPixels(10) in
     * both cases.
     */
    public int setItemsSize(ImageSize size)
    {
    	itemsSize = size;
    	if (itemsSize == ImageSize.predefined)
    	{
    		WindowManager windowManager = (WindowManager)Global.context.getSystemService(Context.WINDOW_SERVICE); 
    		int screenWidth = Screen.systemWidth;
    		if (screenWidth > Screen.systemHeight)
    			screenWidth = Screen.systemHeight;
    		int space = Global.DensityToPixels(10);
    		int itemsMinSizeinPx = ImageSize.small.getInPixels();
    		
    		itemSizeinPx = (screenWidth - space*2) / 4;
    		Resources res = Global.context.getResources();
    		textSize = (int) res.getDimension(R.dimen.collectionitem_textsize); 
    		textViewHeight = (int) res.getDimension(R.dimen.collectionitem_textviewheight);
    	}
    	else
    	{
    		itemSizeinPx = itemsSize.getInPixels();
    		textViewHeight = Global.DensityToPixels(60);
    		textSize = -1.0f;
    	}
    		
    	return Global.DensityToPixels(10);
    }
    
    public void enableSelection(boolean value)
    {
    	selectionEnabled = value;
    }
    
    /**
     * Refills the shared list in place; if that same list is passed in, clear() empties it first
     * and the result is empty.
     */
    public void setItems(List<CollectionItem> items)
    {
    	this.items.clear();
    	for (CollectionItem item : items)
    		this.items.add(item);
    }
    
    /**
     * Returns true at the first checked item; an empty list gives false.
     */
    public boolean isSomethingSelected()
    {
    	for (CollectionItem item : items)
			if (item.isChecked==true)
				return true;
    	return false;
    }

}
