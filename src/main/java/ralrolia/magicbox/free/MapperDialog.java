package ralrolia.magicbox.free;

import android.content.Context;
import android.view.LayoutInflater;

import fentenix.controls.Dialog;

/**
 * Base of the mapper's dialogs: keeps a layout inflater for their item rows and the listener that
 * gets the picked id.
 */
class MapperDialog extends Dialog {

	protected LayoutInflater li;
	protected MapperEventListener mapperEvent;

	public MapperDialog(Context context, MapperEventListener event) {
		super(context);
		li = LayoutInflater.from(context);
		mapperEvent = event;
	}
}
