/*
 * Robolectric tests that drive the personal info page through CommonActivity against the
 * in-process TestExchange server, checking view text, the next started intent, dialogs and toasts.
 * The first test signs in and reaches the page from the settings screen. It then checks the
 * profile fields, the rows that open other CommonActivity screens, the nickname dialog's empty and
 * accepted input, and logout. The second test starts from a token the server refuses and checks
 * that taps lead nowhere and that the page finishes with the token emptied both in memory and in
 * the "account" preferences. AppSession is shared static state, so each test clears the user info
 * before opening a screen.
 */
package com.dallavan.trade.homepage.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.security.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import exchange.User;

import static com.dallavan.trade.Screens.next;
import static com.dallavan.trade.Screens.open;
import static com.dallavan.trade.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Personal info (CommonActivity 558, from the settings page): profile, nickname, logout, an ended session. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /** The nickname dialog's OK after typing {@code name}. */
    private static void submitNickname(String name) {
        // Takes the latest dialog Robolectric recorded, so this must run right after the nickname
        // row is tapped and before any other dialog appears.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pw)).setText(name);
        // The positive button runs the page's own check and rename; callers read the outcome from
        // the toast or the nickname view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void personalInfoShowsTheProfileRenamesAndLogsOut() {
        // signIn returns the server-side User the page will load, so editing its fields changes
        // what the profile shows.
        User user = TestExchange.signIn();
        user.name = "老王";
        // A fresh start: the token is restored, the profile is not.
        AppSession.setUserInfo(null);
        // The settings screen opens with fragment type 529; tapping the row only records an
        // intent, and open(next(settings)) launches it.
        Activity settings = open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", 529));
        settings.findViewById(R.id.tv_personal_info).performClick();
        Activity page = open(next(settings));
        // The profile arrives asynchronously; the phone number appearing is taken as the sign it
        // has been applied before the other fields are read.
        TestExchange.waitFor(() -> text(page, R.id.binded_phone_tv).equals(user.mobile));
        assertEquals("老王", text(page, R.id.tv_nick_name));
        assertEquals(page.getString(R.string.unbinded_email), text(page, R.id.binded_email));
        assertEquals(page.getString(R.string.has_not_verified), text(page, R.id.name_verified_status));
        page.findViewById(R.id.bind_phone_rl).performClick();
        // next(page) reads the intent the tap started without launching it; each row carries its
        // own fragment type.
        assertEquals(512, next(page).getIntExtra("fragment_type", 0));
        page.findViewById(R.id.name_verified_rl).performClick();
        assertEquals(517, next(page).getIntExtra("fragment_type", 0));

        page.findViewById(R.id.rl_nick).performClick();
        // The nickname dialog reuses the et_pw field id and opens with no hint set.
        assertNull(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pw)).getHint());
        submitNickname("");
        assertEquals(page.getString(R.string.name_can_not_be_null), ShadowToast.getTextOfLatestToast());
        submitNickname("Satoshi");
        TestExchange.waitFor(() -> text(page, R.id.tv_nick_name).equals("Satoshi"));
        // The rename reached the server: the shared User record itself now holds the new name.
        assertEquals("Satoshi", user.name);

        page.findViewById(R.id.exit_rl).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Confirming must finish the page and leave AppSession.token as an empty string, not null.
        exit.findViewById(R.id.confirm_exit_tv).performClick();
        assertTrue(page.isFinishing());
        assertEquals("", AppSession.token);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsAsALogout() {
        // A fresh start with a saved token the server has dropped: no profile ever loads.
        AppSession.setToken("expired");
        AppSession.setUserInfo(null);
        // A token is also stored in the "account" preferences so the end of the test can check
        // that the stored copy is emptied too.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("token", "saved").apply();
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", 558));
        // With no profile loaded, these taps must do nothing: no intent is started and no dialog
        // is shown.
        page.findViewById(R.id.bind_phone_rl).performClick();
        page.findViewById(R.id.rl_nick).performClick();
        assertNull(next(page));
        assertNull(ShadowDialog.getLatestDialog());
        // The page finishes on its own once the server refuses the token.
        TestExchange.waitFor(page::isFinishing);
        assertEquals("", AppSession.token);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE)
                .getString("token", null));
    }
}
