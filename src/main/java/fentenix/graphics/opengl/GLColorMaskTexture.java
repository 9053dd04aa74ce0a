package fentenix.graphics.opengl;

import android.opengl.GLES20;

/**
 * Une texture d'OpenGL avec l'application d'une couleur dessus
 */
public class GLColorMaskTexture extends GLTexture {

	// ColorMaskTexture
	/**
	 * Le rouge
	 */
	public float red;
	/**
	 * Le vert
	 */
	public float green;
	/**
	 * Le bleu
	 */
	public float blue;
	
	///// CONSTRUCTOR /////
	/**
	 * Crée une texture openglcode
	 * @param isPacked si package ou non
	 * @param resName le resource name
	 */
	public GLColorMaskTexture(boolean isPacked, String resName) {
		super(isPacked, resName);
		program= ShaderPrograms.sp[15]; // ColorMask Shader Rectangle
	}
	
	/**
	 * Crée une texture openglcode
	 */
	public GLColorMaskTexture() {
		super(false,null);
		program= ShaderPrograms.sp[15]; // ColorMask Shader Rectangle
	}
	
	@Override
	public void draw() {
		// lastShaderProgram is shared by all drawers, so any code that calls glUseProgram
		// elsewhere must update it. Otherwise this skip leaves the wrong program active.
		if (ShaderPrograms.lastShaderProgram!= program) {
			GLES20.glUseProgram(program.id);
			ShaderPrograms.lastShaderProgram= program;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextureID[0]);
		GLES20.glEnableVertexAttribArray(program.positionHandle);
		GLES20.glEnableVertexAttribArray(program.texCoordLoc);
		GLES20.glVertexAttribPointer(program.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
  		GLES20.glVertexAttribPointer(program.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		// The sampler reads texture unit 0, so the bind above must happen while unit 0 is active.
		GLES20.glUniform1i(program.samplerLoc, 0);
		GLES20.glUniform4f(program.colorHandle, red, green, blue, opacity);
		// Four vertices as a triangle strip: vertexBuffer needs 4 xyz entries and textureBuffer 4
		// uv entries.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(program.positionHandle);
		GLES20.glDisableVertexAttribArray(program.texCoordLoc);
	}
	
}
