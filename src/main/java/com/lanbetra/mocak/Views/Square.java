package com.lanbetra.mocak.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The map GLRenderer draws under the markers: one textured quad in the markers' coordinates. At
 * scale 1 it spans -1..1 across and its height (height/width of the map on each side of 0) up and
 * down; scale zooms it around the origin and moveX/moveY pan it, as for Circle.
 */
public class Square {

    /**
     * Same order as Circle: bottom-left, top-left, bottom-right, top-right. The bitmap's first
     * row is at t = 0, the top.
     */
    private static float texture[] = {
        0.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 1.0f,
        1.0f, 0.0f
    };

    private FloatBuffer textureBuffer;
    private int[] textures = new int[1];
    private int widthTexture, heightTexture;

    /**
     * Runs on the GL thread (GLRenderer.onSurfaceCreated), again whenever the context is rebuilt.
     */
    public void loadGLTexture(GL10 gl, Context context, int resourceId) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuffer.asFloatBuffer();
        textureBuffer.put(texture);
        textureBuffer.position(0);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        widthTexture = bitmap.getWidth();
        heightTexture = bitmap.getHeight();

        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public void draw(GL10 gl, float scale, float moveX, float moveY) {
        float h = (float) heightTexture / widthTexture;

        float[] vertices = {
                -scale + moveX, -h * scale + moveY, 0.0f,
                -scale + moveX, h * scale + moveY, 0.0f,
                scale + moveX, -h * scale + moveY, 0.0f,
                scale + moveX, h * scale + moveY, 0.0f
        };

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertBuff = byteBuffer.asFloatBuffer();
        vertBuff.put(vertices);
        vertBuff.position(0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertBuff);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public int getWidthTexture() {
        return widthTexture;
    }

    public int getHeightTexture() {
        return heightTexture;
    }
}
