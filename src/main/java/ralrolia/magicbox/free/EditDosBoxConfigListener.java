package ralrolia.magicbox.free;

/**
 * Callback receiving the configuration string once it is saved.
 */
interface EditDosBoxConfigListener
{
	/*
	 * Called when DOSBox configuration is saved.
	 */
	void onSave(String newConfig);
}
