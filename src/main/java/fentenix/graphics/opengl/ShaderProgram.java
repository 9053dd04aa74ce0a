package fentenix.graphics.opengl;

import android.opengl.GLES20;

/**
 * One compiled GL program with the handles its drawers use. Positions are given in screen pixels.
 */
public class ShaderProgram {
	public int id;
	public int positionHandle;
	public int colorHandle;
	public int texCoordLoc;
	public int samplerLoc;
	private int screenHandle;
	private String vertexShader, fragmentShader;

	public ShaderProgram(String vertexShader, String fragmentShader) {
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}

	/**
	 * Builds the program in the current GL context; called again when a new context is made.
	 */
	public void compile() {
		id = GLES20.glCreateProgram();
		GLES20.glAttachShader(id, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
		GLES20.glAttachShader(id, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		GLES20.glLinkProgram(id);

		positionHandle = GLES20.glGetAttribLocation(id, "aPosition");
		texCoordLoc = GLES20.glGetAttribLocation(id, "aTexCoord");
		colorHandle = GLES20.glGetUniformLocation(id, "uColor");
		samplerLoc = GLES20.glGetUniformLocation(id, "sTexture");
		screenHandle = GLES20.glGetUniformLocation(id, "uScreen");
	}

	/**
	 * Sets the pixel size of the view, which maps pixel positions to GL coordinates.
	 */
	public void setScreenSize(int width, int height) {
		GLES20.glUseProgram(id);
		GLES20.glUniform2f(screenHandle, width, height);
	}

	private static int loadShader(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
