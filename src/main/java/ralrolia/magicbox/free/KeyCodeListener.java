package ralrolia.magicbox.free;

/**
 * Callback receiving the single key code item that was picked.
 */
interface KeyCodeListener
{
	/*
	 * Called when a key code item is picked.
	 */
	void onPick(KeyCodeItem keyItem);
}
