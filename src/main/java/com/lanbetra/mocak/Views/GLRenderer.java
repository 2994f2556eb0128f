/*
 * Renders a zoomable, pannable map: a textured Square as the background and a Circle marker for
 * each MapPoint. The point whose works ID equals currentPoint is drawn again in the active style,
 * and an optional marker is drawn at a click position. scale, moveX and moveY are in GL units and
 * are applied both to the Square and to each marker center, so markers follow the map when it is
 * zoomed or panned. The setters keep each offset within scale - 1. setResurceMap must be called
 * before the surface is created, because onSurfaceCreated loads that resource as the map texture.
 */
package com.lanbetra.mocak.Views;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.lanbetra.mocak.Model.MapPoint;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

    private Context context;
    private float _r = 1.0f;
    private float _g = 1.0f;
    private float _b = 1.0f;
    
    private Square square;
    
    /**
     * screenWidth and screanHeight come from onSurfaceChanged and convert touch distances to GL
     * units in setMoveX and setMoveY. currentPoint is compared with works IDs, not list indexes.
     */
    private int resurceMap, screenWidth, screanHeight, currentPoint = 0;

    /**
     * clickPoint holds an x, y pair already in GL units, and it is drawn as given without scale or
     * offset.
     */
    private float scale = 1.0f, moveX = 0.0f, moveY = 0.0f, clickPoint[];

    private ArrayList<MapPoint> mapPoints;


    public GLRenderer(Context c) {
        this.context = c;
        square = new Square();
        mapPoints = new ArrayList<MapPoint>();
    }

    public void addMapPoint(MapPoint mapPoint) {
        mapPoints.add(mapPoint);
    }

    public MapPoint getMapPoint(int position) {
        return mapPoints.get(position);
    }

    public int getPointsCount() {
        return mapPoints.size();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// Reads resurceMap, so that value must be set before the GL surface is created.
    	square.loadGLTexture(gl, this.context, resurceMap);
    	
        gl.glEnable(GL10.GL_TEXTURE_2D); //Enable Texture Mapping
        gl.glShadeModel(GL10.GL_SMOOTH); //Enable Smooth Shading
        gl.glClearColor(1.0f, 1.0f, 1.0f, 0.5f);
        gl.glClearDepthf(1.0f); //Depth Buffer Setup
        gl.glEnable(GL10.GL_DEPTH_TEST); //Enables Depth Testing
        gl.glDepthFunc(GL10.GL_LEQUAL); //The Type Of Depth Testing To Do
        //Really Nice Perspective Calculations
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        
        // Enable transparency blending
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {

        if (h == 0) { //Prevent A Divide By Zero By
            h = 1; //Making Height Equal One
        }

        screenWidth = w;
        // Kept for the pixel-to-GL conversion in setMoveX and setMoveY.
        screanHeight = h;

        gl.glViewport(0, 0, w, h); //Reset The Current Viewport
        gl.glMatrixMode(GL10.GL_PROJECTION); //Select The Projection Matrix
        gl.glLoadIdentity(); //Reset The Projection Matrix

        //Calculate The Aspect Ratio Of The Window
        GLU.gluPerspective(gl, 45.0f, (float) w / h, 0.1f, 100.0f);

        gl.glMatrixMode(GL10.GL_MODELVIEW); //Select The Modelview Matrix
        gl.glLoadIdentity(); //Reset The Modelview Matrix
    }

    public void onDrawFrame(GL10 gl) {

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); //Clear Screen And Depth Buffer
        gl.glLoadIdentity();//Reset The Current Modelview Matrix
        
        
        gl.glTranslatef(0.0f, 0.0f, -4.0f); //Move The Square 4 Units Into The Screen
        // A z scale of 0 flattens everything onto one plane.
        gl.glScalef(1.0f, 1.0f, 0.0f);
        
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        square.draw(gl, scale, moveX, moveY);
        
        Iterator<MapPoint> i = mapPoints.iterator();
        // Binds the inactive marker texture, which every circle in the loop then draws with.
        Circle.loadTexture(gl, this.context);
        MapPoint currentMapPoint = null;
        
        // If mapPoints changes while it is being iterated, the exception ends the loop, and the
        // remaining points are skipped for this frame only.
        try {
	        while (i.hasNext()) {        	
	        	MapPoint point = i.next();
	
	            // Map pixels become GL units with the texture width mapped to 2, so X runs from -1
	            // to 1 and Y from H/W down to -H/W. For a 1000x500 texture, pixel (500, 250) gives
	            // X = 1 - 1 = 0 and Y = 0.5 - 0.5 = 0.
	            float mapHeight = (float) square.getHeightTexture() / square.getWidthTexture();
	            float h = mapHeight * 2f;
	
	            float width = 2f;
	            float X = (width / square.getWidthTexture()) * point.getX();
	
	            float height = 2f;
	            float Y = ((height / square.getWidthTexture()) * point.getY() - 1f) * -1f;
	
	            X = X - 1f;
	            Y = Y - (1f - (h / 2f));
	            	
	            Circle circle = new Circle(this.context, scale);
	            // Remembers the selected point so that it can be drawn again after all others, on
	            // top and with the active texture.
	            if (point.getWorksID() == currentPoint) {
	            	currentMapPoint = point;
	            }
	            
	            // Same transform as the map: the position times scale, plus the offset.
	            circle.setCenterX(X * scale + moveX);
	            circle.setCenterY(Y * scale + moveY);
	            
	            circle.draw(gl);
	        } 
        } catch(ConcurrentModificationException e){}
        
        // draw the selected point again on top with the active texture
        if(currentMapPoint != null) {
        	// Rebinding the active texture here makes the circle drawn below use the active image.
        	Circle.loadActiveTexture(gl, this.context);
        	gl.glActiveTexture(Circle.texturesActive[0]);
        	float mapHeight = (float) square.getHeightTexture() / square.getWidthTexture();
            float h = mapHeight * 2f;

            float width = 2f;
            float X = (width / square.getWidthTexture()) * currentMapPoint.getX();

            float height = 2f;
            float Y = ((height / square.getWidthTexture()) * currentMapPoint.getY() - 1f) * -1f;

            X = X - 1f;
            Y = Y - (1f - (h / 2f));
            	
            Circle circle = new Circle(this.context, scale);
            
            
            circle.setCenterX(X * scale + moveX);
            circle.setCenterY(Y * scale + moveY);
            circle.draw(gl);
        }
        // Only clickPoint[0] and clickPoint[1] are read.
        if(clickPoint != null && clickPoint.length > 0) {
        	Circle.loadActiveTexture(gl, this.context);
            Circle circle = new Circle(this.context, scale);
            circle.setCenterX(clickPoint[0]);
            circle.setCenterY(clickPoint[1]);
            circle.draw(gl);
        }
    }
    
    
    /**
     * Same X mapping as onDrawFrame, multiplied by scale but without moveX. For example, texture
     * width 1000, x 250 and scale 2 give (0.5 - 1) * 2 = -1.
     */
    public float calculatePointXPosition(float x) {
    	float width = 2f;
        float X = (width / square.getWidthTexture()) * x;
        X = X - 1f;
        X = X * scale;
        return X;
    }
    
    /**
     * Same Y mapping as onDrawFrame, multiplied by scale but without moveY.
     */
    public float calculatePointYPosition(float y) {
    	float mapHeight = (float) square.getHeightTexture() / square.getWidthTexture();
        float h = mapHeight * 2f;

        float height = 2f;
        float Y = ((height / square.getWidthTexture()) * y - 1f) * -1f;

        Y = Y - (1f - (h / 2f));
        
        Y = Y * scale;
        return Y;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Resets an offset that falls outside the new pan range scale - 1. At scale 1.5, moveX 0.6 is
     * reset to 0 while moveX 0.4 is kept. At scale 1 both offsets are cleared.
     */
    public void setScale(float scale) {
        this.scale = scale;
        
        if(scale-1f <= Math.abs(moveX)) {
        	moveX = 0f;
        }
        
        if(scale-1f <= Math.abs(moveY)) {
        	moveY = 0f;
        }
        
        if(scale == 1f) {
        	moveX = 0f;	
        	moveY = 0f;
        }
        

    }

    public float getMoveX() {
        return moveX;
    }

    /**
     * Converts pixels to GL units, where the screen width spans 2 units, so 54 px on a 1080 px
     * screen is 0.1. The offset moves against the drag and is applied only if it stays within
     * scale - 1, so at scale 1 it passes only when the result is 0.
     */
    public void setMoveX(float moveX) {
    	//2x/screenWidth
    	float move = 2f * moveX / screenWidth;
    	if(Math.abs(this.moveX -(move)) <= (scale - 1f)) {
    		this.moveX = this.moveX -(move);
    	}
    }

    public float getMoveY() {
        return moveY;
    }

    /**
     * Same as setMoveX, but using the screen height.
     */
    public void setMoveY(float moveY) {
    	
    	float move = 2f * moveY / screanHeight;
    	if(Math.abs(this.moveY - (move)) <= (scale - 1f)) {
    		this.moveY = this.moveY -(move);
    	}
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

	public int getWidth() {
		return screenWidth;
	}
	
	public int getHeight() {
		return screanHeight;
	}

	public void setResurceMap(int resurceMap) {
		this.resurceMap = resurceMap;		
	}

	/**
	 * Keeps the array as given, and onDrawFrame reads it on every later frame.
	 */
	public void addMapPointClik(float[] mapPoint) {
		this.clickPoint = mapPoint;
	}

}
