package ralrolia.magicbox.free;

import java.util.List;

import fentenix.mapper.MapperControlType;
import fentenix.mapper.MapperProfileItem;

/**
 * Receives all keypad choices together in a single call.
 */
interface KeyPadDialogEventListener
{
	/*
	 * Called when keys are picked in the key pad dialog.
	 */
	void onPick(List<MapperProfileItem> itemsNew, boolean isSimulated, int comboIndex, MapperControlType keyType, boolean isRepeat);
}
