package fentenix.gui_modes;

import android.os.Handler;
import android.widget.Toast;

import fentenix.Global;
import fentenix.core.EmuManager;
import fentenix.dosbox.Input;
import fentenix.graphics.EmuVideo;
import fentenix.layout.widgets.Widget;
import fentenix.logging.Log;
import fentenix.mouse.MouseAction;
import fentenix.mouse.MouseButton;
import fentenix.mouse.MouseType;

/**
 * This class represents one single finger touch point
 */
public class ClassicTouchPointer {

	// current states
	public boolean setDown = true;
	public Widget widget;
	/**
	 * Fixed capacity of 10; only the first widgetsSize entries are valid.
	 */
	public Widget [] widgets = new Widget[10];
	public int widgetsSize = 0;
	public Widget [] tmpWidgets = new Widget[10];
	public int tmpWidgetsSize = 0;
	public MouseButton mouseButton = MouseButton.none;
	public boolean isDelayedActive = false;
	public boolean isDoubleTapActive = false;
	public boolean isLongPressActive = false;
	public boolean isSwipeActive = false;
	public int multiTapsCount = 0; // number of taps / clicks
	public float moveX = -1.0f;    // current query x and y position
	public float moveY = -1.0f;
	public float bcpX;             // backup x and y position
	public float bcpY;
	public boolean isButtonDown = false;

	private int delayedActionMsg;

	// backup values of pointerCount
	public int bcpPointerCount;

	private int longpressActionMsg;
	private int swipesActionMsg;
	private int maxMultiTapsCount = 3;
	private boolean doDoubleTap;
	private boolean doLongpress;
	private boolean doSwipes;

	private long startTime;
	// handler used for delayed actions
	public Handler handler;
	public int pointerID;

	public float downX;
	public float downY;

	public ClassicTouchPointer(Handler handler, int pointerID) {
		this.handler = handler;
		this.pointerID = pointerID;

		// Offsetting the message codes by pointerID lets each pointer remove its own pending
		// messages on a shared handler. The three bases keep swipe, double tap and long press
		// apart while pointerID stays below 100.
		delayedActionMsg = pointerID + 1100;
		longpressActionMsg = pointerID + 1200;
		swipesActionMsg = pointerID + 1300;
	}

	public void update(boolean doDoubleTap,
					   boolean doLongpress,
					   boolean doSwipes) {
		this.doDoubleTap = doDoubleTap;
		this.doLongpress = doLongpress;
		this.doSwipes = doSwipes;

		// countDelayedTaps() reports completion when this count is reached: 3 with double tap, 2
		// without.
		maxMultiTapsCount = doDoubleTap ? 3 : 2;
	}

	public void swapWidgetArrays() {
		Widget [] tmp = widgets;
		widgets = tmpWidgets;
		tmpWidgets = tmp;
		// tmpWidgetsSize is not reset, so it still holds the new count after the swap.
		widgetsSize = tmpWidgetsSize;
	}

	/** Makes a backup of current coordinates */
	public void backupInputValues(float x, float y, long downTime, int pointerCount) {
		if(Log.DEBUG)
			Log.log("PlayMode backuping coordinates : [" + (int) x + "," + (int) y + "]");
		moveX = x;
		bcpX  = x;
		moveY = y;
		bcpY  = y;

		bcpPointerCount = pointerCount;
	}

	public void cancelSwipesAction() {
		if(!isSwipeActive)
			return;

		handler.removeMessages(swipesActionMsg);
		isSwipeActive = false;

		if(Log.DEBUG)
			Log.log("PlayMode swipes canceled");
	}

