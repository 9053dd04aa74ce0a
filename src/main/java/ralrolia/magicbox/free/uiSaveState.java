/*
 * Shows a dialog that lists six save-state slots for the current game and saves or loads emulator
 * state when a slot is tapped, depending on the action passed to the constructor. The constructor
 * sets the layout, fills the list through loadAdapter, and then picks a caption. SaveStateAdapter
 * draws each row and stores the row's views in a ContentHolder tag. It also offers a delete
 * confirmation that removes a slot's screenshot and save file and marks the slot empty. The static
 * createZip makes sure a slot's save file exists and returns a descriptor for it, or -1 on
 * failure.
 */
package ralrolia.magicbox.free;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.controls.Dialog;
import fentenix.dosbox.Input;
import fentenix.graphics.EmuVideo;
import fentenix.locales.Localization;

public class uiSaveState extends Dialog
{
    public static ZipOutputStream zipOut;
    public static byte[] buf = new byte[1024];
    
    public List<SaveStateSlot> list = new ArrayList<SaveStateSlot>();
    private SaveStateAction action;
    
    public uiSaveState(Context context, SaveStateAction action)
    {
        super(context);
        this.action = action;
        
        // The layout must be set before loadAdapter runs, because loadAdapter looks up the list
        // view by ID inside this layout.
        setContentView(R.layout.savestate);
        loadAdapter();
        
        if (action == SaveStateAction.save)
            setCaption("genset_menu_savestate");
        else
            setCaption("genset_menu_loadstate");
    }
    
    /**
     * Builds the path "Save<n>/save_v2.sav" under the current game root, so slot 3 maps to
     * Save3/save_v2.sav. It creates the file if it is missing, then returns the descriptor from
     * getFD("rwt"). If either step throws, it returns -1.
     */
    public static int createZip(int slotNumber)
    {
    	AndroidFile file = new AndroidFile(AppGlobal.currentGameRootPath, "Save" + slotNumber + "/save_v2.sav");
    	if (!file.exists())
    	{
    		try
    		{
    			file.createNewFile();
    		}
    		catch (Exception e) 
    		{
    			return -1;
    		}
    	}
        
        try
        {
            return file.getFD("rwt");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }
    
    private void loadAdapter()
    {
        // Slots are numbered 1 to 6 in order, so slot N sits at list index N-1; the delete handler
        // depends on this ordering.
        list.add(new SaveStateSlot(1));
        list.add(new SaveStateSlot(2));
        list.add(new SaveStateSlot(3));
        list.add(new SaveStateSlot(4));
        list.add(new SaveStateSlot(5));
        list.add(new SaveStateSlot(6));
        
        final ListView listView = (ListView)findViewById(R.id.savestate_listview);
        listView.setAdapter(new SaveStateAdapter(getContext(), android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SaveStateSlot item = (SaveStateSlot)listView.getItemAtPosition(position);
                if (item != null)
                {
                    AndroidFile folder = new AndroidFile(AppGlobal.currentGameRootPath, "Save" + item.getSlotID());
                    if (action == SaveStateAction.save)
                    {
                        // When saving, the slot folder is created first so the screenshot written
                        // after saveState has a directory to go into.
                        if (!folder.exists())
                            folder.mkdirs();
                        
                        // saveState is given only the slot number. The screenshot is captured
                        // right after it, and the dialog then closes.
                        Input.saveState(item.getSlotID());
                        EmuVideo.createScreenshot(new AndroidFile(folder, "screenshot.png"));
                        dismiss();
                    }
                    else // load state
                    {
                        // Tapping an empty slot in load mode returns early and leaves the dialog
                        // open.
                        if (item.isEmpty)
                            return;
                        
                        // fd stays -1 unless the file is a SAF file, in which case a read-only
                        // descriptor is opened; loadState receives -1 for non-SAF files.
                        int fd = -1;
                        AndroidFile file = new AndroidFile(folder, "save_v2.sav");
                        try 
                        {
                        	if (file.isSaf())
                        		fd =  file.getFD("r");
							Input.loadState(item.getSlotID(), fd);
						}
                        catch (FileNotFoundException e)
                        {
							// If opening the descriptor throws, loadState is skipped, but the
							// dialog is still dismissed below.
							e.printStackTrace();
						}
                        dismiss();
                    }
                }
            }
        });
    }
    
    /**
     * Adapter that binds each SaveStateSlot to a row showing its number, date, time, size and
     * screenshot, with a delete icon on filled slots; text colour depends on the dialog's save or
     * load action.
     */
    class SaveStateAdapter extends ArrayAdapter<SaveStateSlot>
    {
        private List<SaveStateSlot> items;
        private int whiteColor;
        private View.OnClickListener onDelete;
        
