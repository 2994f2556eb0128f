/*
 * Holds one point on a map: its pixel-style x and y, the exposition and work it belongs to, and
 * their titles, filled either from a JSON object or through setters.
 */
package com.lanbetra.mocak.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPoint {
    private int x;
    private int y;
    private String expositionTitle;
    private String worksTitle;
    private int worksID;
    private int expositionID;

    public MapPoint() {
    }

    /**
     * Maps "posx" and "posy" to x and y, "idExposition" to expositionID, "id" to worksID, "title"
     * to the exposition title and "works" to the work title. The first missing or mistyped key
     * ends the parsing, leaves later fields at 0 or null, and prints the error.
     */
    public MapPoint(JSONObject pointObject) {
        try {
            this.x = pointObject.getInt("posx");
            this.y = pointObject.getInt("posy");
            this.expositionID = pointObject.getInt("idExposition");
            this.worksID = pointObject.getInt("id");
            // Both titles have every double slash removed, so "Room//1" reads "Room1".
            this.expositionTitle = pointObject.getString("title").replaceAll("//", "");
            this.worksTitle = pointObject.getString("works").replaceAll("//", "");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getExpositionTitle() {
        return expositionTitle;
    }

    public void setExpositionTitle(String expositionTitle) {
        this.expositionTitle = expositionTitle;
    }

    public String getWorksTitle() {
        return worksTitle;
    }

    public void setWorksTitle(String worksTitle) {
        this.worksTitle = worksTitle;
    }

    public int getExpositionID() {
        return expositionID;
    }

    public void setExpositionID(int expositionID) {
        this.expositionID = expositionID;
    }

    public int getWorksID() {
        return worksID;
    }

    public void setWorksID(int worksID) {
        this.worksID = worksID;
    }
}
