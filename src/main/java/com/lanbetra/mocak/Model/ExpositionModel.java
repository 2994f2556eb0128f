/*
 * Builds an exposition record from a server JSON object, or from setters after the empty
 * constructor. The JSON constructor reads id, title, description, the nested image's id and file
 * name, the start and finish texts and the artist list, then reads the partner count on its own.
 * Every field also has a plain getter and setter.
 */
package com.lanbetra.mocak.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpositionModel {
    private int id;
    private String title;
    private String description;
    private String mediaFileName;
    private int imageID;
    private String startAt;
    private String finishAt;
    private String artistList;
    private int partners;
    private String autors;

    public ExpositionModel() {
    }

    /**
     * Fields are assigned in order inside one try block, so the first missing or mistyped key
     * stops the rest. For example, if "image" is absent, id, title and description are set, but
     * image id, media file name, dates and artists stay 0 or null. The error is printed, not
     * rethrown.
     */
    public ExpositionModel(JSONObject expositionObject) {
        try {
            this.id = expositionObject.getInt("id");
            // replaceAll treats "//" as a pattern that matches a literal double slash, so
            // "A//B//C" becomes "ABC".
            this.title = expositionObject.getString("title").replaceAll("//", "");
            this.description = expositionObject.getString("description");
            this.imageID = expositionObject.getJSONObject("image").getInt("id");
            this.mediaFileName = expositionObject.getJSONObject("image").getString("media_file_name");
            this.startAt = expositionObject.getString("start_at");
            this.finishAt = expositionObject.getString("finish_at");
            this.artistList = expositionObject.getString("artist_list");
            // autors takes the same "artist_list" value as artistList, so the two start equal and
            // only differ after a setter runs.
            this.autors = expositionObject.getString("artist_list");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // A separate try block, so a failure above does not skip this read and a missing or
        // non-numeric "partners" gives 0 instead of an exception.
        try {
            this.partners = expositionObject.getInt("partners");
        } catch (JSONException e) {
            this.partners = 0;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        this.mediaFileName = mediaFileName;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getFinishAt() {
        return finishAt;
    }

    public void setFinishAt(String finishAt) {
        this.finishAt = finishAt;
    }

    public String getArtistList() {
        return artistList;
    }

    public void setArtistList(String artistList) {
        this.artistList = artistList;
    }

    public int getPartners() {
        return partners;
    }

    public void setPartners(int partners) {
        this.partners = partners;
    }

    public String getAutors() {
        return autors;
    }

    public void setAutors(String autors) {
        this.autors = autors;
    }
}
