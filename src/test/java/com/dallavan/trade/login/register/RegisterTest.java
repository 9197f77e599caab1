/*
 * Walks RegisterActivity's three-page flow: step one asks for an SMS code for a phone, step two
 * checks the code, and step three sets the password. The same activity serves sign-up and
 * login-password reset, chosen by the sms_type extra that the launching screen puts on the intent.
 * The tests drive the fragments inside its ViewPager and read codes straight from the test
 * exchange server's SMS outbox. They then check the server's user records, the session token and
 * the stored preferences. Some checks destroy a screen before a reply arrives, or idle the looper
 * past a minute, so that anything still posted runs within the test.
 */
package com.dallavan.trade.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.MainActivity;
import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.login.LoginActivity;
import com.dallavan.trade.login.PhoneLoginFragment;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import exchange.ExchangeServer;
import exchange.SmsOutbox;
import exchange.User;

import static com.dallavan.trade.login.LoginTest.fragment;
import static com.dallavan.trade.login.LoginTest.newPhone;
import static com.dallavan.trade.login.LoginTest.tap;
import static com.dallavan.trade.login.LoginTest.type;
import static com.dallavan.trade.login.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The in-process exchange server the app talks to. Tests read SMS codes and user records from
     * it and can make chosen paths fail.
     */
    private final ExchangeServer server = TestExchange.server();

    private static LoginActivity phoneLogin() {
        // Clears the token first, so the login screen opens with no signed-in session.
        AppSession.setToken("");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the root view of the step fragment of the given class, found through
     * LoginTest.fragment.
     */
    private static View step(RegisterActivity activity, Class<?> type) {
        return ((android.support.v4.app.Fragment) fragment(activity, type)).getView();
    }

    /**
     * The pager's current item is the step on show: 0 for the phone, 1 for the code, 2 for the
     * password.
     */
    private static int page(RegisterActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** Step 1 asks a code for the phone; the SMS lands in the outbox as on the phone. */
    private String requestCode(RegisterActivity activity, String phone) {
        // The agreement box is ticked before the number is typed and the code requested.
        View step1 = step(activity, RegisterStep1Fragment.class);
        ((CheckBox) step1.findViewById(R.id.checkbox)).setChecked(true);
        type(step1, R.id.register_phone_et, phone);
        step1.findViewById(R.id.get_phone_verify_code_bt).performClick();
        // The pager moves to the code page only after the request succeeds, so this wait also
        // checks for success. The country code is always 86 here.
        TestExchange.waitFor(() -> page(activity) == 1);
        // Takes the newest code the server sent to that number. Null means no SMS went out, and
        // the assertion turns that into a failure.
        String code = server.lastCode(SmsOutbox.phone("86", phone));
        assertNotNull(code);
        return code;
    }

    @Test
    public void registersAPhoneAccountInThreeSteps() {
        LoginActivity login = phoneLogin();
        // The register link starts RegisterActivity with sms_type "sign_up".
        tap(fragment(login, PhoneLoginFragment.class).getView().findViewById(R.id.register_tv));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("sign_up", intent.getStringExtra("sms_type"));
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        RegisterActivity activity = controller.get();

        // a number that has an account is refused with the server's message
        View step1 = step(activity, RegisterStep1Fragment.class);
        ((CheckBox) step1.findViewById(R.id.checkbox)).setChecked(true);
        // signIn returns an account that already exists, so its number must be refused and the
        // pager stays on page 0.
        type(step1, R.id.register_phone_et, TestExchange.signIn().mobile);
        step1.findViewById(R.id.get_phone_verify_code_bt).performClick();
        waitForToast("this phone number is already registered");
        assertEquals(0, page(activity));

        String phone = newPhone();
        String code = requestCode(activity, phone);
        // paged away and back: the code's countdown starts again
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The code page's tip names the country code and the number the code was sent to.
        View step2 = step(activity, VerifyCodeFragment.class);
        assertEquals(activity.getString(R.string.send_message_tips, "86", phone),
                ((TextView) step2.findViewById(R.id.message_tips_tv)).getText().toString());
        // Chooses a code that is sure to be wrong: "111111" if the real code happens to be
        // "000000", otherwise "000000".
        type(step2, R.id.verify_code_et, code.equals("000000") ? "111111" : "000000");
        step2.findViewById(R.id.register_next_step_bt).performClick();
        waitForToast("wrong verification code");
        // A wrong code keeps the pager on page 1.
        assertEquals(1, page(activity));
        type(step2, R.id.verify_code_et, code);
        step2.findViewById(R.id.register_next_step_bt).performClick();
        TestExchange.waitFor(() -> page(activity) == 2);

        View step3 = step(activity, SetPasswordFragment.class);
        type(step3, R.id.setting_pw_et, "N3w-Secret");
        step3.findViewById(R.id.submit_register_bt).performClick();
        TestExchange.waitFor(activity::isFinishing);
        // The server's new record must hold the chosen password and must be the record the session
        // token points to.
        User user = server.users().byPhone("86", phone);
        assertEquals("N3w-Secret", user.loginPassword);
        assertEquals(user, server.users().byToken(AppSession.token));
        // stored encrypted, as start-up reads it
        String stored = activity.getSharedPreferences("account", Context.MODE_PRIVATE).getString("token", "");
        // AppConfig.decrypt turns the stored value back into the session token.
        assertEquals(AppSession.token, AppConfig.decrypt(activity, stored));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // no countdown outlives the screen
        controller.pause().stop().destroy();
        // Moves the main looper past 61 seconds, so any countdown still posted runs now, inside
        // this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void aRecreatedRegisterGoesOnShowsAFailureAndDropsAnswersThatComeAfterIt() {
        // The intent names its component, as an intent built by the app would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("sms_type", "sign_up");
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        // recreate() rebuilds the activity as after a configuration change. The rest of the test
        // runs against the restored pager and fragments.
        RegisterActivity activity = controller.recreate().get();
        String phone = newPhone();
        type(step(activity, VerifyCodeFragment.class), R.id.verify_code_et, requestCode(activity, phone));
        step(activity, VerifyCodeFragment.class).findViewById(R.id.register_next_step_bt).performClick();
        TestExchange.waitFor(() -> page(activity) == 2);
        View step3 = step(activity, SetPasswordFragment.class);
        type(step3, R.id.setting_pw_et, "N3w-Secret");
        // breakCalls makes the server answer the sign-up path with HTTP 500. The finally clears it
        // even if the toast never appears.
        server.breakCalls("/exchange/v1/user/sign/up");
        try {
            step3.findViewById(R.id.submit_register_bt).performClick();
            waitForToast("HTTP 500 Server Error");
        } finally {
            server.breakCalls(null);
        }
        // The retry is sent and the screen is destroyed before the answer. The account is still
        // created on the server, as the next assertion checks.
        TestExchange.leaveBeforeTheAnswer(() -> step3.findViewById(R.id.submit_register_bt).performClick(),
                () -> controller.pause().stop().destroy());
        assertNotNull(server.users().byPhone("86", phone));

        // a voice code asked for on step two: no countdown starts after the screen is gone
        ActivityController<RegisterActivity> again = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        requestCode(again.get(), newPhone());
        // Tapping the voice-code link sends a request, and the screen is destroyed before it
        // answers.
        TestExchange.leaveBeforeTheAnswer(() -> step(again.get(), VerifyCodeFragment.class).findViewById(R.id.voice_tv).performClick(),
                () -> again.pause().stop().destroy());
        // Idling past a minute runs any countdown that a late answer could have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void resetsTheLoginPasswordFromThePhoneLogin() {
        User user = TestExchange.signIn();
        LoginActivity login = phoneLogin();
        tap(fragment(login, PhoneLoginFragment.class).getView().findViewById(R.id.forgot_pw_tv));
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The forgot-password link opens CommonActivity with fragment_type 553.
        assertEquals(553, intent.getIntExtra("fragment_type", 0));
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // Tapping that screen's root starts RegisterActivity in reset mode and finishes the
        // screen.
        common.findViewById(R.id.root_rl).performClick();
        intent = shadowOf(common).getNextStartedActivity();
        assertEquals("reset_login_password", intent.getStringExtra("sms_type"));
        assertTrue(common.isFinishing());

        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The reset asks for the code with the existing account's number.
        String code = requestCode(activity, user.mobile);
        View step2 = step(activity, VerifyCodeFragment.class);
        type(step2, R.id.verify_code_et, code);
        step2.findViewById(R.id.register_next_step_bt).performClick();
        TestExchange.waitFor(() -> page(activity) == 2);
        View step3 = step(activity, SetPasswordFragment.class);
        type(step3, R.id.setting_pw_et, "An0ther-Pass");
        step3.findViewById(R.id.submit_register_bt).performClick();
        TestExchange.waitFor(activity::isFinishing);
        // The reset ends with the success toast. The User returned by signIn shows the new
        // password, so the server changes that same object.
        assertEquals(activity.getString(R.string.reset_pw_success), com.dallavan.trade.login.LoginTest.toast());
        assertEquals("An0ther-Pass", user.loginPassword);
    }
}
