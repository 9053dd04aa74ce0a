/*
 * A widget that, on touch up, shows a WebViewDialog for the page at htmlPath, captioned with the
 * widget's text. The dialog is built on the first open and reused until the path changes.
 */
package fentenix.layout.widgets;

import android.view.MotionEvent;

import fentenix.Global;
import fentenix.graphics.controls.BasicElement;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Walkthrough", strict = false)
public class Walkthrough extends Widget {

    public Walkthrough() {

    }

    public Walkthrough(float left, float top, int width, int height, String name) {
        super(left, top, width, height, name);
        setType(WidgetType.walkthrough);
    }

    public Walkthrough(Widget widget) {
        super(widget);
    }

    private WalkthroughState state = WalkthroughState.closed;
    private WebViewDialog dialog;

    @Element(name = "htmlPath", required = false)
    private String htmlPath;

    @Override
    public void onTouchUp(int pointerID, int pointerIndex, MotionEvent event) {
        super.onTouchUp(pointerID, pointerIndex, event);
        open();
    }

    public void open() {
        if (state == WalkthroughState.opened) return; //already opened

        // The caption is read when the dialog is built, so later text changes appear only after it
        // is recreated.
        if (dialog == null) dialog = new WebViewDialog(Global.context, getText(), htmlPath);
        dialog.show();
    }

    @Override
    public void copyTo(BasicElement result, boolean link) {
        super.copyTo(result, link);

        Walkthrough res = (Walkthrough) result;
        res.setHtmlPath(htmlPath);
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public void setHtmlPath(String val) {
        // Reference comparison: a different String object drops the cached dialog even when its
        // text is equal.
        if (htmlPath != val) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
        htmlPath = val;
    }
}
