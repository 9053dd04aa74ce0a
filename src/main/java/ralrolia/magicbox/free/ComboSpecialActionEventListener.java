package ralrolia.magicbox.free;

import fentenix.layout.widgets.SpecialAction;

/**
 * Callback for passing on the special action the user picked.
 */
interface ComboSpecialActionEventListener
{
	/*
	 * Called when a special action is picked.
	 */
	void onPick(SpecialAction.Action action);
}
