// Stands in for the exchange's servers (a server this machine can't have): signing in by phone or
// e-mail (a picture captcha after a wrong password: code 5; the second factor when the account asks
// for it: code 9, then POST /exchange/v1/user/sign/in), signing up and resetting the login password
// by phone with an SMS code, the country list of the phone form, and the login-password check
// (POST /exchange/v1/user/safety/login).
package exchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

class LoginRoutes {
    /** Calling code and English name of the countries the exchange serves. */
    private static final String[][] COUNTRIES = {
            {"86", "China"}, {"852", "Hong Kong"}, {"853", "Macau"}, {"886", "Taiwan"}, {"1", "United States"},
            {"1", "Canada"}, {"44", "United Kingdom"}, {"81", "Japan"}, {"82", "Korea"}, {"65", "Singapore"},
            {"61", "Australia"}, {"49", "Germany"}, {"33", "France"}, {"7", "Russia"}, {"60", "Malaysia"}};

    private static final class Pending {
        final User user;
        final String signInLogId;

        Pending(User user, String signInLogId) {
            this.user = user;
            this.signInLogId = signInLogId;
        }
    }

    private final ExchangeServer server;
    /** Accounts (outbox address or lower-case e-mail) whose last password was wrong. */
    private final Set<String> captchaNeeded = new HashSet<>();
    /** Sign-ins waiting for their second factor, by operate_token. */
    private final Map<String, Pending> pending = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    LoginRoutes(ExchangeServer server) {
        this.server = server;
        server.route("POST", "/exchange/v1/app/user/sign/in/mobile", r -> signIn(r,
                SmsOutbox.phone(r.bodyString("country_code"), r.bodyString("mobile")),
                server.users().byPhone(r.bodyString("country_code"), r.bodyString("mobile"))));
        server.route("POST", "/exchange/v1/app/user/sign/in/email", r -> signIn(r,
                String.valueOf(r.bodyString("email")).toLowerCase(),
                server.users().byEmail(r.bodyString("email"))));
        server.route("POST", "/exchange/v1/user/sign/in", this::secondFactor);
        server.route("POST", "/exchange/v1/user/sign/up/mobile", this::signUp);
        server.route("PUT", "/exchange/v1/user/sign/reset/by/mobile", this::reset);
        server.route("GET", "/exchange/v1/user/sign/country", r -> countries());
        server.route("POST", "/exchange/v1/user/safety/login", ExchangeServer.signedIn(this::checkPassword));
    }

    /**
     * Body: the password (login_password). After a wrong password the account's next try needs a
     * picture captcha in the "captcha" header (code 5 until it comes).
     */
    private MockResponse signIn(ExchangeRequest r, String account, User user) {
        if (captchaNeeded.contains(account) && !SmsRoutes.captchaPasses(server, r.header("captcha"))) {
            return ExchangeServer.fail(5, "please enter the picture captcha");
        }
        if (user == null || !user.loginPassword.equals(r.bodyString("login_password"))) {
            captchaNeeded.add(account);
            return ExchangeServer.fail(1, "wrong account or password");
        }
        captchaNeeded.remove(account);
        if (user.operateProtect && (user.googleAuth || user.mobile != null)) {
            String operateToken = hex();
            Pending p = new Pending(user, server.nextId());
            pending.put(operateToken, p);
            JsonObject data = new JsonObject();
            data.addProperty("operate_token", operateToken);
            data.addProperty("sign_in_log_id", p.signInLogId);
            data.addProperty("protect_type", user.googleAuth ? "totp" : "mobile");
            data.addProperty("country_code", user.countryCode);
            data.addProperty("mobile", user.mobile);
            return ExchangeServer.envelope(9, "please enter the verification code", data);
        }
        return signedIn(user);
    }

