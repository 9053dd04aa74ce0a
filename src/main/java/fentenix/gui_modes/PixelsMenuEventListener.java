/*
 * Callbacks that PixelsMenu fires after a pixel entry has been added or deleted.
 */
package fentenix.gui_modes;

import fentenix.core.PixelPoint;

interface PixelsMenuEventListener {
	void onAdd(PixelPoint pixel);
	void onDelete(PixelPoint pixel);
}
