/*
 * Draws one map marker as a textured square in OpenGL ES 1.x, centered on a point set through
 * setCenterX and setCenterY, with a half-size of 0.02 times the scale. The two static loaders
 * upload the inactive and active marker bitmaps, build the shared texture-coordinate buffers and
 * leave their texture bound. draw binds no texture itself, so a loader must run before draw, and
 * the one called last decides which image appears. draw rebuilds the vertex buffer from the
 * current center on each call.
 */
package com.lanbetra.mocak.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.lanbetra.mocak.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Circle {

    /**
     * Half the side length in GL units. The constructor multiplies it by scale, so scale 2 gives
     * 0.04.
     */
    private float radius = 0.02f;
    private FloatBuffer vertBuff;
    private Context context;
    
    private float centerX = -0.5f;
    private float centerY = -0.5f;

    /**
     * When true, draw reads texture coordinates from textureBufferActive, so loadActiveTexture
     * must have run first.
     */
    private boolean pointIsActive = false;
    
    
    /**
     * Texture coordinates for the four strip vertices in order. The bottom corners get t=1 and the
     * top corners t=0, matching a bitmap whose first row is uploaded at t=0.
     */
    private static float texture[] = {    		
    	0.0f, 1.0f,  
        0.0f, 0.0f,
        1.0f, 1.0f, 
        1.0f, 0.0f      
    };

    private static FloatBuffer textureBuffer; 
    /**
     * Shared by every circle. Each loadTexture call generates a new texture name into this slot.
     */
    private static int[] textures = new int[1];
    
    private static float textureActive[] = {    		
    	0.0f, 1.0f,  
        0.0f, 0.0f,
        1.0f, 1.0f, 
        1.0f, 0.0f      
    };
    
    private static FloatBuffer textureBufferActive;
    public static int[] texturesActive = new int[1];

    private float[] vertices;

    public Circle(Context context, float scale) {
        this.context = context;
        radius = radius * scale;
    }

    private void preparePoints() {

        // Corners in triangle-strip order: bottom-left, top-left, bottom-right, top-right. For
        // example, center (-0.5, -0.5) with radius 0.02 spans -0.52 to -0.48 on both axes.
        vertices = new float[]{
                centerX - radius, //x
                centerY - radius, //y
                0.0f, //z

                centerX - radius, //x
                centerY + radius, //y
                0.0f, //z

                centerX + radius, //x
                centerY - radius, //y
                0.0f, //z

                centerX + radius, //x
                centerY + radius, //y
                0.0f  //z
        };

        // float is 4 bytes, therefore multiply by 4
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);

        // A direct buffer in native byte order is needed because GL reads this data outside the
        // Java heap.
        byteBuffer.order(ByteOrder.nativeOrder());
        vertBuff = byteBuffer.asFloatBuffer();
        vertBuff.put(vertices);
        // puts pointer to the first position
        vertBuff.position(0);

    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

   

    /**
     * Builds the shared texture-coordinate buffer and uploads pointer_map_unactive as a new
     * texture, with nearest minification and linear magnification. The bitmap is recycled once GL
     * holds its copy.
     */
    public static void loadTexture(GL10 gl, Context c) {
    	 ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length* 4);
    	 byteBuffer.order(ByteOrder.nativeOrder());
    	 textureBuffer = byteBuffer.asFloatBuffer();
    	 textureBuffer.put(texture);
  	     textureBuffer.position(0);
  	     
  	     
  	     Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.pointer_map_unactive);

		 gl.glGenTextures(1, textures, 0);
		 gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, 
		                GL10.GL_NEAREST);
		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, 
		                GL10.GL_LINEAR);
		 GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		 bitmap.recycle();
    }
    
    /**
     * Same steps as loadTexture, but for pointer_act, filling textureBufferActive and
     * texturesActive.
     */
    public static void loadActiveTexture(GL10 gl, Context c) {
   	 ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureActive.length* 4);
   	 byteBuffer.order(ByteOrder.nativeOrder());
   	 textureBufferActive = byteBuffer.asFloatBuffer();
   	 textureBufferActive.put(textureActive);
   	 textureBufferActive.position(0);
 	     
 	     
 	     Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.pointer_act);
		 
 	     gl.glGenTextures(1, texturesActive, 0);
		 gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesActive[0]);
		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, 
		                GL10.GL_NEAREST);
		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, 
		                GL10.GL_LINEAR);
		 GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		 bitmap.recycle();
   }
    
    
    

    public void draw(GL10 gl) {

        // Vertices are rebuilt on every draw so that center changes made after construction take
        // effect.
        preparePoints();

        gl.glPushMatrix();

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertBuff);
        
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        
        if(pointIsActive) {
        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBufferActive);	
        }
        
        // vertices.length / 3 = 12 / 3 = 4 vertices, forming two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, (vertices.length / 3));
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);     
        gl.glPopMatrix();
        gl.glScalef(1f, 1f, 1f);
    }


	public boolean isPointIsActive() {
		return pointIsActive;
	}

	public void setPointIsActive(boolean pointIsActive) {
		this.pointIsActive = pointIsActive;
	}
}
