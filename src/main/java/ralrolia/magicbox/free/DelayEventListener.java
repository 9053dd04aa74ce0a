package ralrolia.magicbox.free;

/**
 * Callback for passing on the delay value that was picked.
 */
interface DelayEventListener
{
	/*
	 * Called when a delay is picked.
	 */
	void onPick(int delay);
}
