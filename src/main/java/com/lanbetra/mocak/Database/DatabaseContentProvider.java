package com.lanbetra.mocak.Database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The app's tables behind one provider: CONTENT_URI with the table name appended ("cache",
 * "exposition", "works") addresses that table, and the callers' selections are passed through.
 */
public class DatabaseContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.lanbetra.mocak.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final String DATABASE_NAME = "mocak.db";
    private static final int DATABASE_VERSION = 1;

    // The column "tile" holds a work's title; DatabaseHelper.copyFavTable reads it by that name.
    private static final String CREATE_TABLES =
            "CREATE TABLE cache (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, insertDate TEXT, type INTEGER, data TEXT);"
            + "CREATE TABLE exposition (id INTEGER PRIMARY KEY, title TEXT, description TEXT, imageID INTEGER, mediaFileName TEXT);"
            + "CREATE TABLE works (id INTEGER PRIMARY KEY, author TEXT, tile TEXT, image_path TEXT, exposition_id INTEGER);";

    private static final String DROP_TABLES =
            "DROP TABLE IF EXISTS cache;"
            + "DROP TABLE IF EXISTS exposition;"
            + "DROP TABLE IF EXISTS works;";

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // onCreate only builds the helper. The methods below fetch the database from it each time
        // they are called.
        helper = new DatabaseHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION, CREATE_TABLES, DROP_TABLES);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No GROUP BY or HAVING is applied. A caller querying CONTENT_URI/cache with selection
        // "url=?" gets rows from the cache table.
        return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not written, so the returned URI then
        // ends in "/-1".
        long id = helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows the selection removed.
        return helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed.
        return helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }
}
