/*
 * Shows a dialog whose button opens a file browser and saves the picked name under the
 * "datadirectory" shared preference.
 */
package fentenix.collection;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import fentenix.Global;
import fentenix.IO.FileBrowser;
import fentenix.R;
import fentenix.controls.Dialog;

class AppPathPicker extends Dialog {

    public AppPathPicker(Context context) {
        super(context);
        // The layout is set first because the pick button is looked up inside it on the following
        // lines.
        setContentView(R.layout.app_path_picker);
        setCaption("Application path");
        Button btnPick = (Button) findViewById(R.id.apppicker_choose);
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new browser is built on each click, so nothing from an earlier pick carries
                // into it.
                FileBrowser dialog = new FileBrowser(getContext(), "/", null, null, true);
                dialog.setCaption("fb_caption_choose_folder");
                dialog.setOnPickFileEvent(new FileBrowser.OnPickFileClickListener() {
                    @Override
                    public boolean onPick(String filename) {
                        Global.saveSharedPreferences("datadirectory", filename);
                        return true;
                    }
                });
                dialog.show();
            }
        });

    }
}
