/*
 * Holds the shared table of shader programs indexed by slot, builds three of them from one vertex
 * shader and three fragment shaders when the class loads, and gives slot 0 to the rectangle, line
 * and square drawers. init compiles every filled slot in the current context. setScreenSize sends
 * the view size to each program. Both then clear lastShaderProgram because they change the bound
 * program.
 */
package fentenix.graphics.opengl;

/**
 * The GL programs of all drawers: 0 plain colour (rectangles, lines, squares), 1 texture,
 * 15 colour-masked texture. Compiled on the GL thread when the surface is created.
 */
public class ShaderPrograms {
	public static ShaderProgram[] sp = new ShaderProgram[16];
	public static ShaderProgram lastShaderProgram;

	/**
	 * Maps pixel positions to clip space, flipping y so that 0 is the top. In a 1000x500 view,
	 * pixel (250, 125) lands at (-0.5, 0.5).
	 */
	private static final String VERTEX =
			"uniform vec2 uScreen;" +
			"attribute vec4 aPosition;" +
			"attribute vec2 aTexCoord;" +
			"varying vec2 vTexCoord;" +
			"void main() {" +
			"  gl_Position = vec4(aPosition.x * 2.0 / uScreen.x - 1.0, 1.0 - aPosition.y * 2.0 / uScreen.y, 0.0, 1.0);" +
			"  vTexCoord = aTexCoord;" +
			"}";

	private static final String COLOR =
			"precision mediump float;" +
			"uniform vec4 uColor;" +
			"void main() { gl_FragColor = uColor; }";

	private static final String TEXTURE =
			"precision mediump float;" +
			"uniform sampler2D sTexture;" +
			"uniform vec4 uColor;" +
			"varying vec2 vTexCoord;" +
			"void main() { gl_FragColor = texture2D(sTexture, vTexCoord) * uColor; }";

	private static final String COLOR_MASK =
			"precision mediump float;" +
			"uniform sampler2D sTexture;" +
			"uniform vec4 uColor;" +
			"varying vec2 vTexCoord;" +
			"void main() { gl_FragColor = vec4(uColor.rgb, texture2D(sTexture, vTexCoord).a * uColor.a); }";

	static {
		sp[0] = new ShaderProgram(VERTEX, COLOR);
		sp[1] = new ShaderProgram(VERTEX, TEXTURE);
		sp[15] = new ShaderProgram(VERTEX, COLOR_MASK);

		GLRectangle.program = sp[0];
		GLLines.program = sp[0];
		GLSquare.program = sp[0];
	}

	/**
	 * Compiles every program in the GL context that was just created.
	 */
	public static void init() {
		for (ShaderProgram p : sp) {
			if (p != null) p.compile();
		}
		lastShaderProgram = null;
	}

	public static void setScreenSize(int width, int height) {
		for (ShaderProgram p : sp) {
			if (p != null) p.setScreenSize(width, height);
		}
		lastShaderProgram = null;
	}
}
