/*
 * Modes for a folder combo step: open, close, or switch between the two.
 */
package fentenix.layout.widgets;

public enum EFolderComboAction {
    open_folder,
    close_folder,
    open_or_close_folder;
}
