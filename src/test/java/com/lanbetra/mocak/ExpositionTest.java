package com.lanbetra.mocak;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.zxing.client.android.CaptureActivity;
import com.lanbetra.mocak.Activity.MapActivity;
import com.lanbetra.mocak.Database.WorksDatabase;
import com.lanbetra.mocak.ExpositionActivity.ExpositionDidYouKnowActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 work pages, J20 did you know, J21 work gallery, J22 sharing from a work.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpositionTest {

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    private ExpositionWorks works(int gallery) throws Exception {
        final ExpositionWorks a = start(ExpositionWorks.class, intent(ExpositionWorks.class).putExtra("id", 1).putExtra("gallery", gallery));
        final ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        TestSupport.waitFor("works pages", new Callable<Boolean>() {
            @Override public Boolean call() { return pager.getAdapter() != null && pager.getAdapter().getCount() == 3; }
        });
        return a;
    }

    @Test
    public void j19PagesFavouriteAndDidYouKnow() throws Exception {
        ExpositionWorks a = works(102);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_did_you_know).getVisibility());
        a.findViewById(R.id.add_to_fav).performClick();
        assertTrue(new WorksDatabase(a).isFav(102));
        assertEquals(R.drawable.fav_active, drawable(a.findViewById(R.id.add_to_fav)));
        a.findViewById(R.id.show_did_you_know).performClick();
        Intent dyk = next(a, ExpositionDidYouKnowActivity.class);
        assertEquals("To ogród artystki.", new JSONArray(dyk.getStringExtra("did_you_know")).getJSONObject(0).getString("description"));
        a.findViewById(R.id.map_click).performClick();
        Intent map = next(a, MapActivity.class);
        assertEquals("a1", map.getStringExtra("map"));
        assertEquals(102, map.getIntExtra("works", 0));
        // Work 103: no did-you-know, no map point, not a favourite.
        pager.setCurrentItem(2, false);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.show_did_you_know).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.map_click).getVisibility());
        assertEquals(R.drawable.add_to_fav, drawable(a.findViewById(R.id.add_to_fav)));

        // The in-pager scan moves the pager to the scanned work.
        pager.setCurrentItem(0, false);
        a.findViewById(R.id.scan_qr_code).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "expositionID=1&galleryID=103"));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void j20DidYouKnowShowsEachEntry() {
        ExpositionDidYouKnowActivity a = start(ExpositionDidYouKnowActivity.class, intent(ExpositionDidYouKnowActivity.class)
                .putExtra("did_you_know", "[{\"type\":\"text\",\"title\":\"Czy wiesz, że\",\"description\":\"Obraz malowano trzy lata.\"},"
                        + "{\"type\":\"text\",\"title\":\"Ciekawostka\",\"description\":\"Rzeka to Wisła.\"}]"));
        ViewGroup c = (ViewGroup) a.findViewById(R.id.container);
        assertEquals(4, c.getChildCount());
        assertEquals("Ciekawostka", text(c.getChildAt(2)));
        assertEquals("Rzeka to Wisła.", text(c.getChildAt(3)));
    }

    @Test
    public void j21GalleryDotClickChangesPage() {
        ArrayList<String> images = new ArrayList<String>(Arrays.asList("/uploads/works/red.png", "/uploads/works/blue.png", "/uploads/works/green.png"));
        WorksGallery g = start(WorksGallery.class, intent(WorksGallery.class).putStringArrayListExtra("images", images).putExtra("currentView", 1));
        ViewFlipper flipper = (ViewFlipper) g.findViewById(R.id.view_flipper);
        ViewGroup dots = (ViewGroup) g.findViewById(R.id.counter_container);
        assertEquals(3, flipper.getChildCount());
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.point_active, drawable(dots.getChildAt(1)));
        dots.getChildAt(2).performClick();
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(R.drawable.point_active, drawable(dots.getChildAt(2)));
        assertEquals(R.drawable.point_unactive, drawable(dots.getChildAt(1)));
    }

    private static int topMargin(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin;
    }

    @Test
    public void j22SharePanelSlidesAndSharingStarts() throws Exception {
        ExpositionWorks a = works(101);
        View panel = a.findViewById(R.id.share_container);
        a.findViewById(R.id.share_button_bottom).performClick();
        assertTrue(topMargin(panel) < 0);
        a.onBackPressed();
        assertEquals(0, topMargin(panel));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.share_twitter).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.share_google).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // No open Facebook session: the SDK's LoginButton starts its login screen.
        a.findViewById(R.id.share_facebook).performClick();
        assertEquals("com.facebook.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
