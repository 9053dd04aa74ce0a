/*
 * Per-slot touch state for ZoomMode: the bound widget, the down position, and the applied and
 * pending move positions.
 */
package fentenix.gui_modes;

import fentenix.layout.widgets.Widget;

class ZoomTouchPointer {
	public int pointerID;
	public Widget widget;
	public float down_x;
	public float down_y;

	public float lastMoveX;
	public float lastMoveY;
	public float nextMoveX;
	public float nextMoveY;

	public ZoomTouchPointer(int pointerID) {
		this.pointerID = pointerID;
	}
}
