package ralrolia.magicbox.free;

import fentenix.keyboard.KeyAction;

/**
 * Receives all key setting flags and the action together in one call.
 */
interface KeySettingsEventListener
{
	/*
	 * Called when key settings are changed.
	 */
	void onChange(boolean isKeyDown, boolean isPressed, boolean isLocked, KeyAction action);
}
