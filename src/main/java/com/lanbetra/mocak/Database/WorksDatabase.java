/*
 * Keeps saved works in the "works" table through the inherited content resolver. addNewWorks
 * inserts values built by the caller, getSaveWorks maps every row to a WorksModel, and isFav and
 * removeFav test and delete by id. The column list here matches the one DatabaseHelper copies
 * during an upgrade, so favourites read here survive schema changes.
 */
package com.lanbetra.mocak.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanbetra.mocak.Model.WorksModel;

import java.util.ArrayList;

public class WorksDatabase extends MocakDatabase {

    public WorksDatabase(Context c) {
        super(c);

        contentUri = Uri.withAppendedPath(DatabaseContentProvider.CONTENT_URI, "works");
    }

    public void addNewWorks(ContentValues val) {
        resolver.insert(contentUri, val);
    }

    public ArrayList<WorksModel> getSaveWorks() {
        // A null cursor yields an empty list. The "tile" column supplies each model's title.
        Cursor cursor = resolver.query(contentUri, new String[]{"id", "author", "tile", "image_path", "exposition_id"}, null, null, null);

        ArrayList<WorksModel> worksModels = new ArrayList<WorksModel>();

        if (cursor != null)
            while (cursor.moveToNext()) {
                WorksModel worksModel = new WorksModel();
                worksModel.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                worksModel.setExpositionID(cursor.getInt(cursor.getColumnIndex("exposition_id")));
                worksModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                worksModel.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
                worksModel.setTitle(cursor.getString(cursor.getColumnIndex("tile")));
                worksModels.add(worksModel);
            }
        if (cursor != null)
            cursor.close();

        return worksModels;
    }

    public boolean isFav(int id) {
        Cursor c = resolver.query(contentUri, new String[]{"id"}, "id = " + id, null, null);
        // True only when a cursor exists and holds at least one row with this id.
        boolean fav = c != null && c.getCount() > 0;
        if (c != null)
            c.close();

        return fav;
    }

    public void removeFav(int id) {
        // Removes all rows with this id; nothing happens if none match.
        resolver.delete(contentUri, "id = " + id, null);
    }

}
