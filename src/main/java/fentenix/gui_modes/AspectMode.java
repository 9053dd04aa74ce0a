/*
 * Lets the user drag the emulator scene by changing EmuVideo's scene offsets, but only after a
 * long press unlocks dragging. A touch-down records the press point and schedules a long press.
 * That long press unlocks only if the finger stayed near that point. Moves then add their
 * raw-pixel deltas to the offsets and redraw. Lifting the finger cancels any pending long press
 * and locks dragging again.
 */
package fentenix.gui_modes;

import android.view.MotionEvent;

import fentenix.core.EmuManager;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.ScreenDesign;
import fentenix.graphics.opengl.GLTexture;
import fentenix.logging.MessageInfo;

public class AspectMode extends BaseMode
{
    /**
     * Starts locked and is relocked on every lift; only onLongPress unlocks it.
     */
    private boolean lockedDragging = true;

    private float down_x = 0f;
    private float down_y = 0f;
    private float motionEventRawX;
    private float motionEventRawY;

    @Override
    public boolean onTouch(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Down point and last-seen point start equal; onLongPress compares them to tell
                // whether the finger moved.
                motionEventRawX = down_x = event.getRawX();
                motionEventRawY = down_y = event.getRawY();
                onLongPressStart(event);
                break;
            case MotionEvent.ACTION_UP:
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // A lift before LONG_PRESS_INTERVAL elapses stops the long press from firing.
                    cancelLongPress();
                }
                lockedDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!lockedDragging) {
                    // Adds the distance since the previous event: a shift of 10 with the finger
                    // going from 100 to 130 gives 40; the int cast drops fractional pixels.
                    EmuVideo.sceneShiftX = (int) (EmuVideo.sceneShiftX + (event.getRawX() - motionEventRawX));
                    EmuVideo.sceneShiftY = (int) (EmuVideo.sceneShiftY + (event.getRawY() - motionEventRawY));

                    EmuVideo.redraw(true);
                }
                // Tracked even while locked, so the first unlocked move shifts only by the
                // distance since the last event, not since the press.
                motionEventRawX = event.getRawX();
                motionEventRawY = event.getRawY();
                break;
        }

        return true;
    }

    @Override
    public void onLongPress(int x, int y) {
        // Unlocks only when the finger moved under 20 raw pixels on both axes since the press.
        if (Math.abs(motionEventRawX - down_x) < 20 && Math.abs(motionEventRawY - down_y) < 20) {
            MessageInfo.info("aspect_screen_unlocked");
            lockedDragging = false;
        }
    }

    @Override
    public Mode code()
    {
        return Mode.aspect;
    }

    public void draw(GLTexture onScreen, boolean screenVisible)
    {
        // The screen texture is drawn first, so the current core's drawing and the screen design
        // land on top of it.
        onScreen.draw();
        
        EmuManager.current.draw();
        ScreenDesign.draw();
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void close()
    {
        // Do nothing
    }

}
