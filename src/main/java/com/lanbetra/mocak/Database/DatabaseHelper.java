/*
 * Builds and upgrades the SQLite schema from two semicolon-separated SQL scripts given to the
 * constructor. onCreate runs each statement of the create script. onUpgrade first copies every row
 * of the works table into memory, then runs the drop script, rebuilds through onCreate and
 * reinserts the copied rows. Saved works therefore survive a version change, while other tables
 * start empty.
 */
package com.lanbetra.mocak.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private String dbCreator;
    private String dbDrop;

    public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version, String createTables, String dropTables) {

        super(context, databaseName, factory, version);
        dbCreator = createTables;
        dbDrop = dropTables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each piece between semicolons runs as its own statement, so semicolons may appear only
        // at statement ends. A trailing semicolon adds no empty statement, because split drops
        // trailing empty strings.
        String[] queries = dbCreator.split(";");
        for (int i = 0; i < queries.length; i++) {
            db.execSQL(queries[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String[] queries = dbDrop.split(";");
        // keep the saved works across the schema rebuild
        ArrayList<ContentValues> savedWorks = copyFavTable(db);
        for (int i = 0; i < queries.length; i++) {
            db.execSQL(queries[i]);
        }
        onCreate(db);

        // The recreated works table must still have the five copied columns, or these inserts will
        // not match.
        insertFavTable(savedWorks, db);
    }

    protected void insertFavTable(ArrayList<ContentValues> contentValues, SQLiteDatabase db) {
        for (ContentValues val : contentValues) {
            db.insert("works", null, val);
        }
    }

    protected ArrayList<ContentValues> copyFavTable(SQLiteDatabase db) {
        Cursor cursor = db.query("works", new String[]{"id", "author", "tile", "image_path", "exposition_id"}, null, null, null, null, null);

        ArrayList<ContentValues> savedWorks = new ArrayList<ContentValues>();

        if (cursor != null)
            while (cursor.moveToNext()) {
                ContentValues val = new ContentValues();
                val.put("author", cursor.getString(cursor.getColumnIndex("author")));
                val.put("exposition_id", cursor.getInt(cursor.getColumnIndex("exposition_id")));
                // The id is copied as well, so reinserted works keep their original ids.
                val.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                val.put("image_path", cursor.getString(cursor.getColumnIndex("image_path")));
                val.put("tile", cursor.getString(cursor.getColumnIndex("tile")));
                savedWorks.add(val);
            }
        if (cursor != null)
            cursor.close();
        return savedWorks;
    }

}
