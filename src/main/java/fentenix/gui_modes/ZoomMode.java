/*
 * Lets one finger pan the emulator scene and two fingers pinch-zoom it, and passes touches on the
 * zoom widget to that widget. onTouch indexes a fixed array of pointer slots by pointer ID and
 * tracks which slot is the primary finger, which is the secondary finger and which is the widget
 * finger. Pan offsets, zoom steps and the zoom point go to EmuVideo. start must run before onTouch
 * because it allocates the slots and sets the pointer limit, and init sets the pinch threshold.
 * startBlock sets a time window in which move events are ignored.
 */
package fentenix.gui_modes;

import android.view.MotionEvent;

import fentenix.Global;
import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.ScreenDesign;
import fentenix.graphics.opengl.GLTexture;
import fentenix.layout.widgets.Widget;
import fentenix.layout.widgets.ZoomWidget;

public class ZoomMode extends BaseMode {
	private int maxTouchPointers;

	private ZoomTouchPointer[] touches;
	private boolean initialed;

	private ZoomTouchPointer primaryTouch;
	private ZoomTouchPointer secondaryTouch;
	private ZoomTouchPointer buttonTouch;
	private ZoomWidget zoomWidget;
	private boolean holdWidgetPressed;

	private long blockTime;
	private long maxBlockTime;

	private int blockStep;
	private double maxMagnify;

	public void init() {
		initialed = false;
		touches = null;

		primaryTouch = null;
		secondaryTouch = null;
		buttonTouch = null;

		blockTime = 0;
		// Smallest change in finger span, in pixels, that counts as a pinch step; it is never
		// below 3.
		blockStep = Global.DensityToPixels(2);
		if (blockStep < 3) blockStep = 3;

		// Zoom ceiling: a pinch step that would go past it is dropped.
		maxMagnify = 2.0f;
	}

	/**
	 * Linear search for a pointer ID's index in the event; when no pointer matches it returns
	 * getPointerCount(), which is not a valid index, so the ID must be present in the event.
	 */
	private int getIndexByPointerID(MotionEvent event, int pointerID) {
		int a;
		for (a = 0; a < event.getPointerCount(); a++) {
			if (event.getPointerId(a) == pointerID) {
				break;
			}
		}
		return a;
	}

	public boolean onTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int a;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				a = event.getActionIndex();
				int pointerID = event.getPointerId(a);
				// With three slots, IDs of 3 or more are ignored.
				if (pointerID >= maxTouchPointers) return true;

				float x = event.getX(a);
				float y = event.getY(a);

				ZoomTouchPointer touch = touches[pointerID];
				Widget button = EmuManager.findWidget(x, y);

				if (button == zoomWidget) {
					if (buttonTouch != null) return true;//widget busy by other touch pointer
					// The widget finger never pans or pinches, and its up event is routed back to
					// the widget.
					buttonTouch = touch;
					buttonTouch.widget = button;
					buttonTouch.widget.onTouchDown(pointerID, a, event);
				} else {
					touch.widget = null;
					touch.lastMoveX = x; touch.down_x = x;
					touch.lastMoveY = y; touch.down_y = y;

					if (primaryTouch == null) {
						primaryTouch = touch;
						// Moves within 50 ms of the first finger going down are ignored.
						startBlock(50);
					} else {
						// Any further non-widget finger replaces the current secondary one.
						secondaryTouch = touch;
						int startX = (int)Math.min(primaryTouch.down_x, secondaryTouch.down_x);
						int endX = (int)Math.max(primaryTouch.down_x, secondaryTouch.down_x);
						int startY = (int)Math.min(primaryTouch.down_y, secondaryTouch.down_y);
						int endY = (int)Math.max(primaryTouch.down_y, secondaryTouch.down_y);

						// The zoom point is the midpoint of the two down positions: downs at
						// (100,200) and (300,120) give x 100..300 → 200 and y 120..200 → 160.
						int zoomX = startX + (endX - startX)/2;
						int zoomY = startY + (endY - startY)/2;

						EmuVideo.setZoomPoint(zoomX, zoomY);
						EmuVideo.setZoomOn();
					}
				}

				return true;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL: {
				a = event.getActionIndex();
				int pointerID = event.getPointerId(a);
				if (pointerID >= maxTouchPointers) return true;

				ZoomTouchPointer touch = touches[pointerID];
				if (touch == buttonTouch) {//widget process
					buttonTouch.widget.onTouchUp(pointerID, a, event);
					buttonTouch.widget = null;
					buttonTouch = null;
					return true;

				} else if (touch == primaryTouch) {
					// Lifting the primary promotes the secondary; lifting another finger keeps the
					// primary.
					primaryTouch = secondaryTouch;
				}
				// A cancel ends all fingers at once, so none is left to promote.
				if (action == MotionEvent.ACTION_CANCEL) primaryTouch = null;

				// Any release ends the pinch, and moves in the next 150 ms are ignored.
				secondaryTouch = null;
				startBlock(150);

				EmuVideo.clearZoomPoint();

				return true;
			}

