/*
 * Holds one GL texture and the quad it is drawn on. set writes the four corner positions, in
 * screen pixels, into a direct vertex buffer. loadGLTexture creates the GL texture name on first
 * use and uploads either a bitmap or raw RGB565 data. draw binds the shader program and draws the
 * quad as a triangle strip. ShaderPrograms.lastShaderProgram is shared state that draw reads and
 * updates so it can skip redundant glUseProgram calls.
 */
package fentenix.graphics.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import fentenix.logging.Log;

/**
 * A textured quad placed in screen pixels; resName names it in the log.
 */
public class GLTexture {
	public ShaderProgram program;
	public float[] position = new float[2];
	public float[] size = new float[2];
	/**
	 * This is a one-element array because glGenTextures and glDeleteTextures take an int array
	 * plus an offset; -1 means no GL name exists, so a load after dispose generates a fresh name.
	 */
	public int[] glTextureID = new int[] { -1 };
	public float opacity = 1f;
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer textureBuffer;

	private boolean isPacked;
	private String resName;
	/**
	 * Three floats per corner; the z slots 2, 5, 8 and 11 are never written and stay 0, matching
	 * the component size of 3 used in draw.
	 */
	private float[] vertices = new float[12];

	public GLTexture() {
		this(false, null);
	}

	public GLTexture(boolean isPacked, String resName) {
		this.isPacked = isPacked;
		this.resName = resName;
		// Defaults to program 1, the texture shader that multiplies each sample by uColor; the
		// field is public, so another program can be put in its place.
		program = ShaderPrograms.sp[1];

		// 12 floats of 4 bytes each, in native byte order as GL needs for client-side vertex
		// arrays.
		vertexBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		setTextureVertex(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 });
	}

	public int getTextureID() {
		return glTextureID[0];
	}

	public void setTextureID(int id) {
		glTextureID[0] = id;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/**
	 * Texture coordinates of the corners in the order top-left, bottom-left, top-right,
	 * bottom-right.
	 */
	public void setTextureVertex(float[] uv) {
		// The array may hold at most 8 values. Resetting the position makes GL read from the first
		// corner.
		textureBuffer.put(uv);
		textureBuffer.position(0);
	}

	public void set(float l, float t) {
		set(l, t, size[0], size[1]);
	}

	public void set(float l, float t, float w, float h) {
		position[0] = l;
		position[1] = t;
		size[0] = w;
		size[1] = h;

		// top-left, bottom-left, top-right, bottom-right (a triangle strip)
		vertices[0] = l;     vertices[1] = t;
		vertices[3] = l;     vertices[4] = t + h;
		vertices[6] = l + w; vertices[7] = t;
		vertices[9] = l + w; vertices[10] = t + h;
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	private void bindNew() {
		// A name is generated only the first time; later loads overwrite the same texture.
		if (glTextureID[0] == -1) {
			GLES20.glGenTextures(1, glTextureID, 0);
			if (Log.DEBUG) Log.log("GLTexture " + resName + (isPacked ? " (packed)" : "") + " -> " + glTextureID[0]);
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextureID[0]);
		// Linear filtering without mipmaps plus edge clamping lets GLES 2 sample textures whose
		// sides are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	public void loadGLTexture(Bitmap bitmap) {
		bindNew();
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/**
	 * Uploads a raw RGB565 image of width x height pixels.
	 */
	public void loadGLTexture(int width, int height, ByteBuffer rgb565) {
		bindNew();
		rgb565.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0,
				GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, rgb565);
	}

	public void draw() {
		// glUseProgram is skipped when this program is already current. ShaderPrograms clears the
		// cache after init and setScreenSize, because those calls switch programs themselves.
		if (ShaderPrograms.lastShaderProgram != program) {
			GLES20.glUseProgram(program.id);
			ShaderPrograms.lastShaderProgram = program;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextureID[0]);
		GLES20.glEnableVertexAttribArray(program.positionHandle);
		GLES20.glEnableVertexAttribArray(program.texCoordLoc);
		GLES20.glVertexAttribPointer(program.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glUniform1i(program.samplerLoc, 0);
		// White with this texture's opacity, so the texture shader keeps the colours and only
		// scales alpha.
		GLES20.glUniform4f(program.colorHandle, 1f, 1f, 1f, opacity);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(program.positionHandle);
		GLES20.glDisableVertexAttribArray(program.texCoordLoc);
	}

	public void dispose() {
		if (glTextureID[0] != -1) {
			GLES20.glDeleteTextures(1, glTextureID, 0);
			glTextureID[0] = -1;
		}
	}
}
