/*
 * Stores downloaded text keyed by URL in the "cache" table behind the app's content provider,
 * stamping each row with its insert time and a type code. addToCache writes rows. getFromCache
 * reads the first row for a URL and returns its data if the row is younger than the lifetime for
 * its type; otherwise it deletes the row through deleteFromCache and returns null. Both paths must
 * use the same date pattern, because the read parses the string the write produced.
 */
package com.lanbetra.mocak.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CacheDatabase extends MocakDatabase {

    public CacheDatabase(Context c) {
        super(c);
        contentUri = Uri.withAppendedPath(DatabaseContentProvider.CONTENT_URI, "cache");
    }

    /**
     * typAktu picks the lifetime when the row is read: 1 gives one hour, 2 gives five hours and 3
     * gives 24 hours. Any other value leaves the cutoff at the current time, so that entry is
     * deleted on its first read.
     */
    public void addToCache(String url, int typAktu, String data) {
        ContentValues val = new ContentValues();
        val.put("url", url);
        Calendar cal = GregorianCalendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        val.put("insertDate", sdf.format(cal.getTime()));
        val.put("type", typAktu);
        val.put("data", data);
        resolver.insert(contentUri, val);
    }

    public String getFromCache(String url) {
        // Only the first row the cursor returns for this URL is checked.
        Cursor cursor = resolver.query(contentUri, new String[]{"id", "data", "insertDate", "type"}, "url = ?", new String[]{url}, null);

        String returnData = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {

                Calendar cal = GregorianCalendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

                String time = cursor.getString(cursor.getColumnIndex("insertDate"));

                try {
                    Date date = sdf.parse(time);

                    // The type column is read as a string and parsed, so a non-numeric value would
                    // throw NumberFormatException, which the ParseException handler does not
                    // catch.
                    int type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));

                    // cache lifetime depends on the entry type
                    switch (type) {
                        case 1:
                            cal.add(Calendar.HOUR, -1);
                            break;
                        case 2:
                            cal.add(Calendar.HOUR, -5);
                            break;
                        case 3:
                            cal.add(Calendar.HOUR, -24);
                            break;
                    }

                    // The cutoff is now minus the lifetime. For example, with type 2 at 15:00 the
                    // cutoff is 10:00: a row inserted at 09:30 is deleted and null is returned,
                    // while one inserted at 11:00 is returned.
                    if (date.getTime() > cal.getTime().getTime()) {
                        returnData = cursor.getString(cursor.getColumnIndex("data"));
                    } else {
                        deleteFromCache(cursor.getInt(cursor.getColumnIndex("id")));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
            cursor.close();

            return returnData;
        }
        return null;
    }

    public void deleteFromCache(int i) {
        resolver.delete(contentUri, "id = " + i, null);
    }
}
