/*
 * Callback that receives a Swipes object together with a list of image viewer items.
 */
package ralrolia.magicbox.free;

import java.util.List;

import fentenix.controls.ImageViewerItem;
import fentenix.gestures.Swipes;

interface SwipesGestureEventListener {
    void onPick(Swipes swipes, final List<ImageViewerItem> images);
}
