/*
 * Collects text labels as GLTextLetter entries and, on compile, renders each into its own texture
 * sized from the paint's font metrics and multiplied by scale. draw then shows those textures in
 * the order the labels were added.
 */
package fentenix.graphics.opengl;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Text labels drawn through GL: added with addText, turned into textures by compile, then drawn.
 */
public class GLText {
	private TextPaint paint;
	private float scale;
	private List<GLTextLetter> letters = new ArrayList<>();

	public GLText(TextPaint paint, float scale) {
		this.paint = paint;
		this.scale = scale;
		GLTextLetter.setRowHeight(paint);
	}

	public void setAspect(float scale) {
		this.scale = scale;
	}

	public void clearText() {
		for (GLTextLetter l : letters)
			l.dispose();
		letters.clear();
	}

	public void addText(String text, float x, float y, float r, float g, float b, float a) {
		letters.add(new GLTextLetter(text, x, y, r, g, b, a));
	}

	public void compile() {
		GLTextLetter.setRowHeight(paint);
		for (GLTextLetter l : letters)
			l.compile(paint, scale);
	}

	public void draw() {
		for (GLTextLetter l : letters) {
			// A label added after the last compile has no texture yet, so it is skipped until
			// compile runs again.
			if (l.texture != null)
				l.texture.draw();
		}
	}
}
