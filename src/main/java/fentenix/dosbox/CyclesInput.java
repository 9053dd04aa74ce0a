/*
 * Shows an Android dialog with an edit box for typing a cycles value and passes the parsed number
 * to a registered listener when confirm is pressed. The value is kept in cycles, so a newly built
 * window starts with it, and setCycles also rewrites an open window's text. Only one window exists
 * at a time: show returns early while one is open, and both dispose and the window's own dismiss
 * clear the reference.
 */
package fentenix.dosbox;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fentenix.Global;
import fentenix.R;
import fentenix.controls.Dialog;
import fentenix.locales.Localization;

class CyclesInput
{
    /**
     * Returns -1 for text that is not an integer, such as "12a", so the listener gets a value it
     * can reject.
     */
    private int tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }
    private CyclesInputWindow window;
    private int cycles;
    private CyclesInputEventListener event;
    public void show()
    {
        if(window!=null) return;
        View.OnClickListener onclick=new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Confirm only passes the parsed value on and leaves the window open; cancel
                // closes it.
                if(view.getId()==R.id.confirm)
                {
                    if(event!=null)
                    {
                        String value=window.edit.getText().toString();
                        int i=tryParseInt(value);
                        event.onSet(i);
                    }
                }
                else if(view.getId()==R.id.cancel)
                {
                    dispose();
                }
            }
        };

        window=new CyclesInputWindow();
        window.getView().findViewById(R.id.confirm).setOnClickListener(onclick);
        window.getView().findViewById(R.id.cancel).setOnClickListener(onclick);
        ((TextView)window.getView().findViewById(R.id.title)).setText(Localization.getString("genset_menu_cycles"));
        window.show();
    }
    public void dispose()
    {
        if(window==null) return;
        window.dismiss();
        window=null;
    }

    private class CyclesInputWindow extends Dialog
    {
        private EditText edit;
        public CyclesInputWindow()
        {
            super(Global.context);
            setContentView(R.layout.cycles_input);
            edit=(EditText)findViewById(R.id.value);
            edit.setText(""+cycles);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            window=null;
        }
    }

    public void setCycles(int cycles)
    {
        this.cycles=cycles;
        if(window!=null)
        {
            window.edit.setText(""+cycles);
        }
    }

    public void setOnCyclesInputEventListener(CyclesInputEventListener listener)
    {
        event=listener;
    }

    interface CyclesInputEventListener
    {
        void onSet(int cycles);
    }
}
