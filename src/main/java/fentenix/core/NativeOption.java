package fentenix.core;

/**
 * Engine options set through EmuManager.setNativeOption.
 */
public enum NativeOption {
    unlockSpeed
}
