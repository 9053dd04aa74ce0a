/*
 * Modes for a layers combo step: show, hide, or toggle.
 */
package fentenix.layout.widgets;

public enum ELayersComboAction {
    show,
    hide,
    toggle;
}
