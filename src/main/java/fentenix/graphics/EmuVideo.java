package fentenix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import fentenix.IO.AndroidFile;
import fentenix.core.EmuManager;
import fentenix.core.Screen;
import fentenix.graphics.opengl.GLTexture;
import fentenix.graphics.opengl.ShaderPrograms;
import fentenix.graphics.opengl.TexturesManager;
import fentenix.gui_modes.ModeManager;
import fentenix.logging.Log;

/**
 * The emulator's view: a GL surface whose renderer draws the engine's frame and then the active
 * GUI mode on top. Texture coordinates run 0..1000 across getScreenRect().
 */
public class EmuVideo extends GLSurfaceView {
	public static EmuVideo surface;
	public static int sceneShiftX = 0;
	public static int sceneShiftY = 0;

	private static float sceneZoom = 1f;
	private static boolean zoomOn = false;
	private static int zoomPointX = -1, zoomPointY = -1;
	private static boolean screenVisible = true;

	public EmuRenderer renderer;

	/** Copies the engine's current frame (RGB565) into buffer; returns (width << 16) | height. */
	private static native int nativeGetFrame(ByteBuffer buffer);

	public EmuVideo(Context context, int width, int height) {
		super(context);
		surface = this;
		renderer = new EmuRenderer(width, height);
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Draws the frame texture and the active mode; runs on the GL thread.
	 */
	public static class EmuRenderer implements GLSurfaceView.Renderer {
		public int mSrc_width;
		public int mSrc_height;
		public boolean doubleWidth = false;
		public boolean doubleHeight = false;

		private ByteBuffer frame;
		private GLTexture texture;

		EmuRenderer(int width, int height) {
			mSrc_width = width;
			mSrc_height = height;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			ShaderPrograms.init();
			texture = new GLTexture(false, "EmuFrame");
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
			ShaderPrograms.setScreenSize(width, height);
			Screen.setEmuSize(width, height);
			EmuManager.onOrientationChange(Screen.emuOrientation); // the widgets take their places
			if (ModeManager.mode != null)
				ModeManager.mode.onScreenSizeChange(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			frame = readFrame(frame);
			EmuManager.checkPixelTriggers();
			texture.loadGLTexture(mSrc_width, mSrc_height, frame);
			Rect r = getScreenRect();
			texture.set(r.left, r.top, r.width(), r.height());

			if (ModeManager.mode != null)
				ModeManager.mode.draw(texture, screenVisible);
		}

		/** Reads the engine's frame into buf (a new one when the size changed) and notes its size. */
		ByteBuffer readFrame(ByteBuffer buf) {
			if (buf == null || buf.capacity() < mSrc_width * mSrc_height * 2)
				buf = ByteBuffer.allocateDirect(Math.max(mSrc_width * mSrc_height * 2, 640 * 480 * 2)).order(ByteOrder.LITTLE_ENDIAN);
			int size = nativeGetFrame(buf);
			if ((size >> 16) * (size & 0xffff) * 2 > buf.capacity()) {
				buf = ByteBuffer.allocateDirect((size >> 16) * (size & 0xffff) * 2).order(ByteOrder.LITTLE_ENDIAN);
				size = nativeGetFrame(buf);
			}
			mSrc_width = size >> 16;
			mSrc_height = size & 0xffff;
			buf.position(0);
			buf.limit(mSrc_width * mSrc_height * 2);
			return buf;
		}
	}

	public static void redraw() {
		if (surface != null)
			surface.requestRender();
	}

	/**
	 * Called after a zoom or shift change; each frame is placed with the current zoom and shift, so
	 * a redraw is all it takes.
	 */
	public static void redraw(boolean geometryChanged) {
		redraw();
	}

	public static void setVideoRenderMode(int mode) {
		if (surface != null)
			surface.setRenderMode(mode);
	}

	public static void setScreenVisibility(boolean visible) {
		screenVisible = visible;
	}

	public static boolean isScreenVisible() {
		return screenVisible;
	}

	public static void updateReplacedTextures() {
		if (surface != null)
			surface.queueEvent(new Runnable() {
				@Override
				public void run() {
					TexturesManager.replaceTextures();
					redraw();
				}
			});
	}

	public static GLTexture getTexture() {
		return surface.renderer.texture;
	}

	/**
	 * The display rectangle of the emulated image: fitted to the view with its aspect kept,
	 * centred, shifted by sceneShift and scaled by the zoom around the zoom point.
	 */
	public static Rect getScreenRect() {
		EmuRenderer r = surface.renderer;
		int srcW = r.mSrc_width * (r.doubleWidth ? 2 : 1);
		int srcH = r.mSrc_height * (r.doubleHeight ? 2 : 1);
		int viewW = surface.getWidth();
		int viewH = surface.getHeight();
		if (srcW <= 0 || srcH <= 0 || viewW <= 0 || viewH <= 0)
			return new Rect(0, 0, viewW, viewH);

		int h = viewH;
		int w = srcW * viewH / srcH;
		if (w > viewW) {
			w = viewW;
			h = srcH * viewW / srcW;
		}
		float left = (viewW - w) / 2 + sceneShiftX;
		float top = (viewH - h) / 2 + sceneShiftY;
		float width = w, height = h;

		if (zoomOn && sceneZoom != 1f) {
			float px = zoomPointX >= 0 ? zoomPointX : viewW / 2f;
			float py = zoomPointY >= 0 ? zoomPointY : viewH / 2f;
			left = px - (px - left) * sceneZoom;
			top = py - (py - top) * sceneZoom;
			width *= sceneZoom;
			height *= sceneZoom;
		}
		return new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
	}

	public static float textureXToDisplayX(float x) {
		Rect rect = getScreenRect();
		return x * rect.width() / 1000f + rect.left;
	}

	public static float textureYToDisplayY(float y) {
		Rect rect = getScreenRect();
		return y * rect.height() / 1000f + rect.top;
	}

	public static float displayXToTextureX(float x) {
		Rect rect = getScreenRect();
		return (x - rect.left) * 1000f / rect.width();
	}

	public static float displayYToTextureY(float y) {
		Rect rect = getScreenRect();
		return (y - rect.top) * 1000f / rect.height();
	}

	public static float getSceneZoomValue() {
		return sceneZoom;
	}

	public static void zoom(float value) {
		sceneZoom = value;
		redraw();
	}

	public static void resetZoom() {
		sceneZoom = 1f;
		zoomOn = false;
		sceneShiftX = 0;
		sceneShiftY = 0;
		redraw();
	}

	public static void setZoomPoint(int x, int y) {
		zoomPointX = x;
		zoomPointY = y;
	}

	public static void setZoomOn() {
		zoomOn = true;
	}

	public static void clearZoomPoint() {
		zoomPointX = -1;
		zoomPointY = -1;
	}

	/**
	 * Writes the engine's current frame as raw RGB565, two bytes per pixel, low byte first.
	 */
	public static void saveVideoBuffer(AndroidFile file) {
		try {
			ByteBuffer buf = surface.renderer.readFrame(null);
			byte[] bytes = new byte[buf.remaining()];
			buf.get(bytes);
			OutputStream out = file.openOutputStream();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			Log.log("saveVideoBuffer " + e.getMessage());
		}
	}

	/**
	 * Writes the engine's current frame as a PNG image.
	 */
	public static void createScreenshot(AndroidFile file) {
		try {
			EmuRenderer r = surface.renderer;
			ByteBuffer buf = r.readFrame(null);
			Bitmap bitmap = Bitmap.createBitmap(r.mSrc_width, r.mSrc_height, Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(buf);
			OutputStream out = file.openOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bitmap.recycle();
		} catch (Exception e) {
			Log.log("createScreenshot " + e.getMessage());
		}
	}
}
