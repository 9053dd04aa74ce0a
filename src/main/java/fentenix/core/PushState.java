/*
 * Two push states, down and up.
 */
package fentenix.core;

public enum PushState {
    down,
    up
}
