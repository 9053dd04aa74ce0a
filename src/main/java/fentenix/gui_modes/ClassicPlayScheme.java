/*
 * Routes play-mode touches. Each pointer ID below MAX_POINTERS has a ClassicTouchPointer, and a
 * pointer that a widget accepts on down stays bound to that widget until up. Otherwise, stylus
 * events go to Spen, physical-mouse events become presses and moves, and the first free finger
 * becomes the mouse pointer. That finger's timed gestures run through one main-looper Handler
 * whose messages return to onDelayedMessage. update must run when the layout changes: it copies
 * the layout's gesture settings and rebuilds the pointers.
 */
package fentenix.gui_modes;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import fentenix.Global;
import fentenix.core.Direction;
import fentenix.core.EmuManager;
import fentenix.dosbox.Input;
import fentenix.gestures.SwipeItem;
import fentenix.gestures.Swipes;
import fentenix.graphics.EmuVideo;
import fentenix.layout.Layout;
import fentenix.layout.widgets.Widget;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;
import fentenix.mouse.MouseType;
import fentenix.mouse.PhysicalMouse;
import fentenix.mouse.Spen;

/**
 * The classic touch scheme of play mode: each finger is a ClassicTouchPointer. A touch that a widget
 * takes goes to that widget; the first free finger drives the mouse, with the tap, double tap,
 * long press, swipe and two-finger tap gestures of the current layout.
 */
public class ClassicPlayScheme {
	/**
	 * In milliseconds; update replaces it with the layout's long-press timing when long press is
	 * enabled.
	 */
	public static int LONGPRESS_TIME = 700;
	public static boolean showLongpressInfo = false;
	public static String longpressInfo = "";
	public static boolean longpressVibrate = false;
	public static MouseButton longPressButton = MouseButton.right;
	public static boolean doubleTapZoom = false;
	public static MouseButton doubleTapButton = MouseButton.right;
	/**
	 * Pixel thresholds that update sets from 10 and 40 density units; a swipe needs a move of at
	 * least distanceLarge along one axis.
	 */
	public static int distanceSmall = 10;
	public static int distanceLarge = 40;

	/** The pointer that drives the mouse, -1 when none. */
	public static int mousePointerID = -1;
	public static int lastDownPointerID = -1;
	public static float down_x, down_y;

	private static final int MAX_POINTERS = 10;
	private static ClassicTouchPointer[] pointers;
	/**
	 * Per pointer ID, whether the finger is still down; it is read when the tap window ends to
	 * tell a held finger from a lifted one.
	 */
	private static boolean[] touching = new boolean[MAX_POINTERS];
	/**
	 * Per pointer ID, set once a swipe fired so that the rest of that touch's moves and its up are
	 * ignored.
	 */
	private static boolean[] swiped = new boolean[MAX_POINTERS];
	/** The pointer of the swipe whose widget is released on the next touch. */
	private static int lastSwipePointerID;
	private static boolean doDoubleTap, doLongpress, doSwipes;

	private static Handler handler;

