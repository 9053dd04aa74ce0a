/*
 * Lists the mouse modes; Spen acts on relative and absolute.
 */
package fentenix.mouse;

public enum MouseType {
    none,
    disabled,
    relative,
    absolute,
    physical
}
