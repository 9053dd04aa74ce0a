package fentenix.core;

/**
 * The running game's state: the engine's run state, the layouts, the mouse and the open dialogs.
 */
public class EmuManager {
    public static boolean isImmersiveMode = false;
}
