package com.lanbetra.mocak.Views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.lanbetra.mocak.Model.MapPoint;

/**
 * GL surface of a floor map. It shows GLRenderer and turns touches into its state: a pinch zooms,
 * a one-finger drag pans, and a tap picks the nearest point and hands it to the click listener.
 */
public class MapsSurf extends GLSurfaceView {

    /**
     * GLRenderer draws at z = -4 under a 45 degree vertical field of view, so the view's height
     * spans 2 * 4 * tan(22.5 degrees) GL units, and a pixel is as wide as it is high.
     */
    private static final float GL_UNITS_PER_HEIGHT = 3.3137f;

    /**
     * A tap counts for a point up to half of a 48dp touch target away; this is more than a marker's
     * half size (0.02 GL units times the zoom) at every zoom.
     */
    private static final float TAP_RADIUS_DP = 24f;

    private GLRenderer renderer;
    private ScaleGestureDetector scaleGestureDetector;
    private WorksClickListenerInterface clickListenerInterface;
    private int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean isTap;

    public MapsSurf(Context context) {
        super(context);
        renderer = new GLRenderer(context);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Must come before the surface is created, which loads the map as the texture; taps find
     * points once GLRenderer knows the map's size from it.
     */
    public void setMapResourceId(int resourceId) {
        renderer.setResurceMap(resourceId);
    }

    /**
     * The point with this works id is drawn active; 0 (MapActivity's dialog was dismissed) also
     * removes the tapped marker.
     */
    public void setCurrentPoint(int worksID) {
        renderer.setCurrentPoint(worksID);
        if (worksID == 0) {
            renderer.addMapPointClik(null);
        }
        requestRender();
    }

    public void addMapPoint(MapPoint mapPoint) {
        renderer.addMapPoint(mapPoint);
        requestRender();
    }

    public void setClickListenerInterface(WorksClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                isTap = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isTap = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    isTap = false;
                }
                if (!isTap && event.getPointerCount() == 1) {
                    // GLRenderer subtracts the pixel move, and GL's y points up: the map follows
                    // the finger.
                    renderer.setMoveX(lastX - event.getX());
                    renderer.setMoveY(event.getY() - lastY);
                    requestRender();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isTap) {
                    clickPoint(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    /**
     * Marks the point nearest to the touch within TAP_RADIUS_DP and hands it to the listener; a
     * touch with no point that near does nothing. Points are placed as GLRenderer.onDrawFrame
     * places them.
     */
    private void clickPoint(float x, float y) {
        // View pixels to GL units, from the view's centre, y pointing up.
        float unit = GL_UNITS_PER_HEIGHT / getHeight();
        float touchX = (x - getWidth() / 2f) * unit;
        float touchY = (getHeight() / 2f - y) * unit;
        float nearest = TAP_RADIUS_DP * getResources().getDisplayMetrics().density * unit;

        MapPoint clicked = null;
        float[] clickedPosition = null;
        for (int i = 0; i < renderer.getPointsCount(); i++) {
            MapPoint point = renderer.getMapPoint(i);
            float pointX = renderer.calculatePointXPosition(point.getX()) + renderer.getMoveX();
            float pointY = renderer.calculatePointYPosition(point.getY()) + renderer.getMoveY();
            float distance = (float) Math.hypot(pointX - touchX, pointY - touchY);
            if (distance <= nearest) {
                nearest = distance;
                clicked = point;
                clickedPosition = new float[]{pointX, pointY};
            }
        }

        if (clicked != null) {
            renderer.addMapPointClik(clickedPosition);
            renderer.setCurrentPoint(clicked.getWorksID());
            requestRender();
            clickListenerInterface.onWorksClick(clicked);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // From the whole map (1) up to four times it.
            float scale = Math.max(1f, Math.min(renderer.getScale() * detector.getScaleFactor(), 4f));
            renderer.setScale(scale);
            requestRender();
            return true;
        }
    }
}
