package fentenix.controls;

/**
 * Selects which child list of ToolBarItem an added item goes into.
 */
public enum ToolBarItemPosition {
    /** The {@link ToolBarItem} is positioned at the fixed area.	*/
    fixed,
    /** The {@link ToolBarItem} is positioned at the scrollable area.	*/
    scroll
}
