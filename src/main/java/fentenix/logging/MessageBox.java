/*
 * Builds a full-screen dialog with no title bar from the messagebox layout. The dialog shows a
 * caption, a text body, the Global.logo image and image buttons. The constructor finds the views
 * and hides every button, so callers reveal buttons with setOKButton or setCancelButton, fill in
 * text with setText, setHtml or setCaption, and then show the dialog. Each text setter passes its
 * argument through Localization.getString first.
 */
package fentenix.logging;

import android.app.Dialog;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fentenix.Global;
import fentenix.R;
import fentenix.locales.Localization;

public class MessageBox extends Dialog {
    View buttonsPanel;
    View iunderstandPanel;
    TextView caption;

    ImageButton button1;
    ImageButton button2;
    ImageButton button3;

    boolean iUnderstand;

    public interface MessageBoxClickEventListener {
        public void onClick();
    }

    TextView textView;

    public MessageBox() {
        // Global.context is handed to Dialog, so it has to be set before any MessageBox is
        // constructed.
        super(Global.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag is applied only on API level 18 (JELLY_BEAN_MR2) and later; older
        // versions keep the normal window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.messagebox);
        buttonsPanel = findViewById(R.id.button_panel);
        iunderstandPanel = findViewById(R.id.iunderstand_panel);
        textView = (TextView)findViewById(R.id.messagebox_text);
        caption = (TextView)findViewById(R.id.messagebox_caption);
        caption.setText(Localization.getString("common_message"));
        button1 = (ImageButton) findViewById(R.id.messagebox_button1);
        button2 = (ImageButton) findViewById(R.id.messagebox_button2);
        button3 = (ImageButton) findViewById(R.id.messagebox_button3);
        // All three buttons start hidden; setOKButton reveals button1 and setCancelButton reveals
        // button3.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
        ImageView image = (ImageView)findViewById(R.id.messagebox_image);
        image.setImageResource(Global.logo);
        iUnderstand = false;
    }

    public void setOKButton(final MessageBoxClickEventListener event) {
        button1.setVisibility(View.VISIBLE);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, in which case the button only closes the dialog;
                // otherwise the callback runs first and dismiss follows.
                if (event != null) event.onClick();
                dismiss();
            }
        });
    }

    public void setCancelButton(final MessageBoxClickEventListener event) {
        button3.setVisibility(View.VISIBLE);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (event != null) event.onClick();
                dismiss();
            }
        });
    }

    public void setText(String text) {
        textView.setText(Localization.getString(text));
    }

    public void setHtml(String text) {
        // The localized text is wrapped in a small HTML document with a UTF-8 meta tag and turned
        // into styled text by Html.fromHtml.
        textView.setText(Html.fromHtml("<html><head><meta charset=\"UTF-8\">" + Localization.getString(text) + "</head></html>"));
    }

    public void setCaption(String text) {
        caption.setText(Localization.getString(text));
    }

    public void setIUnderstand(boolean iUnderstand) {
        this.iUnderstand = iUnderstand;
        // Passing true hides the button panel and shows the checkbox panel; passing false does the
        // reverse.
        buttonsPanel.setVisibility(iUnderstand ? View.GONE : View.VISIBLE);
        iunderstandPanel.setVisibility(this.iUnderstand ? View.VISIBLE : View.GONE);
        CheckBox cb = (CheckBox)iunderstandPanel.findViewById(R.id.iunderstand);
        // Any change to the checkbox, checking or unchecking, brings the button panel back and
        // hides the checkbox panel. The listener is attached even when iUnderstand is false.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                buttonsPanel.setVisibility(View.VISIBLE);
                iunderstandPanel.setVisibility(View.GONE);
            }
        });
    }

}
