/*
 * PopupWindow that shows the given root view, sized to wrap its content in both directions.
 */
package fentenix.controls;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

class ToolBarPopupWindow extends PopupWindow {
	public ToolBarPopupWindow(View root) {
	    super(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
