package beltarix.biomech.GraphicPressureLibrary;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one quad as two triangles with a flat color; draw needs setVertices called first, since
 * the buffers are only built there.
 */
public class QuadRenderer {
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	
	// starting x,y,z value of quad.
	
	public  float vertices[] = {
			-0.5f,  0.9f, 0.0f,  // 0. top left
			-0.5f,  0.8f, 0.0f,  // 1. bottom left
			-0.4f,  0.8f, 0.0f,  // 2. bottom right
			-0.4f,  0.9f, 0.0f   // 3. top right
	};
	
	// a quad with 4 vertices (whose order is set by the indices array)
	private final short[] indices = {0, 1, 2, 0, 2, 3};
	/**
	 * RGBA in the OpenGL range 0 to 1, alpha 1 keeps the quad opaque.
	 */
	float[] color ={0.2f,0.70980394f,0.8980392f,1.0f};


	/**
	 * draws a quad using its vertices.
	 */
	public void draw(GL10 gl) {
		// enable vertex arrays
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		//set color of the quad
		gl.glColor4f(color[0], color[1], color[2], color[3]);

		
		// draw the vertices as triangles, based on the Index Buffer information
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// The count is taken from indices, six entries for two triangles sharing vertices 0 and 2.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
				
		// disable the vertices array
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * The vertex buffer is sized for exactly 4 vertices of 3 floats, so newVertices must hold at
	 * least 12 values; a longer array overflows the put.
	 */
	public void setVertices(float[] newVertices){
		
		// Both buffers are rebuilt on every call, so call this only when the quad moves.
		this.vertices = newVertices;
		//create vertex buffer for the 4 vertices of 3 floats each and add new vertices
		ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 3 * (Float.SIZE/8));
		//use the native order
		buffer.order(ByteOrder.nativeOrder());
		//idicate it is a float buffer
		vertexBuffer = buffer.asFloatBuffer();
		//set the vertex buffer to our new vertices
		vertexBuffer.put(vertices);
		//reset the pointer to 0
		((Buffer) vertexBuffer).position(0);	
		
		
  	  //Allocates a new direct byte buffer.
  	  buffer = ByteBuffer.allocateDirect(indices.length * (Short.SIZE/8));
  	  //tells us what order the Java running environment is set to
  	  buffer.order(ByteOrder.nativeOrder());
  	  //use short storage in a memory
  	  indexBuffer = buffer.asShortBuffer();
  	  // Position is reset after put because OpenGL reads from the current position, and after put
  	  // it sits at the end.
  	  indexBuffer.put(indices);
  	  //reset the pointer to 0
  	  ((Buffer) indexBuffer).position(0);
		
		
			}
}