	/**
	 * Built lazily. update nulls pointers, so this call rebuilds the Handler and every pointer
	 * with the new gesture flags.
	 */
	private static ClassicTouchPointer[] getPointers() {
		if (pointers == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onDelayedMessage(msg.what);
				}
			};
			pointers = new ClassicTouchPointer[MAX_POINTERS];
			for (int i = 0; i < MAX_POINTERS; i++) {
				pointers[i] = new ClassicTouchPointer(handler, i);
				pointers[i].update(doDoubleTap, doLongpress, doSwipes);
			}
		}
		return pointers;
	}

	/**
	 * Takes the gesture settings of the current layout; touches in progress are dropped.
	 */
	public static void update() {
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		pointers = null;
		mousePointerID = -1;
		touching = new boolean[MAX_POINTERS];
		swiped = new boolean[MAX_POINTERS];

		Layout l = EmuManager.current;
		doLongpress = l != null && l.longpress != null && l.longpress.enabled;
		doDoubleTap = l != null && l.dblTap != null && l.dblTap.enabled;
		doSwipes = l != null && l.swipes != null && l.swipes.isEnabled();

		if (doLongpress) {
			LONGPRESS_TIME = l.longpress.timing;
			longPressButton = l.longpress.mouseButton;
			longpressVibrate = l.longpress.vibrate;
			showLongpressInfo = l.longpress.showInfo;
			longpressInfo = l.longpress.infoMessage;
		}
		// Zoom counts only when double tap is on. The double-tap button and the long-press fields
		// keep their previous values while their gesture is off.
		doubleTapZoom = doDoubleTap && l.dblTap.zoom;
		if (doDoubleTap)
			doubleTapButton = l.dblTap.mouseButton;

		distanceSmall = Global.DensityToPixels(10);
		distanceLarge = Global.DensityToPixels(40);

		for (ClassicTouchPointer p : getPointers())
			p.update(doDoubleTap, doLongpress, doSwipes);
	}

	private static void onDelayedMessage(int what) {
		// The last two digits carry the pointer ID and the hundreds carry the kind: 13xx finishes
		// a swipe, 12xx a long press, and 11xx ends the double-tap window. For example, 1203
		// finishes pointer 3's long press, and codes below 1100 do nothing.
		int id = what % 100;
		ClassicTouchPointer p = getPointers()[id];
		if (what >= 1300) {
			p.finishSwipeAction();
		} else if (what >= 1200) {
			p.longPressActionFinish();
		} else if (what >= 1100) {
			p.isDoubleTapActive = false;
			// a tap that the swipe timer already finished is not finished again
			if (!p.isDelayedActive)
				return;
			// The delayed state stays on while a swipe or long press of the same touch is still
			// pending.
			p.isDelayedActive = p.isSwipeActive || p.isLongPressActive;
			// 2: the finger is still down, 0: the tap window ended after the finger left
			p.finishDelayedAction(touching[id] ? 2 : 0);
		}
	}

	/**
	 * tool: 0 finger, 1 stylus, 2 physical mouse. Returns whether the event was used.
	 */
	public static boolean onTouch(MotionEvent ev, int tool) {
		ClassicTouchPointer[] pts = getPointers();
		int action = ev.getActionMasked();
		int index = ev.getActionIndex();
		int id = ev.getPointerId(index);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				// IDs beyond the table are consumed but otherwise ignored.
				if (id >= MAX_POINTERS) return true;
				float x = ev.getX(index), y = ev.getY(index);
				ClassicTouchPointer p = pts[id];
				Swipes swipes = EmuManager.current != null ? EmuManager.current.swipes : null;
				// A swipe widget held since the last swipe is released by this new touch, using
				// the pointer ID of that swipe.
				if (swipes != null && swipes.lastSwipe != null) {
					swipes.lastSwipe.getWidget().onTouchUp(lastSwipePointerID, index, ev);
					swipes.lastSwipe = null;
				}
				touching[id] = true;
				swiped[id] = false;
				lastDownPointerID = id;

				// Widgets are asked first; one that accepts the down owns this pointer until it
				// goes up.
				Widget w = EmuManager.findWidget(x, y);
				if (w != null && w.onTouchDown(id, index, ev)) {
					p.widget = w;
					return true;
				}
				p.widget = null;
				// a visible modal layer takes every touch
				if (EmuManager.current != null && EmuManager.current.currentModalLayerIndex >= 0)
					return true;

				if (tool == 1)
					return Spen.onEvent(ev);
				if (tool == 2) {
					p.mouseDown(x, y, physicalButton(), false);
					return true;
				}

				// Only the first free finger becomes the mouse pointer, and its down position is
				// kept in down_x, down_y.
				if (mousePointerID == -1) {
					mousePointerID = id;
					down_x = x;
					down_y = y;
					onMouseDown(p, x, y, ev);
				} else if (EmuManager.current != null && EmuManager.current.twoPointTap != null
						&& EmuManager.current.twoPointTap.enabled) {
					// a second finger clicks with the two-finger tap button where the mouse is
					pts[mousePointerID].cancelDelayedAction();
					p.mouseDown(-1, -1, EmuManager.current.twoPointTap.mouseButton, false);
				}
				return true;
			}

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_HOVER_MOVE: {
				// Moves report every pointer, so each pointer is routed by its own binding; a
				// stylus move goes to Spen once and the loop stops.
				for (int i = 0; i < ev.getPointerCount(); i++) {
					int pid = ev.getPointerId(i);
					if (pid >= MAX_POINTERS) continue;
					float x = ev.getX(i), y = ev.getY(i);
					ClassicTouchPointer p = pts[pid];
					if (p.widget != null) {
						if (p.widget.containsPoint(x, y)) p.widget.moveInside(pid, x, y);
						else p.widget.moveOutside(pid, x, y);
					} else if (tool == 1) {
						Spen.onEvent(ev);
						break;
					} else if (tool == 2) {
						Input.setAbsoluteValues(pid, EmuVideo.displayXToTextureX(x), EmuVideo.displayYToTextureY(y), MouseAction.move, MouseButton.none, false, false);
					} else if (pid == mousePointerID) {
						onMouseMove(p, x, y, ev, i);
					}
				}
				return true;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (id >= MAX_POINTERS) return true;
				float x = ev.getX(index), y = ev.getY(index);
				ClassicTouchPointer p = pts[id];
				touching[id] = false;

				if (p.widget != null) {
					p.widget.onTouchUp(id, index, ev);
					p.widget = null;
				} else if (tool == 1) {
					Spen.onEvent(ev);
				} else if (tool == 2) {
					p.mouseUp(x, y);
				} else if (id == mousePointerID) {
					mousePointerID = -1;
					onMouseUp(p, x, y);
				} else if (EmuManager.current != null && EmuManager.current.twoPointTap != null
						&& !EmuManager.current.twoPointTap.doMouseDownOnly) {
					p.mouseUp(-1, -1);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * PhysicalMouse.lastButton 1 maps to right, 2 to middle, and any other value to left.
	 */
	private static MouseButton physicalButton() {
		switch (PhysicalMouse.lastButton) {
			case 1: return MouseButton.right;
			case 2: return MouseButton.middle;
			default: return MouseButton.left;
		}
	}

	/**
	 * When no gesture is pending, this starts the delayed event. If nothing ends up pending, an
	 * absolute mouse is pressed at once with the current button and double-click setting. When a
	 * gesture is pending and countDelayedTaps reports a second tap, the timer is cancelled and the
	 * action finishes with code 0.
	 */
	private static void onMouseDown(ClassicTouchPointer p, float x, float y, MotionEvent ev) {
		p.backupInputValues(x, y, ev.getDownTime(), ev.getPointerCount());
		if (!p.isDelayedActive) {
			p.startDelayedEvent();
			if (p.isDelayedActive)
				p.countDelayedTaps();
			else if (EmuManager.getMouseType() == MouseType.absolute)
				p.mouseDown(x, y, EmuManager.getMouseButton(), EmuManager.double_click);
		} else if (p.countDelayedTaps()) {
			// the second tap of a double tap
			p.cancelDelayedAction();
			p.isDelayedActive = false;
			p.finishDelayedAction(0);
		}
	}

	/**
	 * While a gesture is pending, a move first tries a swipe, then cancels gestures the finger has
	 * moved too far for. Once nothing is pending, the held tap finishes with code 2 and the move
	 * passes through in absolute or relative form.
	 */
	private static void onMouseMove(ClassicTouchPointer p, float x, float y, MotionEvent ev, int index) {
		if (swiped[p.pointerID])
			return;
		if (p.isDelayedActive) {
			if (p.isSwipeActive && swipe(p, x, y, ev, index))
				return;
			p.cancelActionsOutOfDistance(x, y);
			if (p.isDelayedActive)
				return;
			p.finishDelayedAction(2);
		}
		if (EmuManager.getMouseType() == MouseType.absolute)
			Input.setAbsoluteValues(p.pointerID, EmuVideo.displayXToTextureX(x), EmuVideo.displayYToTextureY(y), MouseAction.move, MouseButton.none, false, false);
		else if (EmuManager.getMouseType() == MouseType.relative)
			Input.setRelativeValues(p.pointerID, x, y, x - p.moveX, y - p.moveY, MouseAction.move);
		// This position becomes the base for the next relative delta; a move from (100, 50) to
		// (112, 47) sends dx 12 and dy -3.
		p.setMoveCoordinates(x, y);
	}

	/**
	 * With a gesture pending, the lift becomes a click only when countDelayedTaps says so, after
	 * swipe and tap state are cleared first. With none pending, the up finishes at once with code
	 * 1.
	 */
	private static void onMouseUp(ClassicTouchPointer p, float x, float y) {
		if (swiped[p.pointerID])
			return;
		if (p.isDelayedActive) {
			if (p.countDelayedTaps()) {
				// a tap without double tap: a click
				p.cancelDelayedAction();
				p.cancelSwipesAction();
				p.isSwipeActive = false;
				p.isDelayedActive = false;
				p.finishDelayedAction(1);
			}
		} else {
			p.finishDelayedAction(1);
		}
	}

	/**
	 * A move beyond the large distance within the swipe time runs the swipe item of its direction.
	 */
	private static boolean swipe(ClassicTouchPointer p, float x, float y, MotionEvent ev, int index) {
		// The larger axis picks the direction: dx 50 and dy -20 with distanceLarge 40 give right.
		float dx = x - p.bcpX, dy = y - p.bcpY;
		if (Math.abs(dx) < distanceLarge && Math.abs(dy) < distanceLarge)
			return false;
		Direction d = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Direction.right : Direction.left)
				: (dy > 0 ? Direction.down : Direction.up);
		SwipeItem item = EmuManager.current.swipes.getSwipeItem(d);
		// A direction without an allowed item leaves the touch as an ordinary move.
		if (item == null || !item.isSwipeAllowed())
			return false;

		p.cancelSwipesAction();
		p.isSwipeActive = false;
		p.cancelDelayedAction();
		// Marks the touch so that its later moves and its up are ignored.
		swiped[p.pointerID] = true;
		item.getWidget().onTouchDown(p.pointerID, index, ev);
		if (item.isKeyUpOnNextTouch()) {
			// the widget stays pressed until the next touch
			EmuManager.current.swipes.lastSwipe = item;
			lastSwipePointerID = p.pointerID;
		} else
			item.getWidget().onTouchUp(p.pointerID, index, ev);
		return true;
	}
}
