package com.lanbetra.mocak;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.zxing.client.android.CaptureActivity;
import com.lanbetra.mocak.Activity.FavActivity;
import com.lanbetra.mocak.Activity.MapActivity;
import com.lanbetra.mocak.Database.WorksDatabase;
import com.lanbetra.mocak.ExpositionActivity.ExpositionDidYouKnowActivity;
import com.lanbetra.mocak.ExpositionActivity.ExpositionListWorks;
import com.lanbetra.mocak.ExpositionActivity.ExpositionWorks;
import com.lanbetra.mocak.ExpositionActivity.WorksGallery;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.lanbetra.mocak.ScreensTest.drawable;
import static com.lanbetra.mocak.ScreensTest.intent;
import static com.lanbetra.mocak.ScreensTest.next;
import static com.lanbetra.mocak.ScreensTest.start;
import static com.lanbetra.mocak.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Work pages, did you know, the work gallery and sharing from a work.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpositionTest {

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * The "id" extra is the exposition and "gallery" is the work the pager should open on; the
     * result comes back only after its pages are loaded.
     */
    private ExpositionWorks works(int gallery) throws Exception {
        return waitPages(start(ExpositionWorks.class, intent(ExpositionWorks.class).putExtra("id", 1).putExtra("gallery", gallery)));
    }

    /**
     * Works load asynchronously, so page assertions made before the adapter holds all three pages
     * would race the load; both fresh starts and activities started from a handed-on intent go
     * through here.
     */
    private static ExpositionWorks waitPages(ExpositionWorks a) throws Exception {
        final ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        TestSupport.waitFor("works pages", new Callable<Boolean>() {
            // Both conditions are needed: the adapter is null until the load finishes, and the
            // count must reach 3 before page indexes 0 to 2 are valid.
            @Override public Boolean call() { return pager.getAdapter() != null && pager.getAdapter().getCount() == 3; }
        });
        return a;
    }

    @Test
    public void workPagesFavouriteAndDidYouKnow() throws Exception {
        // Opening on work 102 lands on pager item 1, which shows that the pages run 101, 102, 103
        // in that order.
        ExpositionWorks a = works(102);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_did_you_know).getVisibility());
        // A click toggles the shown work's favourite flag in the database and swaps the heart
        // drawable on the same button.
        a.findViewById(R.id.add_to_fav).performClick();
        assertTrue(new WorksDatabase(a).isFav(102));
        assertEquals(R.drawable.fav_active, drawable(a.findViewById(R.id.add_to_fav)));
        a.findViewById(R.id.show_did_you_know).performClick();
        Intent dyk = next(a, ExpositionDidYouKnowActivity.class);
        // The did-you-know entries travel as a JSON array string; its first entry's description
        // belongs to work 102.
        assertEquals("To ogród artystki.", new JSONArray(dyk.getStringExtra("did_you_know")).getJSONObject(0).getString("description"));
        a.findViewById(R.id.map_click).performClick();
        Intent map = next(a, MapActivity.class);
        // "map" carries the floor map code and "works" carries the shown work's id, so the map can
        // pick its point.
        assertEquals("a1", map.getStringExtra("map"));
        assertEquals(102, map.getIntExtra("works", 0));
        // Work 103: no did-you-know, no map point, not a favourite.
        pager.setCurrentItem(2, false);
        // The did-you-know button stays `INVISIBLE`, keeping its space, while the map button is
        // `GONE`, removed from the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.show_did_you_know).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.map_click).getVisibility());
        assertEquals(R.drawable.add_to_fav, drawable(a.findViewById(R.id.add_to_fav)));

        // The in-pager scan moves the pager to the scanned work.
        pager.setCurrentItem(0, false);
        a.findViewById(R.id.scan_qr_code).performClick();
        // The scanner is started for a result, so its answer can be played back through
        // `receiveResult` on the same intent.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "expositionID=1&galleryID=103"));
        // galleryID=103 in the scanned text selects the page of work 103, pager item 2, even
        // though the pager was on item 0.
        assertEquals(2, pager.getCurrentItem());
    }

    /** A saved first work opens with its heart set, from FavActivity (works loaded) and from the works list (works handed on). */
    @Test
    public void savedFirstWorkOpensWithTheActiveHeart() throws Exception {
        // Saving work 101 first puts it as the first row of `FavActivity`, whose click is traced
        // next.
        works(101).findViewById(R.id.add_to_fav).performClick();
        FavActivity fav = start(FavActivity.class, intent(FavActivity.class));
        ((ViewGroup) fav.findViewById(R.id.container)).getChildAt(0).performClick();
        // This route hands only ids to `ExpositionWorks`, so the works load anew and `waitPages`
        // is needed before the heart can be read.
        ExpositionWorks a = start(ExpositionWorks.class, next(fav, ExpositionWorks.class));
        waitPages(a);
        assertEquals(R.drawable.fav_active, drawable(a.findViewById(R.id.add_to_fav)));

        // The second route goes through the works list, which waits for its three rows before a
        // row is clicked.
        ExpositionListWorks list = start(ExpositionListWorks.class, intent(ExpositionListWorks.class).putExtra("id", 1));
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.container);
        ScreensTest.waitCount("works rows", rows, 3);
        rows.getChildAt(0).performClick();
        // No `waitPages` is needed here because the list hands the loaded works on, and the heart
        // is already active at start.
        ExpositionWorks b = start(ExpositionWorks.class, next(list, ExpositionWorks.class));
        assertEquals(R.drawable.fav_active, drawable(b.findViewById(R.id.add_to_fav)));
        // A second click on an active heart removes the favourite, so the database and the
        // drawable both go back.
        b.findViewById(R.id.add_to_fav).performClick();
        assertFalse(new WorksDatabase(b).isFav(101));
        assertEquals(R.drawable.add_to_fav, drawable(b.findViewById(R.id.add_to_fav)));
    }

    @Test
    public void didYouKnowShowsEachEntry() {
        // Two entries are passed, each with a title and a description.
        ExpositionDidYouKnowActivity a = start(ExpositionDidYouKnowActivity.class, intent(ExpositionDidYouKnowActivity.class)
                .putExtra("did_you_know", "[{\"type\":\"text\",\"title\":\"Czy wiesz, że\",\"description\":\"Obraz malowano trzy lata.\"},"
                        + "{\"type\":\"text\",\"title\":\"Ciekawostka\",\"description\":\"Rzeka to Wisła.\"}]"));
        ViewGroup c = (ViewGroup) a.findViewById(R.id.container);
        // Each entry adds two children, a title and then a description, so two entries give four;
        // children 2 and 3 belong to the second entry.
        assertEquals(4, c.getChildCount());
        assertEquals("Ciekawostka", text(c.getChildAt(2)));
        assertEquals("Rzeka to Wisła.", text(c.getChildAt(3)));
    }

    /** A tap on a work's images opens its gallery once, even when the finger rests a moment first. */
    @Test
    public void imageTapOpensTheGalleryOnce() throws Exception {
        ExpositionWorks a = works(101);
        View overlay = a.findViewById(R.id.gestureOverlayView);
        // The up event reuses the down time so both belong to one gesture; idling 200 ms in
        // between simulates a finger that rests before lifting.
        long down = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent gallery = next(a, WorksGallery.class);
        // Work 101 has three images, and all of them are handed to the gallery.
        assertEquals(3, gallery.getStringArrayListExtra("images").size());
        // Nothing further was started, so the resting tap did not open the gallery a second time.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void galleryDotClickChangesPage() {
        ArrayList<String> images = new ArrayList<String>(Arrays.asList("/uploads/works/red.png", "/uploads/works/blue.png", "/uploads/works/green.png"));
        // "currentView" 1 starts the flipper on the middle of the three images.
        WorksGallery g = start(WorksGallery.class, intent(WorksGallery.class).putStringArrayListExtra("images", images).putExtra("currentView", 1));
        ViewFlipper flipper = (ViewFlipper) g.findViewById(R.id.view_flipper);
        ViewGroup dots = (ViewGroup) g.findViewById(R.id.counter_container);
        assertEquals(3, flipper.getChildCount());
        assertEquals(1, flipper.getDisplayedChild());
        // The dots mirror the flipper: the dot at the displayed index has the active drawable.
        assertEquals(R.drawable.point_active, drawable(dots.getChildAt(1)));
        // A dot click flips to that dot's index and moves the active drawable from dot 1 to dot 2.
        dots.getChildAt(2).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(R.drawable.point_active, drawable(dots.getChildAt(2)));
        assertEquals(R.drawable.point_unactive, drawable(dots.getChildAt(1)));
    }

    /**
     * Idles the main looper for 600 ms so the time-driven change to the panel's top margin is
     * applied before the margin is read; a negative margin means the panel is slid open.
     */
    private static int topMargin(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin;
    }

    @Test
    public void sharePanelSlidesAndSharingStarts() throws Exception {
        ExpositionWorks a = works(101);
        View panel = a.findViewById(R.id.share_container);
        a.findViewById(R.id.share_button_bottom).performClick();
        assertTrue(topMargin(panel) < 0);
        // Back first closes an open share panel (margin back to 0) instead of finishing the
        // activity.
        a.onBackPressed();
        assertEquals(0, topMargin(panel));
        assertFalse(a.isFinishing());

        // With Twitter and Google apps installed, each share attaches the page's loaded image.
        String[] apps = {"com.twitter.android", "com.google.android.apps.plus"};
        // Each app gets an activity with an `ACTION_SEND` `text/plain` filter in the shadow
        // package manager, so the app sees it as installed and able to share.
        for (String app : apps) {
            ComponentName share = new ComponentName(app, app + ".Share");
            shadowOf(a.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(a.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        // The first image's progress bar turns `INVISIBLE` once the image is loaded; sharing
        // attaches that image as `EXTRA_STREAM`, so clicking earlier could leave it out.
        final View progress = ((ViewGroup) a.findViewById(R.id.flipper_view)).getChildAt(0).findViewById(R.id.progressBar);
        TestSupport.waitFor("first image", new Callable<Boolean>() {
            @Override public Boolean call() { return progress.getVisibility() == View.INVISIBLE; }
        });
        int[] buttons = {R.id.share_twitter, R.id.share_google};
        // `buttons[i]` pairs with `apps[i]`: Twitter first, then Google.
        for (int i = 0; i < 2; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real share intent in `EXTRA_INTENT`, and that intent is aimed
            // at the app's package.
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(apps[i], target.getPackage());
            assertNotNull(target.getParcelableExtra(Intent.EXTRA_STREAM));
            // The text begins with work 101's link and a CRLF, as the pager is still on work 101.
            assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://gallery.example/works/101-dom-nad-rzeka\r\n"));
        }
        // After a swipe the link is the shown work's.
        final ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        // After moving to item 1 (work 102), every attached page's first image must finish loading
        // before a share can attach the shown one.
        TestSupport.waitFor("the pages' first images", new Callable<Boolean>() {
            @Override public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View first = ((ViewGroup) pager.getChildAt(i).findViewById(R.id.flipper_view)).getChildAt(0);
                    if (first.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) return false;
                }
                return true;
            }
        });
        a.findViewById(R.id.share_twitter).performClick();
        Intent second = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link now follows the shown page, work 102.
        assertTrue(second.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://gallery.example/works/102-ogrod\r\n"));

        // No open Facebook session: the SDK's LoginButton starts its login screen.
        a.findViewById(R.id.share_facebook).performClick();
        assertEquals("com.facebook.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