			case MotionEvent.ACTION_MOVE: {
				// Inside the block window lastMove is not updated, so the first move after the
				// window applies the whole distance covered in the meantime.
				if (System.currentTimeMillis() - blockTime < maxBlockTime) return true;
				if (primaryTouch == null) return true;

				//одно направление
				if (secondaryTouch == null) {
					a = getIndexByPointerID(event, primaryTouch.pointerID);
					float x = event.getX(a);
					float y = event.getY(a);
					EmuVideo.sceneShiftX += x - primaryTouch.lastMoveX;
					EmuVideo.sceneShiftY += y - primaryTouch.lastMoveY;

					primaryTouch.lastMoveX = x;
					primaryTouch.lastMoveY = y;

				} else {//2 направления
					ZoomTouchPointer ptp;

					ptp = touches[primaryTouch.pointerID];
					a = getIndexByPointerID(event, primaryTouch.pointerID);
					ptp.nextMoveX = event.getX(a);
					ptp.nextMoveY = event.getY(a);

					ptp = touches[secondaryTouch.pointerID];
					a = getIndexByPointerID(event, secondaryTouch.pointerID);
					ptp.nextMoveX = event.getX(a);
					ptp.nextMoveY = event.getY(a);

					// Finger span is the larger of the horizontal and vertical gaps, measured
					// before and after this move.
					int last = (int)Math.max(Math.abs(primaryTouch.lastMoveX - secondaryTouch.lastMoveX), Math.abs(primaryTouch.lastMoveY - secondaryTouch.lastMoveY));
					int next = (int)Math.max(Math.abs(primaryTouch.nextMoveX - secondaryTouch.nextMoveX), Math.abs(primaryTouch.nextMoveY - secondaryTouch.nextMoveY));

					int delta = next - last;
					// Changes smaller than blockStep are skipped without updating lastMove, so a
					// slow pinch builds up until it passes the threshold: a span going from 100 to
					// 104 with blockStep 3 gives delta 4 and one step.
					if (delta > -blockStep && delta < blockStep) return true;

					primaryTouch.lastMoveX = primaryTouch.nextMoveX;
					primaryTouch.lastMoveY = primaryTouch.nextMoveY;
					secondaryTouch.lastMoveX = secondaryTouch.nextMoveX;
					secondaryTouch.lastMoveY = secondaryTouch.nextMoveY;

					// Each accepted step changes zoom by a fixed 0.05, however large delta is.
					float zoom = EmuVideo.getSceneZoomValue();
					if (delta < 0) {
						zoom -= 0.05d;
					} else {
						zoom += 0.05d;
						if (zoom > maxMagnify) return true;
					}

					// Pinching below 1.0 resets the zoom and ignores moves for 800 ms.
					if (zoom < 1.0f) {
						EmuVideo.resetZoom();
						startBlock(800);

					} else {
						EmuVideo.zoom(zoom);
					}
				}

				EmuVideo.redraw(true);
			}
		}

		return true;
	}

	/**
	 * Starts a block window of the given number of milliseconds, replacing any window still
	 * running.
	 */
	private void startBlock(int time) {
		blockTime = java.lang.System.currentTimeMillis();
		maxBlockTime = time;
	}

	public void start(ZoomWidget zoomWidget, int pointerID) {
		final int touchPointersCount = 3;

		if (!initialed) {
			touches = new ZoomTouchPointer[touchPointersCount];

			touches[0] = new ZoomTouchPointer(0);
			touches[1] = new ZoomTouchPointer(1);
			touches[2] = new ZoomTouchPointer(2);
		}

		this.zoomWidget = zoomWidget;
		// With a hold widget (duration 1), the finger that opened the mode stays bound to the
		// widget and its up event goes to onTouchUp; pointerID must be below three.
		holdWidgetPressed = zoomWidget.duration == 1;
		maxTouchPointers = touchPointersCount;

		if (holdWidgetPressed) {
			buttonTouch = touches[pointerID];
			buttonTouch.widget = zoomWidget;
		} else {
			buttonTouch = null;
		}
		// Clears the pan and pinch fingers and the block window left from an earlier session.
		primaryTouch = null;
		secondaryTouch = null;

		blockTime = 0;
	}

	public void close() {
		EmuVideo.clearZoomPoint();
	}
	
	public void dispose() {
	}

	public void draw(GLTexture scene, boolean screenVisible) {
		// Draw order: the scene first, then EmuManager.current, then ScreenDesign in landscape
		// only.
		scene.draw();

		EmuManager.current.draw();

		if (Screen.isEmuLandscape()) ScreenDesign.draw();
	}

	public Mode code() {
		return Mode.zoom;
	}
}
