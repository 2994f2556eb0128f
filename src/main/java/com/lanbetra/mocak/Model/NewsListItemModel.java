package com.lanbetra.mocak.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the news list, read from one entry of the API's "news" array.
 */
public class NewsListItemModel {
    private int id;
    private String title = "";
    private String description = "";
    private String updatedAt = "";
    private String image = "";
    private int imageID;

    /**
     * The text fields are read in order inside one try: the first JSONException leaves the rest
     * at "" and is only printed. A news item without a picture has no "image" object, or a JSON
     * null there, and then keeps image "" and imageID 0.
     */
    public NewsListItemModel(JSONObject newsObject) {
        try {
            this.id = newsObject.getInt("id");
            this.title = newsObject.getString("title");
            this.description = newsObject.getString("description");
            this.updatedAt = newsObject.getString("updated_at");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject imageObject = newsObject.optJSONObject("image");
        if (imageObject != null) {
            this.imageID = imageObject.optInt("id");
            this.image = imageObject.optString("media_file_name");
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getImage() {
        return image;
    }

    public int getImageID() {
        return imageID;
    }
}
