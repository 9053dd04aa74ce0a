/*
 * Shows a dialog that lets the user either overwrite the destination file or copy under a new name
 * in the same folder. The two checkboxes act as one exclusive choice through a shared listener
 * guarded by the inCheck flag. On confirm, the chosen destination and the overwrite flag go to the
 * listener registered with setOnCopyFileListener. The dialog closes only when that listener
 * returns true, and nothing happens on confirm if no listener was set.
 */
package fentenix.IO;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;

import fentenix.R;
import fentenix.controls.Dialog;

public class FileBrowserCopyFile extends Dialog
{
  @Override
  public void onSetLocalizedLayout () {
    localize(R.id.file_browser_copyfile_overwrite, "common_overwrite");
    localize(R.id.file_browser_copyfile_changename, "common_change_filename");
    localize(R.id.file_browser_copyfile_title, "msg_file_exists");
  }

  private OnCopyFileListener eventListener;

  private AndroidFile sourceFile, destinationFile;

  private EditText fileName;

  private CheckBox cbxOverwrite, cbxChangeName;

  /**
   * Calling setChecked inside the checkbox listener fires the listener again, so this flag stops
   * that re-entry.
   */
  private boolean inCheck = false;

  public FileBrowserCopyFile (Context context, AndroidFile source, AndroidFile destination) {
    super(context);

    sourceFile = source;
    destinationFile = destination;

    setContentView(R.layout.file_browser_copyfile);
    setCaption("fb_caption_file_copy");

    cbxOverwrite = (CheckBox) getView().findViewById(R.id.file_browser_copyfile_overwrite);
    cbxChangeName = (CheckBox) getView().findViewById(R.id.file_browser_copyfile_changename);
    fileName = (EditText) getView().findViewById(R.id.file_browser_copyfile_newname);
    fileName.setText(destination.getName());

    cbxOverwrite.setOnCheckedChangeListener(overwriteOrCopy());
    cbxChangeName.setOnCheckedChangeListener(overwriteOrCopy());

    // When this call changes the box's state, the shared listener runs, so the dialog opens in
    // overwrite mode with the name field disabled.
    cbxOverwrite.setChecked(true);

    ((ImageButton) getView().findViewById(R.id.file_browser_copyfile_confirm)).setOnClickListener(confirmEvent());
  }

  private View.OnClickListener confirmEvent () {
    return new View.OnClickListener() {

      @Override
      public void onClick (View v) {
        if (eventListener != null) {
          // In rename mode the new destination keeps the old parent directory. For example,
          // /sdcard/a/b.txt with c.txt typed becomes /sdcard/a/ plus c.txt, giving
          // /sdcard/a/c.txt. A root file such as /x.txt cuts down to an empty string and gains the
          // slash.
          if (cbxChangeName.isChecked()) {
            String path = destinationFile.getAbsolutePath();
            path = path.substring(0, path.lastIndexOf(File.separator));
            if (!path.endsWith("/")) {
              path += "/";
            }
            path += fileName.getText().toString();
            destinationFile = new AndroidFile(path);
          }

          // If the listener returns false, the dialog stays open so the user can pick another
          // option.
          if (eventListener.onCopy(cbxOverwrite.isChecked(), sourceFile, destinationFile)) {
            dismiss();
          }
        }
      }
    };
  }

  public void setOnCopyFileListener (OnCopyFileListener listener) {
    eventListener = listener;
  }

  private CompoundButton.OnCheckedChangeListener overwriteOrCopy () {
    return new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        if (inCheck) {
          return;
        }

        inCheck = true;

        // Whichever box was touched ends up checked, even if the user tried to uncheck it, so
        // exactly one option stays selected.
        if (buttonView.getId() == R.id.file_browser_copyfile_overwrite) {
          cbxOverwrite.setChecked(true);
          cbxChangeName.setChecked(false);
          fileName.setEnabled(false);
        } else {
          cbxOverwrite.setChecked(false);
          cbxChangeName.setChecked(true);
          fileName.setEnabled(true);
        }

        inCheck = false;
      }
    };
  }

  /**
   * Receives the user's choice, and its return value decides whether the dialog closes.
   */
  public interface OnCopyFileListener
  {
    boolean onCopy (boolean overwrite, AndroidFile sourceFile, AndroidFile destination);
  }
}
