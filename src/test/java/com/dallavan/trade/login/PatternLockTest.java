/*
 * Drives the pattern-lock screens in Robolectric with synthetic touches and checks what they save,
 * show and start. Each test seeds the "account" preferences or the AppSession statics, opens a
 * screen, draws patterns through draw, then reads the tip text, the saved pattern, the started
 * intent or the finishing state. A pattern is saved as the drawn dot indices joined into a string,
 * as the assertions on "0125" show. The tests cover setting a pattern, verifying it or the login
 * password before a change, asking for it on a cold start, and ending the session after five
 * failures.
 */
package com.dallavan.trade.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.MainActivity;
import com.dallavan.trade.R;
import com.dallavan.trade.SplashActivity;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.widget.patternlockview.view.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.dallavan.trade.Screens.text;
import static com.dallavan.trade.login.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /**
     * The preferences file holding the saved pattern, the token and the remembered account. Tests
     * read and write it directly to seed state and to check results.
     */
    private static SharedPreferences account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /** A finger put on the first dot, moved over the others in order and lifted on the last. */
    private static void draw(PatternLockView view, int... dots) {
        // Dot centres are computed from the laid-out size, so a view with zero width would put
        // every touch at the origin. This check makes an unmeasured view fail here instead.
        assertTrue(view.getWidth() > 0);
        long time = SystemClock.uptimeMillis();
        // Runs one more step than there are dots, and Math.min makes that extra step reuse the
        // last dot for the lift. For 0,1,2,5 this is DOWN on 0, MOVE over 1, 2 and 5, then UP on
        // 5.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dots are numbered row by row on a 3 by 3 grid: column is dot % 3 and row is dot / 3,
            // and each touch lands in the middle of its cell. For dot 5 that is column 2, row 1,
            // so x is 2.5 × width / 3 and y is 1.5 × height / 3.
            MotionEvent event = MotionEvent.obtain(time, time, action,
                    (dot % 3 + 0.5f) * view.getWidth() / 3, (dot / 3 + 0.5f) * view.getHeight() / 3, 0);
            view.dispatchTouchEvent(event);
            // Gives the event back to MotionEvent's pool once the view has handled it.
            event.recycle();
        }
    }

    /**
     * setup() takes the screen through create, start and resume. draw's width check relies on the
     * view being laid out by the time this returns.
     */
    private static CommonActivity common(Intent intent) {
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    @Test
    public void setsThePatternWhenDrawnTwiceAlike() {
        CommonActivity activity = common(new Intent().putExtra("fragment_type", 531));
        PatternLockView lock = activity.findViewById(R.id.pattern_lock);
        // The first drawing is held, and the tip asks for it to be drawn again.
        draw(lock, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.repeat_pattern_pw), text(activity, R.id.tv_tips));
        draw(lock, 0, 3, 6, 7);
        // A second drawing that differs is refused, and nothing is saved yet.
        assertEquals(activity.getString(R.string.pattern_pw_repeat_error), text(activity, R.id.tv_tips));
        assertEquals("", account().getString("pattern_pw", ""));
        // Drawing the first pattern again still completes, so the first pattern survives the
        // mismatch. The stored value is the dot indices in drawing order.
        draw(lock, 0, 1, 2, 5);
        assertEquals("0125", account().getString("pattern_pw", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verifiesThePatternOrTheLoginPasswordBeforeAChange() {
        // Signs in an account whose login password, "Passw0rd!", is what the forgot-pattern dialog
        // below accepts.
        TestExchange.signIn();
        account().edit().putString("pattern_pw", "0125").commit();
        CommonActivity activity = common(new Intent().putExtra("fragment_type", 532).putExtra("verify_pattern_type", 1));
        // A pattern other than the saved one leaves the screen open and shows the error tip.
        draw(activity.findViewById(R.id.pattern_lock), 3, 4, 5, 8);
        assertEquals(activity.getString(R.string.verify_pattern_pw_error), text(activity, R.id.tv_tips));

        // "forgot pattern": the login password stands in for it
        for (String password : new String[]{"not-it", "Passw0rd!"}) {
            // The latest dialog is taken before each tap. The identity check then shows that each
            // tap opened a new dialog rather than returning the previous one.
            Dialog before = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.forget_pattern_tv).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog != before);
            ((EditText) dialog.findViewById(R.id.et_pw)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Only the wrong password is checked inside the loop; the right one is awaited after
            // it.
            if (password.equals("not-it")) {
                waitForToast("wrong login password");
                assertFalse(activity.isFinishing());
            }
        }
        // The right login password finishes the screen and starts fragment_type 531, the screen
        // the first test uses to set a pattern.
        TestExchange.waitFor(activity::isFinishing);
        assertEquals(531, shadowOf(activity).getNextStartedActivity().getIntExtra("fragment_type", 0));

        // turning the lock off: a match answers RESULT_OK
        CommonActivity off = common(new Intent().putExtra("fragment_type", 532).putExtra("verify_pattern_type", 0));
        // With verify_pattern_type 0, drawing the saved pattern ends the screen with RESULT_OK.
        draw(off.findViewById(R.id.pattern_lock), 0, 1, 2, 5);
        assertTrue(off.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(off).getResultCode());

        // the screen left before the password's answer comes takes no answer
        ActivityController<CommonActivity> left = Robolectric.buildActivity(CommonActivity.class,
                new Intent().putExtra("fragment_type", 532).putExtra("verify_pattern_type", 0)).setup();
        left.get().findViewById(R.id.forget_pattern_tv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pw)).setText("Passw0rd!");
        // The first action sends the password check. The second destroys the screen through its
        // controller before the answer can come back.
        TestExchange.leaveBeforeTheAnswer(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(),
                () -> left.pause().stop().destroy());
    }

    @Test
    public void aColdStartWithASavedPatternAsksForIt() {
        // With no profile and the pattern not yet verified, the start behaves like a fresh launch
        // with a saved pattern and a remembered account.
        AppSession.setUserInfo(null);
        AppSession.patternVerified = false;
        account().edit().putString("pattern_pw", "0125").putString("login_type", "email")
                .putString("account_name", "cold@mail.example").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper 600 ms ahead so the splash's posted work runs and the screen it
        // starts is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PatternPwLoginActivity.class.getName(), intent.getComponent().getClassName());

        PatternPwLoginActivity activity = Robolectric.buildActivity(PatternPwLoginActivity.class, intent).setup().get();
        // The lock screen shows the remembered account name from the preferences.
        assertEquals("cold@mail.example", text(activity, R.id.account_tv));
        draw(activity.findViewById(R.id.pattern_lock), 0, 1, 2, 5);
        // A correct pattern marks the session as verified and moves on to MainActivity.
        assertTrue(AppSession.patternVerified);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fiveWrongPatternsEndTheSession() {
        // signIn also supplies the phone number, which must come back on the login screen at the
        // end.
        String phone = TestExchange.signIn().mobile;
        account().edit().putString("pattern_pw", "0125").putString("login_type", "phone")
                .putString("account_name", phone).putString("token", "saved").commit();
        // Built without an intent, so the screen takes its account from the preferences seeded
        // above.
        PatternPwLoginActivity activity = Robolectric.buildActivity(PatternPwLoginActivity.class).setup().get();
        PatternLockView lock = activity.findViewById(R.id.pattern_lock);
        // Counts down the tries left: after each wrong drawing the error tip carries 4, then 3, 2
        // and 1.
        for (int i = 4; i >= 1; i--) {
            draw(lock, 8, 7, 6, 3);
            assertEquals(activity.getString(R.string.pattern_pw_error, i), text(activity, R.id.error_tips));
        }
        // a too short pattern counts as a try as well
        draw(lock, 0, 1);
        // The fifth failure starts the login screen. It passes the saved login type and account,
        // with a flag marking that it came from the pattern screen.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("phone", login.getStringExtra("login_type"));
        assertEquals(phone, login.getStringExtra("account_name"));
        assertTrue(login.getBooleanExtra("from_pattern_pw", false));
        // The token is cleared both in the session and in the preferences, and the saved pattern
        // is removed.
        assertEquals("", AppSession.token);
        assertEquals("", account().getString("token", ""));
        assertEquals("", account().getString("pattern_pw", ""));

        // The login screen fills its phone field from the account_name extra.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(phone, ((TextView) LoginTest.fragment(loginActivity, PhoneLoginFragment.class).getView()
                .findViewById(R.id.login_phone_et)).getText().toString());
    }
}
