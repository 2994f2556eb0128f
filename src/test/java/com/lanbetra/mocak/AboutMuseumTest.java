/*
 * Robolectric tests that start the home screen, the about-museum activities and the sightseeing
 * page, wait for their views to fill or their loader to hide, and then check the texts and child
 * counts that result. lang() writes the language preference before an activity is started, and
 * type() builds the StaticPage intent for one page. The start, wait, text and next-intent helpers
 * come from ScreensTest, so a change to how those helpers wait affects every test here.
 */
package com.lanbetra.mocak;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.lanbetra.mocak.AboutMuseum.BuildingActivity;
import com.lanbetra.mocak.AboutMuseum.ContactActivity;
import com.lanbetra.mocak.AboutMuseum.LocalizationActivity;
import com.lanbetra.mocak.AboutMuseum.PartnersActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionDetailActivity;
import com.lanbetra.mocak.Sightseeing.StaticPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.lanbetra.mocak.ScreensTest.intent;
import static com.lanbetra.mocak.ScreensTest.next;
import static com.lanbetra.mocak.ScreensTest.start;
import static com.lanbetra.mocak.ScreensTest.text;
import static com.lanbetra.mocak.ScreensTest.waitCount;
import static com.lanbetra.mocak.ScreensTest.waitHidden;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home carousel, the about-museum screens and the sightseeing pages, each filled from the
 * API stand-in in the language stored under "lang".
 */
@RunWith(RobolectricTestRunner.class)
public class AboutMuseumTest {

    /**
     * Runs before every test, so each test starts only after TestSupport.startServer has returned.
     */
    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Call this before start(); commit writes the value synchronously, so the activity created
     * next reads it. Tests that skip this call do not set the language themselves.
     */
    private static void lang(String lang) {
        RuntimeEnvironment.getApplication().getSharedPreferences("mocak_prefs", 0).edit().putString("lang", lang).commit();
    }

    /**
     * StaticPage chooses its page from the int extra "type"; the tests pass it the PAGE_*
     * constants.
     */
    private static Intent type(int type) {
        return intent(StaticPage.class).putExtra("type", type);
    }

