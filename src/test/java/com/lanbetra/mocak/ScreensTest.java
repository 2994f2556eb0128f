/*
 * Robolectric tests that drive the tutorial, exposition list, exposition detail, text and
 * works-list screens through intents and clicks, then check the views they fill and the intents
 * they start. Screens that load in the background are awaited with waitCount or waitHidden, which
 * poll through TestSupport.waitFor while the main looper idles. The server those loads reach is
 * started before every test. The expected titles, dates, ids and extras must match what that
 * server returns.
 */
package com.lanbetra.mocak;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetra.mocak.Activity.TutorialActivity;
import com.lanbetra.mocak.Database.ExpositionDatabase;
import com.lanbetra.mocak.ExpositionActivity.ExpositionAuthorBiogram;
import com.lanbetra.mocak.ExpositionActivity.ExpositionAuthorsActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionDescription;
import com.lanbetra.mocak.ExpositionActivity.ExpositionDetailActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionListActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionListWorks;
import com.lanbetra.mocak.ExpositionActivity.ExpositionOtherDescription;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tutorial, exposition lists, exposition detail, exposition texts and works list, and the
 * rules they rest on. The helpers are shared with ExpositionTest and NewsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Built on the Robolectric application context, so it can be made before any activity exists.
     */
    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() runs the activity through create, start, post-create, resume and visible, so its
        // views exist when this returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Text without the no-break spaces of Helpers.applyLetterSpacing. */
    static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString().replace("\u00A0", "");
    }

    static int drawable(View v) {
        // Returns the resource id the shown drawable was created from, so tests compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static Intent next(Activity a, Class<?> expected) {
        // Takes the intent off Robolectric's queue of started activities, so a second call checks
        // the start after this one.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Waits for an exact count: a list that grows past n never matches and the wait times out
     * after 15 s.
     */
    static void waitCount(String what, final ViewGroup g, final int n) throws Exception {
        TestSupport.waitFor(what, new Callable<Boolean>() {
            @Override public Boolean call() { return g.getChildCount() == n; }
        });
    }

    /**
     * GONE and INVISIBLE both count, and the screens use a hidden loader as the sign that loading
     * has ended.
     */
    static void waitHidden(String what, final View v) throws Exception {
        TestSupport.waitFor(what, new Callable<Boolean>() {
            @Override public Boolean call() { return v.getVisibility() != View.VISIBLE; }
        });
    }

    /**
     * Runs before every test; startServer returns at once when the port already answers, so one
     * server serves every test class in the JVM.
     */
    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void tutorialLeadsToMain() {
        TutorialActivity a = start(TutorialActivity.class, intent(TutorialActivity.class));
        // The click must start MainActivity and also finish the tutorial, so that Back does not
        // return to it.
        a.findViewById(R.id.tutorial_start).performClick();
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void archivedRowOpensDetailWithItsExtras() throws Exception {
        // type 2 asks for the archived list; the rows arrive from the server, hence the wait
        // before reading them.
        ExpositionListActivity a = start(ExpositionListActivity.class, intent(ExpositionListActivity.class).putExtra("type", 2));
        ViewGroup list = (ViewGroup) a.findViewById(R.id.list_container);
        waitCount("archived rows", list, 2);
        assertEquals("MIASTO NOCĄ", text(list.getChildAt(0).findViewById(R.id.exposition_title)));
        list.getChildAt(0).performClick();
        Intent i = next(a, ExpositionDetailActivity.class);
        // getIntExtra falls back to 0, so an extra the row failed to pass fails these checks
        // instead of being skipped.
        assertEquals(3, i.getIntExtra("id", 0));
        assertEquals(2, i.getIntExtra("type", 0));
        assertEquals(1, i.getIntExtra("partners", 0));
        assertEquals(31, i.getIntExtra("image", 0));
        assertEquals("black.png", i.getStringExtra("file"));
        assertEquals("Fotografia miejska.", i.getStringExtra("description"));
    }

    @Test
    public void listRowsShowOneAuthorOnlyAndFinishOnlyWhenSet() throws Exception {
        // No "type": the current expositions.
        ExpositionListActivity a = start(ExpositionListActivity.class, intent(ExpositionListActivity.class));
        // Each row is a child view of this container, not an adapter item, so getChildAt reads the
        // rows directly.
        ViewGroup list = (ViewGroup) a.findViewById(R.id.list_container);
        waitCount("current rows", list, 2);
        View one = list.getChildAt(0);
        View many = list.getChildAt(1);
        assertEquals("KRAJOBRAZY PAMIĘCI", text(one.findViewById(R.id.exposition_title)));
        // An exposition with a finish date shows "start - finish".
        assertEquals("14.03.2025 - 29.06.2025", text(one.findViewById(R.id.small_title)));
        assertEquals("Anna Kowalska", text(one.findViewById(R.id.author)));
        assertEquals(View.VISIBLE, one.findViewById(R.id.author).getVisibility());
        // An exposition without a finish date shows its start date alone, here "01.01.2024".
        assertEquals("01.01.2024", text(many.findViewById(R.id.small_title)));
        // This row's author view is GONE: per the test's name, only a row with a single author
        // shows one.
        assertEquals(View.GONE, many.findViewById(R.id.author).getVisibility());
    }

    /**
     * The extras after id and type are fixed because these tests check only what the loaded
     * exposition fills in.
     */
    private ExpositionDetailActivity detail(int id, int type) throws Exception {
        ExpositionDetailActivity a = start(ExpositionDetailActivity.class, intent(ExpositionDetailActivity.class)
                .putExtra("id", id).putExtra("type", type).putExtra("partners", 3)
                .putExtra("description", "d").putExtra("image", 11).putExtra("file", "red.png"));
        // The detail screen loads by id, so the hidden loader is the point at which its views are
        // filled.
        waitHidden("exposition " + id, a.findViewById(R.id.dataLoader));
        return a;
    }

    @Test
    public void detailLoadsAndTheFavouriteTogglePersists() throws Exception {
        ExpositionDetailActivity a = detail(1, 1);
        assertEquals("KRAJOBRAZY PAMIĘCI", text(a.findViewById(R.id.title)));
        assertEquals("14.03.2025 - 29.06.2025", text(a.findViewById(R.id.date)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_click).getVisibility());
        a.findViewById(R.id.works_click).performClick();
        // The works list gets the title unformatted, markers and case as loaded, while the screen
        // shows it in capitals.
        assertEquals("Krajobrazy //pamięci//", next(a, ExpositionListWorks.class).getStringExtra("title"));
        a.findViewById(R.id.description_click).performClick();
        // The images go to the description as a JSON array string; this exposition has 2.
        assertEquals(2, new JSONArray(next(a, ExpositionDescription.class).getStringExtra("images")).length());

        a.findViewById(R.id.add_to_fav_click).performClick();
        // Tapping stores the favourite in ExpositionDatabase and swaps the icon to fav_active.
        assertTrue(new ExpositionDatabase(a).isFav(1));
        assertEquals(R.drawable.fav_active, drawable(a.findViewById(R.id.add_to_fav_click)));
        // A second tap, here on a new screen, removes it.
        ExpositionDetailActivity b = detail(1, 1);
        // The new screen reads the stored favourite, so this tap removes it and the icon goes back
        // to add_to_fav.
        b.findViewById(R.id.add_to_fav_click).performClick();
        assertFalse(new ExpositionDatabase(a).isFav(1));
        assertEquals(R.drawable.add_to_fav, drawable(b.findViewById(R.id.add_to_fav_click)));
    }

    /** An exposition handed in the "json" extra is shown; taps before an exposition is loaded do nothing. */
    @Test
    public void detailTakesAJsonExtraAndIgnoresEarlyTaps() throws Exception {
        // With a "json" extra the screen shows that exposition; finish_at is null and mapid is
        // empty.
        ExpositionDetailActivity a = start(ExpositionDetailActivity.class, intent(ExpositionDetailActivity.class).putExtra("id", 1)
                .putExtra("json", "{\"title\":\"Ogród\",\"artist_list\":\"Anna Kowalska\",\"start_at\":\"01.02.2025\","
                        + "\"finish_at\":null,\"place\":\"Sala B\",\"works\":2,\"mapid\":[]}"));
        waitHidden("exposition from the extra", a.findViewById(R.id.dataLoader));
        assertEquals("OGRÓD", text(a.findViewById(R.id.title)));
        assertEquals("SALA B", text(a.findViewById(R.id.place)));

        // No exposition has id 999 and no "json" extra is given, so the taps below find nothing
        // loaded: nothing starts and no favourite is stored.
        ExpositionDetailActivity missing = start(ExpositionDetailActivity.class, intent(ExpositionDetailActivity.class).putExtra("id", 999));
        missing.findViewById(R.id.works_click).performClick();
        missing.findViewById(R.id.add_to_fav_click).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertFalse(new ExpositionDatabase(missing).isFav(999));
    }

    @Test
    public void mapIsHiddenUnlessCurrentWithMappedWorks() throws Exception {
        // Exposition 1 opened as type 2 (not current) hides the map.
        assertEquals(View.GONE, detail(1, 2).findViewById(R.id.map_click).getVisibility());
        // Exposition 3 as current still hides the map; per the test's name, it has no mapped
        // works.
        assertEquals(View.GONE, detail(3, 1).findViewById(R.id.map_click).getVisibility());
        ExpositionDetailActivity noWorks = detail(4, 1);
        assertEquals(View.GONE, noWorks.findViewById(R.id.map_click).getVisibility());
        // Exposition 4 has no works, so the works entry is hidden along with the map.
        assertEquals(View.GONE, noWorks.findViewById(R.id.works_click).getVisibility());
    }

    @Test
    public void textScreensComeFromExtras() {
        // Every text screen is filled from its extras alone, so no wait is needed here.
        ExpositionDescription d = start(ExpositionDescription.class, intent(ExpositionDescription.class)
                .putExtra("description", "<p>Opis</p>").putExtra("title", "Tytuł").putExtra("author", "Anna Kowalska")
                .putExtra("images", "[{\"id\":12,\"media_file_name\":\"blue.png\"},{\"id\":13,\"media_file_name\":\"green.png\"}]")
                .putExtra("curators", "[{\"first_name\":\"Iga\",\"last_name\":\"Lis\"}]").putExtra("coordinators", "[]"));
        // The HTML is rendered to text, and trim drops the line breaks a rendered paragraph can
        // end with.
        assertEquals("Opis", text(d.findViewById(R.id.description)).trim());
        assertEquals("ANNA KOWALSKA", text(d.findViewById(R.id.author)));
        // One flipper page and one dot per entry of the images array, 2 here.
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.flipper_view)).getChildCount());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.flipper_points)).getChildCount());
        ViewGroup people = (ViewGroup) d.findViewById(R.id.container);
        // The last child of the container is the single curator, first_name and last_name joined
        // by a space.
        assertEquals("Iga Lis", text(people.getChildAt(people.getChildCount() - 1)));

        ExpositionAuthorsActivity authors = start(ExpositionAuthorsActivity.class,
                intent(ExpositionAuthorsActivity.class).putExtra("authors", "Jan Nowak;Maria Wiśniewska"));
        assertEquals(2, ((ViewGroup) authors.findViewById(R.id.container)).getChildCount());

        ExpositionOtherDescription other = start(ExpositionOtherDescription.class, intent(ExpositionOtherDescription.class)
                .putExtra("description", "<p>Soboty</p>").putExtra("title", "T").putExtra("menu_item", "Warsztaty"));
        // The menu_item extra is shown in capitals as the header.
        assertEquals("WARSZTATY", text(other.findViewById(R.id.menu_header_name)));

        ExpositionAuthorBiogram bio = start(ExpositionAuthorBiogram.class, intent(ExpositionAuthorBiogram.class)
                .putExtra("biogram", "<b>Bio</b>").putExtra("author", "Anna"));
        // The biogram's HTML tags are rendered away, leaving "Bio".
        assertEquals("Bio", text(bio.findViewById(R.id.description)));
        assertEquals("ANNA", text(bio.findViewById(R.id.menu_header_name)));
    }

    @Test
    public void worksRowOpensTheWorkWithTheLoadedWorks() throws Exception {
        ExpositionListWorks a = start(ExpositionListWorks.class, intent(ExpositionListWorks.class)
                .putExtra("id", 1).putExtra("type", 1).putExtra("title", "Krajobrazy"));
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.container);
        // The works arrive from the server; 3 rows appear for exposition 1.
        waitCount("works rows", rows, 3);
        assertEquals("OGRÓD", text(rows.getChildAt(1).findViewById(R.id.works_title)));
        assertEquals("ANNA KOWALSKA", text(rows.getChildAt(1).findViewById(R.id.author_value)));
        rows.getChildAt(1).performClick();
        Intent i = next(a, ExpositionWorks.class);
        // The exposition id and type pass through from this screen's extras, while the gallery id,
        // 102, comes from the tapped row.
        assertEquals(1, i.getIntExtra("id", 0));
        assertEquals(102, i.getIntExtra("gallery", 0));
        assertEquals(1, i.getIntExtra("type", 0));
        // The "exposition" extra carries all 3 loaded works as a JSON array, not just the tapped
        // one.
        assertEquals(3, new JSONArray(i.getStringExtra("exposition")).length());
    }
}
