/*
 * Maps a pointer position inside a parent area to texture coordinates and reports them to the
 * listener, scaling each axis linearly on either side of a cross centre. set must be called before
 * onMove, which recomputes only when the coordinates change.
 */
package fentenix.joystick;

public class ScalingJoystick {
	public interface ScalingJoystickListener {
		void onScale(float x, float y);
	}
	
	private ScalingJoystickListener event;
	
	private float previousX = 0;
	private float previousY = 0;
	private float border;
	private float parentWidth;
	private float parentHeight;
	private float crossMiddleX;
	private float crossMiddleY;
	private float textureMiddleX;
	private float textureMiddleY;
	
	private float newX;
	private float newY;
	
	public ScalingJoystick(ScalingJoystickListener listener) {
		event = listener;
	}
	
	public void set(float border, float parentWidth, float parentHeight, float crossMiddleX, float crossMiddleY, float textureMiddleX, float textureMiddleY) {
		this.border = border;
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		this.crossMiddleX = crossMiddleX;
		this.crossMiddleY = crossMiddleY;
		this.textureMiddleX = textureMiddleX;
		this.textureMiddleY = textureMiddleY;
	}
	
	public boolean onMove(float x, float y) {
		if (x != previousX || previousY != y) {
			solveCoordinates(x, y);
			previousX = x;
			previousY = y;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Left of the centre, [border, crossMiddleX] maps to [0, textureMiddleX], and positions inside
	 * the border clamp to 0. Right of it, the result rises from textureMiddleX and is capped at
	 * twice that value. With border 10, crossMiddleX 110, textureMiddleX 50 and parentWidth 220: x
	 * 60 → 25, x 160 → 75, x 300 → 100.
	 */
	private void solveCoordinates(float x, float y) {		
		if (x < crossMiddleX) {			
			// crossMiddleX must differ from border, and parentWidth - crossMiddleX must differ
			// from border, or the scale becomes infinite or NaN.
			newX = (textureMiddleX / (crossMiddleX - border)) * Math.max(0, x - border);
		} else {
			newX = textureMiddleX + Math.min((textureMiddleX / (parentWidth - crossMiddleX - border)) * (x - crossMiddleX), textureMiddleX);
		}
		
		if (y < crossMiddleY) {
			newY = (textureMiddleY / (crossMiddleY - border)) * Math.max(0, y - border);
		} else {
			newY = textureMiddleY + Math.min((textureMiddleY / (parentHeight - crossMiddleY - border)) * (y - crossMiddleY), textureMiddleY);
		}

		if (event != null) {
			event.onScale(newX, newY);
		}
	}
}
