/*
 * Routes key presses into the emulator's input, where every event ends in Input.setKeyboardValues
 * after negative key codes are dropped. Keys go as single down or up events or as a down-up pair,
 * and text becomes Android key events through the virtual-keyboard character map. setLayout picks
 * the shared static layout from a language string and falls back to standard for anything it does
 * not recognise.
 */
package fentenix.keyboard;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import fentenix.dosbox.Input;
import fentenix.logging.Log;

public class Keyboard
{
    public static KeyboardLayout layout = KeyboardLayout.standard;
    public static String nativeKeyboardLayout = "english";

    public static void init()
    {
        layout = KeyboardLayout.standard;
    }

    public static void setLayout(String newLayout)
    {
        nativeKeyboardLayout = newLayout;
            
        // Only the exact strings "sk" and "sp" select a special layout; any other value, including
        // other letter case, gives standard.
        if (nativeKeyboardLayout.equals("sk"))
            layout = KeyboardLayout.sk;
        else if (nativeKeyboardLayout.equals("sp"))
            layout = KeyboardLayout.sp;
        else
            layout = KeyboardLayout.standard;
    }

    public static void sendEvent(int key_code, boolean isDown, boolean isCtrl, boolean isAlt, boolean isShift)
    {
        sendEvent(key_code, false, isDown, isCtrl, isAlt, isShift);
    }

    public static void sendEvent(int key_code, boolean isExtended, boolean isDown, boolean isCtrl, boolean isAlt, boolean isShift)
    {
        // A negative code sends nothing, so callers can pass -1 for a key that has no mapping.
        if (key_code < 0)
            return;

        Input.setKeyboardValues(key_code, isExtended, isDown, isCtrl, isAlt, isShift);
    }

    public static void sendDownUpEvent(int key_code, boolean isCtrl, boolean isAlt, boolean isShift)
    {
        sendEvent(key_code, true, isCtrl, isAlt, isShift);
        sendEvent(key_code, false, isCtrl, isAlt, isShift);
    }

    public static void sendText(String text)
    {
        if (Log.DEBUG)
            Log.log("sendtext : " + text);

        char array[] = text.toCharArray();
        KeyEvent[] keyEvents = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(array);

        //text can not be mapped to key events
        if (keyEvents == null)
            return;

        for(KeyEvent event : keyEvents)
        {
            // getEvents yields down and up events for each character, modifier keys included;
            // acting only on the down events sends each key once as a down-up pair with no
            // modifier flags, so no key stays held between characters.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                Keyboard.sendDownUpEvent(event.getKeyCode(), false, false, false);
        }

    }

}
