/*
 * Drives the order-detail screen against the test exchange. Each test signs a user in, places an
 * order through the exchange's order routes (and may fill it), then opens CommonActivity on that
 * order's id and checks what it shows. The screen fills its views only after the order has loaded,
 * so each test waits on a view or a toast before asserting. One test checks the labels and fill
 * list of a fully filled sell order; the other checks that a second sign-in makes the screen
 * refuse the owner's order.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.model.ExchangePair;
import com.dallavan.trade.security.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import exchange.OrderRoutes;
import exchange.User;

import static org.junit.Assert.assertEquals;
import static unnamed.MessageCentreTest.list;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * setup() takes the activity through create, start and resume, so it is on screen when
     * returned. The pair's buy symbol BTC and sell symbol CNY are the units the amount, price and
     * money labels are checked against.
     */
    private static CommonActivity open(String orderId) {
        ExchangePair pair = new ExchangePair();
        pair.setMarket("BTCCNY");
        pair.setBuy_symbol("BTC");
        pair.setSell_symbol("CNY");
        return Robolectric.buildActivity(CommonActivity.class, new Intent()
                .putExtra("fragment_type", 557)
                .putExtra("id", orderId)
                .putExtra("exchange_pairs", pair)).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is not in the layout.
     */
    private static String text(CommonActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderAndItsFills() {
        User user = TestExchange.signIn();
        OrderRoutes orders = TestExchange.server().orders();
        OrderRoutes.Order order = orders.place(user, "BTCCNY", "sell", "limit", "42000", "0.5");
        orders.fill(order, "42000", "0.2");
        orders.fill(order, "42100", "0.3");

        CommonActivity activity = open(String.valueOf(order.id));
        assertEquals(activity.getString(R.string.order_detail_title), activity.getTitle().toString());
        // The title is there at once, but the order arrives later; an empty market label means it
        // has not been shown yet.
        TestExchange.waitFor(() -> !text(activity, R.id.tv_market).isEmpty());
        assertEquals("BTC/CNY", text(activity, R.id.tv_market));
        assertEquals("sell limit", text(activity, R.id.tv_order_type));
        // The status is done because the two fills, 0.2 + 0.3, make up the whole 0.5 ordered.
        assertEquals("done", text(activity, R.id.tv_status));
        assertEquals(activity.getString(R.string.order_amount, "0.5", "BTC"), text(activity, R.id.tv_amount));
        assertEquals(activity.getString(R.string.order_deal_amount, "0.5", "BTC"), text(activity, R.id.tv_deal_amount));
        // The average is weighted by amount: (42000 × 0.2 + 42100 × 0.3) / 0.5 = (8400 + 12630) /
        // 0.5 = 42060, and the 21030 sum is the deal money checked next.
        assertEquals(activity.getString(R.string.order_avg_price, "42060", "CNY"), text(activity, R.id.tv_avg_price));
        assertEquals(activity.getString(R.string.order_deal_money, "21030.0", "CNY"), text(activity, R.id.tv_deal_money));

        RecyclerView fills = list(activity, R.id.rv_deals);
        assertEquals(2, fills.getChildCount());
        // The fill made last (42100, 0.3) is the first row.
        assertEquals(activity.getString(R.string.order_price, "42100", "CNY"), MessageCentreTest.text(fills.getChildAt(0), R.id.tv_price));
        assertEquals(activity.getString(R.string.order_amount, "0.3", "BTC"), MessageCentreTest.text(fills.getChildAt(0), R.id.tv_amount));
    }

    @Test
    public void anotherUsersOrderIsRefused() {
        User owner = TestExchange.signIn();
        OrderRoutes.Order order = TestExchange.server().orders().place(owner, "BTCCNY", "buy", "limit", "41000", "1");
        // A second user is signed in before the screen opens; the test expects the owner's order
        // to be refused to them.
        TestExchange.signIn();

        CommonActivity activity = open(String.valueOf(order.id));
        TestExchange.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no such order", ShadowToast.getTextOfLatestToast());
        // Nothing of the refused order is shown, so the market label stays empty.
        assertEquals("", text(activity, R.id.tv_market));
    }
}
