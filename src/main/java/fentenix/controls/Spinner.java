/*
 * Shows one value between a minus and a plus button and steps it on each click, either through a
 * list of labelled SpinnerValue entries or through an integer range. setValues fills codedValues
 * and a parallel labels list, then picks selectedIndex by matching a code; setRange switches to
 * range mode, after which clicks step rangeValue. Both buttons share one listener that keeps the
 * value within bounds, rewrites the TextView and then sends an Enter key press. The getSelected
 * methods read codedValues at selectedIndex, so setValues must run before them.
 */
package fentenix.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import fentenix.R;

public class Spinner extends LinearLayout {

    private TextView text;
    private ImageButton minus, plus;

    /**
     * Index into both labels and codedValues; it starts at 0 and changes only in setValues and the
     * minus/plus clicks.
     */
    private int selectedIndex;
    /**
     * Built by setValues in the same order as codedValues, so index i in one matches index i in
     * the other.
     */
    public List<String> labels;
    public List<SpinnerValue> codedValues;

    /**
     * Set only by setRange and never cleared, so once range mode is on, clicks step rangeValue
     * even after a later setValues.
     */
    private boolean isRanger = false;
    private int rangeFrom;
    private int rangeTo;
    public int rangeValue;

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates the spinner layout into this LinearLayout itself, which must happen before
        // initComponents looks up the child views by id.
        inflate(context, R.layout.spinner, this);

        initComponents();
    }

    private void initComponents()
    {
        text = findViewById(R.id._spinner_text);
        // During construction isRanger is still false and labels still null, so neither branch
        // sets text here; setValues or setRange sets it first.
        if (isRanger) {
            text.setText("" + rangeValue);
        } else {
            if (labels != null) {
                text.setText(labels.get(selectedIndex));
            }
        }

        minus = findViewById(R.id._spinner_minus);
        minus.setOnClickListener(getOnClick());
        plus = findViewById(R.id._spinner_plus);
        plus.setOnClickListener(getOnClick());
    }

    private View.OnClickListener onClick;

    /**
     * Creates one listener on first use and gives the same instance to both buttons; onClick tells
     * them apart by view id.
     */
    private View.OnClickListener getOnClick() {
        if (onClick == null) {
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean dispatchCarriageReturn = false;
                    if (v.getId() == R.id._spinner_minus) {
                        if (isRanger) {
                            // Stepping stops at the bounds: with rangeFrom 1 and rangeValue 1,
                            // minus leaves the value at 1 and sends no key event.
                            if (rangeValue > rangeFrom) {
                                rangeValue--;
                                text.setText("" + rangeValue);
                                dispatchCarriageReturn = true;
                            }
                        } else {
                            if (selectedIndex > 0) {
                                selectedIndex--;
                                text.setText(labels.get(selectedIndex));
                                dispatchCarriageReturn = true;
                            }
                        }
                    } else if (v.getId() == R.id._spinner_plus) {
                        if (isRanger) {
                            if (rangeValue < rangeTo) {
                                rangeValue++;
                                text.setText("" + rangeValue);
                                dispatchCarriageReturn = true;
                            }
                        } else {
                            // With three labels, plus moves index 0 to 1 to 2 and then stops,
                            // since 2 is labels.size() - 1.
                            if (selectedIndex < labels.size() - 1) {
                                selectedIndex++;
                                text.setText(labels.get(selectedIndex));
                                dispatchCarriageReturn = true;
                            }
                        }
                    }
                    // notify listeners of the value change with a simulated Enter key press
                    if (dispatchCarriageReturn) {
                        // Down then up, both through this layout's own dispatchKeyEvent, and only
                        // when the value actually changed.
                        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                    }

                    v.setTag(null);
                }
            };
        }
        return onClick;
    }

    public boolean isRanger() {
        return isRanger;
    }

    public void setValues(SpinnerValue[] values, String strCode)
    {
        // Arrays.asList wraps the array, so codedValues is a list backed by the caller's array.
        setValues(Arrays.asList(values), strCode);
    }

    /**
     * Every entry needs a non-null strCode. When several entries match, the last one wins; with no
     * match, selectedIndex keeps its previous value while the new list has it, else the first
     * entry is selected.
     */
    public void setValues(List<SpinnerValue> values, String strCode)
    {
        this.codedValues = values;
        labels = new LinkedList<>();

        for (SpinnerValue value : values) {
            labels.add(value.label);
            if (value.strCode.equals(strCode)) {
                selectedIndex = labels.size() - 1;
            }
        }
        // Keeps selectedIndex inside the new list: if it was 3 and nothing matched in a two-entry
        // list, it falls back to 0. An empty list makes labels.get(0) throw
        // IndexOutOfBoundsException.
        if (selectedIndex >= labels.size()) selectedIndex = 0;
        text.setText(labels.get(selectedIndex));
    }

    public void setValues(SpinnerValue[] values, int intCode)
    {
        setValues(Arrays.asList(values), intCode);
    }

    public void setValues(List<SpinnerValue> values, int intCode)
    {
        this.codedValues = values;
        labels = new LinkedList<>();

        for (SpinnerValue value : values) {
            labels.add(value.label);
            // Same selection rule as the string version: codes 5, 7, 5 with intCode 5 select index
            // 2, the last match.
            if (value.intCode == intCode) {
                selectedIndex = labels.size() - 1;
            }
        }
        if (selectedIndex >= labels.size()) selectedIndex = 0;
        text.setText(labels.get(selectedIndex));
    }

    public int getSelectedInt()
    {
        // Entries built with the String or Object constructor return 0 here, the int default.
        return codedValues.get(selectedIndex).intCode;
    }


    public String getSelectedString()
    {
        return codedValues.get(selectedIndex).strCode;
    }

    public Object getSelectedObject()
    {
        return codedValues.get(selectedIndex).object;
    }

    /**
     * initialValue is stored unchecked; with from 1, to 5 and initial 10, plus is blocked while
     * minus steps down to 9.
     */
    public void setRange(int from, int to, int initialValue)
    {
        isRanger = true;
        rangeFrom = from;
        rangeTo = to;
        rangeValue = initialValue;
        text.setText("" + rangeValue);
    }
}