	public void startDelayedEvent() {
		// A second call while the timers are pending does nothing, so they are never restarted.
		if(isDelayedActive)
			return;

		if(Log.DEBUG)
			startTime = System.currentTimeMillis();

		// If none of the three actions is enabled, nothing is scheduled and multiTapsCount keeps
		// its old value.
		isDelayedActive = (doLongpress || doDoubleTap || doSwipes);
		if(!isDelayedActive)
			return;

		// reset the number of taps
		multiTapsCount = 0;

		if(doSwipes) {
			if(Log.DEBUG)
				Log.log("PlayMode swipes started");

			isSwipeActive = true;
			// The swipe timer (200 ms) always fires before the double tap timer (210 ms).
			handler.sendEmptyMessageDelayed(swipesActionMsg, 200);
		}

		if(doDoubleTap) {
			if(Log.DEBUG)
				Log.log("PlayMode dbltap started");

			isDoubleTapActive = true;
			handler.sendEmptyMessageDelayed(delayedActionMsg, 210);
		}

		if(doLongpress) {
			if(Log.DEBUG)
				Log.log("PlayMode longpress started");

			isLongPressActive = true;
			handler.sendEmptyMessageDelayed(longpressActionMsg, ClassicPlayScheme.LONGPRESS_TIME);
		}
	}

	public boolean countDelayedTaps() {

		// increase number of taps
		multiTapsCount++;

		if(Log.DEBUG)
			Log.log("PlayMode taps : " + multiTapsCount);

		// if long press is active and we have two taps the user was
		// doing just a double click - canel long press
		if(isLongPressActive && multiTapsCount == 2)
			cancelLongPressAction();

		// Calls after the maximum is reached keep counting past it and return false.
		return (multiTapsCount == maxMultiTapsCount);
	}

	/**
	 * This method is called when swipe action finish
	 */
	public void finishSwipeAction() {
		if(Log.DEBUG)
			Log.log("PlayMode Swipes are finished");

		isSwipeActive = false;

		finishDelayedAction(-2);
	}

	/**
	 * msgCode -2 comes from finished swipes, -3 from finished long press.
	 */
	public void finishDelayedAction(int msgCode) {

		if(Log.DEBUG)
			Log.log("PlayMode finishDelayedAction : " + isDelayedActive + ", taps : " + multiTapsCount + ", source : " + msgCode);

		// Once nothing is pending, the tap count decides the result. A single tap from a long
		// press (-3) presses the long-press button and leaves it down. The other cases either
		// return early or fall through to mouseUp below.
		if(!isDelayedActive) {
			switch(multiTapsCount) {
				case 1 :
					if(msgCode == -3) {
						if(ClassicPlayScheme.showLongpressInfo)
							Toast.makeText(Global.context, ClassicPlayScheme.longpressInfo, Toast.LENGTH_SHORT).show();

						if(ClassicPlayScheme.longpressVibrate && Global.vibrator != null)
							Global.vibrate(50);

						if(Log.DEBUG)
							Log.log("PlayMode finishDelayedAction : longpress button down[" + ClassicPlayScheme.longPressButton + "]");

						// button down
						mouseDown(bcpX, bcpY, ClassicPlayScheme.longPressButton, false);
						return;
					}

					// With an absolute mouse only msgCode 2 presses the button here; with a
					// relative mouse anything but msgCode 1 returns without a button up.
					if(EmuManager.getMouseType() == MouseType.absolute) {
						if(msgCode == 2) {
							mouseDown(bcpX, bcpY, EmuManager.getMouseButton(), EmuManager.double_click);
							return;
						}
					} else if(msgCode != 1) {
						return;
					}
					break;
				case 2 :
					// mouse down, mouse up follows below
					mouseDown(bcpX, bcpY, EmuManager.getMouseButton(), EmuManager.double_click);
					break;
				case 3 :
					// When zoom is on, a third count from msgCode 0 toggles zoom: it is reset if
					// already above 1, otherwise set to 3x at the backed-up point.
					if(msgCode == 0) {
						if(ClassicPlayScheme.doubleTapZoom) {
							if(EmuVideo.getSceneZoomValue() > 1) {
								if(Log.DEBUG)
									Log.log("PlayMode double tap zoom - [" + (System.currentTimeMillis() - startTime) + "]");
								EmuVideo.resetZoom();
								EmuVideo.clearZoomPoint();
							} else {
								if(Log.DEBUG)
									Log.log("PlayMode double tap zoom +");
								EmuVideo.setZoomPoint((int) bcpX, (int) bcpY);
								EmuVideo.setZoomOn();
								EmuVideo.zoom(3.0f);
							}
							EmuVideo.redraw(true);
						} else {
							if(Log.DEBUG)
								Log.log("PlayMode double tap down : " + (System.currentTimeMillis() - startTime) + "[ms]");
							// double tap down
							mouseDown(bcpX, bcpY, ClassicPlayScheme.doubleTapButton, false);
						}
						return;
					}

					if(msgCode == 1 && ClassicPlayScheme.doubleTapZoom)
						return;
					break;
			}

			// button up
			mouseUp(-1, -1);
			return;
		} else if(doLongpress &&
				  isLongPressActive &&
				  multiTapsCount == 1) {
			// long press action is still active
			if(Log.DEBUG)
				Log.log("PlayMode longpress is still active");
			return;
		}

		// Still pending. Here one tap ends the delay and two taps produce a full click.
		switch(multiTapsCount) {
			case 1 :
				// if swipes finished (-2) and double tap or longpress is active,
				// than swipe must wait, which means they should do nothing
				if(msgCode == -2 &&
				   (isDoubleTapActive || isLongPressActive)) {
					return;
				}

				// if absolute mouse mode is active, and user is draging mouse and swipe finished first,
				// than we have to make one mouse down, and from now on, using normal mouse events
				if(EmuManager.getMouseType() == MouseType.absolute)
					mouseDown(bcpX, bcpY, EmuManager.getMouseButton(), EmuManager.double_click);

				isDelayedActive = false;
				break;
			case 2 :
				if(Log.DEBUG)
					Log.log("PlayMode delayed click");
				// make the double click
				mouseDown(bcpX, bcpY, EmuManager.getMouseButton(), EmuManager.double_click);
				mouseUp(-1, -1);

				isDelayedActive = false;
				break;
		}
	}

