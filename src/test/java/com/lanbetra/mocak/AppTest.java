/*
 * Robolectric tests that drive the app through its screens and check the intents, fragments and
 * views each step leaves behind. They cover the splash with its language choice and scan alarm,
 * the home container's fragment swaps and exit dialog, the menus and the extras they send, the
 * history flipper, hit testing on the plane view, the special page, and the cleaner service that
 * MainActivity starts. The small helpers splash, shown, menu, colour and write are shared by the
 * tests; setUp runs the server helper before each one.
 */
package com.lanbetra.mocak;

import static com.lanbetra.mocak.ScreensTest.intent;
import static com.lanbetra.mocak.ScreensTest.next;
import static com.lanbetra.mocak.ScreensTest.start;
import static com.lanbetra.mocak.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.AboutMuseum.BuildingActivity;
import com.lanbetra.mocak.AboutMuseum.ContactActivity;
import com.lanbetra.mocak.AboutMuseum.HistoryActivity;
import com.lanbetra.mocak.AboutMuseum.LocalizationActivity;
import com.lanbetra.mocak.AboutMuseum.PartnersActivity;
import com.lanbetra.mocak.Activity.DetailsMenuActivity;
import com.lanbetra.mocak.Activity.FavActivity;
import com.lanbetra.mocak.Activity.MapListActivity;
import com.lanbetra.mocak.Activity.PlaneActivity;
import com.lanbetra.mocak.Activity.SpecialPageActivity;
import com.lanbetra.mocak.Activity.TutorialActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionListActivity;
import com.lanbetra.mocak.Fragment.ExpositionListFragment;
import com.lanbetra.mocak.Fragment.MainFragment;
import com.lanbetra.mocak.Fragment.MainMenuFragment;
import com.lanbetra.mocak.NewsActivity.ListNewsActivity;
import com.lanbetra.mocak.Plans.PlaneObject;
import com.lanbetra.mocak.Plans.PlaneView;
import com.lanbetra.mocak.Services.BluetoothServiceNewApi;
import com.lanbetra.mocak.Services.CashCleaner;
import com.lanbetra.mocak.Sightseeing.StaticPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Start and language choice, home navigation and exit, the main menu, the about-museum submenu
 * (and the other two submenus' routes), history, the plane view, the special page and the cache
 * cleaner.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The Robolectric application, used for preferences, system services, strings and files.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits until StartActivity has either shown the language buttons (first launch) or started
     * another activity (language already saved); these are the two outcomes the tests check.
     */
    private StartActivity splash() throws Exception {
        final StartActivity a = start(StartActivity.class, intent(StartActivity.class));
        TestSupport.waitFor("the end of the splash", () -> a.findViewById(R.id.check_en) != null
                || shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    /**
     * With BLE reported as present, exactly one alarm must be scheduled, and its PendingIntent
     * must target BluetoothServiceNewApi. Choosing English must then store "en", set the default
     * locale to it, open the tutorial and finish the splash.
     */
    @Test
    public void firstLaunchPicksTheLanguageAndSchedulesScanning() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        StartActivity a = splash();
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(BluetoothServiceNewApi.class.getName(), shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        a.findViewById(R.id.check_en).performClick();
        assertEquals("en", app.getSharedPreferences("mocak_prefs", 0).getString("lang", ""));
        assertEquals("en", Locale.getDefault().getLanguage());
        next(a, TutorialActivity.class);
        assertTrue(a.isFinishing());
    }

    /**
     * Saves "pl" first, so the splash must skip the language buttons. No BLE feature is set, so no
     * alarm may be scheduled.
     */
    @Test
    public void savedLanguageGoesStraightToMainWithoutScanningOnPlainDevices() throws Exception {
        app.getSharedPreferences("mocak_prefs", 0).edit().putString("lang", "pl").commit();
        StartActivity a = splash();
        assertNull(a.findViewById(R.id.check_en));
        assertEquals("pl", Locale.getDefault().getLanguage());
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    /**
     * Idles the main looper so that pending fragment transactions run before the container's
     * fragment is read.
     */
    private Object shown(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The menu button must swap in MainMenuFragment and Back must restore MainFragment, header
     * included. Callback position 2 must show the exposition list, which fills with two items
     * before Back.
     */
    @Test
    public void homeMenuBackListAndExitDialog() throws Exception {
        MainActivity a = start(MainActivity.class, intent(MainActivity.class));
        assertTrue(shown(a) instanceof MainFragment);
        a.findViewById(R.id.go_to_menu).performClick();
        assertTrue(shown(a) instanceof MainMenuFragment);
        assertEquals("MENU", text(a.findViewById(R.id.header_tile)));
        a.onBackPressed();
        assertTrue(shown(a) instanceof MainFragment);
        assertEquals("MOCAK", text(a.findViewById(R.id.header_tile)));

        a.onNavigationDrawerItemSelected(2);
        assertTrue(shown(a) instanceof ExpositionListFragment);
        ScreensTest.waitCount("current expositions", (ViewGroup) a.findViewById(R.id.list_container), 2);
        a.onBackPressed();
        assertTrue(shown(a) instanceof MainFragment);

        // On the carousel Back asks; "no" (dialog_ok) stays, "yes" (dialog_cancel) exits.
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MainActivity a = start(MainActivity.class, intent(MainActivity.class));
        // Position 3 shows the main menu; idling lets the transaction finish before its entries
        // are clicked.
        a.onNavigationDrawerItemSelected(3);
        shadowOf(Looper.getMainLooper()).idle();
        int[] entries = {R.id.about_museum, R.id.exposition, R.id.sightseeing, R.id.map, R.id.news, R.id.fav};
        Class<?>[] screens = {DetailsMenuActivity.class, DetailsMenuActivity.class, DetailsMenuActivity.class,
                MapListActivity.class, ListNewsActivity.class, FavActivity.class};
        // The three submenus open DetailsMenuActivity with MENU_ID_NAME 1, 2 and 3; the other
        // screens get no extra, which getIntExtra reports as the default 0.
        int[] menus = {1, 2, 3, 0, 0, 0};
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            Intent opened = next(a, screens[i]);
            assertEquals(menus[i], opened.getIntExtra(DetailsMenuActivity.MENU_ID_NAME, 0));
        }
    }

    /**
     * Opens the submenu whose type is given in MENU_ID_NAME.
     */
    private DetailsMenuActivity menu(int type) {
        return start(DetailsMenuActivity.class, intent(DetailsMenuActivity.class).putExtra(DetailsMenuActivity.MENU_ID_NAME, type));
    }

    /**
     * Menu 1 must show the about-museum header, and none of its five entries may pass
     * exposition_id, the extra that switches PartnersActivity to one exposition's partners.
     */
    @Test
    public void aboutMuseumEntriesOpenTheirScreens() {
        DetailsMenuActivity a = menu(1);
        assertEquals(app.getString(R.string.about_museum), text(a.findViewById(R.id.menu_header_name)));
        int[] entries = {R.id.history, R.id.building, R.id.localization, R.id.partners, R.id.contact};
        Class<?>[] screens = {HistoryActivity.class, BuildingActivity.class, LocalizationActivity.class,
                PartnersActivity.class, ContactActivity.class};
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            assertFalse(next(a, screens[i]).hasExtra("exposition_id"));
        }
    }

    /**
     * Entries are listed in type order, so entry i must send type i + 1: current 1, archives 2,
     * announcement 3, and likewise opening hours, tickets and guided tours.
     */
    @Test
    public void expositionAndSightseeingMenusPassTheirType() {
        DetailsMenuActivity expositions = menu(2);
        int[] lists = {R.id.current, R.id.archives, R.id.announcement};
        for (int i = 0; i < lists.length; i++) {
            expositions.findViewById(lists[i]).performClick();
            assertEquals(i + 1, next(expositions, ExpositionListActivity.class).getIntExtra("type", 0));
        }
        DetailsMenuActivity sightseeing = menu(3);
        int[] pages = {R.id.opening_hours, R.id.tickets, R.id.guided_tours};
        for (int i = 0; i < pages.length; i++) {
            sightseeing.findViewById(pages[i]).performClick();
            assertEquals(i + 1, next(sightseeing, StaticPage.class).getIntExtra("type", 0));
        }
    }

    /**
     * Expects the bar's background to be a ColorDrawable; any other background makes the cast
     * throw.
     */
    private static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Four images must come with four bars. Clicking bar 2 must show image 2, colour that bar as
     * active and leave bar 0 white (0xFFFFFFFF).
     */
    @Test
    public void historyFlipsWithBarsAndSwipes() {
        HistoryActivity a = start(HistoryActivity.class, intent(HistoryActivity.class));
        assertTrue(text(a.findViewById(R.id.summary_history)).startsWith("Projekt utworzenia Muzeum"));
        ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.image_flipper);
        ViewGroup bars = (ViewGroup) a.findViewById(R.id.counter_container);
        assertEquals(4, flipper.getChildCount());
        assertEquals(4, bars.getChildCount());
        int active = a.getResources().getColor(R.color.active_counter_flipper);

        bars.getChildAt(2).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(active, colour(bars.getChildAt(2)));
        assertEquals(0xFFFFFFFF, colour(bars.getChildAt(0)));

        // A fast right-to-left swipe in small steps (no drag flip) shows the next image.
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        // Moves from x 500 to 300 in 50 px steps 50 ms apart, then lifts at 290 at 210 ms: about 1
        // px per ms to the left, which must move the flipper from image 2 to image 3.
        for (int x = 450; x >= 300; x -= 50) {
            flipper.dispatchTouchEvent(MotionEvent.obtain(0, 500 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 210, MotionEvent.ACTION_UP, 290, 100, 0));
        assertEquals(3, flipper.getDisplayedChild());
        assertEquals(active, colour(bars.getChildAt(3)));
    }

    @Test
    public void planeTapFindsThePolygonUnderIt() {
        PlaneActivity a = start(PlaneActivity.class, intent(PlaneActivity.class));
        PlaneView plane = (PlaneView) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
        // 1000 x 600 px over a plan 10 by 6 units wide gives 100 px per unit, with y counted up
        // from the bottom, which matches the points below: (600, 500) is (7, 2) and (900, 400) is
        // (10, 3).
        plane.layout(0, 0, 1000, 600);
        plane.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)));
        // The plan spans x 1..11 and y 1..7; (7, 2) lies in polygon 3 and (10, 3) only in 5.
        assertEquals(3, plane.getClickObject(600, 500));
        assertEquals(5, plane.getClickObject(900, 400));
        // A point inside no polygon gives 0.
        assertEquals(0, plane.getClickObject(950, 50));
        // Rays through vertex 0: a touch from outside and a pass from inside.
        PlaneObject triangle = new PlaneObject();
        triangle.addPoint(8, 2);
        triangle.addPoint(8, 5);
        triangle.addPoint(5, 5);
        // (3, 2) lies at the height of vertex (8, 2) and must still count as outside.
        assertFalse(triangle.checkPoint(3, 2));
        PlaneObject other = new PlaneObject();
        other.addPoint(6, 5);
        other.addPoint(5, 3);
        other.addPoint(4, 6);
        // (5, 5) lies at the height of vertex (6, 5) and must count as inside.
        assertTrue(other.checkPoint(5, 5));

        // Clears earlier logs so that only output from this touch is searched; a down at (600,
        // 500), inside polygon 3 as above, must log "3" under a tag that ends in the checked text.
        ShadowLog.clear();
        plane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 500, 0));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.tag.endsWith("Wybrałeś obiekt") && item.msg.equals("3");
        }
        assertTrue(logged);
    }

    @Test
    public void specialPageShowsItsLayout() {
        // The content view's second child must show the museum_name string.
        SpecialPageActivity a = start(SpecialPageActivity.class, intent(SpecialPageActivity.class));
        View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.museum_name), text(((ViewGroup) content).getChildAt(1)));
    }

    /**
     * MainActivity must start CashCleaner when it is created, and the test then runs that same
     * intent by hand. Files 8 and 6 days old sit on either side of a one-week limit, so only the
     * older one may be deleted.
     */
    @Test
    public void cleanerStartedByMainDeletesFilesOlderThanAWeek() throws Exception {
        MainActivity a = start(MainActivity.class, intent(MainActivity.class));
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(CashCleaner.class.getName(), service.getComponent().getClassName());

        File old = write("old.jpg", 8);
        File recent = write("recent.jpg", 6);
        Robolectric.buildService(CashCleaner.class, service).create().startCommand(0, 1);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    /**
     * Writes a one-byte file where openFileOutput puts files, the same directory ImageCache uses,
     * then backdates it by daysOld days; 8 days is 691,200,000 ms. The 24L keeps the product a
     * long, which matters past 24 days.
     */
    private File write(String name, int daysOld) throws Exception {
        FileOutputStream out = app.openFileOutput(name, 0);
        out.write(1);
        out.close();
        File f = app.getFileStreamPath(name);
        f.setLastModified(System.currentTimeMillis() - daysOld * 24L * 3600 * 1000);
        return f;
    }
}
