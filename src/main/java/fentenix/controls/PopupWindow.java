/*
 * Extends the platform popup window with a check for whether its content is visible and a slot for
 * a caller-chosen scrollable view. Showing and dismissing just pass through to the platform, and
 * onConfigurationChanged is an empty hook.
 */
package fentenix.controls;

import android.content.res.Configuration;
import android.view.View;

public class PopupWindow extends android.widget.PopupWindow {
  protected View scrollableView;
  public PopupWindow(View contentView, int width, int height) {
    super(contentView, width, height);
  }

  public void onConfigurationChanged(Configuration newConfig) {
  }

  @Override
  public void showAtLocation(View parent, int gravity, int x, int y) {
    super.showAtLocation(parent, gravity, x, y);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  public View getView() {
    return getContentView();
  }

  /**
   * INVISIBLE and GONE both count as hidden, whether or not the popup is currently showing.
   */
  public boolean isHidden() {
    return (getContentView().getVisibility() != View.VISIBLE);
  }

  public void setScrollableView(View v) {
    scrollableView = v;
  }

  public View getScrollableView() {
    return scrollableView;
  }
}
