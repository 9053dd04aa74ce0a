/*
 * Base dialog that keeps the dialog's LayoutInflater, taken at construction, for subclasses to
 * inflate controls.
 */
package ralrolia.magicbox.free;

import android.content.Context;
import android.view.LayoutInflater;

import fentenix.controls.Dialog;

class GesturesBaseDialog extends Dialog
{
	/*
	 * Inflator for controls in the dialog.
	 */
	protected LayoutInflater li;
	
	
	public GesturesBaseDialog(Context context)
	{
		super(context);
		
		li = getLayoutInflater();
	}
}
