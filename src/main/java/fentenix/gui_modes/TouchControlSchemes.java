/*
 * Touch input schemes that PlayMode can dispatch to; classic is the only one.
 */
package fentenix.gui_modes;

public enum TouchControlSchemes {
	classic
}
