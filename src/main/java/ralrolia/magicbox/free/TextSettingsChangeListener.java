/*
 * Callback receiving a full set of text settings in one call: color string, alignment, size, bold
 * flag and font.
 */
package ralrolia.magicbox.free;

import fentenix.core.Align;

interface TextSettingsChangeListener {
    void onChange(String color, Align align, int size, boolean bold, String font);
}