    /**
     * Body: operate_token and sign_in_log_id of the code-9 answer, and sms_captcha (a "sign_in" code
     * sent to the account's phone) or totp_captcha (the authenticator's code).
     */
    private MockResponse secondFactor(ExchangeRequest r) {
        Pending p = pending.get(r.bodyString("operate_token"));
        if (p == null || !p.signInLogId.equals(r.bodyString("sign_in_log_id"))) {
            return ExchangeServer.fail(1, "the sign-in has expired, please sign in again");
        }
        User user = p.user;
        JsonObject sms = object(r.json().get("sms_captcha"));
        JsonObject totp = object(r.json().get("totp_captcha"));
        boolean passed = sms != null
                ? user.mobile != null && server.sms().redeem(SmsRoutes.text(sms, "sequence"),
                SmsRoutes.text(sms, "validate_code"), SmsOutbox.phone(user.countryCode, user.mobile), "sign_in")
                : totp != null && user.googleAuth && Totp.matches(user.totpSecret, SmsRoutes.text(totp, "validate_code"));
        if (!passed) {
            return ExchangeServer.fail(1, "wrong verification code");
        }
        pending.remove(r.bodyString("operate_token"));
        return signedIn(user);
    }

    /** The app's UserRegisterInfo; the "sign_up" code must match. The new account is signed in. */
    private MockResponse signUp(ExchangeRequest r) {
        String countryCode = r.bodyString("country_code");
        String mobile = r.bodyString("mobile");
        String password = r.bodyString("login_password");
        if (countryCode == null || mobile == null || mobile.isEmpty()) {
            return ExchangeServer.fail(1, "a phone number is required");
        }
        if (server.users().byPhone(countryCode, mobile) != null) {
            return ExchangeServer.fail(1, "this phone number is already registered");
        }
        if (password == null || password.length() < 6) {
            return ExchangeServer.fail(1, "the password needs at least 6 characters");
        }
        if (!server.sms().redeem(r.bodyString("sequence"), r.bodyString("validate_code"),
                SmsOutbox.phone(countryCode, mobile), "sign_up")) {
            return ExchangeServer.fail(1, "wrong verification code");
        }
        User user = server.users().addPhone(countryCode, mobile, password);
        user.name = r.bodyString("name");
        return signedIn(user);
    }

    /** The app's UserRegisterInfo without a name; the "reset_login_password" code must match. */
    private MockResponse reset(ExchangeRequest r) {
        String countryCode = r.bodyString("country_code");
        String mobile = r.bodyString("mobile");
        String password = r.bodyString("login_password");
        User user = countryCode == null ? null : server.users().byPhone(countryCode, mobile);
        if (user == null) {
            return ExchangeServer.fail(1, "no account has this phone number");
        }
        if (password == null || password.length() < 6) {
            return ExchangeServer.fail(1, "the password needs at least 6 characters");
        }
        if (!server.sms().redeem(r.bodyString("sequence"), r.bodyString("validate_code"),
                SmsOutbox.phone(countryCode, mobile), "reset_login_password")) {
            return ExchangeServer.fail(1, "wrong verification code");
        }
        user.loginPassword = password;
        return ExchangeServer.ok(null);
    }

    /** The app's CityEntity list: key (calling code), value (name), first_letter (its index). */
    private MockResponse countries() {
        JsonArray list = new JsonArray();
        for (String[] country : COUNTRIES) {
            JsonObject c = new JsonObject();
            c.addProperty("key", country[0]);
            c.addProperty("value", country[1]);
            c.addProperty("first_letter", country[1].substring(0, 1));
            list.add(c);
        }
        return ExchangeServer.ok(list);
    }

    /** Body: login_password of the signed-in account (ModifyLoginPwBody). */
    private MockResponse checkPassword(ExchangeRequest r, User user) {
        if (!user.loginPassword.equals(r.bodyString("login_password"))) {
            return ExchangeServer.fail(1, "wrong login password");
        }
        return ExchangeServer.ok(null);
    }

    /** The profile with a new login token (UserInfo.token). */
    private MockResponse signedIn(User user) {
        JsonObject info = user.info();
        info.addProperty("token", server.users().issueToken(user));
        return ExchangeServer.ok(info);
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private String hex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
