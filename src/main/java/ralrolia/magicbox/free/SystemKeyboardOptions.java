/*
 * Dialog for editing three keyboard appearance settings: opacity, background color, and a fill or
 * outline style, starting from the values passed to the constructor. The constructor loads the
 * layout, gives one shared click listener to the minus/plus buttons, the color button and confirm,
 * and fills in the seek bar and text labels. Edits are kept in fields and reach the registered
 * callback only when confirm is pressed, after which the dialog dismisses. The seek bar and the
 * opacity plus/minus buttons both write the same opacity field and keep the label in step.
 */
package ralrolia.magicbox.free;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import fentenix.Global;
import fentenix.controls.Dialog;
import fentenix.core.ColorPicker;
import fentenix.core.ColorPickerItem;
import fentenix.keyboard.VirtualKeyboard;

class SystemKeyboardOptions extends Dialog {

    /**
     * Working opacity, shared by the seek bar listener and the plus/minus buttons, and reported on
     * confirm.
     */
    private int opacityValue;

    private int backgroundColor;
    private VirtualKeyboard.BackgroundType style;

    private SeekBar seekBar;
    private TextView opacityTextValue;
    private TextView styleTextValue;
    private Button backgroundColorPicker;
    /**
     * Built on the first call to onClick() and cached, so every button gets this same instance.
     */
    private View.OnClickListener onClick;

    /**
     * May stay null; confirm then only dismisses.
     */
    private onKeyboardOptionsEvent event;

    @Override
    public void onSetLocalizedLayout() {
        localize(R.id.bgrstyle,"common_background");
        localize(R.id.opacity,"common_opacity");
        localize(R.id.color,"common_color");
    }

    public interface onKeyboardOptionsEvent {
        void onConfirm(int opacity,int color,VirtualKeyboard.BackgroundType style);
    }

    public SystemKeyboardOptions(int opacity, int backgroundColor, VirtualKeyboard.BackgroundType style) {
        super(Global.context);
        opacityValue=opacity;
        this.backgroundColor=backgroundColor;
        this.style=style;

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.pckeyboard_options);
        setCaption("common_settings");

        // The shared listener tells the buttons apart by view id.
        findViewById(R.id.style_minus).setOnClickListener(onClick());
        findViewById(R.id.style_plus).setOnClickListener(onClick());
        findViewById(R.id.opacity_minus).setOnClickListener(onClick());
        findViewById(R.id.opacity_plus).setOnClickListener(onClick());

        styleTextValue=(TextView)findViewById(R.id.style_value);
        setStyleValue();

        opacityTextValue=(TextView)findViewById(R.id.opacity_value);
        opacityTextValue.setText("" + opacityValue);

        seekBar=(SeekBar)findViewById(R.id.opacityseek);
        // The upper bound 255 matches the limit checked in plusOpacity.
        seekBar.setMax(255);

        // Set before the change listener is attached, so this first value does not pass through
        // onProgressChanged.
        seekBar.setProgress(opacityValue);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and also for setProgress calls from plusOpacity and
                // minusOpacity.
                opacityValue=progress;
                opacityTextValue.setText(""+opacityValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {  }
        });

        backgroundColorPicker=(Button)findViewById(R.id.colorpick);
        backgroundColorPicker.setOnClickListener(onClick());
        backgroundColorPicker.setBackgroundColor(backgroundColor);

        findViewById(R.id.confirm).setOnClickListener(onClick());
    }

    /**
     * Any style other than fill is shown as OUTLINE.
     */
    private void setStyleValue() {
        styleTextValue.setText(style== VirtualKeyboard.BackgroundType.fill ? "FILL" : "OUTLINE");
    }

    private View.OnClickListener onClick() {
        if(onClick==null) {
            onClick=new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(view.getId()==R.id.style_minus)
                        minusStyle();
                    else if(view.getId()==R.id.style_plus)
                        plusStyle();
                    else if(view.getId()==R.id.opacity_minus)
                        minusOpacity();
                    else if(view.getId()==R.id.opacity_plus)
                        plusOpacity();
                    else if(view.getId()==R.id.confirm) {
                        // Reports the working values, then dismisses whether or not a callback is
                        // set.
                        if(event!=null)
                            event.onConfirm(opacityValue,backgroundColor,style);
                        dismiss();
                    }
                    else if(view.getId()==R.id.colorpick) {

                        // The picker opens on the current color; a pick updates the field and the
                        // button swatch, and is only reported on confirm.
                        ColorPicker picker=new ColorPicker(getContext(),backgroundColor);
                        picker.setCaption("common_bckcolor");
                        picker.setOnColorPickListener(new ColorPicker.ColorPickListener() {
                            @Override
                            public void onPick(ColorPickerItem item) {
                                backgroundColor=item.getColor();
                                backgroundColorPicker.setBackgroundColor(backgroundColor);
                            }
                        });
                        picker.show();

                    }
                }
            };
        }
        return onClick;
    }

    /**
     * Stops at 0. For example, 1 becomes 0, and further presses do nothing; the seek bar and label
     * are updated to match.
     */
    private void minusOpacity() {
        if(opacityValue<=0)
            return;

        opacityValue--;
        seekBar.setProgress(opacityValue);
        opacityTextValue.setText(""+opacityValue);

    }
    private void plusOpacity() {
        if(opacityValue>=255)
            return;

        opacityValue++;
        seekBar.setProgress(opacityValue);
        opacityTextValue.setText(""+opacityValue);
    }

    /**
     * There are only two styles: minus selects fill and plus selects outline, and repeating either
     * press changes nothing.
     */
    private void minusStyle() {
        if(style== VirtualKeyboard.BackgroundType.fill)
            return;

        style= VirtualKeyboard.BackgroundType.fill;
        setStyleValue();
    }
    private void plusStyle() {
        if(style== VirtualKeyboard.BackgroundType.outline)
            return;

        style= VirtualKeyboard.BackgroundType.outline;
        setStyleValue();
    }

    /**
     * Replaces any earlier callback. It must be set before confirm is pressed to receive the
     * values.
     */
    public void setOnKeyboardOptionsEvent(onKeyboardOptionsEvent event) {
        this.event=event;
    }

}
