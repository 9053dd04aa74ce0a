/*
 * Package-private pair of states, executing or closed, for a combo.
 */
package fentenix.layout.widgets;

enum ComboState {
    executing,
    closed;
}
