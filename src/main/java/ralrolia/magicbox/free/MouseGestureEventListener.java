/*
 * Callback delivering a picked MouseButton together with an up flag.
 */
package ralrolia.magicbox.free;

import fentenix.mouse.MouseButton;

interface MouseGestureEventListener {
	void onPick(MouseButton button, boolean up);
}
