package fentenix.dosbox;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import fentenix.core.EmuManager;
import fentenix.core.NativeControl;
import fentenix.graphics.EmuVideo;
import fentenix.logging.Log;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;
import fentenix.mouse.MouseType;

/**
 * The thread behind Input: queues mouse, key and save-state requests and hands them to the engine
 * in order. Display coordinates are turned into the engine's 0..1000 screen range here.
 */
public class InputService extends Thread {
    public boolean disableEverySecondMouseUp = false;
    public boolean isFirstMouseUpDisabled = false;

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
        }
    };
    private boolean lockY = false;

    private static native void nativeKey(int keyCode, boolean extended, boolean down, boolean ctrl, boolean alt, boolean shift);
    private static native void nativeSaveState(int slot);
    private static native void nativeLoadState(int slot, int fd);

    public void init() {
        setName("InputService");
        setDaemon(true);
    }

    /**
     * Requests queued before this call are still handed over; then the thread ends.
     */
    public void shutDown() {
        queue.add(stop);
    }

    @Override
    public void run() {
        try {
            while (true) {
                Runnable r = queue.take();
                if (r == stop)
                    break;
                r.run();
            }
        } catch (InterruptedException e) {
        }
    }

    public void saveState(final int slot) {
        queue.add(new Runnable() {
            @Override
            public void run() {
                nativeSaveState(slot);
            }
        });
    }

    public void loadState(final int slot, final int fd) {
        queue.add(new Runnable() {
            @Override
            public void run() {
                nativeLoadState(slot, fd);
            }
        });
    }

    private static int clamp(float v) {
        return (int) Math.max(0, Math.min(1000, v));
    }

    /**
     * Hands one mouse event to the engine: x,y in 0..1000 of the emulated screen (-1: no position);
     * a move only places the pointer, a press or release places it and then uses the button.
     */
    private void send(final int id, float x, float y, MouseAction action, MouseButton button) {
        final boolean positioned = x >= 0 && y >= 0;
        final int tx = positioned ? clamp(x) : -1;
        final int ty = positioned ? clamp(y) : -1;
        final int a = action == MouseAction.move ? MouseAction.down.get() : action.get();
        final int b = action == MouseAction.move || button == null ? -1 : button.get();
        queue.add(new Runnable() {
            @Override
            public void run() {
                NativeControl.nativeMouse(id, 0, 0, tx, ty, a, b);
            }
        });
    }

    /**
     * A mouse event at x,y: display pixels when isDisplay is set (used only with an absolute mouse),
     * else 0..1000 of the emulated screen; x,y of -1 send the button only. With
     * disableEverySecondMouseUp, every second release is dropped.
     */
    public void setMouseValues(int pointerId, float x, float y, MouseAction action, MouseButton button, boolean isDisplay) {
        if (action == MouseAction.up && disableEverySecondMouseUp) {
            isFirstMouseUpDisabled = !isFirstMouseUpDisabled;
            if (isFirstMouseUpDisabled)
                return;
        }
        if (isDisplay && x >= 0 && y >= 0) {
            if (EmuManager.getMouseType() == MouseType.absolute) {
                x = EmuVideo.displayXToTextureX(x);
                y = EmuVideo.displayYToTextureY(y);
            } else {
                x = y = -1;
            }
        }
        send(pointerId, x, y, action, button);
    }

    /**
     * Relative motion by dx,dy display pixels; a locked Y axis keeps the pointer's height.
     */
    public void setRelativeValues(final int id, float x, float y, final float dx, final float dy, final MouseAction action) {
        final int my = lockY ? 0 : (int) dy;
        queue.add(new Runnable() {
            @Override
            public void run() {
                NativeControl.nativeMouse(id, (int) dx, my, -1, -1, action.get(), -1);
            }
        });
    }

    /**
     * The pointer goes to x,y (0..1000 of the emulated screen, -1: no position) with the action of
     * button. With inner, points outside the screen are ignored. With waitForPeekResult the call
     * returns once the engine has taken the event.
     */
    public void setAbsoluteValues(int id, float x, float y, MouseAction action, MouseButton button, boolean inner, boolean waitForPeekResult) {
        if (inner && (x < 0 || x > 1000 || y < 0 || y > 1000))
            return;
        send(id, x, y, action, button);
        if (waitForPeekResult && Thread.currentThread() != this) {
            final CountDownLatch peeked = new CountDownLatch(1);
            queue.add(new Runnable() {
                @Override
                public void run() {
                    peeked.countDown();
                }
            });
            try {
                peeked.await();
            } catch (InterruptedException e) {
            }
        }
    }

    public void setKeyboardValues(final int keyCode, final boolean extended, final boolean down, final boolean ctrl, final boolean alt, final boolean shift) {
        if (Log.DEBUG) Log.log("key " + keyCode + (down ? " down" : " up"));
        queue.add(new Runnable() {
            @Override
            public void run() {
                nativeKey(keyCode, extended, down, ctrl, alt, shift);
            }
        });
    }

    public void lockRelativeMouseY(boolean lock) {
        lockY = lock;
    }
}
