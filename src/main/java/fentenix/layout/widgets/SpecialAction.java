/*
 * Lists the special actions a combo can run, as a single enum inside a holder class.
 */
package fentenix.layout.widgets;

/**
 * The special actions a combo can run.
 */
public class SpecialAction {
    /**
     * Constant names are stored as text in layout XML and used in localization keys, so renaming
     * one changes both.
     */
    public enum Action {
        pause,
        load_state,
        save_state,
        hide_screen,
        turboMode,
        hide_buttons,
        capture_pointer,
        capture_pointer_enabled,
        capture_pointer_disabled,
        disable_mouse,
        disable_mouse_enabled,
        disable_mouse_disabled,
        reset_mouse_position,
        show_keyboard,
        show_built_in_keyboard,
        lock_relmouse_y
    }
}
