package fentenix.graphics.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * One text label of a GLText, rendered with the text paint into its own texture. rowHeight is the
 * height of a text row of the last paint used, in unscaled pixels.
 */
public class GLTextLetter {
	public static float rowHeight = 0f;

	String text;
	float x, y, r, g, b, a;
	GLTexture texture;

	GLTextLetter(String text, float x, float y, float r, float g, float b, float a) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	static void setRowHeight(TextPaint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		rowHeight = fm.descent - fm.ascent;
	}

	void compile(TextPaint paint, float scale) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int h = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, 0, -fm.ascent, paint);

		if (texture == null)
			texture = new GLColorMaskTexture();
		GLColorMaskTexture mask = (GLColorMaskTexture) texture;
		mask.red = r;
		mask.green = g;
		mask.blue = b;
		mask.opacity = a;
		texture.loadGLTexture(bitmap);
		texture.set(x, y, w * scale, h * scale);
		bitmap.recycle();
	}

	void dispose() {
		if (texture != null)
			texture.dispose();
	}
}
