package fentenix.core;

import android.os.Handler;
import android.os.Looper;

import fentenix.gui_modes.ModeManager;
import fentenix.keyboard.Key;
import fentenix.keyboard.Keyboard;
import fentenix.layout.widgets.Combo;

/**
 * Runs work on the UI thread, now or after a delay, for code on the GL or engine thread and for
 * timed steps.
 */
public class EmuSignal {
    private static Handler handler;

    private static Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /** The combo goes on with its next action after delayMs. */
    public static void sendComboWidgetMessage(int delayMs, final Combo combo) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                combo.finish();
            }
        }, delayMs);
    }

    public static void sendFindPixelModeRGB(final int rgb565) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ModeManager.getFindPixelMode().setRGB(rgb565);
            }
        });
    }

    public static void sendKeyDownUp(final Key key) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Keyboard.sendDownUpEvent(key.getKeyCode(), key.isCtrl(), key.isAlt(), key.isShift());
            }
        });
    }
}
