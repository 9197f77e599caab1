/*
 * Robolectric tests of the CNY wallet screens that CommonActivity opens by fragment_type: deposit,
 * withdrawal, their histories, the bank cards and the checklists that lead to them. Each test
 * signs in a user, seeds the server's cny routes with cards and transfers, and opens a screen. It
 * then waits for the asynchronous answers before asserting on texts, the clipboard, toasts,
 * started intents and server state. Some tests hold the server's monitor so the screen acts before
 * any answer arrives, and every breakCalls is undone in a finally. Helpers lay windows out so that
 * list rows exist, gather their texts, and reach dialogs and picker results.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.security.CommonActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import exchange.CnyRoutes;
import exchange.SmsOutbox;
import exchange.User;

import static com.dallavan.trade.Screens.next;
import static com.dallavan.trade.Screens.open;
import static com.dallavan.trade.Screens.text;
import static com.dallavan.trade.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CNY deposit and withdrawal and the bank cards, through CommonActivity as PickCoinTypeFragment opens them. */
@RunWith(RobolectricTestRunner.class)
public class CnyWalletTest {
    /**
     * Card numbers bound to the test user; rows and server records are matched against these exact
     * strings.
     */
    private static final String CARD = "6222020200112233445";
    private static final String CARD2 = "6217000010009876543";

    /** A signed-in phone account; verified: real name, senior identity and trade password "Trade123". */
    private static User user(boolean verified) {
        // The server-side User fields are set before info() is read, so the session below carries
        // them.
        User user = TestExchange.signIn();
        if (verified) {
            user.idName = "张三";
            user.senior = true;
            user.tradePassword = "Trade123";
        }
        // The session's UserInfo is parsed from the same JSON the server returns, so screens that
        // read AppSession start out agreeing with the server.
        AppSession.setUserInfo(new Gson().fromJson(user.info(), UserInfo.class));
        return user;
    }

