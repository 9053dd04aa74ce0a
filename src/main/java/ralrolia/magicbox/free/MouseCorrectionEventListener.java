/*
 * Callback reporting a correction value for an index, with an up flag.
 */
package ralrolia.magicbox.free;

interface MouseCorrectionEventListener {
	void onChange(boolean up, int index, int correction);
}
