package com.lanbetra.mocak;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.lanbetra.mocak.NewsActivity.DetailsNewsActivity;
import com.lanbetra.mocak.NewsActivity.ListNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.lanbetra.mocak.ScreensTest.intent;
import static com.lanbetra.mocak.ScreensTest.next;
import static com.lanbetra.mocak.ScreensTest.start;
import static com.lanbetra.mocak.ScreensTest.text;
import static com.lanbetra.mocak.ScreensTest.waitCount;
import static com.lanbetra.mocak.ScreensTest.waitHidden;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paged news list and a news detail. A short screen makes four rows overflow it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h240dp")
public class NewsTest {

    /**
     * The 100 ms idle lets layout run so the child's height is real. Scrolling to the full child
     * height then reaches the bottom, since `ScrollView` clamps the scroll to its range.
     */
    private static void scrollToBottom(ScrollView scroll) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    @Test
    public void newsListPagesOnScrollAndOpensTheDetail() throws Exception {
        TestSupport.startServer();
        ListNewsActivity a = start(ListNewsActivity.class, intent(ListNewsActivity.class));
        ViewGroup list = (ViewGroup) a.findViewById(R.id.list_container);
        // Page 1 brings four rows.
        waitCount("news page 1", list, 4);
        assertEquals("OTWARCIE WYSTAWY KRAJOBRAZY PAMIĘCI", text(list.getChildAt(0).findViewById(R.id.title_news)));
        ScrollView scroll = (ScrollView) a.findViewById(R.id.scroll_view_container);
        scrollToBottom(scroll);
        // Page 2 holds the last three, one of them without a picture.
        waitCount("news page 2", list, 7);
        // total_page is 2, so the bottom asks for no page 3.
        scrollToBottom(scroll);
        // A progress bar that is not visible shows that no load of a page 3 started.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());

        list.getChildAt(0).performClick();
        Intent detail = next(a, DetailsNewsActivity.class);
        // The first row's news item has id 1, handed to the detail as "news_id".
        assertEquals(1, detail.getIntExtra("news_id", 0));
        DetailsNewsActivity d = start(DetailsNewsActivity.class, detail);
        // The detail loads asynchronously; its loader hiding means the title and images are filled
        // in.
        waitHidden("news 1", d.findViewById(R.id.dataLoader));
        // The detail title puts the date, a CRLF, then the title.
        assertEquals("14.03.2025\r\nOTWARCIE WYSTAWY KRAJOBRAZY PAMIĘCI", text(d.findViewById(R.id.title_news)));
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.flipper_view)).getChildCount());
        d.findViewById(R.id.share_google).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
    }
}
