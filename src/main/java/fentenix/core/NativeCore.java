/*
 * Declares static native methods for the architecture, file descriptor counts, NEON support, real
 * paths and file bytes.
 */
package fentenix.core;

public class NativeCore {
    public static native int nativeGetArchitecture();
    public static native int nativeGetFDCur();
    public static native int nativeGetFDMax();
    public static native int nativeHasNEON();
    public static native String nativeGetRealPath(String path);
    public static native byte[] nativeGetFileBytes(int fd);

}
