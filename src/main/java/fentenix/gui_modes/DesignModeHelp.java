/*
 * Shows a help dialog that pairs each design toolbar icon with a localized explanation. The
 * constructor sets the layout and caption and finds the row container. Then it adds one inflated
 * row per icon, in a fixed order, and wires the confirm button to dismiss the dialog.
 */
package fentenix.gui_modes;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.core.Theme;
import fentenix.locales.Localization;

class DesignModeHelp extends Dialog {

    public DesignModeHelp(Context context) {
        super(context);
        setContentView(R.layout.design_mode_helper);
        setCaption("common_help");

        // The container must be found before the addView calls, because each call appends a row to
        // it.
        views = (LinearLayout) findViewById(R.id.design_mode_helper_views);

        addView(Theme.get("mt_level1"), "designmodehelp_levelswitch");
        addView(Theme.get("mt_arrow_left"), "designmodehelp_arrows");
        addView(Theme.get("mt_widget_move"), "designmodehelp_moveresize");
        addView(Theme.get("mt_inner_select"), "designmodehelp_innerselect");
        addView(Theme.get("mt_align_top"), "designmodehelp_align_top");
        addView(Theme.get("mt_align_left"), "designmodehelp_align_left");
        addView(Theme.get("mt_align_width"), "designmodehelp_align_width");
        addView(Theme.get("mt_align_height"), "designmodehelp_align_height");
        addView(Theme.get("mt_align_horizontal"), "designmodehelp_align_horizontal_space");
        addView(Theme.get("mt_align_vertical"), "designmodehelp_align_vertical_space");
        addView(Theme.get("mt_widget_duplicate"), "designmodehelp_duplicate");
        addView(Theme.get("mt_multiselect_disabled"), "designmodehelp_multiselection");
        addView(Theme.get("mt_delete"), "designmodehelp_delete");
        addView(Theme.get("mt_edit"), "designmodehelp_edit");
        addView(Theme.get("mt_multi_edit"), "designmodehelp_multiedit");
        addView(Theme.get("widget_folder"), "designmodehelp_bag");
        addView(Theme.get("mt_drag"), "designmodehelp_drag");

        final ImageButton ok = (ImageButton) findViewById(R.id.design_mode_helper_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Vertical container that receives the rows, filled only in the constructor.
     */
    LinearLayout views;

    /**
     * Looks up the text by its localization key and inflates a row with no parent, so the row is
     * attached only by the final views.addView. It sets the icon and gives it the themed
     * background.
     */
    private void addView(int imageResource, String textResource) {
        String message = Localization.getString(textResource);
        View view = getLayoutInflater().inflate(R.layout.design_mode_helper_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.design_mode_helper_item_icon);
        TextView text = (TextView) view.findViewById(R.id.design_mode_helper_item_text);
        icon.setImageResource(imageResource);
        icon.setBackgroundResource(Theme.get("mt_bgr"));
        text.setText(message);
        views.addView(view);
    }

}
