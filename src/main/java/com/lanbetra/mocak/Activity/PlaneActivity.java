/*
 * Builds five sample polygons on a small integer grid, each with a fill colour, a black outline
 * and an id. It hands them to a PlaneView added to the layout, and on each touch logs the id
 * PlaneView reports for the touched spot.
 */
package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanbetra.mocak.Debuger.Log;
import com.lanbetra.mocak.Plans.PlaneObject;
import com.lanbetra.mocak.Plans.PlaneView;
import com.lanbetra.mocak.R;

public class PlaneActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A four-vertex quadrilateral; vertices are given in drawing order, from (1,1) round to
        // (2,3).
        PlaneObject p1 = new PlaneObject();
        p1.addPoint(1, 1);
        p1.addPoint(4, 2);
        p1.addPoint(4, 4);
        p1.addPoint(2, 3);
        p1.setColorFill(Color.BLUE);
        p1.setColorStroke(Color.BLACK);
        p1.setObjectID(1);

        PlaneObject p2 = new PlaneObject();
        p2.addPoint(1, 1);
        p2.addPoint(4, 2);
        p2.addPoint(4, 4);
        p2.addPoint(6, 4);
        p2.addPoint(6, 1);
        p2.setColorFill(Color.RED);
        p2.setColorStroke(Color.BLACK);
        p2.setObjectID(2);

        PlaneObject p3 = new PlaneObject();
        p3.addPoint(6, 1);
        p3.addPoint(6, 3);
        p3.addPoint(8, 3);
        p3.addPoint(8, 1);
        p3.setColorFill(Color.YELLOW);
        p3.setColorStroke(Color.BLACK);
        p3.setObjectID(3);

        PlaneObject p4 = new PlaneObject();
        p4.addPoint(2, 3);
        p4.addPoint(2, 6);
        p4.addPoint(6, 6);
        p4.addPoint(6, 4);
        p4.addPoint(4, 4);
        p4.setColorFill(Color.GRAY);
        p4.setColorStroke(Color.BLACK);
        p4.setObjectID(4);

        // Twelve vertices tracing a concave outline that shares edges with p3 (8,1 to 8,3 to 6,3)
        // and p4 (6,6 to 2,6 to 2,3).
        PlaneObject p5 = new PlaneObject();
        p5.addPoint(1, 1);
        p5.addPoint(1, 7);
        p5.addPoint(8, 7);
        p5.addPoint(8, 5);
        p5.addPoint(11, 5);
        p5.addPoint(11, 1);
        p5.addPoint(8, 1);
        p5.addPoint(8, 3);
        p5.addPoint(6, 3);
        p5.addPoint(6, 6);
        p5.addPoint(2, 6);
        p5.addPoint(2, 3);
        p5.setColorFill(Color.LTGRAY);
        p5.setColorStroke(Color.BLACK);
        p5.setObjectID(5);

        PlaneView planeView = new PlaneView(this);
        // Objects are added in id order, 1 to 5.
        planeView.addPlaneObject(p1);
        planeView.addPlaneObject(p2);
        planeView.addPlaneObject(p3);
        planeView.addPlaneObject(p4);
        planeView.addPlaneObject(p5);

        planeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PlaneView p = (PlaneView) view;
                // Passes the touch position in the view's own pixel coordinates.
                int objectID = p.getClickObject(motionEvent.getX(), motionEvent.getY());
                Log.d("Wybrałeś obiekt", objectID);
                // Returns false, so the event is not consumed and stays open to other handling.
                return false;
            }
        });
        setContentView(R.layout.plane_activity);

        LinearLayout layout = (LinearLayout)findViewById(R.id.container);

        // The view, built before inflation, is placed in the layout's container once the layout
        // exists.
        layout.addView(planeView);

        // Needs a theme that provides an action bar, since getActionBar() returns null otherwise.
        getActionBar().hide();
    }
}