        public SaveStateAdapter(Context context, int textViewResourceId, List<SaveStateSlot> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
            whiteColor = Color.parseColor("#efefef");
            
            // Every row's delete icon shares this one listener, which finds its row through the
            // ContentHolder set as the icon's tag.
            onDelete = new View.OnClickListener()
            {	
            	@Override
            	public void onClick(final View view)
            	{
            		final fentenix.controls.Dialog d = new fentenix.controls.Dialog(Global.context);
                    d.setContentView(R.layout.collection_item_delete);
                    d.setCaption("common_delete");
                    d.setSize(260, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((TextView)d.getView().findViewById(R.id.message)).setText(Localization.getString("msg_delete_savestate"));
                    
                    // The confirm and close buttons share this listener. Only confirm deletes
                    // anything, and either button closes the dialog.
                    View.OnClickListener o = new View.OnClickListener()
                    {
                    	@Override
                    	public void onClick(View v)
                    	{
                    		if (v.getId() == R.id.confirm)
                    		{
                            	ContentHolder holder = (ContentHolder)view.getTag();
                            	// Recovers the list index from the slot number shown in the row,
                            	// so "4" gives index 3; this relies on the 1-to-6 ordering built
                            	// in loadAdapter.
                            	SaveStateSlot ss = items.get(Integer.parseInt(holder.slot.getText().toString()) - 1);
                            	ss.screenshot.delete();
                            	ss.saveFile.delete();
                            	ss.isEmpty = true;
                            	ss.date = null;
                            	// Redrawing the list makes this row switch to its empty look and
                            	// hide its delete icon.
                            	notifyDataSetChanged();
                    		}
                    		
                        	d.dismiss();
                    	}
                    };
                    d.getView().findViewById(R.id.confirm).setOnClickListener(o);
                    d.getView().findViewById(R.id.close).setOnClickListener(o);
                    d.show();                    	
            	}
            };
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ContentHolder holder = null;
            // A new row has its child views looked up once and saved as its tag. A recycled row
            // reads that holder back further down.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.savestate_item, null);
                
                TextView date = (TextView)convertView.findViewById(R.id.date);
                TextView time = (TextView)convertView.findViewById(R.id.time);
                TextView slot = (TextView)convertView.findViewById(R.id.slotnumber);
                TextView size = (TextView)convertView.findViewById(R.id.size);
                ImageView sc =(ImageView)convertView.findViewById(R.id.screenshot);	
                ImageView delete = (ImageView)convertView.findViewById(R.id.delete);
                            
                // Colours are set only when a row is first inflated: red in save mode, light grey
                // in load mode. Because the action never changes for this dialog, recycled rows
                // keep the right colour.
                date.setTextColor(action == SaveStateAction.save ? Color.RED : whiteColor);
                time.setTextColor(action == SaveStateAction.save ? Color.RED : whiteColor);
                size.setTextColor(action == SaveStateAction.save ? Color.RED : whiteColor);

                holder = new ContentHolder(slot, sc, date, time, size, delete);
                convertView.setTag(holder);
                
                delete.setTag(holder);
                delete.setOnClickListener(onDelete);
            }
            
            SaveStateSlot o = items.get(position);
            if (o != null)
            {
                if (holder == null)
                    holder = (ContentHolder)convertView.getTag();

                holder.slot.setText(o.getSlotID() + "");
                // An empty slot clears its texts, hides delete and shows a placeholder image. A
                // filled slot shows its date, time and size, and its screenshot file is decoded
                // again each time the row is bound.
                if (o.isEmpty)
                {
                    holder.date.setText("");
                    holder.time.setText("");
                    holder.size.setText("");
                    holder.delete.setVisibility(View.GONE);
                    holder.screenshot.setImageResource(R.drawable.img_empty);
                }
                else
                {
                    holder.delete.setVisibility(View.VISIBLE);	
                    holder.date.setText(o.date);
                    holder.time.setText(o.time);
                    holder.size.setText(o.size);
                    holder.screenshot.setImageBitmap(Global.decodeFile(o.screenshot));
                }
            }
            return convertView;
        }
    }
    
    /**
     * Keeps the six child views of one row so that getView and the delete handler can reach them
     * without repeated findViewById lookups.
     */
    private class ContentHolder
    {
        public TextView slot;
        public ImageView screenshot;
        public TextView date;
        public TextView time;
        public TextView size;
        public ImageView delete;
        
        public ContentHolder(TextView slot, ImageView screenshot, TextView date, TextView time, TextView size, ImageView delete)
        {
            this.slot = slot;
            this.screenshot = screenshot;
            this.date = date;
            this.time = time;
            this.size = size;
            this.delete = delete;
        }
    }
}