    /** Lays the window out (lists create their rows then) and gives every TextView's text. */
    private static List<String> texts(View root) {
        // List rows only exist after measure and layout, so without this step the collected texts
        // would miss list content.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Adds each TextView, including buttons and edit fields since they extend it, then recurses
     * into the children, giving a depth-first order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Asks the form's two-factor widget for an SMS code and types the one the phone got. */
    private static void typeSmsCode(Activity activity, User user) {
        View getCode = activity.findViewById(R.id.tv_get_verify_code);
        getCode.performClick();
        // The countdown starts once the app has the code's sequence.
        TestExchange.waitFor(() -> !getCode.isClickable());
        // The code is read from the server's outbox for the user's phone, so it must already have
        // been sent by the click above.
        type(activity, R.id.et_verify_code, TestExchange.server().lastCode(SmsOutbox.phone(user.countryCode, user.mobile)));
    }

    /** A tap on a button behind ClickThrottle, which ignores one within 500 ms of the last. */
    private static void tap(View button) throws InterruptedException {
        // Sleeping first keeps this click outside the throttle window of any earlier tap in the
        // same test.
        Thread.sleep(500);
        button.performClick();
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Gives null when nothing was ever copied; the tests use this to show that a copy made
        // before the data arrived did nothing.
        return clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : null;
    }

    private static void clickItem(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        // A null view and id 0 are passed; the call runs the list's item listener for that
        // position without needing a laid-out row.
        list.performItemClick(null, position, 0);
    }

    private static View dialogView(int id) {
        // Only the most recently shown dialog is searched, so callers must open the dialog just
        // before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    /** Opens the coin picker of that type and taps its first row, CNY's; gives what it starts. */
    private static Intent pickCny(int pickerType, String rowLabel) {
        // Clearing both makes the wait below depend on the picker's own fetches refilling them,
        // not on values left by an earlier call.
        AppSession.withdrawInfo = null;
        AppSession.userInfo = null;
        Activity picker = open(pickerType);
        TestExchange.waitFor(() -> AppSession.userInfo != null && AppSession.withdrawInfo != null
                && texts(picker).contains(rowLabel));
        // Row 0 is taken to be CNY's, so this depends on the picker's row order.
        clickItem(picker, R.id.lv_pick_coin_type, 0);
        return next(picker);
    }

    @Test
    public void thePickersCnyRowsOpenTheCnyScreens() {
        User user = user(true);
        TestExchange.server().cny().bindCard(user, "icbc", CARD);
        // Each picker type leads to a different CNY screen; the withdrawal one is also opened to
        // check that its balance loads.
        assertEquals(538, pickCny(536, "CNY deposit").getIntExtra("fragment_type", 0));
        assertEquals(543, pickCny(541, "Bank cards").getIntExtra("fragment_type", 0));
        Activity withdraw = open(pickCny(537, "CNY withdrawal"));
        // The user has received no transfer, so the balance is zero, shown with two decimals.
        TestExchange.waitFor(() -> text(withdraw, R.id.tv_balance).equals("Balance: ¥0.00"));
    }

    @Test
    public void depositChecklistSendsAUserWithoutRealNameToTheBindCardChecklist() {
        // Without real name, the checklist's bind-card row sends the user to the verification
        // step.
        user(false);
        Activity checklist = open(561);
        // The row gets its listener only after the checklist has loaded, so an earlier click would
        // do nothing.
        TestExchange.waitFor(() -> checklist.findViewById(R.id.rl_bind_card).hasOnClickListeners());
        checklist.findViewById(R.id.rl_bind_card).performClick();
        Intent intent = next(checklist);
        assertEquals(560, intent.getIntExtra("fragment_type", 0));
        Activity verify = open(intent);
        // The expected tips are built from the app's own strings, so this checks that the reason
        // from the checklist reached the page.
        String tips = verify.getString(R.string.new_certification_tips, verify.getString(R.string.bind_bank_card));
        TestExchange.waitFor(() -> text(verify, R.id.tv_tips).equals(tips));
    }

    @Test
    public void depositShowsTheAccountToPayIntoCopiesItAndListsDeposits() {
        User user = user(true);
        TestExchange.server().cny().bindCard(user, "icbc", CARD);
        TestExchange.server().cny().receiveTransfer(user, CARD, "500");
        Activity deposit;
        // The stand-in answers only once this lock is let go: the copy button is tapped before the account is there.
        synchronized (TestExchange.server()) {
            deposit = open(538);
            deposit.findViewById(R.id.tv_copy_card_number).performClick();
        }
        // Nothing was copied, because the account number had not arrived when the copy button was
        // tapped.
        assertNull(clip());
        // The account shows in groups of four digits, and the copy below puts it on the clipboard
        // without the spaces.
        TestExchange.waitFor(() -> text(deposit, R.id.tv_card_number).equals("6222 0212 0200 3456 789"));
        deposit.findViewById(R.id.tv_copy_card_number).performClick();
        assertEquals("6222021202003456789", clip());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        shadowOf(deposit).clickMenuItem(R.id.history);
        Activity history = open(next(deposit));
        // The row names the card by its bank and last four digits, and the deposited amount
        // appears as a separate text.
        TestExchange.waitFor(() -> texts(history).contains("中国工商银行 (card ending 3445)"));
        assertTrue(texts(history).contains("500"));
    }

    /** The CNY withdraw form, as the coin picker opens it. */
    private static Intent withdrawForm() {
        // The same extras the coin picker passes: the fragment type, the coin code and the
        // currency symbol.
        return new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_type", 540).putExtra("coin_type", "CNY").putExtra("symbol", "¥");
    }

    /** The deposit history's list, laid out on a short screen, its item count once scrolled by dy (0: not scrolled). */
    private static int scrolled(Activity history, int dy) {
        RecyclerView list = history.findViewById(R.id.rv_withdraw_history);
        // Zero specs mean UNSPECIFIED; the layout then pins an 800-pixel-high window, so only some
        // rows are created and scrolling has somewhere to go.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        // A dy of 0 only lays the list out again; the count includes the month header and the
        // footer as well as the deposits.
        list.scrollBy(0, dy);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void depositHistoryAsksAgainForAFailedPageAndListsEachDepositOnceWhenItsViewComesBack() {
        User user = user(true);
        TestExchange.server().cny().bindCard(user, "icbc", CARD);
        // Twenty-one deposits leave exactly one for the second page, so the count goes from 22 to
        // 23 once that page loads.
        for (int i = 0; i < 21; i++) {
            TestExchange.server().cny().receiveTransfer(user, CARD, "100");
        }
        Activity history = open(551);
        // 20 deposits of this month under their header, and the footer
        TestExchange.waitFor(() -> scrolled(history, 0) == 22);
        // Reset so the wait below sees only the toast of the failed page.
        ShadowToast.reset();
        TestExchange.server().breakCalls("/exchange/v1/account/cash/deposit");
        try {
            scrolled(history, 100000);
            TestExchange.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            TestExchange.server().breakCalls(null);
        }
        // Scrolling to the top and back to the bottom repeats the end-of-list load; 23 is the 22
        // items plus the single deposit on the second page.
        scrolled(history, -100000);
        scrolled(history, 100000);
        TestExchange.waitFor(() -> scrolled(history, 0) == 23);
        FragmentManager fragments = ((FragmentActivity) history).getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.content_fragment);
        // Detaching and attaching recreates the fragment's view; the list must reload from its
        // first page, so the count leaves 23 and lands on 22 with no deposit listed twice.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        TestExchange.waitFor(() -> scrolled(history, 0) != 23);
        assertEquals(22, scrolled(history, 0));
    }

    @Test
    public void withdrawToAPickedCardWithSmsCodeThenCancelItAndScrollInTheHistory() throws InterruptedException {
        User user = user(true);
        TestExchange.server().cny().bindCard(user, "icbc", CARD);
        TestExchange.server().cny().bindCard(user, "ccb", CARD2);
        TestExchange.server().cny().receiveTransfer(user, CARD, "1000");
        Activity form = open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_type", 540).putExtra("coin_type", "CNY").putExtra("symbol", "¥"));
        View confirm = form.findViewById(R.id.bt_confirm);
        assertFalse("no card and no fee data yet", confirm.isEnabled());
        // The first bound card is the one shown by default, named by its bank and last four
        // digits.
        TestExchange.waitFor(() -> text(form, R.id.tv_bank_card).equals("中国工商银行 (card ending 3445)")
                && text(form, R.id.tv_balance).contains("1000"));

        form.findViewById(R.id.rl_pick_address).performClick();
        Intent pickRequest = next(form);
        Activity pick = open(pickRequest);
        TestExchange.waitFor(() -> texts(pick).contains(CARD2));
        // Row 1 is the second bound card; choosing it finishes the picker with the card in its
        // result.
        clickItem(pick, R.id.bank_lv, 1);
        assertTrue(pick.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // intent is handed to the form here.
        shadowOf(form).receiveResult(pickRequest, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("中国建设银行 (card ending 6543)", text(form, R.id.tv_bank_card));

        type(form, R.id.et_amount, "300");
        // For 300 the fee is 2.00 and the amount received is 300 - 2 = 298.00.
        assertEquals("Fee: ¥2.00", text(form, R.id.tv_withdraw_fee));
        assertEquals("Amount received: ¥298.00", text(form, R.id.tv_actual_account));
        type(form, R.id.et_pw, "Trade123");
        // Amount and password alone leave confirm disabled; only the SMS code below enables it.
        assertFalse(confirm.isEnabled());
        typeSmsCode(form, user);
        assertTrue(confirm.isEnabled());
        tap(confirm);
        // A started activity means the request has returned and the success page is on its way.
        TestExchange.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        CnyRoutes.Withdrawal sent = TestExchange.server().cny().withdrawals(user).get(0);
        assertEquals(CARD2, sent.card.cardNo);
        assertEquals(new BigDecimal("300"), sent.amount);
        // compareTo is used because BigDecimal equals also compares scale, so 700 and 700.00 would
        // count as different.
        assertEquals(0, new BigDecimal("700").compareTo(TestExchange.server().wallet(user).balance("CNY").available));

        Activity success = open(next(form));
        assertEquals("中国建设银行 (card ending 6543)", text(success, R.id.tv_address));
        success.findViewById(R.id.bt_confirm).performClick();
        assertTrue(success.isFinishing());

        shadowOf(form).clickMenuItem(R.id.history);
        Activity history = open(next(form));
        TestExchange.waitFor(() -> texts(history).contains("中国建设银行 (card ending 6543)"));
        // A new withdrawal is listed as under review with today's date in month-day form.
        assertTrue(texts(history).contains("Under review"));
        assertTrue(texts(history).contains(new SimpleDateFormat("MM-dd").format(new Date())));
        history.findViewById(R.id.tv_revoked).performClick();
        TestExchange.waitFor(() -> texts(history).contains("Cancelled"));
        // sent is the server's own record, so the cancel shows up in its status, and the 300 comes
        // back: 700 + 300 = 1000.
        assertEquals("cancel", sent.status);
        assertEquals(0, new BigDecimal("1000").compareTo(TestExchange.server().wallet(user).balance("CNY").available));

        // a next page that fails is asked for again on the next scroll down
        RecyclerView list = history.findViewById(R.id.rv_withdraw_history);
        // At 60 pixels high the list shows very little, so scrolling 1000 down reaches its end and
        // asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60);
        TestExchange.server().breakCalls("/exchange/v1/account/cash/withdraw");
        try {
            // Run twice: the second toast shows the page was asked for again after the first
            // failure, not given up on.
            for (int i = 0; i < 2; i++) {
                ShadowToast.reset();
                list.scrollBy(0, -1000);
                list.scrollBy(0, 1000);
                TestExchange.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            }
        } finally {
            TestExchange.server().breakCalls(null);
        }
    }

    @Test
    public void theFormTakesTapsAndAnAmountBeforeItsFeesAndAPointAloneAsNoAmount() throws InterruptedException {
        User user = user(true);
        TestExchange.server().cny().bindCard(user, "icbc", CARD);
        Activity form;
        // The stand-in answers only once this lock is let go: the taps and the amount come before the fees.
        synchronized (TestExchange.server()) {
            form = open(withdrawForm());
            // Both taps and the amount come before any fee data exists; the fee must still appear
            // once the answer arrives.
            tap(form.findViewById(R.id.tv_deposit_all));
            tap(form.findViewById(R.id.iv_withdraw_fee));
            type(form, R.id.et_amount, "5");
        }
        TestExchange.waitFor(() -> text(form, R.id.tv_withdraw_fee).equals("Fee: ¥2.00"));
        // A lone point counts as no amount, so the fee line keeps its last value instead of
        // changing.
        type(form, R.id.et_amount, ".");
        assertEquals("Fee: ¥2.00", text(form, R.id.tv_withdraw_fee));
    }

    @Test
    public void screensLeftBeforeTheirAnswersTakeNone() {
        user(true);
        for (Intent intent : new Intent[]{withdrawForm(),
                new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", 562)}) {
            ActivityController<CommonActivity> screen = Robolectric.buildActivity(CommonActivity.class, intent);
            // The screen is created, started and resumed, then paused, stopped and destroyed
            // before its requests are answered, as the test's name states.
            TestExchange.leaveBeforeTheAnswer(() -> screen.create().start().postCreate(null).resume(),
                    () -> screen.pause().stop().destroy());
        }
    }

    @Test
    public void refusedWithdrawShowsTheReasonAndMovesNoMoney() throws InterruptedException {
        User user = user(true);
        TestExchange.server().cny().bindCard(user, "icbc", CARD);
        TestExchange.server().cny().receiveTransfer(user, CARD, "1000");
        Activity form = open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_type", 540).putExtra("coin_type", "CNY").putExtra("symbol", "¥"));
        TestExchange.waitFor(() -> text(form, R.id.tv_bank_card).equals("中国工商银行 (card ending 3445)")
                && text(form, R.id.tv_balance).contains("1000"));
        type(form, R.id.et_amount, "300");
        // The server refuses the wrong trade password; the form shows its message as a toast and
        // starts no success page.
        type(form, R.id.et_pw, "wrong-password");
        typeSmsCode(form, user);
        tap(form.findViewById(R.id.bt_confirm));
        TestExchange.waitFor(() -> "wrong trade password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
        // No withdrawal is recorded, and the full balance is still available.
        assertTrue(TestExchange.server().cny().withdrawals(user).isEmpty());
        assertEquals(0, new BigDecimal("1000").compareTo(TestExchange.server().wallet(user).balance("CNY").available));
    }

    @Test
    public void withdrawChecklistSendsAUserWithoutTradePasswordToSetIt() {
        User user = user(false);
        // Real name is set but no trade password, so the capital row leads to the screen that sets
        // one.
        user.idName = "张三";
        Activity checklist = open(562);
        TestExchange.waitFor(() -> checklist.findViewById(R.id.rl_capital).hasOnClickListeners());
        checklist.findViewById(R.id.rl_capital).performClick();
        assertEquals(516, next(checklist).getIntExtra("fragment_type", 0));
    }

    @Test
    public void bankCardsSetTheDefaultAndDeleteOne() {
        User user = user(true);
        CnyRoutes.Card first = TestExchange.server().cny().bindCard(user, "icbc", CARD);
        CnyRoutes.Card second = TestExchange.server().cny().bindCard(user, "ccb", CARD2);
        Activity cards = open(543);
        TestExchange.waitFor(() -> texts(cards).contains(CARD2));

        // Row 1, the second card, opens the card dialog; making it the default also clears the
        // flag on the first card.
        clickItem(cards, R.id.wallet_lv, 1);
        dialogView(R.id.set_default_tv).performClick();
        TestExchange.waitFor(() -> second.isDefault);
        assertFalse(first.isDefault);

        clickItem(cards, R.id.wallet_lv, 0);
        dialogView(R.id.delete_tv).performClick();
        // The delete dialog names row 0's card by its bank and last four digits.
        assertEquals("Delete the 中国工商银行 card ending 3445?", ((TextView) dialogView(R.id.message_tv)).getText().toString());
        dialogView(R.id.confirm_delete_tv).performClick();
        TestExchange.waitFor(() -> !texts(cards).contains(CARD));
        assertEquals(1, TestExchange.server().cny().cards(user).size());

        // With one card left, row 1 lies past the cards and opens the same screen type that
        // addCardWithBankProvinceCityAndSmsCode opens as its add form.
        clickItem(cards, R.id.wallet_lv, 1);
        assertEquals(521, next(cards).getIntExtra("fragment_type", 0));
    }

    @Test
    public void bankCardVerifyPageCopiesTheAccountAndTheAmountToSend() {
        user(true);
        Activity verify;
        // While the server is held, the account's name is not loaded, so its copy does nothing;
        // the amount to send is on the page already and copies at once.
        synchronized (TestExchange.server()) {
            verify = open(545);
            verify.findViewById(R.id.tv_copy_bank_name).performClick();
            assertNull(clip());
            verify.findViewById(R.id.tv_copy_amount).performClick();
        }
        assertEquals("0.01", clip());
        // The account holder's name arrives with the answer, so it can be copied only after this
        // wait.
        TestExchange.waitFor(() -> !text(verify, R.id.tv_id_name).isEmpty());
        verify.findViewById(R.id.tv_copy_id_name).performClick();
        assertEquals("杭州数字资产交易有限公司", clip());
    }

    @Test
    public void addCardWithBankProvinceCityAndSmsCode() {
        User user = user(true);
        Activity add = open(521);
        // The holder's name comes from the session's verified real name, before any answer is
        // needed.
        assertEquals("张三", text(add, R.id.user_name_tv));
        type(add, R.id.card_no_et, CARD);
        typeSmsCode(add, user);
        View button = add.findViewById(R.id.add_bt);
        assertFalse("no bank, province or city yet", button.isEnabled());

        add.findViewById(R.id.bank_rl).performClick();
        Intent bankRequest = next(add);
        Activity banks = open(bankRequest);
        TestExchange.waitFor(() -> texts(banks).contains("中国建设银行"));
        // Row 1 of the bank list; as with the card picker, its result is handed back to the add
        // form here.
        clickItem(banks, R.id.list_view, 1);
        shadowOf(add).receiveResult(bankRequest, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", text(add, R.id.selected_bank_tv));

        add.findViewById(R.id.rl_province).performClick();
        pickInSheet("浙江省");
        add.findViewById(R.id.rl_city).performClick();
        // The city sheet lists only the picked province's cities, so a city from another province
        // is absent.
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("广州市"));
        pickInSheet("杭州市");
        assertTrue("enabled by the last pick", button.isEnabled());
        // Clearing the card number disables the button again, so the button follows the card field
        // as well as the picks.
        type(add, R.id.card_no_et, "");
        assertFalse(button.isEnabled());
        type(add, R.id.card_no_et, CARD2);

        // The card sent is CARD2, the number typed last, with the picked city; the bind also sets
        // the user's hasUserCard.
        button.performClick();
        TestExchange.waitFor(add::isFinishing);
        CnyRoutes.Card card = TestExchange.server().cny().cards(user).get(0);
        assertEquals(CARD2, card.cardNo);
        assertEquals("杭州市", card.city);
        assertTrue(user.hasUserCard);
    }

    private static void pickInSheet(String name) {
        // texts lays the sheet out so its rows exist before findViewsWithText searches them; the
        // first match is the one clicked.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        texts(root);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
