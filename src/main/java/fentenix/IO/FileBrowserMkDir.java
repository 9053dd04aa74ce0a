/*
 * Shows a dialog that asks for a new directory name and checks it when the confirm button is
 * pressed. An empty name or one with a forbidden character shows a message and leaves the dialog
 * open. A valid name closes the dialog first and is then passed to the optional listener.
 */
package fentenix.IO;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.logging.MessageInfo;

public class FileBrowserMkDir extends Dialog
{
  private EditText pathEdit;
  private OnMkDirClickListener events;

  public FileBrowserMkDir (Context context) {
    super(context);

    setContentView(R.layout.file_browser_mkdir);

    pathEdit = (EditText) findViewById(R.id.dirname);

    findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick (View v) {
        onConfirmClick();
      }
    });
  }

  private void onConfirmClick () {
    String folderName = pathEdit.getText().toString();

    // The empty check is needed because isFilenameValid accepts an empty string.
    if (folderName == null || folderName.isEmpty() || !isFilenameValid(folderName)) {
      MessageInfo.info("msg_directory_incorrect_name");
    } else {
      // The dialog is dismissed before the listener runs, so the listener works with it already
      // closed.
      dismiss();

      if (events != null) {
        events.onResult(folderName);
      }
    }
  }

  /**
   * Returns false as soon as any character is a backslash, colon, slash, asterisk, question mark,
   * double quote, angle bracket, pipe, tab or newline. For example, "a/b" is rejected and "a b"
   * passes.
   */
  public boolean isFilenameValid (String file) {
    final int len = file.length();
    for (int i = 0; i < len; i++) {
      final char c = file.charAt(i);
      if (c == '\\' || c == ':' || c == '/' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|' || c == '\t' || c == '\n') {
        return false;
      }
    }

    return true;
  }

  public void setOnMkDirClickListener (OnMkDirClickListener listener) {
    events = listener;
  }

  public interface OnMkDirClickListener
  {
    public void onResult (String path);
  }

}
