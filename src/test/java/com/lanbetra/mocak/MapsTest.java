/*
 * Robolectric tests for the floor maps: `MapListActivity` opening maps, `MapActivity` opening a
 * work from a tapped point, and a standalone `MapsSurf` handling taps, pinch and drag. With no
 * real GL, `glSurface` drives the renderer through a GL10 proxy at 800x600, and `mapSize` reads
 * the map drawable's pixel size into fields. `tap` uses those fields to turn map pixels into
 * screen touches. That makes the order `mapSize`, `layout`, `glSurface`, then `tap` matter, as
 * both test setups follow.
 */
package com.lanbetra.mocak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanbetra.mocak.Activity.MapActivity;
import com.lanbetra.mocak.Activity.MapListActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Model.MapPoint;
import com.lanbetra.mocak.Views.GLRenderer;
import com.lanbetra.mocak.Views.MapsSurf;
import com.lanbetra.mocak.Views.WorksClickListenerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Floor maps. The surface is laid out at 800x600; GLRenderer draws at z = -4 under a 45 degree
 * field of view, so 600 px span 8 * tan(22.5 degrees) GL units around the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Gives GL units per screen pixel: 8 * tan(pi/8) ≈ 3.314 units over 600 px, about 0.00552
     * each, so a 24 px reach is about 0.133 GL units.
     */
    private static final float UNIT = (float) (8 * Math.tan(Math.PI / 8)) / 600f;

    /**
     * Set by `mapSize` from the map drawable and read by `tap` and
     * `tapPicksNearestPointInReachOrNothing`.
     */
    private int mapWidth, mapHeight;

    @Test
    public void mapListOpensMapsAndTapOnLoadedPointOpensWork() throws Exception {
        TestSupport.startServer();
        MapListActivity list = Robolectric.buildActivity(MapListActivity.class).setup().get();
        // `entries` and `codes` are parallel: each list entry must open `MapActivity` with the
        // code at the same index.
        int[] entries = {R.id.building_a_0, R.id.building_a_1, R.id.building_b, R.id.re_1, R.id.re_0};
        String[] codes = {"a0", "a1", "b0", "re1", "re0"};
        Intent open = null;
        // Last round opens "a0", the map the rest of the test uses.
        for (int i = entries.length - 1; i >= 0; i--) {
            list.findViewById(entries[i]).performClick();
            open = shadowOf(list).getNextStartedActivity();
            assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(codes[i], open.getStringExtra("map"));
        }

        // `open` now holds the intent for map "a0", and building the activity from it reproduces
        // the list's launch.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        MapsSurf surf = surf((ViewGroup) map.findViewById(R.id.maps));
        // The renderer is a private field, read by reflection so the test can see loaded points
        // and the current point.
        final GLRenderer renderer = ReflectionHelpers.getField(surf, "renderer");
        TestSupport.waitFor("map points", new Callable<Boolean>() {
            public Boolean call() {
                return renderer.getPointsCount() > 0;
            }
        });
        MapPoint point = renderer.getMapPoint(0);
        mapSize(R.drawable.mapa_budynek_a_0);
        surf.layout(0, 0, 800, 600);
        glSurface(renderer);
        // A tap with no offset lands exactly on the first point's map pixel.
        tap(surf, point.getX(), point.getY(), 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping a point shows a confirm dialog and marks that point's works id as the renderer's
        // current point.
        assertEquals(point.getWorksID(), renderer.getCurrentPoint());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Idles the main looper so the work posted by the OK click runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(map).getNextStartedActivity();
        assertEquals(ExpositionWorks.class.getName(), work.getComponent().getClassName());
        assertEquals(point.getExpositionID(), work.getIntExtra("id", -1));
        assertEquals(point.getWorksID(), work.getIntExtra("gallery", -1));
        assertEquals(point.getWorksTitle(), work.getStringExtra("title"));
        // After the work is opened, the current point is cleared back to 0.
        assertEquals(0, renderer.getCurrentPoint());
    }

    @Test
    public void tapPicksNearestPointInReachOrNothing() {
        final List<MapPoint> clicked = new ArrayList<MapPoint>();
        MapsSurf surf = surfWithPoints(clicked);
        MapPoint first = point(1, mapWidth / 2, mapHeight / 2);
        // 0.05 GL units right of the first, both within the 24 px reach of a tap between them.
        MapPoint second = point(2, mapWidth / 2 + Math.round(0.025f * mapWidth), mapHeight / 2);
        surf.addMapPoint(first);
        surf.addMapPoint(second);

        // An offset of 0.04 is 0.01 from the second point and 0.04 from the first, so the second
        // wins; 0.01 picks the first; (0, 0) shifted by -0.9 lands at x = -1.9, out of reach of
        // both, so nothing is clicked.
        tap(surf, mapWidth / 2, mapHeight / 2, 0.04f);
        tap(surf, mapWidth / 2, mapHeight / 2, 0.01f);
        tap(surf, 0, 0, -0.9f);
        assertEquals(2, clicked.size());
        assertEquals(2, clicked.get(0).getWorksID());
        assertEquals(1, clicked.get(1).getWorksID());
    }

    @Test
    public void pinchZoomsAndDragPans() {
        MapsSurf surf = surfWithPoints(new ArrayList<MapPoint>());
        GLRenderer renderer = ReflectionHelpers.getField(surf, "renderer");

        long t = 0;
        surf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Finger 0 holds at (300, 300) and finger 1 goes down at (300, 500), 200 px apart.
        surf.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500));
        // Ten steps of (-20, +20) bring finger 1 to (100, 700); the distance grows to about 447
        // px, a ratio of about 2.24, hence the scale above 1.5.
        for (int i = 1; i <= 10; i++) {
            surf.dispatchTouchEvent(twoFingers(t + i * 20, MotionEvent.ACTION_MOVE, 300 - i * 20, 500 + i * 20));
        }
        surf.dispatchTouchEvent(twoFingers(t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 700));
        // After finger 1 lifts, finger 0 drags from x 300 to 360; 60 px over the 800 px surface
        // width gives a pan of 2 * 60 / 800 = 0.15.
        surf.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_MOVE, 360, 300, 0));
        surf.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, 360, 300, 0));

        assertTrue(renderer.getScale() > 1.5f);
        assertEquals(2f * 60 / 800, renderer.getMoveX(), 0.001f);
    }

    private MapsSurf surfWithPoints(final List<MapPoint> clicked) {
        // A bare `Activity` is enough to host the surface, which is used without being attached to
        // the activity's layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapsSurf surf = new MapsSurf(activity);
        surf.setMapResourceId(R.drawable.mapa_budynek_a_0);
        mapSize(R.drawable.mapa_budynek_a_0);
        // Every point the surface reports as clicked is recorded in order, so tests can check both
        // which points were hit and how many.
        surf.setClickListenerInterface(new WorksClickListenerInterface() {
            public void onWorksClick(MapPoint m) {
                clicked.add(m);
            }
        });
        surf.layout(0, 0, 800, 600);
        glSurface(ReflectionHelpers.<GLRenderer>getField(surf, "renderer"));
        return surf;
    }

    /**
     * What GL does for the surface, with a GL that draws nothing: the renderer loads the map
     * (and so learns its size) and keeps the surface's size for the pan.
     */
    private static void glSurface(GLRenderer renderer) {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        renderer.onSurfaceCreated(gl, null);
        // The width passed here, 800, is the one that converts the drag in pixels into the pan
        // asserted in the pinch test.
        renderer.onSurfaceChanged(gl, 800, 600);
    }

    private void mapSize(int drawable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, which fills `outWidth` and `outHeight` without loading the
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable, options);
        mapWidth = options.outWidth;
        mapHeight = options.outHeight;
    }

    /** Taps at map pixel (x, y) moved by dx GL units, at scale 1 without pan. */
    private void tap(MapsSurf surf, int x, int y, float dx) {
        // Maps x from [0, mapWidth] to [-1, 1] and y to mapHeight/mapWidth at the top, keeping the
        // aspect ratio. For example, the centre pixel gives (0, 0), which lands at screen (400,
        // 300).
        float glX = 2f * x / mapWidth - 1f + dx;
        float glY = (float) mapHeight / mapWidth - 2f * y / mapWidth;
        float px = 400 + glX / UNIT;
        float py = 300 - glY / UNIT;
        // The up comes 50 ms after the down at the same spot, so the surface reads it as a short
        // tap, not a drag.
        surf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        surf.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    /**
     * Returns null if the maps container holds no `MapsSurf` child.
     */
    private static MapsSurf surf(ViewGroup maps) {
        for (int i = 0; i < maps.getChildCount(); i++) {
            if (maps.getChildAt(i) instanceof MapsSurf) {
                return (MapsSurf) maps.getChildAt(i);
            }
        }
        return null;
    }

    private static MapPoint point(int worksID, int x, int y) {
        MapPoint p = new MapPoint();
        p.setWorksID(worksID);
        p.setX(x);
        p.setY(y);
        return p;
    }

    /**
     * Pointer 0 is always pinned at (300, 300) and pointer 1 goes to the given spot, so only
     * finger 1 moves during the pinch.
     */
    private static MotionEvent twoFingers(long time, int action, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
        }
        coords[0].x = 300;
        coords[0].y = 300;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
