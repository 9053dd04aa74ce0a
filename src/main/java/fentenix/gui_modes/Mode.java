/*
 * Names the GUI modes that a mode reports from code(), such as findPixel.
 */
package fentenix.gui_modes;

public enum Mode {
    play,
    design,
    boundary,
    zoom,
    findPoint,
    aspect,
    findPixel
}
