package fentenix.graphics.opengl;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Crée un carré dans OpenGL
 */
public class GLSquare {

	/**
	 * Le vertex buffer
	 */
	private FloatBuffer vertexBuffer;

	/**
	 * Le draw list buffer
	 */
	private ShortBuffer drawListBuffer;

	/**
	 * Le colorBuffer
	 */
	private FloatBuffer colorBuffer;

	// number of coordinates per vertex in this array
	/**
	 * Les coordonnées par vertice
	 */
	private final int COORDS_PER_VERTEX= 3;

	/**
	 * Les vertices
	 */
	private float vertices[]= new float [] {
			0,0,0,	// top left
			0,0,0,	// bottom left
			0,0,0,	// bottom right
			0,0,0	// top right
	};

	/**
	 * l'ordre à draw
	 */
	private static final short drawOrder[]= new short[] {0,1,2,  0,2,3}; // order to draw vertices

	/**
	 * Les couleurs
	 */
	private float colors[]= new float[] {
			0,0,0,0,
			0,0,0,0,
			0,0,0,0,
			0,0,0,0
	};

	/**
	 * L'element dans la shaderSrc
	 */
	public static ShaderProgram program;

	/**
	 * left
	 */
	public float left=0f,
	/**
	 * top
	 */
	top=0f,
	/**
	 * width
	 */
	width=0f,
	/**
	 * height
	 */
	height=0f;

	///// CONSTRUCTOR /////
	/**
	 * Crée un carré dans OpenGL
	 */
	public GLSquare() {
		// initialize vertex buffer
		ByteBuffer bb= ByteBuffer.allocateDirect (vertices.length*4);	// (number of coordinate values * 4 bytes per float)
		bb.order(ByteOrder.nativeOrder());	// use the device hardware's native byte order
		vertexBuffer= bb.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
		// initialize byte buffer for the draw list
		bb= ByteBuffer.allocateDirect(drawOrder.length*2);	// (# of coordinate values * 2 bytes per short)
		bb.order(ByteOrder.nativeOrder());
		drawListBuffer= bb.asShortBuffer();
		// drawOrder splits the quad into triangles (0,1,2) and (0,2,3), so draw fills the square
		// rather than outlining it.
		drawListBuffer.put(drawOrder);
		drawListBuffer.position(0);
		// couleur
		bb= ByteBuffer.allocateDirect(colors.length*4);
		bb.order(ByteOrder.nativeOrder());
		// colorBuffer stays zero-filled until setColor, and the colors array itself starts with
		// alpha 0.
		colorBuffer= bb.asFloatBuffer();
	}

	///// ACTION /////
	/**
	 * Détruit ce carré dans openGl
	 */
	public void clear() {
		if (vertexBuffer!=null) vertexBuffer.clear();
		if (drawListBuffer!=null) drawListBuffer.clear();
		if (colorBuffer!=null) colorBuffer.clear();
	}

	/**
	 * Dessine ce carré dans openGl
	 */
	public void draw() {
		// Skips glUseProgram when the shared lastShaderProgram already matches, so it must be kept
		// in step with any other program switch.
		if (ShaderPrograms.lastShaderProgram!= program) {
			GLES20.glUseProgram(program.id);
			ShaderPrograms.lastShaderProgram = program;
		}

		// Enable a handle to the rectangle vertices
		GLES20.glEnableVertexAttribArray(program.positionHandle);
		// Prepare the square coordinate data
		GLES20.glVertexAttribPointer(program.positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX*4, vertexBuffer);
		// Couleur
		GLES20.glUniform4fv(program.colorHandle, 1, colorBuffer);
		// Draw the square
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		// Disable vertex array
		GLES20.glDisableVertexAttribArray(program.positionHandle);
	}

	///// SETTER /////
	/**
	 * Update / remplace ce carré
	 * @param l le left
	 * @param t le top
	 */
	public void set(float l, float t) {
		set(l,t,width,height);
	}

	/**
	 * Update / remplace ce carré
	 * @param l le left
	 * @param t le top
	 * @param w la width
	 * @param h la height
	 */
	public void set(float l, float t, float w, float h) {
		// Unchanged bounds return early; set(l,t) moves the square while keeping width and height.
		if (left==l && top==t && width==w && height==h) return;
		left=l;
		top=t;
		width=w;
		height=h;
		// Indices 0,3,6,9 are x and 1,4,7,10 are y; z (2,5,8,11) stays 0. E.g. l=0, t=0, w=4, h=2
		// gives (0,0),(0,2),(4,2),(4,0).
		vertices[0]= l;		vertices[1]= t;
		vertices[3]= l;		vertices[4]= t+h;
		vertices[6]= l+w;	vertices[7]= t+h;
		vertices[9]= l+w;	vertices[10]= t;
		// The vertex buffer.
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	/**
	 * Update / Remplace ce carré
	 * @param color la couleur du carré p.ex Color.WHITE
	 * @param l le left
	 * @param t le top
	 * @param w la width
	 * @param h la height
	 * @param opacity de l'opacité
	 */
	public void set(int color, float l, float t, float w, float h, float opacity) {
		// VERTEX
		left=l;
		// This overload has no equality check, so it always rewrites the vertex and color buffers.
		top=t;
		width=w;
		height=h;
		vertices[0]= l;		vertices[1]= t;
		vertices[3]= l;		vertices[4]= t+h;
		vertices[6]= l+w;	vertices[7]= t+h;
		vertices[9]= l+w;	vertices[10]= t;
		// The vertex buffer.
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		// COLOR
		setColor(color, opacity);
	}

	/**
	 * Update / remplace la couleur de ce carré
	 * @param color la couleur du carré p.ex Color.WHITE
	 * @param opacity l'opacité
	 */
	public void setColor(int color, float opacity) {
		// COLOR
		float r= Color.red(color);
		float g= Color.green(color);
		float b= Color.blue(color);
		float r255= (r==0?0:r/255f);
		float g255= (g==0?0:g/255f);
		float b255= (b==0?0:b/255f);
		// glUniform4fv with count 1 sends only the first RGBA; the other three copies are kept
		// equal.
		colors[0]= colors[4]= colors[8]= colors[12]= r255;
		colors[1]= colors[5]= colors[9]= colors[13]= g255;
		colors[2]= colors[6]= colors[10]= colors[14]= b255;
		// Alpha comes only from opacity, passed through as given; Color.red/green/blue drop the
		// color int's own alpha.
		colors[3]= colors[7]= colors[11]= colors[15]= opacity;
		// The color buffer
		colorBuffer.put(colors);
		colorBuffer.position(0);
	}

}
