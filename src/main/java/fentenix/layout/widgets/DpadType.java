/*
 * Selects how DpadControl turns offsets into input: keys for four and eight directions, an
 * absolute mouse, or native two-axis values.
 */
package fentenix.layout.widgets;

public enum DpadType {
    four_way,
    eight_way,
    mouse_abs,
    native_two_axis;
}
