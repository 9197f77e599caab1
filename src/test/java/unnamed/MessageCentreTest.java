/*
 * Checks the message centre and message detail screens against the test exchange. Messages are
 * seeded on the server through MessageRoutes, the screens are opened as CommonActivity pages, and
 * their lists and web pages are read back. The helpers tap a row of the settings page and follow
 * the intent it starts, and they lay a RecyclerView out at a fixed size so its rows exist and can
 * be read.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.AppConfig;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import exchange.MessageRoutes;
import exchange.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /** Opens a row of the settings page (CommonActivity 529) and starts the screen it asks for. */
    static CommonActivity openFromSettings(int rowId) {
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class,
                new Intent().putExtra("fragment_type", 529)).setup().get();
        settings.findViewById(rowId).performClick();
        // Only the intent that the row starts is used; the settings activity itself is left as it
        // is.
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(CommonActivity.class, next).setup().get();
    }

    /** Lays the list out (as a frame would) and answers its row views, top first. */
    static RecyclerView list(CommonActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Exact 480x800 specs give the list a real size, so measure and layout create as many rows
        // as fit and getChildAt returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMessagesPageByPageAndOpensOneAsItsPage() throws IOException {
        User user = TestExchange.signIn();
        MessageRoutes messages = TestExchange.server().messages();
        // 25 deposit messages followed by one notice sent last, 26 messages in all.
        for (int i = 1; i <= 25; i++) {
            messages.send(user, "deposit_withdraw", "Deposit " + i, "Arrived: " + i + " BTC");
        }
        MessageRoutes.Message last = messages.send(user, "notice_setting", "Login password changed", "Changed just now");

        CommonActivity activity = openFromSettings(R.id.tv_message_center);
        assertEquals(activity.getString(R.string.message_center), activity.getTitle().toString());
        TestExchange.waitFor(() -> list(activity, R.id.rv_message).getAdapter().getItemCount() > 0);
        // The newest message is listed first, so the top row is the notice sent last.
        View top = list(activity, R.id.rv_message).getChildAt(0);
        assertEquals("Login password changed", text(top, R.id.message_title_tv));
        // The notice_setting type is shown with the account_safe label.
        assertEquals(activity.getString(R.string.account_safe), text(top, R.id.message_type_tv));
        assertEquals("Changed just now", text(top, R.id.message_content_tv));
        // The first page holds 20 messages plus the footer, 21 items.
        assertEquals(21, list(activity, R.id.rv_message).getAdapter().getItemCount());

        // scrolling to the end loads the second (last) page, and the footer says there is no more
        RecyclerView rv = list(activity, R.id.rv_message);
        rv.scrollBy(0, 100000);
        // The second page adds the remaining 6 messages, so 26 plus the footer makes 27.
        TestExchange.waitFor(() -> list(activity, R.id.rv_message).getAdapter().getItemCount() == 27);
        rv = list(activity, R.id.rv_message);
        rv.scrollBy(0, 100000);
        rv = list(activity, R.id.rv_message);
        View footer = rv.getChildAt(rv.getChildCount() - 1);
        assertEquals(activity.getString(R.string.has_not_next_page), text(footer, R.id.tv_loading));
        // The oldest message is at the bottom, so the row above the footer is the first deposit
        // message sent.
        assertEquals("Deposit 1", text(rv.getChildAt(rv.getChildCount() - 2), R.id.message_title_tv));

        rv.scrollToPosition(0);
        rv = list(activity, R.id.rv_message);
        rv.getChildAt(0).findViewById(R.id.rl_root).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(554, page.getIntExtra("fragment_type", 0));
        String url = page.getStringExtra("url");
        // The url ends with the id of the tapped message.
        assertTrue(url, url.endsWith("/pages/message/index.html?message_id=" + last.id));

        // the page shows that message to its user only, as a login's cookies carry the token
        AppConfig.syncCookies(activity);
        String shown = TestExchange.page(url);
        assertTrue(shown, shown.startsWith("200 ") && shown.contains("<h1>Login password changed</h1><p>Changed just now</p>"));
        // This message belongs to a second user. Swapping its id into the url must give 404, not
        // the message.
        MessageRoutes.Message others = messages.send(TestExchange.server().users().addPhone("86", "13600000001", "Passw0rd!"),
                "notice_setting", "Not yours", "Someone else's");
        assertTrue(TestExchange.page(url.replace("=" + last.id, "=" + others.id)).startsWith("404 "));
    }

    @Test
    public void anEmptyMessageCentreShowsItsEmptyView() {
        TestExchange.signIn();
        CommonActivity activity = openFromSettings(R.id.tv_message_center);
        TestExchange.waitFor(() -> activity.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        // An empty list lays out no rows at all.
        assertEquals(0, list(activity, R.id.rv_message).getChildCount());
    }

    @Test
    public void theMessageDetailShowsTheMessageAndMarksItRead() {
        User user = TestExchange.signIn();
        MessageRoutes.Message message = TestExchange.server().messages()
                .send(user, "deposit_withdraw", "Withdrawal sent", "0.5 BTC left your account");
        // The detail page takes its title, content and id from these extras instead of loading
        // them.
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, new Intent()
                .putExtra("fragment_type", 556)
                .putExtra("message_title", message.title)
                .putExtra("message", message.content)
                .putExtra("message_id", message.id)).setup().get();

        assertEquals("Withdrawal sent", activity.getTitle().toString());
        assertEquals("0.5 BTC left your account", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        // Opening the message is reported to the server, which marks this user's only message as
        // read.
        TestExchange.waitFor(() -> TestExchange.server().messages().of(user).get(0).read);
    }
}
