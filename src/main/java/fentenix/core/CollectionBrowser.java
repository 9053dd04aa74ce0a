/*
 * Dialog that lets the user walk a folder tree of collection items and pick one. The list view
 * draws collectionItems, a list it shares with the adapter, so navigation refills that list in
 * place and then notifies the adapter. currentFolder is null at the top level. Entering a folder
 * stores the folder it came from in that folder's oTag; the back button follows that link upward,
 * while the root button jumps to config.items. Picking a non-folder item calls the listener, and a
 * true result closes the dialog.
 */
package fentenix.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.R;
import fentenix.collection.CollectionConfig;
import fentenix.collection.CollectionFolder;
import fentenix.collection.CollectionItem;
import fentenix.controls.Dialog;

class CollectionBrowser extends Dialog{
    private CollectionBrowserAdapter mAdapter;
    /**
     * This list is passed to the adapter's constructor, so it is the very list the ListView draws;
     * it must be changed in place, not replaced.
     */
    private List<CollectionItem> collectionItems = new LinkedList<>();
    private ListView listView;
    private CollectionConfig config;
    private CollectionFolder currentFolder = null;
    private View.OnClickListener onClick;
    private CollectionBrowserListener event;

    public CollectionBrowser(Context context, CollectionConfig collectionConfig) {
        super(context);
        config = collectionConfig; 
        setContentView(R.layout.impwidget_brow);
        listView = (ListView) findViewById(R.id.impwidget_listview);
        mAdapter = new CollectionBrowserAdapter(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        setActiveItems(config.items);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the source list directly, which matches the row
                // because setActiveItems copies items in the same order.
                List<CollectionItem> items = (currentFolder==null) ? config.items : currentFolder.items;
                CollectionItem item = items.get(position);
                if (item.isFolder()){
                    CollectionFolder oldFolder = currentFolder;
                    currentFolder = (CollectionFolder)item;
                    // The parent link is written onto the shared folder object, so reaching the
                    // same folder from another place overwrites it.
                    currentFolder.oTag = oldFolder;
                    setActiveItems(currentFolder.items);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (event!=null){
                        // With no listener set, clicking a non-folder item does nothing.
                        if (event.onPick(item)) dismiss();
                    }
                }
            }
        });
        findViewById(R.id.impwidget_browser_root).setOnClickListener(getOnClick());
        findViewById(R.id.impwidget_browser_back).setOnClickListener(getOnClick());
    }

    /**
     * Builds one listener lazily and shares it between the root and back buttons; any view other
     * than the root button is handled as back.
     */
    private View.OnClickListener getOnClick(){
        if (onClick==null){
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId()==R.id.impwidget_browser_root) {
                        currentFolder = null;
                        setActiveItems(config.items);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (currentFolder==null) return;
                        // A null parent link means the folder was entered from the top level, so
                        // config.items is shown.
                        currentFolder = (CollectionFolder)currentFolder.oTag;
                        if (currentFolder==null){
                            setActiveItems(config.items);
                        } else {
                            setActiveItems(currentFolder.items);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
        }
	    return onClick;
    }

    /**
     * Copies references into the existing list, so the adapter keeps seeing the same list object.
     */
    private void setActiveItems(List<CollectionItem> items){
        collectionItems.clear();
        for (CollectionItem c : items){
            collectionItems.add(c);
        }
    }

    class CollectionBrowserAdapter extends ArrayAdapter<CollectionItem> {
        private float textSize;
        private int textViewHeight;
        private int itemsSizeinPx;

        public CollectionBrowserAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, collectionItems);
            Resources res = Global.context.getResources();
	        // The dimension is truncated to whole pixels before being stored as a float.
	        textSize = (int)res.getDimension(R.dimen.fb_textsize);
	        textViewHeight = (int)res.getDimension(R.dimen.fb_textviewheight);
	        itemsSizeinPx = (int)res.getDimension(R.dimen.fb_itemsize);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView t = null;
            ImageView i = null;
            View nView = view;
            // Only freshly inflated rows get the text size and icon size; recycled rows keep what
            // was set when they were made.
            if (nView == null) {
                nView = getLayoutInflater().inflate(R.layout.impwidget_browitem, null);
                t = (TextView) nView.findViewById(R.id.text);
                i = (ImageView)nView.findViewById(R.id.image);
	            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                i.getLayoutParams().height = itemsSizeinPx;
                i.getLayoutParams().width = itemsSizeinPx;
            }

            CollectionItem item = collectionItems.get(position);
            if (item != null) {
                if (t == null)  t = (TextView) nView.findViewById(R.id.text);
                if (i == null) i = (ImageView)nView.findViewById(R.id.image);
                
                t.setText(item.getDescription());
                // The icon is read from gamesDataPath/<item ID>/<avatar>; any failure is ignored,
                // leaving the row with only its text set.
                try {
                    AndroidFile iconFile = new AndroidFile(Global.gamesDataPath, item.getID() + "/" + item.getAvatar());
                    Bitmap b = Global.decodeFile(iconFile);
                    i.setImageBitmap(b);
                } catch (Exception e) {
                }
            }
            return nView;
        }
    }

    public void setOnCollectionBrowserListener(CollectionBrowserListener evt){
        event = evt;
    }
}
