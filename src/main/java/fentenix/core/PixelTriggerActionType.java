/*
 * Kinds of pixel-trigger action; runActions does nothing for none.
 */
package fentenix.core;

public enum PixelTriggerActionType {
    none,
    key,
    widget
}
