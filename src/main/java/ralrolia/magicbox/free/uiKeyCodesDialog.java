/*
 * Offers a fixed list of PC keys in a ListView. KEYS holds the special, punctuation, lock and
 * numpad operator keys, and the constructor then appends the digits, the letters and the numpad
 * digits, each labelled through KeyCodeItem.toString. A tap hands the tapped KeyCodeItem to the
 * listener, when one is set, and dismisses the dialog in every case. The listener can be set after
 * construction, because the click handler reads the field at tap time.
 */
package ralrolia.magicbox.free;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import fentenix.controls.Dialog;

/**
 * Lists the keys of a PC keyboard; a tap hands the picked key to the listener and closes.
 */
class uiKeyCodesDialog extends Dialog {
    /**
     * These keys come first in the list, in this order, before the digit and letter ranges.
     */
    private static final int[] KEYS = {
            KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F3,
            KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F5, KeyEvent.KEYCODE_F6, KeyEvent.KEYCODE_F7,
            KeyEvent.KEYCODE_F8, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F10, KeyEvent.KEYCODE_F11,
            KeyEvent.KEYCODE_F12, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_TAB,
            KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_SHIFT_LEFT,
            KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT,
            KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_INSERT,
            KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_MOVE_END,
            KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_GRAVE,
            KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_LEFT_BRACKET,
            KeyEvent.KEYCODE_RIGHT_BRACKET, KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_SEMICOLON,
            KeyEvent.KEYCODE_APOSTROPHE, KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD,
            KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.KEYCODE_NUM_LOCK,
            KeyEvent.KEYCODE_SCROLL_LOCK, KeyEvent.KEYCODE_SYSRQ, KeyEvent.KEYCODE_BREAK,
            KeyEvent.KEYCODE_NUMPAD_DIVIDE, KeyEvent.KEYCODE_NUMPAD_MULTIPLY,
            KeyEvent.KEYCODE_NUMPAD_SUBTRACT, KeyEvent.KEYCODE_NUMPAD_ADD, KeyEvent.KEYCODE_NUMPAD_DOT,
            KeyEvent.KEYCODE_NUMPAD_ENTER
    };

    /**
     * This field stays null until setOnKeyCodeListener is called, and a tap then only closes the
     * dialog.
     */
    private KeyCodeListener listener;

    public uiKeyCodesDialog(Context context) {
        super(context);
        // The content view must be set before findViewById can find the list.
        setContentView(R.layout.key_codes);
        setCaption("common_key");

        final List<KeyCodeItem> items = new ArrayList<>();
        for (int k : KEYS) items.add(new KeyCodeItem(k));
        // Android gives 0 to 9, A to Z and numpad 0 to 9 consecutive codes, so each loop adds one
        // item per key of the range in order.
        for (int k = KeyEvent.KEYCODE_0; k <= KeyEvent.KEYCODE_9; k++) items.add(new KeyCodeItem(k));
        for (int k = KeyEvent.KEYCODE_A; k <= KeyEvent.KEYCODE_Z; k++) items.add(new KeyCodeItem(k));
        for (int k = KeyEvent.KEYCODE_NUMPAD_0; k <= KeyEvent.KEYCODE_NUMPAD_9; k++) items.add(new KeyCodeItem(k));

        ListView list = (ListView) findViewById(R.id.keycodes_list);
        // The adapter shows this same items list, so a row's position indexes straight into it.
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (listener != null) listener.onPick(items.get(position));
                dismiss();
            }
        });
    }

    /**
     * A later call replaces the earlier listener, and passing null leaves taps only closing the
     * dialog.
     */
    public void setOnKeyCodeListener(KeyCodeListener listener) {
        this.listener = listener;
    }
}
