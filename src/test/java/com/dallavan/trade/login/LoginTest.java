/*
 * Robolectric tests of the login flows against the TestExchange server: phone and email login, the
 * picture captcha, SMS, voice and Google second factors, logins left before their answer arrives,
 * the account-name prefill and country picking. Each test registers itself on the EventBus to
 * record IntValueHolder values and starts with an empty token and no user info in AppSession. The
 * public static helpers find fragments, type into fields, tap past the buttons' debounce and wait
 * for toasts. assertSignedIn gathers what a finished login must leave behind: the activity
 * finishing, a token the server knows and stored encrypted with the login type and account, event
 * 0 posted, and a token cookie for the web URL.
 */
package com.dallavan.trade.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.utils.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import exchange.ExchangeServer;
import exchange.SmsOutbox;
import exchange.Totp;
import exchange.User;
import unnamed.IntValueHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final ExchangeServer server = TestExchange.server();
    /**
     * IntValueHolder values posted during the test, in arrival order, added by onEvent.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(IntValueHolder holder) {
        events.add(holder.getValue());
    }

    @Before
    public void setUp() {
        // AppSession is static and shared across tests, so each starts logged out and only a login
        // in this test can set the token.
        AppSession.setToken("");
        AppSession.setUserInfo(null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public static String newPhone() {
        // A random 11-digit number starting with 13: nextInt giving 42 yields 13000000042. Each
        // test registers a fresh phone on the shared server.
        return String.format("13%09d", new Random().nextInt(1000000000));
    }

    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type the support fragment manager holds, and fails the
        // test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Login, register and forgot-password buttons ignore a tap within 500 ms of the last one. */
    public static void tap(View view) {
        try {
            // 510 ms is just past the 500 ms window, so every tap counts even when two come in a
            // row; an interrupt ends the wait early and the flag is set again.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        TestExchange.waitFor(() -> text.equals(toast()));
    }

    private static AlertDialog waitForDialog(Dialog before) {
        // Waits for a showing dialog other than the one passed in, so a dialog left from an
        // earlier step, or none at all when null is passed, is never returned.
        TestExchange.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String prefs(String key) {
        // Missing keys read as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).getString(key, "");
    }

    private void assertSignedIn(Activity activity, User user, String loginType, String account) {
        TestExchange.waitFor(activity::isFinishing);
        assertSame(user, server.users().byToken(AppSession.token));
        // The stored token decrypts to the session token but differs from it as stored.
        assertEquals(AppSession.token, AppConfig.decrypt(activity, prefs("token")));
        assertFalse(AppSession.token.equals(prefs("token")));
        assertEquals(loginType, prefs("login_type"));
        assertEquals(account, prefs("account_name"));
        assertTrue(events.contains(0));
        // The web URL comes from the trade.web.url system property, and the cookie for it must
        // carry the new token.
        assertTrue(CookieManager.getInstance().getCookie(System.getProperty("trade.web.url")).contains("token=" + AppSession.token));
    }

    @Test
    public void phoneLoginAsksForAPictureCaptchaAfterAWrongPassword() {
        String phone = newPhone();
        // The user is registered on the server under country code 86 with this password.
        User user = server.users().addPhone("86", phone, "Passw0rd!");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = fragment(activity, PhoneLoginFragment.class).getView();
        type(form, R.id.login_phone_et, phone);
        type(form, R.id.login_password_et, "wrong-one");
        tap(form.findViewById(R.id.login_bt));
        waitForToast("wrong account or password");

        type(form, R.id.login_password_et, "Passw0rd!");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(form.findViewById(R.id.login_bt));
        AlertDialog captcha = waitForDialog(before);
        // Waiting for the image means the server has issued the captcha, so last() holds its code.
        TestExchange.waitFor(() -> ((ImageView) captcha.findViewById(R.id.pic_verify_code)).getDrawable() != null);
        String code = server.captchas().last().code;
        // a misread captcha keeps the dialog open
        ((EditText) captcha.findViewById(R.id.verify_code_et)).setText(code.equals("0000") ? "1111" : "0000");
        // Any value but the issued code is wrong: 0000, or 1111 when the code happens to be 0000.
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("wrong picture captcha");
        assertTrue(captcha.isShowing());

        ((EditText) captcha.findViewById(R.id.verify_code_et)).setText(code);
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSignedIn(activity, user, "phone", phone);
        // The captcha dialog closes once the login succeeds.
        assertFalse(captcha.isShowing());
        // the socket is authenticated again, with the new token
        TestExchange.waitFor(() -> server.socket().connections().stream().anyMatch(c -> c.user == user));
        // The success toast is now the latest, after the earlier error toasts.
        assertEquals(activity.getString(R.string.login_success), toast());
    }

    @Test
    public void emailLoginTakesTheSecondFactorBySmsOrVoice() {
        String phone = newPhone();
        String email = "u" + phone + "@mail.example";
        User user = server.users().addEmail(email, "Passw0rd!");
        user.countryCode = "86";
        user.mobile = phone;
        // With operateProtect set, the login asks for a second factor; countryCode and mobile
        // decide where the code is sent.
        user.operateProtect = true;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("login_type", "email")).setup();
        LoginActivity activity = controller.get();
        View form = fragment(activity, EmailLoginFragment.class).getView();
        type(form, R.id.login_email_et, email);
        type(form, R.id.login_password_et, "Passw0rd!");

        // a wrong SMS code: refused, the dialog is gone and the password is asked again
        Dialog before = ShadowDialog.getLatestDialog();
        tap(form.findViewById(R.id.login_bt));
        AlertDialog dialog = waitForDialog(before);
        // Outbox size before the request, so get(sent) is the message this tap produces and
        // get(sent + 1) the later voice one.
        int sent = server.outbox().size();
        View getCode = dialog.findViewById(R.id.tv_get_verify_code);
        getCode.performClick();
        // the countdown starts once the app has the code's sequence (the outbox has the code before that)
        TestExchange.waitFor(() -> !getCode.isClickable());
        SmsOutbox.Sms sms = server.outbox().get(sent);
        assertEquals(SmsOutbox.phone("86", phone), sms.to);
        assertEquals("sign_in", sms.sms_type);
        ((EditText) dialog.findViewById(R.id.et_verify_code)).setText(sms.code.equals("000000") ? "111111" : "000000");
        // The entered code is six digits other than the one sent: 000000, or 111111 when the sent
        // code is 000000.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("wrong verification code");
        // A refused code leaves the screen open for another attempt.
        assertFalse(activity.isFinishing());

        // The refused dialog is the latest one, so the next dialog must differ from it.
        before = dialog;
        tap(form.findViewById(R.id.login_bt));
        dialog = waitForDialog(before);
        dialog.findViewById(R.id.tv_voice).performClick();
        // The voice request runs its countdown on the same tv_get_verify_code view.
        View voiceCountdown = dialog.findViewById(R.id.tv_get_verify_code);
        TestExchange.waitFor(() -> !voiceCountdown.isClickable());
        sms = server.outbox().get(sent + 1);
        // The voice request is the next outbox entry and is marked as voice.
        assertTrue(sms.voice);
        ((EditText) dialog.findViewById(R.id.et_verify_code)).setText(sms.code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSignedIn(activity, user, "email", email);
        // neither dialog's countdown outlives the screen
        controller.pause().stop().destroy();
        // Running 61 s of looper time after destroy makes any countdown still scheduled fire
        // against the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void phoneLoginTakesTheGoogleCode() {
        String phone = newPhone();
        User user = server.users().addPhone("86", phone, "Passw0rd!");
        user.googleAuth = true;
        // Totp.code derives the current code from this secret and the clock, as an authenticator
        // app would.
        user.totpSecret = "secret-" + phone;
        user.operateProtect = true;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = fragment(activity, PhoneLoginFragment.class).getView();
        type(form, R.id.login_phone_et, phone);
        type(form, R.id.login_password_et, "Passw0rd!");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(form.findViewById(R.id.login_bt));
        AlertDialog dialog = waitForDialog(before);
        EditText code = (EditText) dialog.findViewById(R.id.et_verify_code);
        // The hint tells which factor the dialog expects; for Google authentication it is
        // input_google_code.
        assertEquals(activity.getString(R.string.input_google_code), code.getHint().toString());
        code.setText(Totp.code(user.totpSecret, System.currentTimeMillis()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSignedIn(activity, user, "phone", phone);
    }

    @Test
    public void aRecreatedLoginGoesOnAndAnswersAfterItIsLeftAreDropped() {
        String phone = newPhone();
        User user = server.users().addPhone("86", phone, "Passw0rd!");
        user.operateProtect = true;
        // recreate() builds a new instance of the screen; the login must work from the recreated
        // one.
        ActivityController<LoginActivity> recreated = Robolectric.buildActivity(LoginActivity.class).setup().recreate();
        View form = fragment(recreated.get(), PhoneLoginFragment.class).getView();
        type(form, R.id.login_phone_et, phone);
        type(form, R.id.login_password_et, "Passw0rd!");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(form.findViewById(R.id.login_bt));
        AlertDialog dialog = waitForDialog(before);
        // a code asked for in the two-factor dialog: no countdown starts after the screen is gone
        TestExchange.leaveBeforeTheAnswer(() -> dialog.findViewById(R.id.tv_get_verify_code).performClick(),
                () -> recreated.pause().stop().destroy());
        // Running past 60 s lets any late-started countdown fire on the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // Without the second factor, the password alone completes the login, so the next step
        // leaves before the token arrives.
        user.operateProtect = false;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View again = fragment(controller.get(), PhoneLoginFragment.class).getView();
        type(again, R.id.login_phone_et, phone);
        type(again, R.id.login_password_et, "Passw0rd!");
        // The screen is destroyed before the login's answer arrives, and that answer must not be
        // applied.
        TestExchange.leaveBeforeTheAnswer(() -> tap(again.findViewById(R.id.login_bt)), () -> controller.pause().stop().destroy());
        // The dropped answer leaves the session logged out.
        assertEquals("", AppSession.token);
    }

    @Test
    public void theAccountNameFillsOnlyTheTabOfItsLoginType() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("login_type", "email").putExtra("account_name", "kept@mail.example")).setup().get();
        // login_type email selects the second page of the view pager, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.login_view_pager)).getCurrentItem());
        assertEquals("kept@mail.example", ((TextView) fragment(activity, EmailLoginFragment.class).getView()
                .findViewById(R.id.login_email_et)).getText().toString());
        // The phone tab stays empty: the account name goes only into the tab of its login type.
        assertEquals("", ((TextView) fragment(activity, PhoneLoginFragment.class).getView()
                .findViewById(R.id.login_phone_et)).getText().toString());
    }

    @Test
    public void thePickedCountryGoesIntoThePhoneLogin() {
        String phone = newPhone();
        // The user is under country code 61, so the login succeeds only if the picked country's
        // code is sent.
        User user = server.users().addPhone("61", phone, "Passw0rd!");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = fragment(activity, PhoneLoginFragment.class).getView();
        tap(form.findViewById(R.id.login_country_rl));
        // The country row starts PickCountryActivity for a result; the test launches the picker
        // itself from that intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickCountryActivity.class.getName(), pick.getComponent().getClassName());

        PickCountryActivity picker = Robolectric.buildActivity(PickCountryActivity.class, pick).setup().get();
        // The RecyclerView is the first child of the indexable layout.
        RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.indexablelayout)).getChildAt(0);
        // Rows bind asynchronously; an Australia row being laid out means the list is populated
        // and showing it.
        TestExchange.waitFor(() -> list.getAdapter().getItemCount() > 0 && row(list, "Australia") != null);
        // The check mark is on the default China row and not on the others.
        assertEquals(View.VISIBLE, row(list, "China").findViewById(R.id.iv_checked).getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Australia").findViewById(R.id.iv_checked).getVisibility());
        row(list, "Australia").performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result intent is handed back to the login screen as its activity result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Australia +61", ((TextView) form.findViewById(R.id.login_country_tv)).getText().toString());
        type(form, R.id.login_phone_et, phone);
        type(form, R.id.login_password_et, "Passw0rd!");
        tap(form.findViewById(R.id.login_bt));
        assertSignedIn(activity, user, "phone", phone);
    }

    private static View row(RecyclerView list, String name) {
        // Only laid-out children are searched, so a row outside the visible part of the list is
        // not found and null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            // Null-safe on the row's text view, and contentEquals compares the CharSequence
            // without making a String.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
