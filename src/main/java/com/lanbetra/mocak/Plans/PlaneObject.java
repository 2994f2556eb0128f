/*
 * Stores one polygon as an ordered vertex list with fill and stroke colours, and tests whether an
 * integer point lies inside it. Each added vertex may move maxRightPoint, the far end of the test
 * ray, so every vertex should be added before checkPoint runs. checkPoint walks the closing edges.
 * It returns at once for a point on an edge, and otherwise sums crossings from cross, which is
 * built on attachment and det and shares vertexBeforeRay between consecutive edges.
 */
package com.lanbetra.mocak.Plans;

import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class PlaneObject{
    private int objectID;
    /**
     * One unit right of the rightmost vertex, at that vertex's y, so the ray from a test point
     * ends beyond every vertex; e.g. adding (2,5), (7,1), (4,9) leaves it at (8,1).
     */
    private Point maxRightPoint = new Point(0,0);
    private int colorFill = Color.WHITE;
    private int colorStroke = Color.BLACK;
    private List<Point> pointList = new ArrayList<Point>();
    /**
     * Vertex just before the ray touched the boundary, carried from one cross call to the next
     * within a single checkPoint run.
     */
    private Point vertexBeforeRay;

    public PlaneObject() {
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    public int getObjectID() {
        return objectID;
    }

    public void addPoint(int x, int y){
        Point p = new Point();
        p.set(x,y);
        pointList.add(p);
        // Strictly less, so a later vertex with the same maximal x keeps the earlier vertex's y.
        if(maxRightPoint.x < x){
            maxRightPoint.set(x+1,y);
        }
    }

    /**
     * Stores the given Point instance itself, so changing that Point afterwards changes the
     * polygon.
     */
    public void addPoint(Point p){
        pointList.add(p);
        if(maxRightPoint.x < p.x){
            maxRightPoint.set(p.x+1,p.y);
        }
    }

    // Point-in-polygon test: a point on an edge counts as inside, otherwise
    // crossings of the ray towards maxRightPoint are counted.
    public boolean checkPoint(int xP, int yP){

        int cross = 0;

        // Set on every call, so a remembered vertex never carries over between tests. It starts at
        // the last vertex, the one before vertex 0.
        vertexBeforeRay = pointList.isEmpty() ? new Point() : new Point(pointList.get(pointList.size() - 1));

        Point c = new Point(xP,yP);

        // Index (i+1)%size wraps the last vertex back to vertex 0, closing the polygon; an empty
        // list skips the loop and yields false.
        for(int i =0; i<pointList.size(); i++){

            if(attachment(pointList.get(i),pointList.get((i+1)%pointList.size()),c)==1)
                return true;

            cross += cross(pointList.get(i),pointList.get((i+1)%pointList.size()),c,i);

        }

        // An odd number of crossings means the point is inside.
        if(cross%2!=0)
            return true;

        return false;
    }

    // Returns 1 if test lies on the segment p1-p2, otherwise 0.
    private int attachment(Point p1, Point p2, Point test){

        // The expression is twice the signed area of triangle p1, p2, test, and zero means
        // collinear; the box check then keeps test between the endpoints. E.g. (0,0),(4,4) with
        // test (2,2) gives 0 and lies in the box, so 1; test (5,5) is collinear but outside the
        // box, so 0.
        if(p1.x * p2.y + p2.x * test.y + test.x * p1.y - test.x * p2.y - p1.x * test.y - p2.x * p1.y == 0)
            if(Math.min(p1.x, p2.x) <= test.x &&
                    test.x <= Math.max(p1.x, p2.x) &&
                    Math.min(p1.y, p2.y) <= test.y &&
                    test.y <= Math.max(p1.y, p2.y))
                return 1;
            else
                return 0;
        return 0;
    }

    /**
     * Same signed-area value: its sign tells which side of line p1-p2 the point p3 lies on, and
     * zero means on the line.
     */
    private int  det(Point p1, Point p2, Point p3){
        return (p1.x * p2.y + p2.x * p3.y + p3.x * p1.y - p3.x * p2.y - p1.x * p3.y - p2.x * p1.y);
    }

    // Returns 1 if the edge p1-p2 crosses the ray from test to maxRightPoint,
    // handling the cases where the ray passes through polygon vertices.
    private int cross(Point p1, Point p2, Point test, int index){
        // Neither endpoint is on the ray: count a crossing only when the endpoints lie on opposite
        // sides of the ray and the ray's ends lie on opposite sides of the edge.
        if(attachment(test,maxRightPoint,p1)==0 && attachment(test,maxRightPoint,p2)==0){

            if(Math.signum(det(test,maxRightPoint,p1)) != Math.signum(det(test,maxRightPoint,p2))){
                if(Math.signum(det(p1,p2,test)) != Math.signum(det(p1,p2,maxRightPoint))){
                    return 1;
                }
            }
        } else {

            int count = pointList.size();

            // Edge runs along the ray: compare the vertices before p1 and after p2 (adding count
            // before % keeps index 0 valid). Both strictly on one side means the boundary only
            // touches the ray; otherwise it passes through once.
            if( (attachment(test,maxRightPoint,p1)==1 && attachment(test,maxRightPoint,p2)==1) ){
                if( Math.signum( det(test,maxRightPoint,pointList.get(((index-1) + count)%count)) ) ==
                        Math.signum( det(test,maxRightPoint,pointList.get(((index+2)+count)%count)) ) &&
                        Math.signum( det(test,maxRightPoint,pointList.get(((index-1)+count)%count)) ) != 0){
                    return 0;
                }
                else {
                    return 1;
                }
            }else{
                // Exactly one endpoint is on the ray; if a neighbouring vertex is also on it, 0 is
                // returned and the edge lying along the ray decides instead.
                if( attachment(test,maxRightPoint,pointList.get(((index-1) + count) % count))!=1 &&
                        attachment(test,maxRightPoint,pointList.get(((index+2)+count)%count))!=1){

                    // The ray meets p2: remember p1 and leave the decision to the next edge, which
                    // starts at p2.
                    if(attachment(test,maxRightPoint,p2)==1){
                        vertexBeforeRay.set(p1.x,p1.y);
                        return 0;
                    } else
                    if(attachment(test,maxRightPoint,p1)==1){
                        // The ray meets p1: the remembered vertex and p2 on the same nonzero side
                        // means a touch (0), otherwise a pass (1); for edge 0 the remembered
                        // vertex is the last one, set in checkPoint.
                        if(Math.signum( det(test,maxRightPoint,vertexBeforeRay)) == Math.signum( det(test,maxRightPoint,p2) ) &&
                                Math.signum( det(test,maxRightPoint,vertexBeforeRay) )!=0)
                            return 0;
                        else
                            return 1;
                    }
                }
            }
        }
        return 0;
    }

    public int getCountPoints(){

        return pointList.size();

    }

    public Point getPointByIndex(int index){

        // An index past the end gives null; a negative index throws from List.get.
        if(index < pointList.size())
            return pointList.get(index);

        return null;

    }

    public HashMap<String, Integer> getExtremeValues(){

        HashMap<String, Integer> extreme = new HashMap<String, Integer>();

        // Seeded from vertex 0, so an empty list throws IndexOutOfBoundsException; the keys minx,
        // miny, maxx and maxy are read back by PlaneView.
        extreme.put("minx", pointList.get(0).x);
        extreme.put("miny", pointList.get(0).y);
        extreme.put("maxx", pointList.get(0).x);
        extreme.put("maxy", pointList.get(0).y);

        for(int i =0; i< pointList.size(); i++){

            if(pointList.get(i).x < extreme.get("minx")){
                extreme.put("minx",pointList.get(i).x);
            }
            if(pointList.get(i).y < extreme.get("miny")){
                extreme.put("miny",pointList.get(i).y);
            }
            if(pointList.get(i).x > extreme.get("maxx")){
                extreme.put("maxx",pointList.get(i).x);
            }
            if(pointList.get(i).y > extreme.get("maxy")){
                extreme.put("maxy",pointList.get(i).y);
            }

        }

        return extreme;

    }

    public int getColorFill() {
        return colorFill;
    }

    public void setColorFill(int colorFill) {
        this.colorFill = colorFill;
    }

    public int getColorStroke() {
        return colorStroke;
    }

    public void setColorStroke(int colorStroke) {
        this.colorStroke = colorStroke;
    }

}
