/*
 * Shows short-lived toast messages that use a custom TextView with small white text on a
 * background resource. init must run after Global.context is set, because it caches the pixel text
 * size that every toast reuses. The info, infoEx and shortInfo entry points return early on null
 * text or a null context before calling showText. All of them except infoEx pass the text through
 * Localization.getString.
 */
package fentenix.logging;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import fentenix.Global;
import fentenix.R;
import fentenix.locales.Localization;

public class MessageInfo {
    private static int textSize;

    public static void init() {
        // Until this runs, textSize stays at its default of 0, so toasts would be drawn with
        // 0-pixel text.
        textSize = Global.context.getResources().getDimensionPixelSize(R.dimen.textsize_small);
    }

    public static void showText(String text, int duration) {
        showText(text, duration, false);
    }

    public static void showText(String text, int duration, boolean isHtml) {
        Toast toast = new Toast(Global.context);
        TextView textView = new TextView(Global.context);
        // COMPLEX_UNIT_PX treats the cached dimension as raw pixels, so it is not scaled by
        // density a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (isHtml) {
            textView.setText(Html.fromHtml("<html><head><meta charset=\"UTF-8\"></head><body>" + text + "</body></html>"));
        } else {
            textView.setText(text);
        }
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.layout.messageinfo);
        textView.setPadding(10, 10, 10, 10);
        toast.setView(textView);
        toast.setDuration(duration);
        toast.show();
    }

    public static void info(String text) {
        if ((text == null) || (Global.context == null)) return;
        showText(Localization.getString(text), Toast.LENGTH_LONG);
    }

    public static void info(String text, boolean isHtml) {
        if ((text == null) || (Global.context == null)) return;
        showText(Localization.getString(text), Toast.LENGTH_LONG, isHtml);
    }

    /**
     * Unlike info, the text is shown exactly as given, without going through
     * Localization.getString.
     */
    public static void infoEx(String text) {
        if ((text == null) || (Global.context == null)) return;
        showText(text, Toast.LENGTH_LONG);
    }

    public static void shortInfo(String text) {
        if ((text == null) || (Global.context == null)) return;
        showText(Localization.getString(text), Toast.LENGTH_SHORT);
    }
}
