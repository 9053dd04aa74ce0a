/*
 * Builds the all-files-access permission screen and handles its two buttons. The constructor
 * inflates the layout, fills in the localized texts and shows the skip button only when the app
 * already manages external storage. The permissions button opens the system settings page for this
 * package and posts the result to the activity under STORAGE_REQUEST. Skip reports onSkip to the
 * registered listener. needConfirmation checks a stored flag to decide whether the screen is still
 * needed.
 */
package fentenix.collection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fentenix.Global;
import fentenix.R;
import fentenix.locales.Localization;

public class StorageModePicker {
    private OnStorageModePickerEventListener events;
    private Context context;
    private View.OnClickListener onClickListener;
    public View view;

    public StorageModePicker(final Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.all_files_permission, null);
        TextView tv = view.findViewById(R.id.info1);
        tv.setText(Localization.getString("storage_permission_request"));
        tv = view.findViewById(R.id.info2);
        Global.setHtmlTextCode(tv, "storage_permission_message");
        tv = view.findViewById(R.id.info_current_permission);
        Global.setHtmlTextCode(tv, Environment.isExternalStorageManager() ? "storage_direct_access_enabled" : "storage_direct_access_disabled");
        View v= view.findViewById(R.id.skip);
        // Skip is offered only once access is granted, so the screen cannot be passed without it.
        if(Environment.isExternalStorageManager())
            v.setOnClickListener(onClick());
        else
            v.setVisibility(View.GONE);

        view.findViewById(R.id.permissions).setOnClickListener(onClick());
    }

    private View.OnClickListener onClick() {
        if (onClickListener == null)
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId()==R.id.permissions) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.fromParts("package", context.getPackageName(), null));
                        ((CollectionActivity) context).startActivityForResult(intent, CollectionActivity.STORAGE_REQUEST);
                    }
                    else if ((view.getId()==R.id.skip)&&(events!=null))
                        events.onSkip();
                }
            };
        return onClickListener;
    }

    /**
     * Returns true unless the stored StorageMode value is exactly "set"; a missing value also
     * means confirmation is still needed.
     */
    public static boolean needConfirmation(Context context) {
        String s = Global.getSharedString("StorageMode");
        return ((s == null) || (!s.equals("set")));
    }

    public void setOnStorageModePickerEventListener(OnStorageModePickerEventListener events) {
        this.events = events;
    }

    public interface OnStorageModePickerEventListener {
        void onSkip();
    }
}
