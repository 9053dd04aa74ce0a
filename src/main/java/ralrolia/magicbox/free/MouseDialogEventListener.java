/*
 * Callback delivering a picked value together with a speed value.
 */
package ralrolia.magicbox.free;

interface MouseDialogEventListener {
	void onPick(int value, int speed);
}
