/*
 * Drives the coin deposit, withdrawal and address-book screens end to end against the in-process
 * test exchange. Each test signs a user in, seeds the server through CoinRoutes, opens
 * CommonActivity with a fragment_type extra, and then reads back both the widgets and the server's
 * records. The helpers share the static AppSession profile, the withdraw info and the server's SMS
 * outbox, so user() must run before any screen opens and loadWithdrawInfo() must run before the
 * checklist. QR codes are real bitmaps: they reach the scanner activity through a registered
 * content uri and are decoded back with zxing. Navigation is checked by taking the next started
 * intent and opening it as a fresh activity.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.AssetConfirmation;
import com.dallavan.trade.model.CoinDepositInfo;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.model.WithdrawInfo;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.QrCodeUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import exchange.CoinRoutes;
import exchange.SmsOutbox;
import exchange.User;
import io.realm.Realm;

import static com.dallavan.trade.Screens.next;
import static com.dallavan.trade.Screens.open;
import static com.dallavan.trade.Screens.text;
import static com.dallavan.trade.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coin deposit and withdrawal and the coin addresses, through CommonActivity as PickCoinTypeFragment opens them.
 * QR pictures are drawn and read with real pixels (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinWalletTest {
    /**
     * ADDRESS is the address tests save in advance. OTHER_ADDRESS differs from it, so a scanned or
     * second address can be told apart from it.
     */
    private static final String ADDRESS = "1A1zP1eP5QGefi2DMPTfTL5SLmv7DivfNa";
    private static final String OTHER_ADDRESS = "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2";

    /**
     * The server's coin routes seed deposits, addresses and withdrawals, and they read back what
     * the screens did.
     */
    private static CoinRoutes coins() {
        return TestExchange.server().coins();
    }

    /** A signed-in phone account with a real name and trade password "Trade123", its profile in AppSession. */
    private static User user() {
        User user = TestExchange.signIn();
        user.idName = "张三";
        user.tradePassword = "Trade123";
        // The profile is re-read from the server's user after the name and password are set, so
        // screens that check AppSession see them. A test that changes the user again must repeat
        // this, as the checklist test does.
        AppSession.setUserInfo(new Gson().fromJson(user.info(), UserInfo.class));
        return user;
    }

    /** BTC arrives and is confirmed enough to be credited. */
    private static void fund(User user, String amount) {
        // The deposit is confirmed six times, the same 6 the deposit tip and history status
        // expect, so the amount shows in a form's balance by the time the form opens.
        coins().confirm(coins().deposit(user, "BTC", amount), 6);
    }

    /**
     * Every screen here is CommonActivity, and fragment_type chooses the page: 539 deposit, 546
     * withdraw form, 547 withdraw success, 548 withdraw history, 552 deposit history, 563 withdraw
     * checklist, 544 address book, 523 add address. coin_type fixes the coin to BTC.
     */
    private static Intent intent(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", type)
                .putExtra("coin_type", "BTC");
    }

    /** The withdraw form, as the coin picker opens it (with the coin's symbol). */
    private static Intent withdrawForm() {
        // The symbol comes from the server's asset settings, so the fee and spend strings built
        // from it in the tests match what the form formats.
        return intent(546).putExtra("symbol", TestExchange.server().assets().coin("BTC").symbol);
    }

    /** The withdraw form drops a click that follows another within 500 ms. */
    private static void click(Activity activity, int id) {
        try {
            // 520 ms clears the 500 ms window with a small margin, at the cost of slowing every
            // click. If the sleep is interrupted, the flag is restored and the click still
            // happens.
            Thread.sleep(520);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        activity.findViewById(id).performClick();
    }

    /** Asks the form's two-factor widget for an SMS code and types the one the phone got. */
    private static void typeSmsCode(Activity activity, User user) {
        View getCode = activity.findViewById(R.id.tv_get_verify_code);
        getCode.performClick();
        // The countdown starts once the app has the code's sequence (the outbox has the code before that).
        TestExchange.waitFor(() -> !getCode.isClickable());
        // The code is read from the server's outbox for this user's phone, keyed by country code
        // and number. It is read only after the wait, so it is the code this request sent.
        type(activity, R.id.et_verify_code, TestExchange.server().lastCode(SmsOutbox.phone(user.countryCode, user.mobile)));
    }

    /** The withdraw info the coin picker loads into AppSession before it opens a withdraw page. */
    private static void loadWithdrawInfo() {
        // Cleared first, so the wait below cannot pass on info left by an earlier test.
        AppSession.withdrawInfo = null;
        ApiClient.getInstance().getWithdrawInfo().subscribe(new BaseObserver<WithdrawInfo>() {
            @Override
            public void onNext(WithdrawInfo info) {
                AppSession.withdrawInfo = info;
            }

            // Errors are ignored here, so a failed load just leaves withdrawInfo null for the wait
            // below.
            @Override
            public void onError(Throwable e) {
            }
        });
        TestExchange.waitFor(() -> AppSession.withdrawInfo != null);
    }

    /** The history page's list, laid out once its one record (between a month header and the footer) is in. */
    private static RecyclerView historyList(Activity log) {
        RecyclerView list = log.findViewById(R.id.rv_withdraw_history);
        // The three items are the month header, the record at position 1 and the footer, which is
        // why tests read position 1.
        TestExchange.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // measure(0, 0) passes UNSPECIFIED specs. The fixed layout that follows makes the list
        // create and bind its view holders, so findViewHolderForAdapterPosition can find them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2400);
        return list;
    }

    private static BigDecimal balance(User user, boolean frozen) {
        // stripTrailingZeros lets the result equal a plain value such as new BigDecimal("5"),
        // because BigDecimal.equals also compares scale: 5.00000000 would not equal 5.
        return (frozen ? TestExchange.server().wallet(user).balance("BTC").frozen
                : TestExchange.server().wallet(user).balance("BTC").available).stripTrailingZeros();
    }

    private static String toast() {
        // Returns null until a toast is shown after the last ShadowToast.reset(). That is why
        // tests reset before an action and then wait for a non-null value.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A QR picture of the text (or a blank one for null), as PNG bytes. */
    private static byte[] picture(String text) throws Exception {
        // A newly created ARGB_8888 bitmap is fully transparent, which gives a picture with no
        // code in it for the failed-scan case.
        Bitmap bitmap = text == null ? Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
                : QrCodeUtils.createQrBitmap(text, 300, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; these bytes are what the scanner
        // reads back from the content uri.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The screen's scan button (with the camera allowed). */
    private static void startScan(Activity screen, int id) {
        // The camera permission is granted before the tap, since the screen starts the scanner
        // from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen, id);
    }

    /** Takes the scan request the screen made, runs the scanner on the picture and hands its result back. */
    private static void scan(Activity screen, byte[] picture) {
        // This takes the recorded request, which also carries the request code that receiveResult
        // needs to route the answer back.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(request, next(screen));
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        // the picture is handed over as a content uri, as a gallery would
        Uri uri = Uri.parse("content://pictures/qr" + System.nanoTime() + ".png");
        // The nanoTime in the uri keeps each scan's stream separate. Robolectric's content
        // resolver then serves these PNG bytes when the scanner opens the uri.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // The scanner gets the request's own intent plus the uri, so it sees the same extras the
        // screen sent.
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(request).setData(uri)).setup();
        // The scanner finishing during setup shows it read the picture and set its result at once.
        // Its result code and intent are then delivered to the screen's onActivityResult.
        assertTrue(scanner.get().isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // zxing takes packed ARGB ints, one per pixel, with a row stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code on a plain background, as
        // createQrBitmap draws it, so the reader does not search for where the code sits.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void depositShowsTheAddressItsQrCodeAndTipAndTheHistoryShowsAnArrivedDeposit() throws Exception {
        User user = user();
        // the coin picker keeps each coin's confirmations from the asset settings
        Realm realm = Realm.getDefaultInstance();
        // The row is inserted only when no BTC row exists, so it is not duplicated if Realm
        // already holds one. confirm and can_withdraw_confirm are copied from the server's asset
        // settings.
        realm.executeTransaction(r -> {
            if (r.where(AssetConfirmation.class).equalTo("asset_type", "BTC").findFirst() == null) {
                AssetConfirmation c = r.createObject(AssetConfirmation.class);
                c.setAsset_type("BTC");
                c.setConfirm(TestExchange.server().assets().coin("BTC").confirm);
                c.setCan_withdraw_confirm(TestExchange.server().assets().coin("BTC").canWithdrawConfirm);
            }
        });
        // Closed before the screen opens, which releases this thread's Realm instance.
        realm.close();
        Activity deposit = open(intent(539));
        String address = coins().depositAddress(user, "BTC");
        // The address arrives asynchronously, so the wait compares the field with the address the
        // server assigned to this user and coin.
        TestExchange.waitFor(() -> text(deposit, R.id.btc_address_tv).equals(address));
        // The QR drawable is decoded from its pixels. This proves it encodes the shown address,
        // not merely that an image is present.
        Bitmap qr = ((BitmapDrawable) ((ImageView) deposit.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        assertEquals(address, decode(qr));
        assertEquals(deposit.getString(R.string.coin_deposit_tips, "BTC", "BTC", 1, 6), text(deposit, R.id.tv_tips));
        deposit.findViewById(R.id.copy_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) deposit.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the address into the clipboard as its first item.
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        CoinRoutes.Deposit arrived = coins().deposit(user, "BTC", "0.5");
        // The deposit has three confirmations against the 6 in the tip. The balance check below
        // shows the 0.5 is already available at that count, and the status is formatted with "3"
        // and 6.
        coins().confirm(arrived, 3);
        shadowOf(deposit).clickMenuItem(R.id.history);
        Intent history = next(deposit);
        assertEquals(552, history.getIntExtra("fragment_type", 0));
        Activity log = open(history);
        // Position 1 is the deposit itself; position 0 is its month header.
        View row = historyList(log).findViewHolderForAdapterPosition(1).itemView;
        // Amounts are shown with eight decimals, so 0.5 appears as 0.50000000.
        assertEquals("0.50000000", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(log.getString(R.string.deposit_finish, "3", 6), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(new BigDecimal("0.5"), TestExchange.server().wallet(user).balance("BTC").available.stripTrailingZeros());
        // the row opens its transaction on the explorer page
        row.findViewById(R.id.rl_root).performClick();
        // TestExchange.page fetches the explorer url and returns the status followed by the body.
        // The body must name this deposit's transaction, amount, address and confirmations.
        String page = TestExchange.page(next(log).getStringExtra("url"));
        assertTrue(page, page.startsWith("200 ") && page.contains("BTC transaction " + arrived.txId + ": 0.50000000 to " + address + ", 3 confirmations"));
    }

    @Test
    public void aReusedDepositRowShowsOnlyItsOwnStatus() {
        Context context = RuntimeEnvironment.getApplication();
        List<HistoryItem<CoinDepositInfo>> items = new ArrayList<>();
        items.add(new HistoryItem<>(new Gson().fromJson("{status:'audit'}", CoinDepositInfo.class), 0));
        CoinDepositAdapter adapter = new CoinDepositAdapter(context, items, 6);
        // One view holder is created and bound again and again, the way a RecyclerView reuses
        // rows. Each bind must reset whatever an earlier status set on it.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        TextView status = row.itemView.findViewById(R.id.tv_status);
        adapter.onBindViewHolder(row, 0);
        // The audit color is saved so the test can check later that it does not leak into an
        // unrelated status.
        int auditColor = status.getCurrentTextColor();
        // the row is bound again to a deposit being confirmed, then (after audit) to a status the app has no case for
        items.set(0, new HistoryItem<>(new Gson().fromJson("{status:'processing',confirmations:'1'}", CoinDepositInfo.class), 0));
        adapter.onBindViewHolder(row, 0);
        // A deposit that is still being confirmed must have no revoke control.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_revoked).getVisibility());
        items.set(0, new HistoryItem<>(new Gson().fromJson("{status:'audit'}", CoinDepositInfo.class), 0));
        adapter.onBindViewHolder(row, 0);
        items.set(0, new HistoryItem<>(new Gson().fromJson("{status:'refund'}", CoinDepositInfo.class), 0));
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_revoked).getVisibility());
        // A status with no case of its own must not keep the audit color from the bind before it.
        assertNotEquals(auditColor, status.getCurrentTextColor());
    }

    /** The history page's list, laid out. */
    private static RecyclerView laidOut(Activity log) {
        RecyclerView list = log.findViewById(R.id.rv_withdraw_history);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2400);
        return list;
    }

    /** Its view goes and comes back, as when the page returns from the back stack. */
    private static void recreateView(Activity log) {
        FragmentManager fragments = ((FragmentActivity) log).getSupportFragmentManager();
        // The page is the fragment held in content_fragment of CommonActivity.
        Fragment page = fragments.findFragmentById(R.id.content_fragment);
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment itself survives. commitNow runs each step at once, so the new view exists when
        // this method returns.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
    }

    @Test
    public void theDepositHistoryAsksAgainForAFailedPageAndListsEachDepositOnceWhenItsViewComesBack() {
        User user = user();
        // 51 deposits make one full first page of 50 and a second page holding one.
        for (int i = 0; i < 51; i++) {
            coins().deposit(user, "BTC", "0.1");
        }
        String history = "/exchange/v1/account/coin/deposit";
        ShadowToast.reset();
        // Every call to the deposit history route fails until breakCalls(null), so the first load
        // ends with an error toast.
        TestExchange.server().breakCalls(history);
        try {
            Activity log = open(intent(552));
            TestExchange.waitFor(() -> toast() != null);
            TestExchange.server().breakCalls(null);
            // Calls work again, and rebuilding the view must ask for the failed first page again.
            recreateView(log);
            // 50 deposits of this month under their header, and the footer
            TestExchange.waitFor(() -> laidOut(log).getAdapter().getItemCount() == 52);
            ShadowToast.reset();
            TestExchange.server().breakCalls(history);
            // Scrolling far past the end asks for page two, which fails while the route is broken.
            laidOut(log).scrollBy(0, 100000);
            TestExchange.waitFor(() -> toast() != null);
            TestExchange.server().breakCalls(null);
            // Scrolling back and then to the end again retries page two. 53 is the 51 deposits
            // plus one header and the footer.
            laidOut(log).scrollBy(0, -100000);
            laidOut(log).scrollBy(0, 100000);
            TestExchange.waitFor(() -> laidOut(log).getAdapter().getItemCount() == 53);
            recreateView(log);
            // After the view comes back the list reloads. The count must settle at one page (52),
            // not stay at the 53 already loaded or list those rows twice.
            TestExchange.waitFor(() -> laidOut(log).getAdapter().getItemCount() != 53);
            assertEquals(52, laidOut(log).getAdapter().getItemCount());
        } finally {
            // The route is always restored, so a failed assertion does not leave it broken for
            // later tests.
            TestExchange.server().breakCalls(null);
        }
    }

    @Test
    public void withdrawChecklistSendsAUserWithoutTradePasswordToSetOne() {
        User user = user();
        // With no trade password, the capital row is the step left to do. The profile is reloaded
        // so AppSession sees the change.
        user.tradePassword = null;
        AppSession.setUserInfo(new Gson().fromJson(user.info(), UserInfo.class));
        loadWithdrawInfo();
        Activity checklist = open(intent(563));
        // Listeners are attached once the checks complete, so this wait marks that point. The
        // real-name row gets no listener because this user has a real name.
        TestExchange.waitFor(() -> checklist.findViewById(R.id.rl_capital).hasOnClickListeners());
        assertFalse(checklist.findViewById(R.id.rl_real_name).hasOnClickListeners());
        checklist.findViewById(R.id.rl_capital).performClick();
        // Tapping the capital row opens fragment 516.
        assertEquals(516, next(checklist).getIntExtra("fragment_type", 0));
    }

    @Test
    public void withdrawToTheDefaultAddressWithAnSmsCodeThenRevokeItInTheHistory() {
        User user = user();
        fund(user, "5");
        // This is the only saved address, so the form fills it in together with its remark.
        coins().addAddress(user, "BTC", ADDRESS, "cold wallet");
        Activity form = open(withdrawForm());
        String symbol = TestExchange.server().assets().coin("BTC").symbol;
        // The balance text is matched loosely because the form formats it.
        TestExchange.waitFor(() -> text(form, R.id.et_address).equals(ADDRESS) && text(form, R.id.tv_balance).contains("5.0"));
        assertEquals("cold wallet", text(form, R.id.tv_address_alias));
        // all: 5 less the fee 5 x 0.001 and the network fee 0.0005
        click(form, R.id.tv_deposit_all);
        assertEquals("4.9945", text(form, R.id.et_amount));
        type(form, R.id.et_amount, "2");
        // 2 x 0.001 is above the least fee 0.0005, so it is the fee
        assertEquals(form.getString(R.string.withdraw_fee, symbol, "0.00200000"), text(form, R.id.tv_withdraw_fee));
        // Spend is the amount plus the fee plus the network fee: 2 + 0.002 + 0.0005 = 2.0025.
        assertEquals(form.getString(R.string.spend_format, symbol, "2.0025"), text(form, R.id.tv_spend_all));
        type(form, R.id.et_pw, "Trade123");
        typeSmsCode(form, user);
        // With every field filled, the confirm button is enabled.
        assertTrue(form.findViewById(R.id.bt_confirm).isEnabled());
        click(form, R.id.bt_confirm);
        TestExchange.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent success = next(form);
        assertEquals(547, success.getIntExtra("fragment_type", 0));
        // need_save is false because the address came from the saved list.
        assertFalse(success.getBooleanExtra("need_save", true));
        List<CoinRoutes.Withdrawal> made = coins().withdrawals(user);
        assertEquals(1, made.size());
        assertEquals(success.getStringExtra("withdraw_id"), made.get(0).id);
        // The whole spend of 2.0025 is frozen. Revoking it below returns it and puts the available
        // balance back at 5.
        assertEquals(new BigDecimal("2.0025"), balance(user, true));

        shadowOf(form).clickMenuItem(R.id.history);
        Intent history = next(form);
        // 548 is the withdraw history, separate from the deposit history's 552.
        assertEquals(548, history.getIntExtra("fragment_type", 0));
        Activity log = open(history);
        RecyclerView list = historyList(log);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(log.getString(R.string.withdraw_audit), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.findViewById(R.id.tv_revoked).performClick();
        // The revoke is checked on the server's record, whose status turns to cancel.
        TestExchange.waitFor(() -> "cancel".equals(made.get(0).status));
        assertEquals(new BigDecimal("5"), balance(user, false));
        // The list is laid out again on each poll because it rebinds after the refresh, and the
        // old row view may no longer be at position 1.
        TestExchange.waitFor(() -> {
            list.layout(0, 0, 1080, 2400);
            View revoked = list.findViewHolderForAdapterPosition(1).itemView;
            return log.getString(R.string.withdraw_cancel).equals(((TextView) revoked.findViewById(R.id.tv_status)).getText().toString());
        });
    }

    @Test
    public void aSentWithdrawalShowsAsSentAndItsRowOpensItsTransaction() throws IOException {
        User user = user();
        fund(user, "5");
        coins().addAddress(user, "BTC", ADDRESS, "");
        Activity form = open(withdrawForm());
        TestExchange.waitFor(() -> text(form, R.id.et_address).equals(ADDRESS) && text(form, R.id.tv_balance).contains("5.0"));
        type(form, R.id.et_amount, "1");
        type(form, R.id.et_pw, "Trade123");
        typeSmsCode(form, user);
        click(form, R.id.bt_confirm);
        TestExchange.waitFor(() -> coins().withdrawals(user).size() == 1);
        CoinRoutes.Withdrawal sent = coins().withdrawals(user).get(0);
        // The server marks the withdrawal as sent with one confirmation, which the history row and
        // the explorer page then show.
        coins().send(sent, 1);

        shadowOf(form).clickMenuItem(R.id.history);
        Activity log = open(next(form));
        View row = historyList(log).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(log.getString(R.string.withdraw_send_out), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        row.findViewById(R.id.rl_root).performClick();
        String page = TestExchange.page(next(log).getStringExtra("url"));
        assertTrue(page, page.startsWith("200 ") && page.contains("BTC transaction " + sent.txId + ": 1.00000000 to " + ADDRESS + ", 1 confirmations"));
    }

    @Test
    public void aScannedAddressStaysThroughTheReloadIsWithdrawnToAndSavedFromTheSuccessPage() throws Exception {
        User user = user();
        fund(user, "5");
        coins().addAddress(user, "BTC", ADDRESS, "cold wallet");
        // Built by hand instead of with open(), so the test can pause, stop and restart this same
        // activity around the scan.
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, withdrawForm()).setup();
        Activity form = controller.get();
        TestExchange.waitFor(() -> text(form, R.id.et_address).equals(ADDRESS));
        // the saved addresses drop down from the address field
        click(form, R.id.et_address);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView saved = popup.getContentView().findViewById(R.id.ll_exchange_pair);
        assertEquals(1, saved.getAdapter().getCount());

        startScan(form, R.id.rl_scan);
        // The form is stopped while the scanner runs, as when another activity covers it, and the
        // scan result is delivered while it is stopped.
        controller.pause().stop();
        scan(form, picture(OTHER_ADDRESS));
        // another address is saved meanwhile; the form reloads the list when it comes back
        coins().addAddress(user, "BTC", "1BoatSLRHtKNngkdXEeobR76b53LETtpyT", "");
        // Coming back to the foreground reloads the saved addresses (now 2), but the scanned
        // address must stay in the field instead of being replaced by a saved one.
        controller.restart().resume();
        TestExchange.waitFor(() -> saved.getAdapter().getCount() == 2);
        assertEquals(OTHER_ADDRESS, text(form, R.id.et_address));

        type(form, R.id.et_amount, "1");
        type(form, R.id.et_pw, "Trade123");
        typeSmsCode(form, user);
        click(form, R.id.bt_confirm);
        TestExchange.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent successIntent = next(form);
        // need_save is true because the scanned address is not among the saved ones.
        assertTrue(successIntent.getBooleanExtra("need_save", false));
        Activity success = open(successIntent);
        assertEquals(OTHER_ADDRESS, text(success, R.id.tv_address));
        // For an unsaved address, the success page shows its save section.
        assertEquals(View.VISIBLE, success.findViewById(R.id.ll_add_address).getVisibility());
        success.findViewById(R.id.checkbox).performClick();
        type(success, R.id.et_alias, "exchange");
        success.findViewById(R.id.bt_confirm).performClick();
        TestExchange.waitFor(() -> shadowOf(success).peekNextStartedActivity() != null);
        // After saving, the page shows a toast and opens the withdraw form again with the coin's
        // symbol.
        assertEquals(success.getString(R.string.add_address_success), toast());
        Intent again = next(success);
        assertEquals(546, again.getIntExtra("fragment_type", 0));
        assertEquals(TestExchange.server().assets().coin("BTC").symbol, again.getStringExtra("symbol"));
        List<CoinRoutes.Address> addresses = coins().addresses(user, "BTC");
        // The two earlier addresses plus the newly saved one, which comes last with its alias as
        // its remark.
        assertEquals(3, addresses.size());
        assertEquals(OTHER_ADDRESS, addresses.get(2).address);
        assertEquals("exchange", addresses.get(2).remark);
    }

    @Test
    public void aRefusedWithdrawShowsTheReasonAndFreezesNothing() {
        User user = user();
        fund(user, "5");
        Activity form = open(withdrawForm());
        TestExchange.waitFor(() -> text(form, R.id.tv_balance).contains("5.0"));
        // No address is saved in this test, so it is typed in.
        type(form, R.id.et_address, ADDRESS);
        type(form, R.id.et_amount, "1");
        type(form, R.id.et_pw, "Wrong123");
        typeSmsCode(form, user);
        // The reset comes just before confirm, so the toast that is waited for is the refusal.
        ShadowToast.reset();
        click(form, R.id.bt_confirm);
        TestExchange.waitFor(() -> toast() != null);
        // The toast carries the server's own refusal text.
        assertEquals("wrong trade password", toast());
        assertNull(next(form));
        assertTrue(coins().withdrawals(user).isEmpty());
        // The available balance stays 5, so nothing was frozen for the refused request.
        assertEquals(new BigDecimal("5"), balance(user, false));
    }

    @Test
    public void theFormTakesTapsAndAnAmountBeforeItsFeesAPointAloneAsNoAmountAndItsSuccessPageCanBeLeft() {
        User user = user();
        fund(user, "5");
        String symbol = TestExchange.server().assets().coin("BTC").symbol;
        Activity form;
        // The stand-in answers only once this lock is let go: the taps and the amount come before the fees.
        synchronized (TestExchange.server()) {
            form = open(withdrawForm());
            // These taps and the typed amount come before any balance or fee data. The test goes
            // on only if they do not throw.
            click(form, R.id.tv_deposit_all);
            click(form, R.id.iv_withdraw_fee);
            type(form, R.id.et_amount, "1");
        }
        TestExchange.waitFor(() -> text(form, R.id.tv_balance).contains("5.0"));
        // A lone decimal point counts as no amount, so the spend, fees included, shows 0.00000000
        // instead of failing to parse.
        type(form, R.id.et_amount, ".");
        assertEquals(form.getString(R.string.spend_format, symbol, "0.00000000"), text(form, R.id.tv_spend_all));
        type(form, R.id.et_address, ADDRESS);
        type(form, R.id.et_pw, "Trade123");
        typeSmsCode(form, user);
        click(form, R.id.bt_confirm);
        // With no amount, the confirm tap is refused on the spot, so the toast is read without
        // waiting.
        assertEquals(form.getString(R.string.less_than_least_amount), toast());

        type(form, R.id.et_amount, "1");
        click(form, R.id.bt_confirm);
        TestExchange.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // Built by hand so the page can be destroyed while its request is still open.
        ActivityController<CommonActivity> success = Robolectric.buildActivity(CommonActivity.class, next(form)).setup();
        success.get().findViewById(R.id.checkbox).performClick();
        // The save request goes out and the page is destroyed before its answer arrives. The
        // server still stores the address, which is this user's first.
        TestExchange.leaveBeforeTheAnswer(() -> success.get().findViewById(R.id.bt_confirm).performClick(),
                () -> success.pause().stop().destroy());
        assertEquals(ADDRESS, coins().addresses(user, "BTC").get(0).address);
    }

    @Test
    public void screensLeftBeforeTheirAnswersTakeNone() {
        user();
        loadWithdrawInfo();
        // The withdraw form and the checklist both fetch data when they start; each one is torn
        // down before any answer comes back.
        for (Intent intent : new Intent[]{withdrawForm(), intent(563)}) {
            ActivityController<CommonActivity> screen = Robolectric.buildActivity(CommonActivity.class, intent);
            // This test has no assertions of its own, so it passes as long as nothing thrown
            // reaches it.
            TestExchange.leaveBeforeTheAnswer(() -> screen.create().start().postCreate(null).resume(),
                    () -> screen.pause().stop().destroy());
        }
    }

    @Test
    public void aRefusedSaveOnTheSuccessPageShowsTheReasonAndStays() {
        user();
        // The success page is opened directly with withdraw id "0", which the server does not
        // know, so the save is refused.
        Activity success = open(intent(547).putExtra("address", ADDRESS).putExtra("withdraw_id", "0")
                .putExtra("need_save", true));
        success.findViewById(R.id.checkbox).performClick();
        ShadowToast.reset();
        success.findViewById(R.id.bt_confirm).performClick();
        TestExchange.waitFor(() -> toast() != null);
        assertEquals("no such withdrawal", toast());
        assertNull(next(success));
        // The page stays open so the user can try again.
        assertFalse(success.isFinishing());
    }

    @Test
    public void theAddressBookSetsTheDefaultAndDeletesAnAddress() {
        User user = user();
        coins().addAddress(user, "BTC", ADDRESS, "cold wallet");
        coins().addAddress(user, "BTC", OTHER_ADDRESS, "exchange");
        Activity book = open(intent(544));
        ListView list = book.findViewById(R.id.wallet_lv);
        // Two saved addresses plus one extra row make 3 items.
        TestExchange.waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 1 is the second address, and its dialog sets that address as the default on the
        // server.
        list.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.set_default_tv).performClick();
        List<CoinRoutes.Address> addresses = coins().addresses(user, "BTC");
        TestExchange.waitFor(() -> addresses.get(1).isDefault);
        // Setting the second address as default clears the flag on the first.
        assertFalse(addresses.get(0).isDefault);

        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete prompt names the address by its last four characters.
        assertEquals(book.getString(R.string.confirm_delete_btc_address, ADDRESS.substring(ADDRESS.length() - 4)),
                ((TextView) confirm.findViewById(R.id.message_tv)).getText().toString());
        confirm.findViewById(R.id.confirm_delete_tv).performClick();
        TestExchange.waitFor(() -> list.getAdapter().getCount() == 2);
        // With the first address gone, the other one moves to the front on the server.
        assertEquals(OTHER_ADDRESS, coins().addresses(user, "BTC").get(0).address);

        // Position 1 is now the extra row after the one remaining address, and it opens the
        // add-address page, 523.
        list.performItemClick(null, 1, 0);
        assertEquals(523, next(book).getIntExtra("fragment_type", 0));
    }

    @Test
    public void addingAnAddressNeedsAFilledFormADecodableQrCodeAndTheSmsCode() throws Exception {
        User user = user();
        Activity add = open(intent(523));
        // The add button starts unclickable while the form is empty.
        assertFalse(add.findViewById(R.id.add_bt).isClickable());
        startScan(add, R.id.iv_scan);
        // A blank picture has no code in it, so the screen shows its parse-failure toast and
        // leaves the field empty.
        scan(add, picture(null));
        assertEquals("解析二维码失败", toast());
        assertEquals("", text(add, R.id.btc_address_et));

        startScan(add, R.id.iv_scan);
        scan(add, picture(ADDRESS));
        assertEquals(ADDRESS, text(add, R.id.btc_address_et));
        type(add, R.id.address_remarks_et, "cold wallet");
        typeSmsCode(add, user);
        // The button becomes clickable once the address, remark and code are filled.
        assertTrue(add.findViewById(R.id.add_bt).isClickable());
        String code = text(add, R.id.et_verify_code);
        // The wrong code is chosen so it differs from the real one, whatever the real one is.
        type(add, R.id.et_verify_code, code.equals("111111") ? "222222" : "111111");
        ShadowToast.reset();
        add.findViewById(R.id.add_bt).performClick();
        TestExchange.waitFor(() -> toast() != null);
        // The server's refusal arrives as a toast, and the page stays open.
        assertEquals("wrong SMS code", toast());
        type(add, R.id.et_verify_code, code);
        add.findViewById(R.id.add_bt).performClick();
        TestExchange.waitFor(add::isFinishing);
        assertEquals(1, coins().addresses(user, "BTC").size());
        // The first saved address becomes the default, and the server records that the user now
        // has a withdraw address.
        assertTrue(coins().addresses(user, "BTC").get(0).isDefault);
        assertTrue(user.hasWithdrawAddress);
    }
}
