/*
 * Lets the user resize and move a rectangle over the emulator texture. Its corners are kept in
 * texture coordinates clamped to 0..1005 and mirrored as a display-space GLRectangle with a slider
 * on its bottom-right corner. start hides design mode, remembers the selected widget, builds the
 * border and slider, and switches to continuous rendering. close restores design mode, the
 * selection and on-demand rendering, then reports the final corners to the listener. Dragging the
 * slider resizes the rectangle, a long press inside it unlocks dragging the whole rectangle, and
 * resize and move step one texture unit per call.
 */
package fentenix.gui_modes;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import fentenix.Global;
import fentenix.core.Direction;
import fentenix.core.EmuManager;
import fentenix.graphics.EmuVideo;
import fentenix.graphics.opengl.GLRectangle;
import fentenix.graphics.opengl.GLTexture;
import fentenix.layout.widgets.Widget;

public class BoundaryMode extends BaseMode {

	private GLRectangle border;
	private float textureX1, textureY1,
			      textureX2, textureY2;
	/**
	 * Minimum width and height in texture units; start overwrites the default with its argument.
	 */
	private int minSize = 300;

	/**
	 * Set only by onLongPress and cleared on ACTION_UP, so whole-rectangle dragging lasts one
	 * gesture.
	 */
	private boolean moveUnlocked;
	/**
	 * Display position of the last DOWN or accepted MOVE; onLongPress also compares against it.
	 */
	private float lastX, lastY;

	/**
	 * Restored as the design-mode selection in close.
	 */
	private Widget selectedBackup = null;

	private ModeManager.OnBoundaryModeListener event = null;

