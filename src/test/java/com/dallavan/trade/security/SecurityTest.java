/*
 * Covers the security centre and the screens it opens, each a CommonActivity chosen by its
 * fragment_type extra: login and trade passwords, changing or adding a phone, primary and senior
 * real-name checks, and the certification guide. Tests sign in against the in-process exchange
 * server, load the profile into AppSession, fill a screen's fields and take SMS codes from the
 * server's outbox. They then check the server's User record, the latest toast, the finishing state
 * or the intent started next. The helpers near the top sign in, type codes and wait for toasts.
 * Those further down build PNG files, answer gallery picks and swap a picture for a named pipe, so
 * that its read can be held while the screen is destroyed.
 */
package com.dallavan.trade.security;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.R;
import com.dallavan.trade.TestExchange;
import com.dallavan.trade.login.LoginActivity;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.utils.AppConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import exchange.ExchangeServer;
import io.reactivex.plugins.RxJavaPlugins;
import exchange.SmsOutbox;
import exchange.User;

import static com.dallavan.trade.Screens.next;
import static com.dallavan.trade.Screens.open;
import static com.dallavan.trade.Screens.text;
import static com.dallavan.trade.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security centre and what it opens: passwords, phone, real-name and senior checks, the guide. Real graphics, so
 * the picked ID-card pictures decode and re-encode as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurityTest {
    /**
     * The in-process server. Tests read codes, user records and uploads from it and can make
     * chosen paths answer 500.
     */
    private final ExchangeServer server = TestExchange.server();

    /** A signed-in phone account with its profile loaded, as the security centre leaves it. */
    private static User signedIn(boolean realName) {
        // signIn creates the account. The real-name fields are then set on the server's record, so
        // the profile built from it carries them.
        User user = TestExchange.signIn();
        if (realName) {
            user.idName = "张三";
            user.idCard = "110101199003070011";
            user.idType = "id_card";
            user.identityType = "person";
        }
        // The profile is parsed from the record's own info() JSON, so AppSession sees the record
        // as it stands now.
        AppSession.setUserInfo(new Gson().fromJson(user.info(), UserInfo.class));
        return user;
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Makes a disabled button fail the test rather than be tapped.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static String newPhone() {
        // "137" followed by eight zero-padded random digits, always eleven digits in all: nextInt
        // returning 4521 gives 13700004521. A random number is unlikely to be bound to an account
        // already.
        return String.format("137%08d", new Random().nextInt(100000000));
    }

    /** Asks the screen's code widget for an SMS code and types the one that reached {@code to}. */
    private void typeSmsCode(Activity activity, String to) {
        View getCode = activity.findViewById(R.id.tv_get_verify_code);
        // If the countdown is already running, a code was already sent, and the last one is typed
        // again instead of asking for another.
        if (getCode.isClickable()) {
            getCode.performClick();
        }
        // The countdown starts once the app has the code's sequence.
        TestExchange.waitFor(() -> !getCode.isClickable());
        // lastCode reads the newest code the server sent to that address.
        type(activity, R.id.et_verify_code, server.lastCode(to));
    }

    /** Types the code that the screen asked for itself as it opened, once its countdown shows the code was sent. */
    private void typeSentCode(Activity activity, String to) {
        // There is no tap here: the screen sends its request as it opens, and the widget turning
        // unclickable shows that the code went out.
        TestExchange.waitFor(() -> !activity.findViewById(R.id.tv_get_verify_code).isClickable());
        type(activity, R.id.et_verify_code, server.lastCode(to));
    }

    private void waitForToast(String text) {
        // Polls until the newest toast has exactly this text. An earlier toast with the same text
        // would also satisfy it.
        TestExchange.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void securityCentreWaitsForTheProfileThenShowsTheAccountAndOpensEachItem() {
        User user = TestExchange.signIn();
        // These values on the server record decide the status texts checked further down.
        user.idName = "张三";
        user.tradePassword = "Trade123";
        // A fresh start: a token is restored, no profile is loaded. A screen recreated then opens; the
        // security centre's rows wait for a profile, which a token the server no longer knows never gets.
        String token = AppSession.token;
        // A token with no profile loaded is the state after a fresh start.
        AppSession.setUserInfo(null);
        // With no profile, the fragment_type 516 screen opens titled for setting the trade
        // password.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_capital_pw), open(516).getTitle().toString());
        // The server does not know this token, so the profile never loads.
        AppSession.setToken("expired");
        Activity expired = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        expired.findViewById(R.id.bind_phone_rl).performClick();
        expired.findViewById(R.id.capital_password_rl).performClick();
        // Neither tap started a screen, because both rows wait for the profile.
        assertNull(next(expired));

        AppSession.setToken(token);
        // The fragment_type 529 screen starts the security centre from its security-centre row.
        Activity settings = open(529);
        settings.findViewById(R.id.tv_security_center).performClick();
        Activity security = Robolectric.buildActivity(SecurityActivity.class, next(settings)).setup().get();
        // The bound phone appears only once the profile has loaded, so this wait covers the load.
        TestExchange.waitFor(() -> text(security, R.id.binded_phone_tv).equals(user.mobile));
        assertEquals(security.getString(R.string.unbinded_email), text(security, R.id.binded_email));
        // A saved trade password shows the "reset" text, and a set idName shows "primary" on the
        // real-name row.
        assertEquals(security.getString(R.string.reset), text(security, R.id.capital_pw_status_tv));
        assertEquals(security.getString(R.string.primary), text(security, R.id.name_verified_status));
        // Pairs each row with the fragment_type its tap must start.
        int[][] rows = {{R.id.bind_phone_rl, 512}, {R.id.login_password_rl, 515}, {R.id.capital_password_rl, 516},
                {R.id.name_verified_rl, 518}};
        for (int[] row : rows) {
            security.findViewById(row[0]).performClick();
            assertEquals(row[1], next(security).getIntExtra("fragment_type", 0));
        }

        // Logging out finishes the security centre.
        AppConfig.logout(security);
        assertTrue(security.isFinishing());
    }

    @Test
    public void changeLoginPasswordRefusesAWrongOldPasswordThenChangesItAndLogsOut() {
        User user = signedIn(false);
        Activity activity = open(515);
        // Everything is right except the old password, so the refusal can only come from that
        // field.
        type(activity, R.id.old_pw_et, "wrong");
        type(activity, R.id.new_pw_et, "N3wPassw0rd");
        type(activity, R.id.new_pw_repeat_et, "N3wPassw0rd");
        typeSmsCode(activity, SmsOutbox.phone(user.countryCode, user.mobile));
        click(activity, R.id.next_step_bt);
        waitForToast("wrong login password");
        // The server keeps the password that signIn created.
        assertEquals("Passw0rd!", user.loginPassword);

        // Only the old password is retyped; the code already typed is sent again and is accepted.
        type(activity, R.id.old_pw_et, "Passw0rd!");
        click(activity, R.id.next_step_bt);
        TestExchange.waitFor(activity::isFinishing);
        assertEquals("N3wPassw0rd", user.loginPassword);
        // A changed login password ends the session: the token is cleared and the login screen
        // started.
        assertEquals("", AppSession.token);
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void tradePasswordIsSetThenChangedOnlyWithTheRealNameRecord() {
        User user = signedIn(true);
        String phone = SmsOutbox.phone(user.countryCode, user.mobile);
        Activity set = open(516);
        assertEquals(set.getString(R.string.set_capital_pw), set.getTitle().toString());
        // With no trade password yet, the ID-number row is hidden.
        assertEquals(View.GONE, set.findViewById(R.id.rl_et_id_number).getVisibility());
        // capital_password_repeat_et takes the new password and et_confirm_pw takes its repeat.
        type(set, R.id.capital_password_repeat_et, "Trade123");
        type(set, R.id.et_confirm_pw, "Trade123");
        typeSmsCode(set, phone);
        click(set, R.id.next_step_bt);
        TestExchange.waitFor(set::isFinishing);
        assertEquals("Trade123", user.tradePassword);
        // The profile in AppSession is updated to report a trade password.
        assertTrue(AppSession.userInfo.isHas_trade_password());

        Activity change = open(516);
        // Once a trade password exists, the same fragment_type opens titled for a change and asks
        // for the name and ID number.
        assertEquals(change.getString(R.string.modify_capital_pw), change.getTitle().toString());
        type(change, R.id.capital_password_repeat_et, "Trade456");
        type(change, R.id.et_confirm_pw, "Trade456");
        type(change, R.id.et_id_name, "张三");
        // This number differs from the record only in its last digit.
        type(change, R.id.et_id_number, "110101199003070012");
        typeSmsCode(change, phone);
        click(change, R.id.next_step_bt);
        waitForToast("name or ID number does not match the real-name record");
        // The refused change leaves the old trade password in place.
        assertEquals("Trade123", user.tradePassword);

        type(change, R.id.et_id_number, "110101199003070011");
        // Asks for a new code only if the earlier countdown has ended; otherwise the code already
        // sent is typed again.
        typeSmsCode(change, phone);
        click(change, R.id.next_step_bt);
        TestExchange.waitFor(change::isFinishing);
        assertEquals("Trade456", user.tradePassword);
    }

    @Test
    public void changePhoneVerifiesTheOldNumberThenBindsTheNewOne() {
        User user = signedIn(false);
        Activity verify = open(512);
        assertEquals(verify.getString(R.string.modify_phone), verify.getTitle().toString());
        typeSmsCode(verify, SmsOutbox.phone(user.countryCode, user.mobile));
        String code = text(verify, R.id.et_verify_code);
        // Uses the same sure-to-be-wrong choice of code as in registration.
        type(verify, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.next_step_bt);
        waitForToast("wrong verification code");
        // A wrong code starts no next screen.
        assertNull(next(verify));
        type(verify, R.id.et_verify_code, code);
        click(verify, R.id.next_step_bt);
        TestExchange.waitFor(verify::isFinishing);

        // Once the old number is verified, the screen for entering the new number opens.
        Activity change = open(next(verify));
        assertEquals(change.getString(R.string.change_phone), change.getTitle().toString());
        String phone = newPhone();
        type(change, R.id.phone_et, phone);
        click(change, R.id.next_step_bt);
        Intent confirmIntent = next(change);
        // The change screen starts fragment_type 514 for the new number, with country code 86.
        assertEquals(514, confirmIntent.getIntExtra("fragment_type", 0));
        assertEquals("86", confirmIntent.getStringExtra("country_code"));

        // The new number gets its code as soon as the screen opens.
        Activity confirm = open(confirmIntent);
        typeSentCode(confirm, SmsOutbox.phone("86", phone));
        click(confirm, R.id.next_step_bt);
        TestExchange.waitFor(confirm::isFinishing);
        assertEquals(phone, user.mobile);
    }

    @Test
    public void anAccountWithoutAPhoneBindsOne() {
        // Creates an email-only account directly on the server, issues its token and loads its
        // profile, so the session has no phone.
        User user = server.users().addEmail("bind" + newPhone() + "@example.com", "Passw0rd!");
        AppSession.setToken(server.users().issueToken(user));
        AppSession.setUserInfo(new Gson().fromJson(user.info(), UserInfo.class));
        // The fragment_type 564 screen is titled for adding a phone.
        Activity add = open(564);
        assertEquals(add.getString(R.string.add_phone), add.getTitle().toString());
        String phone = newPhone();
        type(add, R.id.phone_et, phone);
        click(add, R.id.next_step_bt);

        // The next screen asks for the new number's code as it opens.
        Activity confirm = open(next(add));
        typeSentCode(confirm, SmsOutbox.phone("86", phone));
        click(confirm, R.id.next_step_bt);
        TestExchange.waitFor(confirm::isFinishing);
        assertEquals("86", user.countryCode);
        assertEquals(phone, user.mobile);
    }

    @Test
    public void primaryRealNameIsFiledAndShownWithTheSeniorCheckOpen() {
        User user = signedIn(false);
        Activity form = open(517);
        View next = form.findViewById(R.id.next_step_bt);
        // The next button starts out unclickable.
        assertFalse(next.isClickable());
        form.findViewById(R.id.credentials_type_tv).performClick();
        // The passport row in the type dialog sets the credentials type text.
        ShadowDialog.getLatestDialog().findViewById(R.id.passport_tv).performClick();
        assertEquals(form.getString(R.string.passport), text(form, R.id.credentials_type_tv));
        ((CheckBox) form.findViewById(R.id.committed_cb)).setChecked(true);
        type(form, R.id.name_et, "李四");
        // performClick still runs the listener on an unclickable view. The tap reaches the
        // screen's own check, which wants both name and number.
        form.findViewById(R.id.next_step_bt).performClick();
        waitForToast("name and ID number are required");

        ((CheckBox) form.findViewById(R.id.committed_cb)).setChecked(false);
        type(form, R.id.credentials_number_et, "E12345678");
        // A number without the committed box ticked leaves next unclickable. Ticking the box with
        // both fields filled makes it clickable.
        assertFalse(next.isClickable());
        ((CheckBox) form.findViewById(R.id.committed_cb)).setChecked(true);
        assertTrue(next.isClickable());
        // The primary-check path answers 500 until the finally clears it.
        server.breakCalls("/exchange/v1/bank/junior");
        try {
            next.performClick();
            waitForToast("HTTP 500 Server Error");
        } finally {
            server.breakCalls(null);
        }
        next.performClick();
        TestExchange.waitFor(form::isFinishing);
        // Filing shows the success toast, and the server stores the name.
        assertEquals(form.getString(R.string.primary_real_name_success), ShadowToast.getTextOfLatestToast());
        assertEquals("李四", user.idName);

        // The next screen shows the filed record once it has loaded.
        Activity info = open(next(form));
        TestExchange.waitFor(() -> text(info, R.id.real_name_tv).equals("李四"));
        assertEquals(info.getString(R.string.personal_verify), text(info, R.id.credentials_type_tv));
        assertEquals(info.getString(R.string.passport), text(info, R.id.id_card_type_tv));
        assertEquals("E12345678", text(info, R.id.id_number_tv));
        // The senior check is still shown as not done, and its row opens fragment_type 519.
        assertEquals(info.getString(R.string.has_not_verified), text(info, R.id.certification_status_tv));
        info.findViewById(R.id.senior_certification_rl).performClick();
        assertEquals(519, next(info).getIntExtra("fragment_type", 0));
    }

    /**
     * Builds and sets up a CommonActivity for the given fragment_type and keeps its controller, so
     * a test can later take the screen through pause, stop and destroy.
     */
    private static ActivityController<CommonActivity> page(int type) {
        return Robolectric.buildActivity(CommonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", type)).setup();
    }

    @Test
    public void screensLeftBeforeTheirAnswersTakeNone() throws IOException {
        User user = signedIn(false);
        ActivityController<CommonActivity> realName = page(517);
        type(realName.get(), R.id.name_et, "李四");
        type(realName.get(), R.id.credentials_number_et, "E12345678");
        ((CheckBox) realName.get().findViewById(R.id.committed_cb)).setChecked(true);
        // Each block sends one request and destroys the screen through its controller before the
        // answer arrives.
        TestExchange.leaveBeforeTheAnswer(() -> click(realName.get(), R.id.next_step_bt), () -> realName.pause().stop().destroy());

        ActivityController<CommonActivity> info = page(518);
        // For this screen, a pause followed by a resume is the action that sends its request.
        TestExchange.leaveBeforeTheAnswer(() -> info.pause().resume(), () -> info.pause().stop().destroy());

        ActivityController<CommonActivity> trade = page(516);
        type(trade.get(), R.id.capital_password_repeat_et, "Trade123");
        type(trade.get(), R.id.et_confirm_pw, "Trade123");
        typeSmsCode(trade.get(), SmsOutbox.phone(user.countryCode, user.mobile));
        TestExchange.leaveBeforeTheAnswer(() -> click(trade.get(), R.id.next_step_bt), () -> trade.pause().stop().destroy());
        // The trade password reached the server even though the screen was gone.
        assertEquals("Trade123", user.tradePassword);

        // Storage permission is granted before the picture screens are used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CommonActivity> upload = page(519);
        pick(upload.get(), R.id.id_card_photo_1, picture("front.png", 0xCC3333));
        pick(upload.get(), R.id.id_card_photo_2, picture("back.png", 0x3333CC));
        TestExchange.leaveBeforeTheAnswer(() -> click(upload.get(), R.id.next_step_bt), () -> upload.pause().stop().destroy());

        ActivityController<CommonActivity> oldPhone = page(512);
        typeSmsCode(oldPhone.get(), SmsOutbox.phone(user.countryCode, user.mobile));
        TestExchange.leaveBeforeTheAnswer(() -> click(oldPhone.get(), R.id.next_step_bt), () -> oldPhone.pause().stop().destroy());
        String phone = newPhone();
        ActivityController<CommonActivity> newPhone = Robolectric.buildActivity(CommonActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", 514)
                .putExtra("phone", phone).putExtra("country_code", "86")).setup();
        typeSentCode(newPhone.get(), SmsOutbox.phone("86", phone));
        TestExchange.leaveBeforeTheAnswer(() -> click(newPhone.get(), R.id.next_step_bt), () -> newPhone.pause().stop().destroy());
        // The new number is bound on the server even though the confirming screen was destroyed.
        assertEquals(phone, user.mobile);

        ActivityController<CommonActivity> password = page(515);
        type(password.get(), R.id.old_pw_et, "Passw0rd!");
        type(password.get(), R.id.new_pw_et, "N3wPassw0rd");
        type(password.get(), R.id.new_pw_repeat_et, "N3wPassw0rd");
        typeSmsCode(password.get(), SmsOutbox.phone(user.countryCode, user.mobile));
        TestExchange.leaveBeforeTheAnswer(() -> click(password.get(), R.id.next_step_bt), () -> password.pause().stop().destroy());
    }

    /** A small picture in a file, as a gallery would hand it over. */
    private static File picture(String name, int rgb) throws IOException {
        // A 64 by 40 image painted one colour, pixel by pixel.
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // A fresh directory for each call, so two pictures with the same name in one test do not
        // replace each other.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + new Random().nextInt(1000000));
        assertTrue(dir.mkdirs());
        File file = new File(dir, name);
        // Written as PNG, so the file decodes like a real gallery picture.
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Taps the picture, chooses the gallery and answers the pick with the file. */
    private static void pick(Activity activity, int imageId, File picture) {
        activity.findViewById(imageId).performClick();
        // The picture's dialog offers the gallery, and choosing it must start an ACTION_PICK for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_from_galley).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // Answers that request as a gallery would, with RESULT_OK and the file's Uri as its data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void seniorCheckUploadsTheCardPicturesInOrderAndFilesThem() throws IOException {
        User user = signedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The upload screen shows the name from the real-name record.
        Activity step1 = open(519);
        assertEquals("张三", text(step1, R.id.id_name_tv));
        String front = step1.getString(R.string.upload_front, step1.getString(R.string.id_card));
        // The label follows the profile's idType and names the front of an ID card.
        TestExchange.waitFor(() -> text(step1, R.id.tv_text_1).equals(front));
        // Next stays disabled until both sides are picked.
        assertFalse(step1.findViewById(R.id.next_step_bt).isEnabled());
        pick(step1, R.id.id_card_photo_1, picture("front.png", 0xCC3333));
        pick(step1, R.id.id_card_photo_2, picture("back.png", 0x3333CC));
        click(step1, R.id.next_step_bt);
        TestExchange.waitFor(step1::isFinishing);

        Intent step2Intent = next(step1);
        assertEquals(520, step2Intent.getIntExtra("fragment_type", 0));
        // The url extra holds the server's upload keys, the front first and then the back, and
        // each key maps to the uploaded file's name.
        List<String> keys = step2Intent.getStringArrayListExtra("url");
        assertEquals("front.png", server.security().upload(keys.get(0)).filename);
        assertEquals("back.png", server.security().upload(keys.get(1)).filename);

        Activity step2 = open(step2Intent);
        assertFalse(step2.findViewById(R.id.finish_bt).isEnabled());
        pick(step2, R.id.id_card_hand_iv, picture("hand.png", 0x33CC33));
        click(step2, R.id.finish_bt);
        TestExchange.waitFor(step2::isFinishing);
        // Finishing files the check for audit, with images in this order: the two card sides, then
        // the hand-held picture.
        assertEquals("audit", user.seniorStatus);
        assertEquals(keys.get(0), user.seniorImages[0]);
        assertEquals(keys.get(1), user.seniorImages[1]);
        assertEquals("hand.png", server.security().upload(user.seniorImages[2]).filename);

        Activity done = open(next(step2));
        assertEquals(done.getString(R.string.real_name_verify), done.getTitle().toString());
    }

    @Test
    public void aPictureGoneOrAnUploadRefusedEndsItWithoutLeavingItsDialogUp() throws IOException {
        signedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity step1 = open(519);
        File gone = picture("front.png", 0xCC3333);
        pick(step1, R.id.id_card_photo_1, gone);
        pick(step1, R.id.id_card_photo_2, picture("back.png", 0x3333CC));
        // The picked file is removed from the gallery before the upload reads it.
        assertTrue(gone.delete());
        // The progress dialog is up right after the tap and goes away when the read fails.
        click(step1, R.id.next_step_bt);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestExchange.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failure leaves the screen open and shows a toast.
        assertFalse(step1.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The session ends before the next try: the server refuses the upload and its reason is shown.
        pick(step1, R.id.id_card_photo_1, picture("front.png", 0xCC3333));
        // An unknown token makes the server refuse the upload, and its message becomes the toast.
        AppSession.setToken("ended");
        click(step1, R.id.next_step_bt);
        TestExchange.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(step1.isFinishing());
        assertEquals("not signed in", ShadowToast.getTextOfLatestToast());

        // Clears earlier toasts, so the non-null check below sees only this screen's toast.
        ShadowToast.reset();
        // Step two is opened directly with two keys in the url extra, so it does not depend on
        // step one.
        Activity step2 = open(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", 520)
                .putStringArrayListExtra("url", new ArrayList<>(Arrays.asList("front", "back"))));
        File hand = picture("hand.png", 0x33CC33);
        pick(step2, R.id.id_card_hand_iv, hand);
        assertTrue(hand.delete());
        click(step2, R.id.finish_bt);
        TestExchange.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(step2.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        pick(step2, R.id.id_card_hand_iv, picture("hand.png", 0x33CC33));
        click(step2, R.id.finish_bt);
        TestExchange.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(step2.isFinishing());
        assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardScreenLeftWhileItsPictureIsStillReadTakesNone() throws Exception {
        signedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CommonActivity> step1 = page(519);
        File front = picture("held-front.png", 0xCC3333);
        pick(step1.get(), R.id.id_card_photo_1, front);
        pick(step1.get(), R.id.id_card_photo_2, picture("back.png", 0x3333CC));
        // Step one is destroyed while the read of its front picture is held.
        leaveWhileReading(step1, R.id.next_step_bt, front);

        ActivityController<CommonActivity> step2 = Robolectric.buildActivity(CommonActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("fragment_type", 520)
                .putStringArrayListExtra("url", new ArrayList<>(Arrays.asList("front", "back")))).setup();
        File hand = picture("held-hand.png", 0x33CC33);
        pick(step2.get(), R.id.id_card_hand_iv, hand);
        // Step two goes through the same hold with its hand-held picture.
        leaveWhileReading(step2, R.id.finish_bt, hand);
    }

    /**
     * Taps the button with the picture turned into a pipe, so that its compression waits on the read, leaves the
     * screen, then lets the read go on; fails with what the compression threw after the screen was gone.
     */
    private static void leaveWhileReading(ActivityController<CommonActivity> screen, int button, File picture)
            throws Exception {
        // Keeps the picture's bytes, then puts a named pipe at the same path. mkfifo must exit
        // with 0.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        assertTrue(picture.delete());
        assertEquals(0, new ProcessBuilder("mkfifo", picture.getPath()).start().waitFor());
        // RxJava hands errors that have nowhere to go to this global handler, such as errors
        // arriving after a subscription was disposed. They are collected here so the test can
        // require that there are none.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(thrown::add);
        try {
            click(screen.get(), button);
            // This opens once the compression has opened the pipe for its first pass, which then waits for the bytes;
            // its second pass reads the file put back under the name.
            try (FileOutputStream pipe = new FileOutputStream(picture)) {
                // With the pipe held open, its name is removed and the real bytes written back. A
                // later open by that name gets an ordinary file, while the held read keeps using
                // the pipe.
                assertTrue(picture.delete());
                Files.write(picture.toPath(), bytes);
                // The screen is destroyed while the first pass is still blocked on the pipe.
                screen.pause().stop().destroy();
                // Only now does the first pass get its data. Closing the stream at the end of the
                // block gives it end of file.
                pipe.write(bytes);
            }
            File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
            // Done when an error has been caught, or when a file with the picture's name appears
            // in the external cache as the compression's output.
            TestExchange.waitFor(() -> !thrown.isEmpty() || saved(cache, picture.getName()));
        } finally {
            // Restores RxJava's default handler, so this one catches nothing for later tests.
            RxJavaPlugins.reset();
        }
        // Comparing with an empty list puts any caught throwable into the failure message.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    private static boolean saved(File cache, String name) {
        try {
            // Searches the cache tree for a path whose last element is the name. An IOException,
            // such as while the cache does not exist yet, counts as not saved, so the wait keeps
            // polling.
            return Files.walk(cache.toPath()).anyMatch(path -> path.endsWith(name));
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void certificationGuideListsTheStepsStillOpen() {
        signedIn(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragment_type", 524).putExtra("nee_verify_type", 0);
        Activity guide = open(intent);
        assertEquals(guide.getString(R.string.cny_withdraw), guide.getTitle().toString());
        assertEquals(guide.getString(R.string.need_certification_tips, guide.getString(R.string.cny_withdraw)),
                text(guide, R.id.tv_tips));
        // The rows get their click listeners only after the screen has loaded, so a tap before
        // then would start nothing.
        TestExchange.waitFor(() -> guide.findViewById(R.id.rl_real_name).hasOnClickListeners());
        // Pairs each row with the fragment_type its tap must start.
        int[][] rows = {{R.id.rl_real_name, 519}, {R.id.rl_capital, 516}, {R.id.rl_bind_card, 521}};
        for (int[] row : rows) {
            guide.findViewById(row[0]).performClick();
            assertEquals(row[1], next(guide).getIntExtra("fragment_type", 0));
        }
    }
}
