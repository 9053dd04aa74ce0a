/*
 * Dialog base that keeps the widget being configured in a field that subclasses can read.
 */
package fentenix.gui_modes;

import android.content.Context;

import fentenix.controls.Dialog;
import fentenix.layout.widgets.Widget;

public class WidgetConfigurationDialog extends Dialog {
	protected Widget button=null;

	public WidgetConfigurationDialog(Context context, Widget button) {
		super(context);
		this.button=button;
	}
}
