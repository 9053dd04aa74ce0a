/*
 * A widget that opens a dialog for editing a text journal file in the current game's journals
 * directory, named from a prefix plus the widget name plus ".txt". A touch-up calls open(), which
 * builds the dialog once, loads any existing file and wires every button and the search tool
 * button to one shared listener. The "#" prefix marks a temporary journal until onFirstSave
 * renames the file and clears the prefix, and deleteTemporaryFiles removes any "#" files still
 * left. Hide keeps the dialog and its text, while dismiss clears it, so the next open rebuilds it
 * from the file.
 */
package fentenix.layout.widgets;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.IO.Files;
import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.graphics.controls.BasicElement;
import fentenix.logging.Log;
import fentenix.logging.MessageInfo;

import org.simpleframework.xml.Root;

@Root(name = "journal", strict = false)
public class Journal extends Widget {
	/**
	 * Id given to the dialog's tool button; the shared click listener matches it to toggle the
	 * search panel.
	 */
	final int SEARCH_MENU_ID = -1000;
	/**
	 * Holds "#" for widgets made with the coordinate constructor or through setTemporary, and ""
	 * for the no-argument constructor or after onFirstSave; for example, a widget named "notes"
	 * uses "#notes.txt" and later "notes.txt".
	 */
	private String logPrefix = "";
	private JournalState state = JournalState.closed;
	private Dialog dialog;
	private EditText edit;
	private EditText searchEdit;
	private View searchPanel;
	
	/**
	 * Built lazily by getOnClickEvent, so all buttons share this one instance.
	 */
	private View.OnClickListener onClick;

	public Journal(){
		super();
	}
	
	public Journal(float x, float y, int width, int height, String name) {		
		super(x, y, width, height, name);
		setType(WidgetType.journal);
		logPrefix = "#";
	}
	
