/*
 * Handles input while the emulation runs. Mouse touches go to PhysicalMouse when no system widget
 * dialog is open, and other touches go to the classic scheme with a stylus flag. Keys are handled
 * in order: navigation keys, back, volume, the mapper, then plain keyboard codes. A back press
 * longer than 500 ms, or an upward wheel scroll, posts message -12, which opens the main menu.
 * draw paints the frame, then the emulator overlay, then the pause label while paused.
 */
package fentenix.gui_modes;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;

import fentenix.core.EmuConfig;
import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.controls.TextControl;
import fentenix.graphics.opengl.GLTexture;
import fentenix.keyboard.Keyboard;
import fentenix.locales.Localization;
import fentenix.mapper.Mapper;
import fentenix.mouse.PhysicalMouse;

/**
 * GUI mode used while playing: forwards touch, key and mouse input to the emulation.<br/>
 */
public class PlayMode extends BaseMode {
	private TouchControlSchemes currentScheme=TouchControlSchemes.classic;
	public TextControl pauseText=null;
	/**
	 * Set once a long back press has opened the menu, so the release that follows doesn't also
	 * send Escape.
	 */
	private boolean blockGS=false;
	private long pointerWheelTime=0;
	private PointerIcon a7PointerIcon = null;
	
	public PlayMode() {
	}

	@Override
	public boolean onTouch(MotionEvent ev) {
		if (!EmuManager.initialized)
			return false;
		
		int toolType=ev.getToolType(0);
		if(EmuManager.systemWidgetDialogsCount == 0 && toolType== MotionEvent.TOOL_TYPE_MOUSE)
			return PhysicalMouse.onEvent(ev);
		
		switch (currentScheme) {
		case classic:
			return ClassicPlayScheme.onTouch(ev, toolType== MotionEvent.TOOL_TYPE_STYLUS ? 1 : 0);
		}
		
		return false;
	}

	public void init() {
		// The pause label is rebuilt on the next screen size change, and until then it isn't
		// drawn.
		pauseText = null;
	}

	@Override
	public void dispose() {

	}

	public void start() {
		if (EmuManager.isPaused)
			EmuManager.unPause();

		EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		EmuVideo.redraw();
	}

	@Override
	public void draw(GLTexture fb, boolean screenVisible) {
		if (screenVisible)
			fb.draw();

		EmuManager.current.draw();

		if (EmuManager.isPaused) {
			if (pauseText != null)
				pauseText.draw();
		}
	}

	@Override
	public void close() {

	}

	@Override
	public Mode code() {
		return Mode.play;
	}

	@Override
	public void onScreenSizeChange(int emuScreenWidth, int emuScreenHeight) {
		super.onScreenSizeChange(emuScreenWidth, emuScreenHeight);

		// The label is created once, then centered on every size change; e.g. with an emulator
		// width of 800 and a text width of 200, x = 400 - 100 = 300.
		if (pauseText == null) {
			pauseText = new TextControl(null);
			pauseText.setAutosize(true);
			pauseText.setTextSize(40);
			pauseText.setTextColor(Color.WHITE);
			pauseText.setText(Localization.getString("common_paused_big"));
			pauseText.update();
		}

		pauseText.setPosition(
				(Screen.emuWidth >> 1) - ((int) pauseText.getWidth() >> 1),
				(Screen.emuHeight >> 1) - ((int) pauseText.getHeight() >> 1));

		pauseText.update();
	}

	@Override
	protected boolean handleMessages(Message msg) {
		// Message -12 fires after the 500 ms back-press delay. With the back-button menu setting
		// off, the menu opens only if blockGS was false, and blockGS is then set.
		if (msg.what == -12) {
			if (EmuConfig.showGSettOnBackButton)
				EmuManager.showMainMenu();
			else {
				if (!blockGS)
					EmuManager.showMainMenu();
				blockGS = true;
			}
		} else
			return super.handleMessages(msg);

		return true;
	}

