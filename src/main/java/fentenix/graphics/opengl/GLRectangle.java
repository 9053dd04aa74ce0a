package fentenix.graphics.opengl;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Un rectangle dans OpenGl
 */
public class GLRectangle {

	/**
	 * Le vertex Buffer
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
	 * Les rangements à faire
	 */
	private short indices[] = new short[]{ 0, 3, 3, 2, 2, 1, 1, 0};

	/**
	 * Les vertices
	 */
	private float vertices[] = new float[] {
			0, 0, 0,	// top left
			0, 0, 0,	// bottom left
			0, 0, 0,	// bottom right
			0, 0, 0};	// top right

	/**
	 * La couleur
	 */
	private float colors[] = new float[]{
			0, 0, 0, 1,
			0, 0, 0, 1,
			0, 0, 0, 1,
			0, 0, 0, 1};

	/**
	 * La left
	 */
	public float left=0f,
	/**
	 * Le top
	 */
	top=0f,
	/**
	 * La width
	 */
	width=0f,
	/**
	 * La height
	 */
	height=0f;

	/**
	 * Le shader program
	 */
	public static ShaderProgram program;

	///// CONSTRUCTUR /////
	/**
	 * Crée un rectangle dans OpenGl
	 */
	public GLRectangle() {
		// allocateDirect zero-fills, so before any set the vertices all sit at the origin and the
		// color is all zero.
		ByteBuffer bb= ByteBuffer.allocateDirect(vertices.length*4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer= bb.asFloatBuffer();
		bb= ByteBuffer.allocateDirect(indices.length*2);
		bb.order(ByteOrder.nativeOrder());
		indexBuffer= bb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
		bb= ByteBuffer.allocateDirect(colors.length*4);
		bb.order(ByteOrder.nativeOrder());
		colorBuffer= bb.asFloatBuffer();
	}

	///// DISPOSE /////
	/**
	 * Détruit ce rectangle
	 */
	public void dispose () {
		if (vertexBuffer!=null) vertexBuffer.clear();
		if (indexBuffer!=null) indexBuffer.clear();
		if (colorBuffer!=null) colorBuffer.clear();
	}

	///// DRAW /////
	/**
	 * Dessine ce rectangle
	 */
	public void draw() {
		if (ShaderPrograms.lastShaderProgram!= program) {
			GLES20.glUseProgram(program.id);
			ShaderPrograms.lastShaderProgram= program;
		}
		GLES20.glEnableVertexAttribArray(program.positionHandle);
		GLES20.glVertexAttribPointer(program.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		// Only the first four floats are read, so the rectangle has a single color.
		GLES20.glUniform4fv(program.colorHandle, 1, colorBuffer);
		// Index pairs (0,3),(3,2),(2,1),(1,0) are the four edges, so GL_LINES draws an outline,
		// not a fill.
		GLES20.glDrawElements(GLES20.GL_LINES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		GLES20.glDisableVertexAttribArray(program.positionHandle);
	}

	///// SETTER /////
	/**
	 * Update ce rectangle
	 * @param l la left
	 * @param t le top
	 */
	public void set(float l, float t) {
		set(l,t,width,height);
	}

	/**
	 * Update ce rectangle
	 * @param l la left
	 * @param t le top
	 * @param w la wifth
	 * @param h la height
	 */
	public void set(float l, float t, float w, float h) {
		// Unchanged bounds skip the buffer rewrite; set(l,t) keeps the current width and height.
		if (left==l && top==t && width==w && height==h) return;
		left=l;
		top=t;
		width=w;
		height=h;

		// Order is top-left, bottom-left, bottom-right, top-right, with y growing downward and z
		// staying 0. E.g. l=10, t=20, w=30, h=5 gives (10,20),(10,25),(40,25),(40,20).
		vertices[0*3]= l;	vertices[0*3+1]= t;
		vertices[1*3]= l;	vertices[1*3+1]= t+h;
		vertices[2*3]= l+w;	vertices[2*3+1]= t+h;
		vertices[3*3]= l+w;	vertices[3*3+1]= t;

		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	/**
	 * Update ce rectangle
	 * @param color la couleur p.ex Color.WHITE
	 * @param l la left
	 * @param t le top
	 * @param w la wifth
	 * @param h la height
	 */
	public void set(int color, float l, float t, float w, float h) {
		// Unlike the four-argument set, this always rewrites both buffers, even when nothing
		// changed.
		left=l;
		top=t;
		width=w;
		height=h;

		vertices[0*3]= l;	vertices[0*3+1]= t;
		vertices[1*3]= l;	vertices[1*3+1]= t+h;
		vertices[2*3]= l+w;	vertices[2*3+1]= t+h;
		vertices[3*3]= l+w;	vertices[3*3+1]= t;

		// COLOR
		float r= Color.red(color);
		float g= Color.green(color);
		float b= Color.blue(color);
		float r255= (r==0?0:r/255f);
		float g255= (g==0?0:g/255f);
		float b255= (b==0?0:b/255f);
		// Alpha entries 3, 7, 11 and 15 keep their initial 1.
		colors[0]= r255;   colors[1]=g255;   colors[2]=b255;
		colors[4]= r255;   colors[5]=g255;   colors[6]=b255;
		colors[8]= r255;   colors[9]=g255;   colors[10]=b255;
		colors[12]= r255;  colors[13]=g255;  colors[14]=b255;

		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		colorBuffer.put(colors);
		colorBuffer.position(0);
	}

}
