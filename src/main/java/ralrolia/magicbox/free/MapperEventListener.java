/*
 * Callback interface delivering a single picked int id to its listener.
 */
package ralrolia.magicbox.free;

interface MapperEventListener {
	void onPick(int id);
}
