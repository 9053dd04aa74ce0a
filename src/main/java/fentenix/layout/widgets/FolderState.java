package fentenix.layout.widgets;

/**
 * Whether a folder's dialog is open.
 */
public enum FolderState {
    opened,
    closed
}
