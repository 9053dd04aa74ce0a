/*
 * Enumerates four lowercase constants naming the available absolute-mouse fix kinds.
 */
package fentenix.dosbox;

public enum AbsoluteMouseFixType {
    predefined,
    msmouse,
    settlr1,
    synd
}
