package fentenix.graphics.opengl;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Crée une ligne dans OpenGL
 */
public class GLLines {

	/**
	 * Le vertexBuffer
	 */
	private FloatBuffer vertexBuffer;
	/**
	 * Le indexBuffer
	 */
	private ShortBuffer indexBuffer;
	/**
	 * Le colorBuffer
	 */
	private FloatBuffer colorBuffer;
	/**
	 * Les couleurs
	 */
	private float[] colors;

	/**
	 * Longueur des vertices
	 */
	private int verticesLength, /** Longueur des indices*/indicesLength;
	/**
	 * Le shader
	 */
	public static ShaderProgram program;

	///// CONSTRUCTOR /////
	/**
	 * Crée une ligne dans OpenGL
	 */
	public GLLines() {
		verticesLength=-1;
		indicesLength=-1;
	}

	///// DRAW /////
	/**
	 * Dessine cette ligne dans OpenGL
	 */
	public void draw() {
		// Nothing is drawn until set has been called once.
		if (vertexBuffer==null) return;
		if (ShaderPrograms.lastShaderProgram!=program) {
			GLES20.glUseProgram(program.id);
			ShaderPrograms.lastShaderProgram=program;
		}

		GLES20.glEnableVertexAttribArray(program.positionHandle);
		GLES20.glVertexAttribPointer(program.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		// Count 1 sends only the first RGBA, so every segment gets one color with alpha 1.
		GLES20.glUniform4fv(program.colorHandle, 1, colorBuffer);
		GLES20.glDrawElements(GLES20.GL_LINES, indicesLength, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		GLES20.glDisableVertexAttribArray(program.positionHandle);
	}

	///// SETTER /////
	/**
	 * Update cette ligne
	 * @param color la couleur p.ex Color.WHITE
	 * @param vertices les vertices de cette ligne
	 * @param indices les indices de cette ligne
	 */
	public void set(int color, float[] vertices, short[] indices) {
		// BUFFER VERTEX
		int len= vertices.length;
		int lenindices= indices.length;
		// One RGBA entry per xyz vertex: 6 vertex floats (2 points) give 8 color floats.
		int lencolors= (len/3)*4;

		// Buffers are reused while the vertex float count is unchanged; put then overwrites from
		// position 0.
		if (verticesLength==-1 || verticesLength!=len) {
			ByteBuffer bb= ByteBuffer.allocateDirect(len*4);
			bb.order(ByteOrder.nativeOrder());
			vertexBuffer= bb.asFloatBuffer();
			bb= ByteBuffer.allocateDirect(lencolors*4);
			bb.order(ByteOrder.nativeOrder());
			colorBuffer= bb.asFloatBuffer();
			colors=new float[lencolors];
		}

		vertexBuffer.put(vertices);
		// Rewind so GL reads from the start and the next put starts again at 0.
		vertexBuffer.position(0);

		// BUFFER INDICE
		if (indicesLength==-1 || indicesLength!=lenindices) {
			ByteBuffer bb= ByteBuffer.allocateDirect(lenindices*2);
			bb.order(ByteOrder.nativeOrder());
			indexBuffer= bb.asShortBuffer();
		}
		indexBuffer.put(indices);
		indexBuffer.position(0);

		// COLOR
		float r= Color.red(color);
		float g= Color.green(color);
		float b= Color.blue(color);
		// Scales 0..255 to 0..1, e.g. 128 gives about 0.502.
		float r255=(r==0?0:r/255f);
		float g255=(g==0?0:g/255f);
		float b255=(b==0?0:b/255f);
		for (int i=0; i<lencolors; i+=4) {
			colors[i]= r255;
			colors[i+1]= g255;
			colors[i+2]= b255; 
			colors[i+3]= 1;
		}
		colorBuffer.put(colors);
		colorBuffer.position(0);

		// Stored last so the next set compares against these lengths.
		indicesLength= indices.length;
		verticesLength= vertices.length;
	}

	///// DISPOSE /////
	/**
	 * Détruit cette ligne
	 */
	public void dispose() {
		if (vertexBuffer!=null) vertexBuffer.clear();
		if (indexBuffer!=null) indexBuffer.clear();
		if (colorBuffer!=null) colorBuffer.clear();
	}

}
