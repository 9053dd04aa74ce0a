package ralrolia.magicbox.free;

import java.util.List;

import fentenix.mapper.MapperProfileItem;

/**
 * Callback receiving the picked mapper profile items as one list.
 */
interface GamepadButtonsDialogEventListener
{
	/*
	 * Called when Gamepad buttons are picked.
	 */
	void onPick(List<MapperProfileItem> items);
}
