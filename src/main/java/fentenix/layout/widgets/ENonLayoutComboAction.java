/*
 * Modes for a non-layout combo step: unset, set, or switch between the two.
 */
package fentenix.layout.widgets;

public enum ENonLayoutComboAction {
    unset_nonlayout,
    set_nonlayout,
    set_or_unset_nonlayout;
}