	public void longPressActionFinish() {

		// Both flags are cleared first, so finishDelayedAction takes the nothing-pending branch
		// with source -3.
		isDelayedActive  = false;
		isLongPressActive = false;
		finishDelayedAction(-3);

		if(Log.DEBUG)
			Log.log("PlayMode longpress " + isDelayedActive);
	}

	public void cancelDelayedAction() {
		if(doDoubleTap && isDoubleTapActive) {
			if(Log.DEBUG)
				Log.log("PlayMode dbltap canceled");
			handler.removeMessages(delayedActionMsg);
			// cancel delayed click action
			isDoubleTapActive = false;
		}
		if(doLongpress && isLongPressActive)
			cancelLongPressAction();

		// A running swipe timer keeps the delayed state active.
		if(!isSwipeActive)
			isDelayedActive = false;
	}

	public void cancelLongPressAction() {
		isLongPressActive = false;
		// cancel long press action
		handler.removeMessages(longpressActionMsg);
		if(Log.DEBUG)
			Log.log("PlayMode longpress canceled");
	}

	public boolean matchDelayedDistance(float x, float y, float distance) {

		// validate the move of the pointer
		if(Math.abs(bcpX - x) < distance &&
		   Math.abs(bcpY - y) < distance) {
			if(Log.DEBUG)
				Log.log("PlayMode distance match diffXY[" + Math.abs(bcpX - x) + "," + Math.abs(bcpY - y) + "] coordBckp[" + (int) bcpX + "," + (int) bcpY + "] xy[" + (int) x + "," + (int) y + "]");
			return true;
		}

		return false;
	}

