package fentenix.core;

/**
 * Horizontal and vertical alignment.
 */
public enum Align {
    /**
     * Align left
     */
    left,
    /**
     * Align middle
     */
    middle,
    /**
     * Align right
     */
    right,
    /**
     * Align top
     */
    top,
    /**
     * Align bottom
     */
    bottom
}
