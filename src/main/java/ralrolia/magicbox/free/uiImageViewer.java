package ralrolia.magicbox.free;

import android.content.Context;

import fentenix.controls.ImageViewer;

/**
 * The app's image viewer: the library's ImageViewer, opened on the app's dialogs.
 */
class uiImageViewer extends ImageViewer {
    public uiImageViewer(Context context) {
        super(context);
    }
}