	public void cancelActionsOutOfDistance(float x, float y) {

		int distanceToCancel;
		int moveDistance = (int) Math.abs(bcpX - x);

		// The long-press limit is small for a relative mouse and large for an absolute one; double
		// tap is cancelled only beyond the large limit.
		distanceToCancel = ClassicPlayScheme.distanceSmall;

		// cancel long press when the pointer moved too far away
		if(doLongpress &&
		   isLongPressActive) {
			// relative mouse allows only a small move, absolute mouse a large one
			if(EmuManager.getMouseType() == MouseType.absolute)
				distanceToCancel = ClassicPlayScheme.distanceLarge;
			if(Log.DEBUG)
				Log.log("PlayMode longpress cancelActionsOutOfDistance distance " + distanceToCancel);
			if(moveDistance > distanceToCancel ||
			   (int) Math.abs(bcpY - y) > distanceToCancel) {
				if(Log.DEBUG)
					Log.log("PlayMode longpress canceled (out of distance)");
				cancelLongPressAction();
			}
		}

		if(doDoubleTap && isDoubleTapActive) { // double tap is canceled only by a large move
			if(moveDistance  > ClassicPlayScheme.distanceLarge ||
			   (int)Math.abs(bcpY - y) > ClassicPlayScheme.distanceLarge) {
				if(Log.DEBUG)
					Log.log("PlayMode dbltap canceled (out of distance)");
				handler.removeMessages(delayedActionMsg);
				isDoubleTapActive = false;
			}
		}

		// The delayed state is recomputed from whatever is still pending.
		isDelayedActive = (isSwipeActive || isDoubleTapActive || isLongPressActive);
	}

	public void setMoveCoordinates(float x, float y) {
		moveX = x;
		moveY = y;
	}

	private void setMouseObject(float x, float y, MouseButton button, MouseAction action) {
		Input.setMouseValues(pointerID,
							 x, y,
							 action, button,
							 true);
	}

	public void mouseDown(float x, float y, MouseButton button, boolean doubleClick) {

		if(EmuManager.isMouseDisabled())
			return;

		// A second down is ignored until mouseUp clears isButtonDown.
		if(isButtonDown) // do not allow double down events
			return;

		if(Log.DEBUG)
			Log.log("PlayMode mouseDown with button : " + button);
		mouseButton = button;
		if(mouseButton == MouseButton.left_plus_right) {
			// special case. Actually simulate left dn and right down separately.
			if(doubleClick) { // this of course makes 3 parts
				setMouseObject(x, y, MouseButton.left, MouseAction.down);
				setMouseObject(x, y, MouseButton.right, MouseAction.down);
				setMouseObject(x, y, MouseButton.left, MouseAction.up);
				setMouseObject(x, y, MouseButton.right, MouseAction.up);
				setMouseObject(x, y, MouseButton.left, MouseAction.down);
				setMouseObject(x, y, MouseButton.right, MouseAction.down);
			} else {
				setMouseObject(x, y, MouseButton.left, MouseAction.down);
				setMouseObject(x, y, MouseButton.right, MouseAction.down);
			}
		} else { //only "normal" button clicks
			if(doubleClick) {
				setMouseObject(x, y, mouseButton, MouseAction.down);
				setMouseObject(x, y, mouseButton, MouseAction.up);
				setMouseObject(x, y, mouseButton, MouseAction.down);
			} else {
				setMouseObject(x, y, mouseButton, MouseAction.down);
			}
		}

		// The events have already been sent, but isButtonDown stays false, so a later mouseUp does
		// nothing.
		if(mouseButton == MouseButton.none) // in case of none, just hanlde mouseUp
			return;

		isButtonDown = true;

		if(Log.DEBUG)
			Log.log("PlayMode mouseDOWN");
	}

	/**
	 * Makes an "up" even when mouse button is released
	 */
	public void mouseUp(float x, float y) {
		if(EmuManager.isMouseDisabled())
			return;

		if(!isButtonDown)
			return;

		if(mouseButton == MouseButton.left_plus_right) { // release both mouse buttons
			setMouseObject(x, y, MouseButton.left, MouseAction.up);
			setMouseObject(x, y, MouseButton.right, MouseAction.up);
		} else {
			setMouseObject(x, y, mouseButton, MouseAction.up);
		}

		isButtonDown = false;

		if(Log.DEBUG)
			Log.log("PlayMode mouseUP");
	}
}