	@Override
	public boolean onKey(int keyCode, boolean down, KeyEvent ev) {
		if(keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			EmuManager.setNavigationbarVisibility(1000);
			return true;
		}

		// Returns false after showing the navigation bar, so the menu key is passed on rather than
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			EmuManager.setNavigationbarVisibility(1000);
			// suppress quick pause button
			return false;
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME) {
			EmuManager.setNavigationbarVisibility(1000);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the back-button menu setting is off, a press starts the 500 ms long-press
			// timer. Releasing before it fires removes the message and sends Escape, unless a
			// dialog was closed instead.
			if (down) {
				if (!EmuConfig.showGSettOnBackButton) {
					blockGS = false;
					Message msg = this.getMessageQueue().obtainMessage(-12);
					msg.obj = this;
					this.getMessageQueue().sendMessageDelayed(msg, 500);
				}
			} else {
				if (!EmuConfig.showGSettOnBackButton)
					getMessageQueue().removeMessages(-12);

				if (EmuManager.closeDialog())
					return true;

				if (!EmuConfig.showGSettOnBackButton) {
					if (!blockGS)
						Keyboard.sendDownUpEvent(KeyEvent.KEYCODE_ESCAPE, false,
								false, false);
				} else {
					EmuManager.showMainMenu();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys are consumed only when the mapper maps that direction; otherwise they go
			// on to the system.
			if (Mapper.enabled
					&& Mapper.isVolumeMapped(keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
				Mapper.handleKeyCode(keyCode, ev.getAction() == KeyEvent.ACTION_DOWN, ev);
				return true;
			} else
				return false;

		} else if (Mapper.enabled && Mapper.handleKeyCode(keyCode, down, ev)) {
			return true;
		} else if (keyCode <= 0xFF) {
			Keyboard.sendEvent(keyCode, down, false, false, false);
			return true;
		}

		return false;
	}

	
	private void onPointerCaptureWheel(MotionEvent ev) {
		final long millis = System.currentTimeMillis();
		// Scrolls within 1000 ms of the last accepted one are dropped. Scrolling down toggles
		// pointer capture, and scrolling up re-posts the delayed -12 menu message.
		if(millis - pointerWheelTime <= 1000)
			return; // simple "anti-bounce" filter, one x sec
		
		pointerWheelTime = millis;
		final int VSCROLL = MotionEvent.AXIS_VSCROLL;
		if(ev.getAxisValue(VSCROLL) < 0.0f)
			PhysicalMouse.toggleCapturePointer();
		else if(ev.getAxisValue(VSCROLL) > 0.0f) {
			getMessageQueue().removeMessages(-12);
			Message msg = getMessageQueue().obtainMessage(-12);
			msg.obj = this;
			getMessageQueue().sendMessageDelayed(msg, 500);
		}
	}
	
	@Override
	public void onPointerCaptureChange(boolean hasCapture) {
		PhysicalMouse.setHasCapture(hasCapture);
	}
	
	@Override
	public boolean onCapturedPointerEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_SCROLL)
			onPointerCaptureWheel(ev);
		else
			return PhysicalMouse.onCapturePointerEvent(ev);
		
		return true;
	}

	@Override
	public boolean onGenericMotionEvent (MotionEvent ev) {
		if ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 && ev.getAction() == MotionEvent.ACTION_SCROLL) {
			onPointerCaptureWheel(ev);
			return true;
		}
		else if(Mapper.enabled)
			return Mapper.onHandleJoy(ev);

		return false;
	}
	
	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			return null;
		
		// below API 26 the pointer is hidden with a transparent 1x1 icon
		if(!PhysicalMouse.isA7PointerHidden)
			return null;

		// The transparent icon is created once and reused.
		if(a7PointerIcon == null)
			a7PointerIcon = PointerIcon.create(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0, 0);
		
		return a7PointerIcon;
	}
	
}