    /**
     * Two carousel items are expected, so the dot row must also hold two children. Clicking the
     * second dot must move the flipper to index 1, and a tap on the overlay must then open the
     * detail of that displayed item (id 2), carrying its file, image and description extras.
     */
    @Test
    public void carouselPagesByDotAndTapOpensTheDetail() throws Exception {
        MainActivity a = start(MainActivity.class, intent(MainActivity.class));
        ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper_view);
        waitCount("current expositions", flipper, 2);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.flipper_points);
        assertEquals(2, dots.getChildCount());
        assertEquals("KRAJOBRAZY PAMIĘCI", text(flipper.getChildAt(0).findViewById(R.id.exposition_title)));
        assertEquals("01.01.2024", text(flipper.getChildAt(1).findViewById(R.id.small_title)));

        dots.getChildAt(1).performClick();
        assertEquals(1, flipper.getDisplayedChild());

        View overlay = a.findViewById(R.id.gestureOverlayView);
        // Both events share the down time t and the same point, so the overlay receives a single
        // gesture with no movement, lifted 50 ms after it began.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent detail = next(a, ExpositionDetailActivity.class);
        assertEquals(2, detail.getIntExtra("id", 0));
        assertEquals("blue.png", detail.getStringExtra("file"));
        assertEquals(21, detail.getIntExtra("image", 0));
        assertEquals("Prace z kolekcji muzeum.", detail.getStringExtra("description"));
    }

    @Test
    public void buildingShowsParagraphsWithTheirImages() throws Exception {
        lang("en");
        BuildingActivity a = start(BuildingActivity.class, intent(BuildingActivity.class));
        ViewGroup container = (ViewGroup) a.findViewById(R.id.container_view);
        // Three paragraphs, the first two each followed by an image.
        waitCount("building", container, 5);
        assertEquals("The museum occupies former factory halls.", text(container.getChildAt(0)).trim());
        assertEquals("The new wing has a sawtooth roof.", text(container.getChildAt(2)).trim());
    }

    @Test
    public void localizationListsTramStops() throws Exception {
        LocalizationActivity a = start(LocalizationActivity.class, intent(LocalizationActivity.class));
        ViewGroup stops = (ViewGroup) a.findViewById(R.id.bus_stop);
        waitCount("tram stops", stops, 2);
        // Row 1 is the second stop; each row holds the stop name and then the lines that serve it.
        ViewGroup row = (ViewGroup) stops.getChildAt(1);
        assertEquals("Rondo Grzegórzeckie", text(row.getChildAt(0)));
        assertEquals("1, 17, 19", text(row.getChildAt(1)));
    }

    /**
     * Starts the screen twice, once without an extra for the museum-wide groups and once with
     * exposition_id 1 for that exposition's groups. Five children both times: heading 0, one logo
     * at 1, heading 2, then two logos at 3 and 4.
     */
    @Test
    public void partnersMuseumWideAndOfAnExposition() throws Exception {
        PartnersActivity a = start(PartnersActivity.class, intent(PartnersActivity.class));
        ViewGroup container = (ViewGroup) a.findViewById(R.id.container_view);
        waitHidden("partners", a.findViewById(R.id.dataLoader));
        // Group heading, then one view per logo.
        assertEquals(5, container.getChildCount());
        assertEquals("Mecenas", text(container.getChildAt(0)));
        assertEquals("Partnerzy", text(container.getChildAt(2)));

        // This is a new activity instance, so the container is looked up again; the earlier
        // reference belongs to the first activity.
        a = start(PartnersActivity.class, intent(PartnersActivity.class).putExtra("exposition_id", 1));
        container = (ViewGroup) a.findViewById(R.id.container_view);
        waitHidden("exposition partners", a.findViewById(R.id.dataLoader));
        assertEquals(5, container.getChildCount());
        assertEquals("Partner wystawy", text(container.getChildAt(0)));
        assertEquals("Patroni medialni", text(container.getChildAt(2)));
    }

    /**
     * The "pl" qualifier selects Polish resources, and the day names in both opening-hour lines
     * are checked against them.
     */
    @Test
    @Config(qualifiers = "pl")
    public void contactShowsHoursWithDayNamesAndMailsByChooser() throws Exception {
        ContactActivity a = start(ContactActivity.class, intent(ContactActivity.class));
        waitHidden("contact", a.findViewById(R.id.dataLoader));
        assertEquals("MOCAK", text(a.findViewById(R.id.mocak)));
        assertEquals("Muzeum Sztuki Współczesnej", text(a.findViewById(R.id.full_name)));
        assertEquals("ul. Przykładowa 4, 30-000 Kraków", text(a.findViewById(R.id.street_address)));
        assertEquals("Wtorek-Niedziela 11:00-19:00", text(a.findViewById(R.id.time_open)));
        assertEquals("Poniedziałek-Piątek 9:00-17:00", text(a.findViewById(R.id.time_open_office)));

        // The mail button must start a chooser that wraps the mail intent, and the first entry of
        // that intent's EXTRA_EMAIL array must be the contact address.
        a.findViewById(R.id.email).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@museum.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Covers three pages in one test, each a fresh StaticPage with its own type extra; the loader
     * must be hidden before the rows are counted.
     */
    @Test
    public void staticPagesShowHoursTicketsAndTours() throws Exception {
        lang("en");
        StaticPage hours = start(StaticPage.class, type(StaticPage.PAGE_OPEN_HOUR));
        waitHidden("opening hours", hours.findViewById(R.id.dataLoader));
        assertEquals("OPENING HOURS", text(hours.findViewById(R.id.second_header)));
        // Each link and the image tag are cut out of the text, and the text between two links stays.
        assertEquals("Tuesday-Sunday 11 am-7 pm\n\nClosed on Mondays except holidays",
                text(hours.findViewById(R.id.summary_history)).trim());

        StaticPage tickets = start(StaticPage.class, type(StaticPage.PAGE_TICKETS));
        ViewGroup rows = (ViewGroup) tickets.findViewById(R.id.container_view);
        waitHidden("tickets", tickets.findViewById(R.id.dataLoader));
        // Icon and title row, description, divider; the last ticket has no description.
        assertEquals(8, rows.getChildCount());
        // With three tickets, children 0-2 belong to the first (row, description, divider), 3-5 to
        // the second, and 6-7 to the last (row, divider), which gives 8. Child 1 of a row is its
        // title, after the icon.
        assertEquals("Standard ticket PLN 20", text(((ViewGroup) rows.getChildAt(0)).getChildAt(1)));
        assertEquals("Tuesday free", text(((ViewGroup) rows.getChildAt(6)).getChildAt(1)));

        StaticPage tours = start(StaticPage.class, type(StaticPage.PAGE_GUIDED_TOURS));
        rows = (ViewGroup) tours.findViewById(R.id.container_view);
        waitHidden("tours", tours.findViewById(R.id.dataLoader));
        // Title, two options (the second without a description), closing text.
        assertEquals(5, rows.getChildCount());
        // Indexes: 0 the title, 1 the first option, 2 its description, 3 the second option, 4 the
        // closing text.
        assertEquals("Tour in Polish PLN 150", text(rows.getChildAt(1)));
        assertEquals("Tour in English PLN 200", text(rows.getChildAt(3)));
    }
}
