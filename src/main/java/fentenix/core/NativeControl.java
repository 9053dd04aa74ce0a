/*
 * Declares static native methods, implemented outside Java, through which callers send mouse,
 * joystick and dpad events to the engine and read the largest mouse X and Y.
 */
package fentenix.core;

/**
 * Direct engine input: mouse, joystick, dpad and the guest's mouse range.
 */
public class NativeControl {
    public static native void nativeMouseEx(int x, int y, int dx, int dy, int action, int button);
    public static native void nativeMouse(int id, int x, int y, int x2, int y2, int action, int button);
    public static native void nativeJoystick(int device, int x, int y, int action, int button);
    public static native void nativeDpad(int device, int x, int y, int action, int button);
    public static native int nativeGetMouseMaxX();
    public static native int nativeGetMouseMaxY();
}
