/*
 * Serves as the common base for GUI modes, with key handling, a delayed long-press timer and a
 * lazily built circular slider texture. BACK is consumed on both press and release but close runs
 * only on release. onLongPressStart posts a message that names the mode itself, fired after
 * LONG_PRESS_INTERVAL milliseconds. handleMessages routes it to onLongPress, and cancelLongPress
 * removes it. The Handler and the slider texture are static, so every mode shares them.
 */
package fentenix.gui_modes;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;

import fentenix.Global;
import fentenix.R;
import fentenix.graphics.opengl.GLTexture;

public abstract class BaseMode
{
    /**
     * Built by the first drawSlider call and positioned at that caller's sliderLeft and sliderTop;
     * later calls only draw it.
     */
    protected static GLTexture slider;

    protected float sliderLeft, sliderTop, sliderPressShiftX, sliderPressShiftY;
    protected int sliderHalf;
    protected boolean isSliderPressed;

    /**
     * Milliseconds between touch-down and the long-press callback.
     */
    protected static final int LONG_PRESS_INTERVAL = 700;

    // pointer index encoded in the action
    protected int getIndex(MotionEvent event) {
        // For the second finger's ACTION_POINTER_DOWN the index bits hold 1, so this returns 1.
        return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    protected int getSliderSize()
    {
        // Also stores half the size in sliderHalf; the shift rounds an odd pixel size down to
        // even, e.g. 33 px gives half 16 and size 32.
        return (sliderHalf = Global.DensityToPixels(16f) >> 1) * 2;
    }

    protected void drawSlider() {
        if (slider == null) {
            sliderHalf = Global.DensityToPixels(16f) >> 1;

            Bitmap sliderBitmap = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.icon_circle_slider);
            // createScaledBitmap can return the source itself when no scaling is needed, so the
            // source is recycled only when a new copy was made.
            Bitmap newBitmap = Bitmap.createScaledBitmap(sliderBitmap, sliderHalf * 2, sliderHalf * 2, false);
            if (sliderBitmap != newBitmap) {
                sliderBitmap.recycle();
                sliderBitmap = newBitmap;
            }

            slider = new GLTexture(true, "Slider");
            slider.loadGLTexture(sliderBitmap);
            // Width and height come from the scaled bitmap, so the slider square is sliderHalf * 2
            // on each side.
            slider.set(sliderLeft, sliderTop, sliderBitmap.getWidth(), sliderBitmap.getHeight());
            sliderBitmap.recycle();
        }

        slider.draw();
    }

    protected boolean isPressedSlider(float x, float y) {
        // Inclusive on every edge, and false until drawSlider has created the texture.
        return slider != null
            && (x >= slider.position[0] && x <= slider.position[0] + slider.size[0]
            && y >= slider.position[1] && y <= slider.position[1] + slider.size[1]);
    }

    /**
     * Takes a Mode, so it overloads rather than overrides Object.equals.
     */
    public boolean equals(Mode other) { return other == code(); }
    public abstract void dispose();
    public abstract void close();
    public boolean onKey(int keyCode, boolean pressed, KeyEvent event)
    {
        boolean handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                if (!pressed) {
                    close();
                }
                break;
            default:
                handled = false;
        }

        return handled;
    }
    public abstract boolean onTouch(MotionEvent event);
    public boolean onGenericMotionEvent(MotionEvent event) { return false; }
    public boolean onCapturedPointerEvent(MotionEvent event) { return false; }
    public abstract Mode code();
    public abstract void draw(GLTexture onScreen, boolean screenVisible);
    public PointerIcon onResolvePointerIcon(MotionEvent event, int index){return null;}
    public void onConfigurationChanged(Configuration configuration){};
    public void onScreenSizeChange(int width, int height) { };
    public void onPointerCaptureChange(boolean hasCapture) { };
    public void init() { }

    /**
     * Handler() with no Looper binds to the looper of the thread that first calls getMessageQueue.
     */
    private static Handler messages;

    protected Handler getMessageQueue()
    {
        if (messages == null) {
            // msg.obj carries the posting mode, which lets one Handler deliver messages for every
            // mode.
            messages = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ((BaseMode)msg.obj).handleMessages(msg);
                }
            };
        }

        return messages;
    }

    protected boolean handleMessages(Message msg)
    {
        boolean result;

        // -ACTION_CANCEL is used as the pending long press message code
        switch (msg.what) {
            case -MotionEvent.ACTION_CANCEL:
                // arg1 and arg2 hold the pointer coordinates saved when the press began.
                onLongPress(msg.arg1, msg.arg2);
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    protected void onLongPressStart(MotionEvent event)
    {
        int index = getIndex(event);

        Message msg = getMessageQueue().obtainMessage(-MotionEvent.ACTION_CANCEL);
        msg.obj = this;
        // Coordinates of the acting pointer are truncated to int so they fit arg1 and arg2.
        msg.arg1 = (int) event.getX(index);
        msg.arg2 = (int) event.getY(index);
        getMessageQueue().sendMessageDelayed(msg, LONG_PRESS_INTERVAL);
    }

    protected void onLongPress(int x, int y)
    {
        // The default long press does nothing beyond clearing any long press still queued.
        cancelLongPress();
    }

    protected void cancelLongPress()
    {
        // Removal matches the what code only, so pending long presses posted by any mode on this
        // shared Handler are cleared.
        getMessageQueue().removeMessages(-MotionEvent.ACTION_CANCEL);
    }
}
