/*
 * Dialog that copies a collection entry's data folder to a new entry. The user edits the title and
 * chooses whether screenshots are copied; confirming swaps the form for a progress bar, creates
 * the new item with a random UUID as ID and runs CopyGameProfile. That task counts files to set
 * the progress range, then copies gamesDataPath/<old ID> into gamesDataPath/<new ID>. When it
 * finishes, the listener gets the new item and the dialog closes.
 */
package fentenix.collection;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import fentenix.Global;
import fentenix.IO.AndroidFile;
import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.logging.MessageInfo;

class CollectionItemDuplicate extends Dialog
{
	private CopyGameProfile worker;
	
	private ImageButton confirm;
	private EditText title;
	private CheckBox duplicateScreenshots;
	private LinearLayout initPanel, progressPanel;
	
	private CollectionItem oldGame, newGame;
	
	private ProgressBar progressBar;
	
	private DuplicateEventListener event;
	
	public interface DuplicateEventListener
	{
		public abstract void onDuplicate(CollectionItem newGame);
	}

	public void onSetLocalizedLayout()
	{
		localize(R.id.game_profile_duplicate_new_title, "gameprof_duplicate_new_title");
		localize(R.id.game_profile_duplicate_copyscreenshots, "gameprof_duplicate_duplication_copyscr");
		localize(R.id.game_profile_duplicate_duplicating, "gameprof_duplicate_duplicating");
	}
	
	public CollectionItemDuplicate(Context context, CollectionItem game)
	{
		super(context);
		setContentView(R.layout.collection_item_duplicate);
		setCaption("common_duplicate");
		
		initPanel = (LinearLayout) findViewById(R.id.game_profile_duplicate_initpanel);
		progressPanel = (LinearLayout) findViewById(R.id.game_profile_duplicate_progresspanel);
		progressBar = (ProgressBar) findViewById(R.id.game_profile_duplicate_progressbar);
		title = (EditText) findViewById(R.id.game_profile_duplicate_newtitle);
		confirm =  (ImageButton) findViewById(R.id.game_profile_duplicate_confirm);
		duplicateScreenshots = (CheckBox) findViewById(R.id.game_profile_duplicate_copyscreenshots);
		
		initPanel.setVisibility(View.VISIBLE);
		progressPanel.setVisibility(View.GONE);
		
		title.setText(game.getDescription());
		
	    confirm.setOnClickListener(confirmEvent());
	    oldGame = game;
	}
	
	public View.OnClickListener confirmEvent()
	{
		return new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Before the copy starts, a close listener returning false is installed and
					// cancelling is turned off, so back or an outside touch does not close the
					// dialog.
					setOnCloseDialogEventListener(new Dialog.OnCloseDialogEventListener()
					{
						@Override
						public boolean onClose()
						{
							return false;
						}
					});
					confirm.setEnabled(false);
					setCancelable(false);				
					worker = new CopyGameProfile();
					initPanel.setVisibility(View.GONE);
					progressPanel.setVisibility(View.VISIBLE);
					// The new item keeps the old avatar name; its UUID also names the target
					// folder.
					newGame = new CollectionItem(oldGame.getAvatar(), title.getText().toString(), UUID.randomUUID().toString());
					// Set before execute, since doInBackground reads it on the worker thread.
					worker.excludeScreenshots = !duplicateScreenshots.isChecked(); 
					worker.execute(Global.gamesDataPath, oldGame.getID(), newGame.getID());
				}
			};
	}
	
    public void setOnDuplicateGameProfileEventListener(DuplicateEventListener listener)
    {
    	event = listener;
    }
    
	class CopyGameProfile extends AsyncTask<String, Integer, String> 
	{
		 private int maxSteps = 0;
		 private int currentStep = 0;
		 private boolean progressStarted = false;
		 public boolean excludeScreenshots;
		 
		 /**
		  * Counts the files folderCopy will copy, with the same skip rules, so maxSteps matches
		  * the number of progress steps. Temp is skipped, and Screenshots too when excluded; the
		  * rules apply only to directories, so a plain file named Temp is counted. A directory
		  * whose listing is null adds nothing.
		  */
		 void countFiles(File currentFile) 
		 { 
		     if (currentFile.isDirectory())
		     { 
		         File[] files = currentFile.listFiles();
		         if (files == null)
		        	 return;
		         for (File file : files)
		         {
		        	 if (file.isDirectory())
		        	 {        		 
		        		if (excludeScreenshots && file.getName().equals("Screenshots"))
		        			continue;
		        		// skip Temp folder
			        	if (file.getName().equals("Temp"))
			        			continue;       		 
		        	 }
		        	 countFiles(file);
		         }
		     }
		     else
		    	 maxSteps++;
		}
		 
		/**
		 * Copies a file in 1 KB chunks, with try-with-resources closing both streams, or creates
		 * the directory and recurses into its children with the same skips as countFiles. An
		 * IOException ends the copy and leaves what was already written.
		 */
		void folderCopy(AndroidFile sourceFile, AndroidFile targetFile) throws IOException
		{
			if (sourceFile.isDirectory()==false)
			{
				
				try (InputStream in = sourceFile.openInputStream(); OutputStream out = targetFile.openOutputStream())
				{
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0)
						out.write(buf, 0, len);
				}
				
				// The step is reported before it is increased: with four files the bar gets 0, 1,
				// 2 and 3 of 4.
				publishProgress(currentStep++, maxSteps);
			}
			else
			{
				if (!targetFile.exists())
					targetFile.mkdir();
				
				AndroidFile[] files = sourceFile.listFiles();
				if (files == null)
					return;
			    for (AndroidFile f : files)
			    {
			    	if (f.isDirectory())
			    	{
			    		if (excludeScreenshots && f.getName().equals("Screenshots"))
			    			continue;
			    		// skip Temp folder
			        	if (f.getName().equals("Temp"))
			        			continue;
			    	}
			        folderCopy(f, new AndroidFile(targetFile, f.getName()));
			    }
			}
		}       
		
		@Override
        protected void onPreExecute() 
		{
	        super.onPreExecute();
	    }
		
        protected void onProgressUpdate(Integer... progress) 
        {
        	// progress[1] is maxSteps and progress[0] the current step.
        	if (progressStarted==false)
        	{
        		progressBar.setMax(progress[1]); 
        	}
        	progressBar.setProgress(progress[0]);  
        }

        protected void onPostExecute(String result)
        {
        	// The listener call and success message need a listener to be set; the dialog is
        	// dismissed in every case.
        	if (result.equals("OK"))
        	{
        		if (event!=null)
        		{
        			event.onDuplicate(newGame);
        			MessageInfo.info("gameprof_duplicate_duplication_success");
        		}
        	}
        	else
        		MessageInfo.info("gameprof_duplicate_duplication_failed");
        	
        	dismiss();
        }
        
		@Override
		protected String doInBackground(String... params)
		{
			// params are the data root, the old ID and the new ID; only an IOException gives
			// ERROR.
			AndroidFile source = new AndroidFile(params[0], params[1]);
			AndroidFile target = new AndroidFile(params[0], params[2]);
			try
			{
				countFiles(source);
				folderCopy(source, target);
				return "OK";
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return "ERROR";
			}
		}
	}
}
