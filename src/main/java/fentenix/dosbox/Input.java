/*
 * Static front for one InputService held in a shared field; most entry points start a service when
 * none exists, then forward mouse, keyboard and save/load-state calls to it. Exceptions from
 * forwarded calls are discarded, and only the keyboard and mouse-up toggle paths log them. stop
 * shuts the service down and joins it before clearing the field. mouseCalibration skips the
 * service and drives the native mouse directly: first to the top-left corner, then to the point
 * 500,500.
 */
package fentenix.dosbox;

import fentenix.core.EmuConfig;
import fentenix.core.NativeControl;
import fentenix.logging.Log;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;

public class Input {
    /**
     * volatile, so a service set or cleared on one thread is seen by callers on others.
     */
    public static volatile InputService service;

    public static void start() {
        service = new InputService();
        // init runs before start, so the service is set up before it begins running.
        service.init();
        service.start();
    }

    public static void stop() {
        if (service != null) {
            if (Log.DEBUG) {Log.log("mouse stop");}

            try {
                service.shutDown();
                // If join is interrupted, the assignment below is skipped and the field keeps the
                // stopped service.
                service.join();
                service = null;
            } catch (InterruptedException e) {
            }

            if (Log.DEBUG) {Log.log("/mouse stop");}
        }
    }

    public static void saveState(int slot) {
        try {
            // Each forwarding method starts a service when the field is null, so a call made after
            // stop brings a new one up.
            if (service == null) {
                start();
            }

            service.saveState(slot);
        } catch (Exception e) {
        }
    }

    public static void loadState(int slot, int fd) {
        try {
            if (service == null) {
                start();
            }

            service.loadState(slot, fd);
        } catch (Exception e) {
        }
    }

    public static void setMouseValues(int pointerId, float x, float y, MouseAction action, MouseButton button, boolean isDisplay) {
        try {
            if (service == null) {
                start();
            }

            service.setMouseValues(pointerId, x, y, action, button, isDisplay);
        } catch (Exception e) {
        }
    }

    public static void setRelativeValues(int id, float x, float y, float dx, float dy, MouseAction action) {
        try {
            if (service == null) {
                start();
            }

            service.setRelativeValues(id, x, y, dx, dy, action);
        } catch (Exception e) {
        }
    }

    public static void setAbsoluteValues(int pointerId, float x, float y, MouseAction action, MouseButton button, boolean inner) {
        try {
            if (service == null) {
                start();
            }

            // This overload always passes true for waitForPeekResult.
            service.setAbsoluteValues(pointerId, x, y, action, button, inner, true);
        } catch (Exception e) {
        }
    }

    public static void setAbsoluteValues(int pointerId, float x, float y, MouseAction action, MouseButton button, boolean inner, boolean waitForPeekResult) {
        try {
            if (service == null) {
                start();
            }

            service.setAbsoluteValues(pointerId, x, y, action, button, inner, waitForPeekResult);
        } catch (Exception e) {
        }
    }

    public static void setKeyboardValues(int keyCode, boolean extended, boolean down, boolean ctrl, boolean alt, boolean shift) {
        try {
            if (service == null) {
                start();
            }

            service.setKeyboardValues(keyCode, extended, down, ctrl, alt, shift);
        } catch (Exception e) {
            Log.log("setKeyboardValues " + e.getMessage());
        }
    }

    public static void enableEverySecondMouseUpDisabling() {
        try {
            if (service == null) {
                start();
            }

            service.disableEverySecondMouseUp = true;
            // isFirstMouseUpDisabled is reset to false whenever either toggle is called.
            service.isFirstMouseUpDisabled = false;
        } catch (Exception e) {
            Log.log("enableEverySecondMouseUpDisabling " + e.getMessage());
        }
    }

    public static void disableEverySecondMouseUpDisabling() {
        try {
            if (service == null) {
                start();
            }

            service.disableEverySecondMouseUp = false;
            service.isFirstMouseUpDisabled = false;
        } catch (Exception e) {
            Log.log("disableEverySecondMouseUpDisabling " + e.getMessage());
        }
    }

    public static void lockRelativeMouseY(boolean b) {
        // Unlike the other entry points, this does nothing when no service exists and does not
        // start one.
        if (service != null) {
            service.lockRelativeMouseY(b);
        }
    }

    public static void mouseCalibration() {
        try {
            if (EmuConfig.microsoftMouseFix) {
                double maxDOSMouseX = NativeControl.nativeGetMouseMaxX();
                // The step per move is 1000 divided by (max / 500). With a maximum of 639 the step
                // is 782, so the first move is clamped to 500; with 32767 the step is 15, and
                // after 33 moves (495) the 34th is clamped to 500.
                double maxDOSMouseInc = maxDOSMouseX / 500.0D;
                int incToMax = (int) (1000.0D / maxDOSMouseInc);

                double maxDOSMouseY = NativeControl.nativeGetMouseMaxY();
                double maxDOSMouseIncY = maxDOSMouseY / 500.0D;
                int incToMaxY = (int) (1000.0D / maxDOSMouseIncY);

                // First, move mouse to top left corner
                for (int i = 0; i < 4; ++i) {
                    // Four moves of -2048 on both axes, 10 ms apart, push the pointer into the
                    // top-left corner before stepping.
                    NativeControl.nativeMouse(-1, -2048, -2048, -1, -1, MouseAction.move.get(), -1);
                    Thread.sleep(10L);
                }

                int mouseX = 0;
                int mouseY = 0;
                // Runs until both axes reach 500. Each step is clamped so neither axis
                // overshoots 500.
                while (mouseX < 500 || mouseY < 500) {
                    if (mouseX < 500) {
                        mouseX += incToMax;
                    }

                    if (mouseY < 500) {
                        mouseY += incToMaxY;
                    }

                    if (mouseX > 500) {
                        mouseX = 500;
                    }

                    if (mouseY > 500) {
                        mouseY = 500;
                    }

                    // Each step sends a down action with no button, carrying the running X and Y
                    // values in the fourth and fifth arguments.
                    NativeControl.nativeMouse(-1, 0, 0, mouseX, mouseY, MouseAction.down.get(), MouseButton.none.get());
                    Thread.sleep(10L);
                }
            } else {
                // First, move mouse to top left corner
                NativeControl.nativeMouse(-1, -2048, -2048, -1, -1, MouseAction.move.get(), -1);
                Thread.sleep(200L);

                NativeControl.nativeMouse(-1, 0, 0, 500, 500, MouseAction.down.get(), MouseButton.none.get());
            }
        } catch (InterruptedException e) {
        }
    }

}
