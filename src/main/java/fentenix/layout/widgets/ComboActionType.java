/*
 * Lists the kinds of combo step, which a ComboAction reports through getType.
 */
package fentenix.layout.widgets;

public enum ComboActionType{
    send_key,
    delay,
    close_parent_folder,
    folder,
    nonlayout,
    mouse_toggle,
    special,
    target,
    mouse_navigation,
    execute_widget,
    layers,
    script
}
