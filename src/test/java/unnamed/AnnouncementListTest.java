/*
 * Robolectric tests of the announcement list that opens from settings. Each test publishes
 * announcements on the TestExchange server and opens the list through MessageCentreTest's
 * openFromSettings helper, then waits for the RecyclerView adapter to fill before reading any
 * rows. The first test checks that rows run newest first and that a tap starts a page whose URL
 * carries the announcement's id. The second test breaks the announcement route so that loading the
 * next page fails, restores the route, and checks that the same page is requested again.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.security.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import exchange.ExchangeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MessageCentreTest.list;
import static unnamed.MessageCentreTest.openFromSettings;
import static unnamed.MessageCentreTest.text;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementListTest {

    @Test
    public void listsTheAnnouncementsNewestFirstAndOpensOneAsItsPage() {
        // Published first, so it must show as the second row; the returned newest is kept for its
        // id in the URL check.
        TestExchange.server().publishAnnouncement("Maintenance tonight", "From 02:00 to 04:00");
        ExchangeServer.Announcement newest = TestExchange.server().publishAnnouncement("New market: ETH/CNY", "Open now");

        CommonActivity activity = openFromSettings(R.id.tv_announce_list);
        assertEquals(activity.getString(R.string.announce_list), activity.getTitle().toString());
        // The list fills asynchronously; reading children before the adapter has items would find
        // none.
        TestExchange.waitFor(() -> list(activity, R.id.rv_message).getAdapter().getItemCount() > 0);
        View top = list(activity, R.id.rv_message).getChildAt(0);
        assertEquals("New market: ETH/CNY", text(top, R.id.tv_announce_title));
        assertEquals("Maintenance tonight", text(list(activity, R.id.rv_message).getChildAt(1), R.id.tv_announce_title));

        top.findViewById(R.id.rl_content).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // getIntExtra falls back to 0, so a missing fragment_type fails this assertion instead of
        // passing quietly.
        assertEquals(554, page.getIntExtra("fragment_type", 0));
        assertTrue(page.getStringExtra("url").endsWith("/pages/bulletin/index.html?announcement_id=" + newest.id));
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScroll() {
        // One more than the wait below must exceed, so reaching the end of the list leaves another
        // page to ask for.
        for (int i = 0; i < 21; i++) {
            TestExchange.server().publishAnnouncement("Notice " + i, "");
        }
        CommonActivity activity = openFromSettings(R.id.tv_announce_list);
        TestExchange.waitFor(() -> list(activity, R.id.rv_message).getAdapter().getItemCount() > 20);
        int firstPage = list(activity, R.id.rv_message).getAdapter().getItemCount();
        TestExchange.server().breakCalls("/exchange/v1/message/announcement");
        try {
            // Scrolling far past the end triggers the next-page request, which fails and shows one
            // toast.
            list(activity, R.id.rv_message).scrollBy(0, 100000);
            TestExchange.waitFor(() -> ShadowToast.shownToastCount() == 1);
        } finally {
            // Restored in finally so a failed wait cannot leave the route broken for later tests.
            TestExchange.server().breakCalls(null);
        }
        // Scrolling up and then down again repeats the end-of-list check; the count only grows if
        // the failed page is asked for again rather than skipped.
        list(activity, R.id.rv_message).scrollBy(0, -200);
        list(activity, R.id.rv_message).scrollBy(0, 200);
        TestExchange.waitFor(() -> list(activity, R.id.rv_message).getAdapter().getItemCount() > firstPage);
    }
}
