/*
 * Tests the personal asset screens against the exchange server: the asset structure, the change
 * log with its paging and filters, and the deposit, withdraw and address pickers. Each test seeds
 * balances, verification flags or coin settings on the server, opens the page through
 * CommonActivity with a fragment_type extra, and reads the bound rows or the intent a tap
 * recorded. Every test signs in a fresh account, so balances never mix. Server-wide settings a
 * test changes are restored in finally.
 */
package com.dallavan.trade.homepage.personal;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.model.AssetConfirmation;
import com.dallavan.trade.model.AssetType;
import com.dallavan.trade.security.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import exchange.User;
import exchange.Wallet;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    @Before
    public void coldStart() {
        // a saved token and nothing loaded yet, as after a restart
        AppSession.userInfo = null;
        // AppSession fields are static and survive between tests in a sandbox. Clearing them makes
        // every page load them again.
        AppSession.withdrawInfo = null;
    }

    private static CommonActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume, so the page has already
        // sent its first requests.
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private static CommonActivity open(int fragmentType) {
        return open(new Intent().putExtra("fragment_type", fragmentType));
    }

    /** Taps a settings row and returns the page it starts. */
    private static Intent fromSettings(int rowId) {
        CommonActivity settings = open(529);
        settings.findViewById(rowId).performClick();
        // Robolectric starts nothing; the shadow only records the intent, and this reads it once.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** A text of the list's row at that position, bound as the list would bind it. */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Building and binding a holder directly reads a row without layout, so rows off screen
        // work too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static void credit(User user, String coin, String amount, String business) {
        Wallet wallet = TestExchange.server().wallet(user);
        Wallet.Balance balance = wallet.balance(coin);
        balance.available = balance.available.add(new BigDecimal(amount));
        // The log entry carries the balance after the change. A negative amount debits, and sixty
        // credits of 10 leave a log whose newest entry reads 600.
        wallet.log(coin, business, new BigDecimal(amount), balance.available);
    }

    @Test
    public void assetStructureListsBalancesAndOpensTheChangeLog() {
        User user = TestExchange.signIn();
        // At 40000, the 0.5 BTC is worth 20000. The summary row adds 1234.5 available, 100 frozen
        // and 20000 to get 21,334.50.
        TestExchange.server().setTickerPrice("CNY", "BTC", "40000");
        credit(user, "CNY", "1234.5", "deposit");
        TestExchange.server().wallet(user).balance("CNY").frozen = new BigDecimal("100");
        credit(user, "BTC", "0.5", "deposit");

        Intent intent = fromSettings(R.id.tv_asset_structure);
        AssetStructureActivity activity = Robolectric.buildActivity(AssetStructureActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is set only once the answer arrives.
        TestExchange.waitFor(() -> list.getAdapter() != null);

        // Five rows: the summary row, then the four coins.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("¥21,334.50", text(list, 0, R.id.currency_tv));
        assertEquals("CNY", text(list, 1, R.id.asset_type_name));
        assertEquals("¥1,234.50", text(list, 1, R.id.available_tv));
        assertEquals("¥100.00", text(list, 1, R.id.freeze_tv));
        assertEquals("BTC", text(list, 2, R.id.asset_type_name));
        assertEquals("฿0.50000000", text(list, 2, R.id.available_tv));
        assertEquals("¥20,000.00", text(list, 2, R.id.total_tv));
        assertEquals("LTC", text(list, 4, R.id.asset_type_name));

        // clickMenuItem runs the options-item handler, and the page it starts is recorded.
        shadowOf(activity).clickMenuItem(R.id.change_log);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(534, next.getIntExtra("fragment_type", 0));
    }

    @Test
    public void changeLogPagesUntilHasNextEndsAndFilters() {
        User user = TestExchange.signIn();
        for (int i = 0; i < 60; i++) {
            credit(user, "CNY", "10", "deposit");
        }
        credit(user, "BTC", "1.5", "deposit");
        credit(user, "BTC", "-0.25", "withdraw");

        CommonActivity activity = open(534);
        RecyclerView list = activity.findViewById(R.id.asset_change_log_rv);
        // 50 entries, one month header, the footer
        TestExchange.waitFor(() -> list.getAdapter().getItemCount() == 52);
        // By default the list shows only CNY, and its first page holds the newest 50 of its 60
        // entries. Row 1 is the newest entry, with balance 60 × 10 = 600.
        assertEquals("+10.00", text(list, 1, R.id.tv_change));
        assertEquals("Balance 600.00", text(list, 1, R.id.tv_amount));

        // a page that fails is asked for again on the next scroll
        TestExchange.server().breakCalls("/exchange/v1/account/balance/history");
        try {
            // A large scroll reaches the footer, which requests the next page. That request fails
            // and shows a toast.
            list.scrollBy(0, 100000);
            TestExchange.waitFor(() -> ShadowToast.shownToastCount() == 1);
        } finally {
            TestExchange.server().breakCalls(null);
        }
        // Scrolling away and back gives the list a new scroll to act on, so the failed page is
        // requested again.
        list.scrollBy(0, -200);
        list.scrollBy(0, 200);
        // 62 rows: all 60 CNY entries plus the header and footer, with the footer now saying there
        // are no more records.
        TestExchange.waitFor(() -> list.getAdapter().getItemCount() == 62);
        assertEquals("No more records", text(list, 61, R.id.tv_loading));
        // no page 3 is asked for: 41 newer entries would push the oldest onto it
        for (int i = 0; i < 41; i++) {
            credit(user, "CNY", "10", "deposit");
        }
        list.scrollBy(0, -200);
        list.scrollBy(0, 200);
        long end = System.currentTimeMillis() + 1000;
        // Waiting on the clock pauses for a second while the looper keeps idling. An unchanged
        // count then shows no further page was added.
        TestExchange.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(62, list.getAdapter().getItemCount());

        // the coin filter, then the operation filter
        activity.findViewById(R.id.rl_coin_type).performClick();
        pick(1);
        // 4 rows: the two BTC entries plus the header and footer.
        TestExchange.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("BTC", ((TextView) activity.findViewById(R.id.tv_coin_type)).getText().toString());
        activity.findViewById(R.id.rl_trade_type).performClick();
        pick(2);
        // 3 rows: only the withdrawal is left, shown with eight decimals.
        TestExchange.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("-0.25000000", text(list, 1, R.id.tv_change));
    }

    /** Taps a row of the open filter menu. */
    private static void pick(int position) {
        // The filter menu is a PopupWindow; the application shadow returns the newest one, whose
        // list holds the rows.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_common_menu);
        menu.performItemClick(null, position, 0);
    }

    @Test
    public void changeLogShowsEmptyViewAndRefusal() {
        TestExchange.signIn();
        CommonActivity activity = open(534);
        View empty = activity.findViewById(R.id.rl_empty);
        // A new account has no history, so the empty view appears.
        TestExchange.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // A token the server never issued gets a refusal, which appears as a toast.
        AppSession.setToken("expired");
        open(534);
        TestExchange.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("not signed in"));
        assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickerLeftBeforeItsCoinSettingsTakesNone() {
        TestExchange.signIn();
        ActivityController<CommonActivity> picker = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("fragment_type", 536));
        // The picker is created and started, then stopped and destroyed before its answers are
        // delivered. The test fails if delivering them throws.
        TestExchange.leaveBeforeTheAnswer(() -> picker.create().start(), () -> picker.stop().destroy());
    }

    /**
     * Holds the picker opened last, whose recorded intents tap reads.
     */
    private CommonActivity picker;

    /** Opens the picker of that type and waits for its list and for what its taps read. */
    private ListView picker(int fragmentType) {
        // Cleared so that the wait below sees this picker's own loads, not values left by an
        // earlier one.
        AppSession.userInfo = null;
        AppSession.withdrawInfo = null;
        picker = open(fragmentType);
        ListView list = picker.findViewById(R.id.lv_pick_coin_type);
        TestExchange.waitFor(() -> list.getCount() > 0 && AppSession.userInfo != null && AppSession.withdrawInfo != null);
        return list;
    }

    private static List<String> coins(ListView list) {
        List<String> coins = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            coins.add((String) list.getItemAtPosition(i));
        }
        return coins;
    }

    /** Taps the coin's row; the page it opens, or null. */
    private Intent tap(ListView list, String coin) {
        int position = coins(list).indexOf(coin);
        // getView builds a real row, so the click listener receives a view as it would from a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Returns null when the tap started nothing.
        return shadowOf(picker).getNextStartedActivity();
    }

    private static void assertPage(Intent intent, int fragmentType, String coin, String symbol) {
        // A null coin or symbol expects the extra to be absent.
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragmentType, intent.getIntExtra("fragment_type", 0));
        assertEquals(coin, intent.getStringExtra("coin_type"));
        assertEquals(symbol, intent.getStringExtra("symbol"));
    }

    @Test
    public void depositPickerRoutesByVerificationAndKeepsCoinSettings() {
        User user = TestExchange.signIn();
        assertEquals(536, fromSettings(R.id.tv_deposit).getIntExtra("fragment_type", 0));
        // This coin setting is shared by every test in the sandbox, so finally restores it.
        // Deposits still list ETH, while the withdraw picker below leaves it out.
        TestExchange.server().assets().coin("ETH").canWithdraw = false;
        try {
            ListView list = picker(536);
            assertEquals("[CNY, BTC, ETH, LTC]", coins(list).toString());
            assertEquals("BTC deposit", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item)).getText().toString());
            Intent coin = tap(list, "BTC");
            // Without an id name and a user card, the BTC tap opens 560 with no coin extras and
            // carries a verify type.
            assertPage(coin, 560, null, null);
            assertEquals(6, coin.getIntExtra("nee_verify_type", 0));
            assertPage(tap(list, "CNY"), 561, null, null);
            // what the picker stored: names and symbols, and the confirmations the deposit page reads
            Realm realm = Realm.getDefaultInstance();
            assertEquals("฿", realm.where(AssetType.class).equalTo("asset_type", "BTC").findFirst().getSymbol());
            AssetConfirmation eth = realm.where(AssetConfirmation.class).equalTo("asset_type", "ETH").findFirst();
            assertEquals(12, eth.getConfirm());
            assertEquals(30, eth.getCan_withdraw_confirm());
            realm.close();

            user.idName = "张三";
            // These flags are read on the next load, so the picker is opened again before the
            // taps.
            user.hasUserCard = true;
            list = picker(536);
            assertPage(tap(list, "BTC"), 539, "BTC", null);
            assertPage(tap(list, "CNY"), 538, null, null);

            // the withdraw picker lists what may be withdrawn
            list = picker(537);
            assertEquals("[CNY, BTC, LTC]", coins(list).toString());
        } finally {
            TestExchange.server().assets().coin("ETH").canWithdraw = true;
        }
    }

    @Test
    public void withdrawPickerRoutesByVerificationAndCashDeposit() {
        User user = TestExchange.signIn();
        assertEquals(537, fromSettings(R.id.tv_withdraw).getIntExtra("fragment_type", 0));
        user.idName = "张三";
        ListView list = picker(537);
        assertPage(tap(list, "CNY"), 562, null, null);
        assertPage(tap(list, "BTC"), 563, null, null);

        // With a trade password, BTC opens the withdraw page with its coin and symbol.
        user.tradePassword = "Trade0!";
        list = picker(537);
        assertPage(tap(list, "BTC"), 546, "BTC", "฿");

        // after a CNY deposit a coin withdrawal also needs senior verification
        credit(user, "CNY", "500", "deposit");
        list = picker(537);
        // After a CNY deposit the server reports has_cash_deposit, and LTC falls back to 563 until
        // the account is senior with a card.
        assertTrue(AppSession.withdrawInfo.isHas_cash_deposit());
        assertPage(tap(list, "LTC"), 563, null, null);

        user.senior = true;
        user.hasUserCard = true;
        list = picker(537);
        assertPage(tap(list, "LTC"), 546, "LTC", "Ł");
        assertPage(tap(list, "CNY"), 540, "CNY", "¥");
    }

    @Test
    public void addressPickerOpensBankCardsOrCoinAddresses() {
        TestExchange.signIn();
        assertEquals(541, fromSettings(R.id.tv_address_book).getIntExtra("fragment_type", 0));
        ListView list = picker(541);
        // Row 0, the CNY row, is labelled as bank cards. Tapping it opens 543, while a coin opens
        // 544 with its coin type.
        assertEquals("Bank cards", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item)).getText().toString());
        assertPage(tap(list, "CNY"), 543, null, null);
        assertPage(tap(list, "ETH"), 544, "ETH", null);
    }
}