	@Override
	public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
		super.onTouchUp(pointerID, pointerIndex, event);
		open();
	}

	public void setTemporary(){
		logPrefix = "#";
	}
	
	/**
	 * Returns false while state is opened, or when the journal's file can't be read (the user is
	 * told, and no empty journal is shown that a save would write over the file). The dialog is
	 * built once and kept across hide. It is rebuilt, and the file is reread, only after a dismiss
	 * has cleared it.
	 */
	public boolean open(){
		if (state == JournalState.opened)
			return false;
		
		if (dialog == null){
			dialog = new Dialog(Global.context);
			dialog.setOnLocalizationDialogEventListener(new Dialog.OnLocalizationDialogEventListener() {
				@Override
				public void onLocalize() {
					dialog.localize(R.id.journal_close, "common_close");
					dialog.localize(R.id.journal_save, "common_save");
					dialog.localize(R.id.journal_hide, "common_hide");
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
				@Override
				public void onDismiss(DialogInterface dialog) {
					// With the field cleared, the next open builds a new dialog and rereads the
					// file, so text that was never saved is gone.
					Journal.this.dialog = null;			
				}
			});
			
			dialog.setContentView(R.layout.journal);
			dialog.setCaption("journal_caption");
			edit = (EditText)dialog.getView().findViewById(R.id.journal_text);
			
			// check if journals directory exists
			File dir = new AndroidFile(Global.currentGameJournalsPath);
			if (!dir.exists()){
				// File.mkdir creates only the final directory level, not missing parents.
				dir.mkdir();
			}
			
			// check existence of current journal
			AndroidFile f = new AndroidFile(Global.currentGameJournalsPath, logPrefix + this.getName() + ".txt");
			if (f.exists()){
				String s = readFile(f);
				if (s == null){
					dialog = null;
					MessageInfo.info("journal_msg_read_failed");
					return false;
				}
				// When no file exists, the edit box starts empty.
				edit.setText(s);
		    }
			
			dialog.getView().findViewById(R.id.journal_save).setOnClickListener(getOnClickEvent());		
			dialog.getView().findViewById(R.id.journal_close).setOnClickListener(getOnClickEvent());
			dialog.getView().findViewById(R.id.journal_hide).setOnClickListener(getOnClickEvent());
			dialog.getView().findViewById(R.id.journal_search).setOnClickListener(getOnClickEvent());
			dialog.addToolButton(SEARCH_MENU_ID, R.drawable.icon_search_small, getOnClickEvent());
			
			searchPanel = dialog.getView().findViewById(R.id.journal_search_panel);
			searchEdit = (EditText)dialog.getView().findViewById(R.id.journal_search_edit);
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			params.copyFrom(window.getAttributes());
			// Copying the current attributes first keeps the other window settings; only the width
			// and height change, to full width and content height.
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			
		}
		// Reached both for a newly built dialog and for one that was only hidden.
		dialog.show();		
		return true;
	}
	
	private View.OnClickListener getOnClickEvent() {
		if (onClick == null)
			onClick = new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The branches compare the clicked view's id, so the tool button
					// (SEARCH_MENU_ID) and the journal_search button do different things.
					if (v.getId() == R.id.journal_save){
						// Save replaces the file with the whole text. On an error the user is told,
						// and the stream is still flushed and closed.
						PrintStream ps = null;
						
						try {
							AndroidFile f = new AndroidFile(Global.currentGameJournalsPath, logPrefix + getName() + ".txt");
							ps = new PrintStream(f.openOutputStream());
							ps.print(edit.getText().toString());
						} 
						catch (Exception e) {
							e.printStackTrace();
							MessageInfo.info("journal_msg_save_failed");
						} 
						finally{
							if (ps != null)
						     {
								ps.flush();
								ps.close();
						     }
						}															
					}			
					else if (v.getId() == R.id.journal_hide)
						dialog.hide();
					else if (v.getId() == R.id.journal_close)
						dialog.dismiss();
					else if (v.getId() == SEARCH_MENU_ID)
						toggleSearchBar();
					else if (v.getId() == R.id.journal_search)
						searchNext();
				}
			};
		return onClick;
	}	
	
	/**
	 * Searches from the end of the current selection, so once a match is selected, the next press
	 * continues past it; an empty query or a negative index leaves the selection as it is.
	 */
	private void searchNext(){
		String s = searchEdit.getText().toString();
		if (s.length() == 0)
			return; // nothing to search
		
		String text = edit.getText().toString();
		int selectionStart = edit.getSelectionEnd();
		if (selectionStart < 0)
			selectionStart = 0;
						
		int index = Global.indexOfIgnoreCase(text, s, selectionStart);
								
		if (index >= 0){		
			// Focus moves to the search box and back, so the edit box regains focus before the
			// selection is set.
			if (edit.hasFocus())
				searchEdit.requestFocus();
			
			if (!edit.hasFocus()) 
				edit.requestFocus();					
			
			edit.setSelection(index, index + s.length());	
		}
	}
	
	private void toggleSearchBar(){
		if (searchPanel.getVisibility() == View.VISIBLE)
			searchPanel.setVisibility(View.GONE);
		else
			searchPanel.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Dismissing fires the dismiss listener, which clears the dialog field; this always returns
	 * true, even with no dialog.
	 */
	public boolean close(){
		if (dialog != null) dialog.dismiss();
		return true;
	}
	
	
	/**
	 * Returns null on an IOException, which open() treats as a read failure.
	 */
	public String readFile(AndroidFile f){
		String s = null;
		try {
			s = Files.readTextFile(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	@Override
	public void delete() {
		// The path uses the current prefix, so a temporary widget deletes its "#" file.
		AndroidFile f = new AndroidFile(Global.currentGameJournalsPath, logPrefix + this.getName() + ".txt");
		if (f.exists()){
			f.delete();	
			if (Log.DEBUG)
				Log.log("Journal was deleted at path : " + Global.currentGameJournalsPath + logPrefix + this.getName() + ".txt");
		}
		
		super.delete();
	}
	
	@Override
	public void onFirstSave() {
		super.onFirstSave();
		
		// rename journal file if there was some
		AndroidFile f = new AndroidFile(Global.currentGameJournalsPath, logPrefix + this.getName() + ".txt");
		logPrefix = "";
		if (f.exists()){
			f.renameTo(new AndroidFile(Global.currentGameJournalsPath, this.getName() + ".txt"));
		}
	}
	
	
	/**
	 *  deletes all journal files with the prefix '#' if there are some - temporary journals that were not renamed to the name of the widget
	 */
	public static void deleteTemporaryFiles(){
		try{
			// check if dir exists
			File dir = new AndroidFile(Global.currentGameJournalsPath);
			if (!dir.exists())
				return;
			
			File[] files = dir.listFiles();
			for(File f : files){
				if (f.getName().startsWith("#"))
					f.delete();
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void copyTo(BasicElement to, boolean deep) {
		// Copies only the base widget state; no journal fields are copied.
		super.copyTo(to, deep);		
	}
}
