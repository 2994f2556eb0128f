/*
 * Reads and writes saved expositions in the "exposition" table through the content resolver
 * inherited from MocakDatabase. Rows go in as ContentValues built by the caller and come back as
 * ExpositionModel objects. Rows are checked or removed by id, which is how an exposition is
 * marked, tested and unmarked as a favourite.
 */
package com.lanbetra.mocak.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanbetra.mocak.Model.ExpositionModel;

import java.util.ArrayList;

public class ExpositionDatabase extends MocakDatabase {

    public ExpositionDatabase(Context c) {
        super(c);

        contentUri = Uri.withAppendedPath(DatabaseContentProvider.CONTENT_URI, "exposition");
    }

    public void addNewExposition(ContentValues val) {
        resolver.insert(contentUri, val);
    }

    public ArrayList<ExpositionModel> getSaveExpositions() {
        // No selection is given, so every row is returned in the provider's order. A null cursor
        // yields an empty list rather than null.
        Cursor cursor = resolver.query(contentUri, new String[]{"id", "title", "description", "imageID", "mediaFileName"}, null, null, null);

        ArrayList<ExpositionModel> expositionModels = new ArrayList<ExpositionModel>();

        if (cursor != null)
            while (cursor.moveToNext()) {
                ExpositionModel exModel = new ExpositionModel();
                exModel.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                exModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                exModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                exModel.setImageID(cursor.getInt(cursor.getColumnIndex("imageID")));
                exModel.setMediaFileName(cursor.getString(cursor.getColumnIndex("mediaFileName")));
                expositionModels.add(exModel);
            }
        if (cursor != null)
            cursor.close();

        return expositionModels;
    }

    public boolean isFav(int id) {
        // The int id is joined into the selection text. The result is true when at least one row
        // has that id and false when the provider returns no cursor.
        Cursor c = resolver.query(contentUri, new String[]{"id"}, "id = " + id, null, null);
        boolean fav = c != null && c.getCount() > 0;
        if (c != null)
            c.close();

        return fav;
    }

    public void removeFav(int id) {
        // Deletes every row with this id; an id that is not stored changes nothing.
        resolver.delete(contentUri, "id = " + id, null);
    }

}