	public void start(int minimalBoundarySize,
					  float x1, float y1,
					  float x2, float y2,
					  ModeManager.OnBoundaryModeListener listener) {

		ModeManager.getDesignMode().hide();

		minSize = minimalBoundarySize;

		border = new GLRectangle();

		event = listener;

		DesignMode dMode = ModeManager.getDesignMode();

		dMode.hideWidgetOptions();
		dMode.hideLayersMenu();
		ModeToolbar.setBoundaryModeLayout();

		// remember current widget
		selectedBackup = ModeManager.getDesignMode().getSelected();

		textureX1 = x1;
		textureY1 = y1;
		textureX2 = x2;
		textureY2 = y2;

		float dx1 = EmuVideo.textureXToDisplayX(x1);
		float dy1 = EmuVideo.textureYToDisplayY(y1);
		float dx2 = EmuVideo.textureXToDisplayX(x2);
		float dy2 = EmuVideo.textureYToDisplayY(y2);

		// Width and height come from the converted corners, so the border covers the same texture
		// region in display pixels.
		border.set(Color.BLUE, dx1, dy1, dx2 - dx1, dy2 - dy1);

		// The slider is centred on the bottom-right corner; when slider is still null, only
		// sliderTop and sliderLeft are stored.
		getSliderSize();
		if(slider != null) {
			slider.set(border.left + border.width - sliderHalf,
					   border.top + border.height - sliderHalf,
					   sliderHalf * 2, sliderHalf * 2);
		} else {
			sliderTop = border.top + border.height - sliderHalf;
			sliderLeft = border.left + border.width - sliderHalf;
		}

		EmuVideo.redraw();

		isSliderPressed = false;
		// Continuous rendering lasts while this mode is active; close switches back to
		// RENDERMODE_WHEN_DIRTY.
		EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void close() {

		DesignMode mode = (DesignMode) ModeManager.setMode(Mode.design);
		ModeToolbar.rollbackBoundaryModeLayout();
		mode.select(selectedBackup);
		EmuVideo.setVideoRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		EmuVideo.redraw();
		mode.buttonMenuDialog.show();
		mode.showLayersMenu();

		// The listener gets the texture corners, not display ones, and is skipped when null.
		if(event != null)
			event.onFinish(textureX1, textureY1, textureX2, textureY2);

		// The border is queued with EmuManager for disposal and then dropped, so draw must not run
		// after close.
		EmuManager.addGraphicTrash(border);
		border = null;
	}

	@Override
	public void draw(GLTexture texture, boolean screenVisible) {
		texture.draw();
		border.draw();
		this.drawSlider();
	}

	@Override
	public Mode code() {
		return Mode.boundary;
	}

	@Override
	public boolean equals(Mode code) {
		return (code == Mode.boundary);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init() {
	}

	/**
	 * Strict comparisons, so a touch exactly on an edge does not start a long press.
	 */
	private boolean isInsideBoundary(float x, float y) {
		return (x > border.left                && x < border.left + border.width &&
				y > border.top                 && y < border.top + border.height);
	}

	@Override
	public boolean onTouch(MotionEvent ev) {

		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		int index = getIndex(ev);

		// Only the first pointer is handled; events from other pointers are consumed without
		// effect.
		if(index > 0)
			return true;

		float x = ev.getX(index);
		float y = ev.getY(index);

		switch(action) {
		    case MotionEvent.ACTION_DOWN :
		    	lastX = x;
		    	lastY = y;
		    	// The offset from the slider's position keeps the slider from jumping under the
		    	// finger while dragging.
		    	isSliderPressed = isPressedSlider(x, y);
		    	if(isSliderPressed) {
				    sliderPressShiftX = x - slider.position[0];
				    sliderPressShiftY = y - slider.position[1];
			    } else {
			    	if(isInsideBoundary(x, y))
			    	    onLongPressStart(ev);
			    }
		    	break;
			case MotionEvent.ACTION_UP :
				cancelLongPress();
				isSliderPressed = false;
				moveUnlocked = false;
			    break;
			case MotionEvent.ACTION_MOVE :
				// Repeated MOVE events at the same position are ignored, and lastX and lastY only
				// advance on a real move.
				if(x != lastX || y != lastY) {

					if(isSliderPressed) {

						// Subtracting the press offset and adding sliderHalf turns the finger
						// position back into the corner under the slider's centre.
						float tx2 = EmuVideo.displayXToTextureX(x - sliderPressShiftX + sliderHalf);
						float ty2 = EmuVideo.displayYToTextureY(y - sliderPressShiftY + sliderHalf);

						// With textureX1 = 100 and minSize = 300, dragging to 250 gives 400, so
						// the rectangle never gets narrower than minSize.
						if(tx2 - textureX1 < minSize)
							tx2 = textureX1 + minSize;
						if(tx2 > 1005.0f)
							tx2 = 1005.0f;

						if((ty2 - textureY1) < minSize)
							ty2 = textureY1 + minSize;
						if(ty2 > 1005.0f)
							ty2 = 1005.0f;

						textureX2 = tx2;
						textureY2 = ty2;

						slider.set(EmuVideo.textureXToDisplayX(textureX2) - sliderHalf,
								   EmuVideo.textureYToDisplayY(textureY2) - sliderHalf);
						// The size is rebuilt from the clamped slider position, so the border
						// follows the corner after clamping.
						border.set(border.left, border.top, slider.position[0] + sliderHalf - border.left, slider.position[1] + sliderHalf - border.top);
					} else {
						if(moveUnlocked) {
							float dx = x - (lastX - border.left);            // [dx, dy] is now the
							float dy = y - (lastY - border.top);             // new position of the boundary
							float tx = EmuVideo.displayXToTextureX(dx);      // [tx, ty] is this new position
							float ty = EmuVideo.displayYToTextureY(dy);      // in texture coordinates
							float twidth  = textureX2 - textureX1;           // width of boundary in texture coordinates
							float theight = textureY2 - textureY1;           // height of boundary in texture coordinates

							// Clamping shifts the rectangle but keeps its size: tx = 900 with
							// twidth = 300 becomes 705.
							if(tx < 0.0f)
								tx = 0.0f;
							if(tx + twidth > 1005.0f)
								tx = 1005.0f - twidth;
							if(ty < 0.0f)
								ty = 0.0f;
							if(ty + theight > 1005.0f)
								ty = 1005.0f - theight;

							textureX1 = tx;
							textureY1 = ty;
							textureX2 = tx + twidth;
							textureY2 = ty + theight;

							// Only the position changes, so the display width and height are
							// reused.
							border.set(EmuVideo.textureXToDisplayX(textureX1),
									   EmuVideo.textureYToDisplayY(textureY1),
									   border.width,
									   border.height);
							slider.set(border.left + border.width - sliderHalf, border.top + border.height - sliderHalf);
						}
					}

					lastX = x;
					lastY = y;
				}
				break;
		}

		return true;
	}

	/**
	 * Only the bottom-right corner moves: left and up shrink, right and down grow. With X1 = 100,
	 * X2 = 400 and minSize = 300, left gives 399, which is clamped back to 400.
	 */
	public void resize(Direction direction) {
		switch(direction) {
		    case left :
		    	textureX2 -= 1.0f;
		        if(textureX2 - textureX1 < minSize)
		        	textureX2 = textureX1 + minSize;
			    break;
		    case right :
		    	textureX2 += 1;
			    if(textureX2 > 1005.0f)
			    	textureX2 = 1005.0f;
			    break;
		    case up :
		    	textureY2 -= 1.0f;
			    if(textureY2 - textureY1 < minSize)
			    	textureY2 = textureY1 + minSize;
			    break;
		    case down :
		    	textureY2 += 1;
			    if(textureY2 > 1005.0f)
			    	textureY2 = 1005.0f;
			    break;
		}

		border.set(border.left, border.top, EmuVideo.textureXToDisplayX(textureX2) - border.left, EmuVideo.textureYToDisplayY(textureY2) - border.top);
		slider.set(border.left + border.width - sliderHalf, border.top + border.height - sliderHalf);
	}

	/**
	 * Each step shifts both corners and stays within 0..1005 at the same width: with X1 = 700 and
	 * X2 = 1005, a step right gives 701 and 1006, then it is clamped back to 700 and 1005.
	 */
	public void move(Direction direction) {
		// At the left edge, X1 = 0 and X2 = 300 become -1 and 299, then X2 takes back the
		// overshoot to 300 and X1 returns to 0.
		switch(direction) {
		    case left :
		    	textureX1 -= 1.0f;
		    	textureX2 -= 1.0f;
		    	if(textureX1 < 0.0f) {
		    		textureX2 -= textureX1;
		    		textureX1 = 0.0f;
		    	}
			    break;
		    case right :
		    	textureX1 += 1.0f;
		    	textureX2 += 1.0f;
		    	if(textureX2 > 1005.0f) {
		    		textureX1 = 1005.0f - (textureX2 - textureX1);
		    		textureX2 = 1005.0f;
		    	}
			    break;
		    case up :
		    	textureY1 -= 1.0f;
		    	textureY2 -= 1.0f;
		    	if(textureY1 < 0.0f) {
		    		textureY2 -= textureY1;
		    		textureY1 = 0.0f;
		    	}
			    break;
		    case down :
		    	textureY1 += 1.0f;
		    	textureY2 += 1.0f;
		    	if(textureY2 > 1005.0f) {
		    		textureY1 = 1005.0f - (textureY2 - textureY1);
		    		textureY2 = 1005.0f;
		    	}
			    break;
		}

		// Only the new top-left corner is passed, because a move keeps the texture width and
		// height.
		border.set(EmuVideo.textureXToDisplayX(textureX1), EmuVideo.textureYToDisplayY(textureY1));
		slider.set(border.left + border.width - sliderHalf,
				   border.top + border.height - sliderHalf);
	}

	@Override
	public void onLongPress(int x, int y) {
		super.onLongPress(x, y);
		// The long press is ignored if the pointer drifted more than 20 pixels from the last
		// position on either axis; otherwise it vibrates and unlocks dragging.
		if(Math.abs(lastX - x) > 20 || Math.abs(lastY - y) > 20)
			return;

		Global.vibrate(100);
		moveUnlocked = true;
	}
}
