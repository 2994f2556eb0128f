/*
 * Draws every PlaneObject as a filled, outlined polygon scaled to fill the view, and maps taps
 * back to the object under them. onDraw first calls setExtreme for the union bounding box, then
 * maps plan coordinates linearly onto the view with y flipped. getClickObject applies the inverse
 * mapping using the box from the last draw and asks each object's checkPoint in list order.
 */
package com.lanbetra.mocak.Plans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaneView extends View {

    private List<PlaneObject> planeObjectList = new ArrayList<PlaneObject>();

    /**
     * Union bounding box of all objects, refreshed on each onDraw and read by getClickObject.
     */
    private int maxX =0;
    private int maxY =0;
    private int minX =0;
    private int minY =0;

    public PlaneView(Context context) {
        super(context);
    }

    public PlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addPlaneObject(PlaneObject p){
        planeObjectList.add(p);
    }

    public int getClickObject(float x, float y){

        // Convert view coordinates to plan coordinates (y axis points up).
        double newX = (double)((maxX - minX) * x) / this.getWidth() + minX;

        // Inverse of the drawing map. E.g. an x range of 0..200 in a 100 px wide view turns a tap
        // at x=50 into 100; a y range of 0..50 in a 100 px tall view turns y=20 into
        // (100-20)*50/100 = 40.
        double newY = (double)((this.getHeight()-y) * (maxY - minY))/ this.getHeight() + minY;

        for(int i =0; i < planeObjectList.size(); i++){
            if(planeObjectList.get(i).checkPoint((int)newX,(int)newY)){
                return planeObjectList.get(i).getObjectID();
            }
        }

        // The first object in list order that contains the truncated point wins; 0 is returned
        // when none does.
        return 0;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        int v_w = this.getWidth();
        int v_h = this.getHeight();


        // Recomputed on every draw so that objects added since the last frame are included.
        setExtreme();

        for(int i=0; i < this.planeObjectList.size(); i++ ){
            int count = planeObjectList.get(i).getCountPoints();

            Point start = planeObjectList.get(i).getPointByIndex(0);

            Path p = new Path();


            // Paints are rebuilt for each object on each frame from that object's colours.
            Paint paintStroke = new Paint();
            paintStroke.setAntiAlias(true);
            paintStroke.setStrokeWidth(1f);
            paintStroke.setColor(planeObjectList.get(i).getColorStroke());
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setStrokeJoin(Paint.Join.ROUND);
            paintStroke.setStrokeCap(Paint.Cap.ROUND);

            Paint paintFill = new Paint();
            paintFill.setAntiAlias(true);
            paintFill.setStrokeWidth(1f);
            paintFill.setColor(planeObjectList.get(i).getColorFill());
            paintFill.setStyle(Paint.Style.FILL);
            paintFill.setStrokeJoin(Paint.Join.ROUND);
            paintFill.setStrokeCap(Paint.Cap.ROUND);

            p.reset();

            // Subtracting v_h and negating gives v_h minus the scaled y, so a larger plan y is
            // drawn higher; e.g. y=40 in range 0..50 with height 100 lands at 100-80 = 20 px.
            float x = (v_w * ( (float)start.x - minX)) / ((float) maxX - minX);
            float y = (v_h * ( (float)start.y-minY)) / ((float)maxY-minY)-v_h;
            y = y*-1;

            p.moveTo(x,y);


            for(int j=1; j < count; j++){


                start = planeObjectList.get(i).getPointByIndex(j);

                x = (v_w * ( (float)start.x - minX)) / ((float) maxX - minX);
                y = (v_h * ( (float)start.y-minY)) / ((float)maxY-minY)-v_h;
                y = y*-1;


                p.lineTo(x,y);

            }

            // Returning to vertex 0 closes the outline.
            start = planeObjectList.get(i).getPointByIndex(0);


            x = (v_w * ( (float)start.x - minX)) / ((float) maxX - minX);
            y = (v_h * ( (float)start.y-minY)) / ((float)maxY-minY)-v_h;
            y = y*-1;


            p.lineTo(x,y);


            // Fill first so the stroke stays visible on top.
            canvas.drawPath(p, paintFill);
            canvas.drawPath(p, paintStroke);

        }

     }

    private void setExtreme(){
        // An empty object list makes this get(0) throw.
        HashMap<String, Integer> extreme = planeObjectList.get(0).getExtremeValues();

        maxX = extreme.get("maxx");
        maxY = extreme.get("maxy");
        minX = extreme.get("minx");
        minY = extreme.get("miny");

        for(int i=1; i < planeObjectList.size(); i++ ) {

            extreme = planeObjectList.get(i).getExtremeValues();

            if (extreme.get("minx") < minX) {
                minX = extreme.get("minx");
            }
            if (extreme.get("miny") < minY) {
                minY = extreme.get("miny");
            }
            if (extreme.get("maxx") > maxX) {
                maxX = extreme.get("maxx");
            }
            if (extreme.get("maxy") > maxY) {
                maxY = extreme.get("maxy");
            }

        }

    }

}
