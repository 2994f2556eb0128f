/*
 * Checks the local storage layer under Robolectric: CacheDatabase returning a cached response only
 * while it is fresh for its type, the content provider's three tables, the favourites screen fed
 * from WorksDatabase, and UrlImageView's download-and-file cache. Table access goes either through
 * the helper database classes or straight through the application's ContentResolver using URIs
 * built from the provider's CONTENT_URI. The image test starts the local server and waits on
 * UrlImageView's load callback, because loading runs off the test thread.
 */
package com.lanbetra.mocak;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.mocak.Activity.FavActivity;
import com.lanbetra.mocak.Communication.MD5;
import com.lanbetra.mocak.Database.CacheDatabase;
import com.lanbetra.mocak.Database.DatabaseContentProvider;
import com.lanbetra.mocak.Database.DatabaseHelper;
import com.lanbetra.mocak.Database.ExpositionDatabase;
import com.lanbetra.mocak.Database.WorksDatabase;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.Views.LoadEndListener;
import com.lanbetra.mocak.Views.UrlImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The response cache's lifetime rule, the provider's tables, favourites and the image cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Addresses the cache table by appending its name to CONTENT_URI, the same way the provider
     * test reaches each table.
     */
    private final Uri cacheUri = Uri.withAppendedPath(DatabaseContentProvider.CONTENT_URI, "cache");

    /**
     * Turns alternating column and value arguments into ContentValues, all as strings; an odd
     * count throws on the last key.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * Counts every row the URI returns and closes the cursor itself.
     */
    private int rows(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A works row for exposition 3 with the given id and tile "Work " + id.
     */
    private ContentValues work(String id) {
        return values("id", id, "author", "Anna Nowak", "tile", "Work " + id, "image_path", "red.png", "exposition_id", "3");
    }

    @Test
    public void freshRowIsServedWithinItsTypesLifetime() throws Exception {
        CacheDatabase cache = new CacheDatabase(app);
        cache.addToCache("http://localhost:1/fresh", 1, "{\"a\":1}");
        assertEquals("{\"a\":1}", cache.getFromCache("http://localhost:1/fresh"));
    }

    @Test
    public void expiredRowAndUnknownTypeAreDeletedOnRead() throws Exception {
        CacheDatabase cache = new CacheDatabase(app);
        // addToCache takes no date, so this row goes in through the provider to get an old
        // insertDate.
        resolver.insert(cacheUri, values("url", "http://localhost:1/old", "insertDate", "2000-01-01 10:00:00.0", "type", "3", "data", "{}"));
        // Type 4 is stored fresh, yet reading it must still return null and delete it, just like
        // the expired row, leaving the table empty.
        cache.addToCache("http://localhost:1/type4", 4, "{}");
        assertNull(cache.getFromCache("http://localhost:1/old"));
        assertNull(cache.getFromCache("http://localhost:1/type4"));
        assertEquals(0, rows(cacheUri));
    }

    @Test
    public void lookupsCloseTheirCursors() throws Exception {
        CacheDatabase cache = new CacheDatabase(app);
        cache.addToCache("http://localhost:1/fresh", 1, "{}");
        // Clearing the close-guard record first means only cursors left open by the four lookups
        // below are counted.
        ShadowCloseGuard.reset();
        cache.getFromCache("http://localhost:1/fresh");
        cache.getFromCache("http://localhost:1/missing");
        new WorksDatabase(app).isFav(5);
        new ExpositionDatabase(app).isFav(5);
        assertEquals(0, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void providerTablesTakeInsertQueryAndDelete() throws Exception {
        String[] tables = {"cache", "exposition", "works"};
        ContentValues[] rows = {
                values("url", "u", "insertDate", "2000-01-01 10:00:00.0", "type", "1", "data", "{}"),
                values("id", "7", "title", "t", "description", "d", "imageID", "2", "mediaFileName", "f.jpg"),
                work("7")};
        // The cache row sets no id, so its delete relies on the id 1 in the clause while the other
        // two rows carry id 7; each delete must remove exactly one row.
        for (int i = 0; i < tables.length; i++) {
            Uri uri = Uri.withAppendedPath(DatabaseContentProvider.CONTENT_URI, tables[i]);
            resolver.insert(uri, rows[i]);
            // Queries exactly the inserted columns and compares as strings, so id 7 must read back
            // as "7".
            Cursor cursor = resolver.query(uri, rows[i].keySet().toArray(new String[0]), null, null, null);
            assertTrue(cursor.moveToFirst());
            for (String column : rows[i].keySet()) {
                assertEquals(rows[i].getAsString(column), cursor.getString(cursor.getColumnIndex(column)));
            }
            cursor.close();
            assertEquals(1, resolver.delete(uri, "id = 1 or id = 7", null));
            assertEquals(0, rows(uri));
        }
    }

    @Test
    public void savedWorksSurviveTheSchemaUpgrade() throws Exception {
        // Setting up the provider by hand gives access to its private helper, so onUpgrade from 1
        // to 2 can run on the live database after a work is saved.
        DatabaseContentProvider provider = Robolectric.setupContentProvider(DatabaseContentProvider.class, DatabaseContentProvider.AUTHORITY);
        new WorksDatabase(app).addNewWorks(work("5"));
        Field field = DatabaseContentProvider.class.getDeclaredField("helper");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(provider);
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        // The saved work must still be readable afterwards, so the upgrade keeps the works rows.
        assertEquals("Work 5", new WorksDatabase(app).getSaveWorks().get(0).getTitle());
    }

    @Test
    public void savedFavouriteIsListedAndOpensItsWork() throws Exception {
        new WorksDatabase(app).addNewWorks(work("5"));
        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        // The list shows the tile upper-cased: "Work 5" appears as "WORK 5".
        assertEquals("WORK 5", ((TextView) container.getChildAt(0).findViewById(R.id.works_title)).getText().toString());
        container.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpositionWorks.class.getName(), intent.getComponent().getClassName());
        // The extras swap roles: the work's id 5 goes out as gallery and its exposition_id 3 as
        // id.
        assertEquals(5, intent.getIntExtra("gallery", 0));
        assertEquals(3, intent.getIntExtra("id", 0));
    }

    @Test
    public void noFavouritesShowsTheEmptyView() throws Exception {
        FavActivity activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        // With no saved works the container stays empty and the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Loads one URL into a new view and waits for imageLoaded; the one-element array lets the
     * anonymous listener set a flag the poll can read.
     */
    private void load(String url) throws Exception {
        final boolean[] loaded = {false};
        UrlImageView view = new UrlImageView(app);
        view.setListener(new LoadEndListener() {
            @Override public void imageLoaded(ImageView image) { loaded[0] = true; }
        });
        view.setUrl(url);
        TestSupport.waitFor("image " + url, new Callable<Boolean>() {
            @Override public Boolean call() { return loaded[0]; }
        });
    }

    @Test
    public void imageIsDownloadedCachedAndReadBackFromItsFile() throws Exception {
        TestSupport.startServer();
        String url = app.getString(R.string.api_host) + app.getString(R.string.image_url) + "?file=red.png&id=0&w=100";
        load(url);
        // Downloads are stored in the files directory under the MD5 of the full URL plus .jpg, so
        // URLs differing only in query get separate files.
        File file = app.getFileStreamPath(MD5.MD5(url) + ".jpg");
        assertTrue(file.exists());
        // The same file under the name of an unreachable URL: that view can only load it from the file.
        String unreachable = "http://localhost:1/image?file=red.png&id=0&w=100";
        Files.copy(file.toPath(), app.getFileStreamPath(MD5.MD5(unreachable) + ".jpg").toPath());
        load(unreachable);

        // Two urls set before the first download starts: each image is cached under its own url.
        final int[] loads = {0};
        UrlImageView view = new UrlImageView(app);
        view.setListener(new LoadEndListener() {
            @Override public void imageLoaded(ImageView image) { loads[0]++; }
        });
        String first = url.replace("w=100", "w=50");
        String second = first.replace("red.png", "blue.png");
        Field lock = UrlImageView.class.getDeclaredField("lock");
        lock.setAccessible(true);
        // lock is a static field, read with a null target; holding it while both URLs are set
        // keeps a download from starting before both are queued.
        synchronized (lock.get(null)) {
            view.setUrl(first);
            view.setUrl(second);
        }
        TestSupport.waitFor("both images", new Callable<Boolean>() {
            // One callback per URL, and the first image must still sit in the file named after its
            // own URL.
            @Override public Boolean call() { return loads[0] == 2; }
        });
        assertTrue(app.getFileStreamPath(MD5.MD5(first) + ".jpg").exists());
    }
}
