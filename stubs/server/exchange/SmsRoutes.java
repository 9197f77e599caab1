// Stands in for the exchange's servers (a server this machine can't have): SMS and voice codes and
// picture captchas. GET /exchange/v1/message/sms sends a code to a phone (into the SmsOutbox),
// PUT /exchange/v1/message/validate/sms checks a typed code before the step that uses it up,
// GET/POST /exchange/v1/user/sign/captcha hand out and check picture captchas.
package exchange;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

class SmsRoutes {
    /** Codes a number gets before the next one needs a picture captcha (header "captcha"). */
    private static final int FREE_SENDS = 5;

    private final ExchangeServer server;
    /** Codes sent per outbox address since its last picture captcha. */
    private final Map<String, Integer> sends = new HashMap<>();

    SmsRoutes(ExchangeServer server) {
        this.server = server;
        server.route("GET", "/exchange/v1/message/sms", this::send);
        server.route("PUT", "/exchange/v1/message/validate/sms", this::validate);
        server.route("GET", "/exchange/v1/user/sign/captcha", r -> picture());
        server.route("POST", "/exchange/v1/user/sign/captcha", this::checkPicture);
    }

    /**
     * True when the header holds the app's {"sequence","validate_code"} of a captcha the user read
     * right; the captcha is used up.
     */
    static boolean captchaPasses(ExchangeServer server, String header) {
        if (header == null || header.isEmpty()) {
            return false;
        }
        try {
            JsonElement json = JsonParser.parseString(header);
            if (!json.isJsonObject()) {
                return false;
            }
            JsonObject captcha = json.getAsJsonObject();
            return server.captchas().redeem(text(captcha, "sequence"), text(captcha, "validate_code"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String text(JsonObject json, String name) {
        JsonElement e = json == null ? null : json.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * Query: country_code, mobile, is_voice (1 voice, 0 SMS), sms_type. A sign-up code only for a
     * number with no account, sign-in and password-reset codes only for one with an account.
     * Answers the VerifyCodeSequence {sequence}.
     */
    private MockResponse send(ExchangeRequest r) {
        String countryCode = r.query("country_code");
        String mobile = r.query("mobile");
        String smsType = r.query("sms_type");
        if (countryCode == null || countryCode.isEmpty() || mobile == null || !mobile.matches("\\d{4,20}")) {
            return ExchangeServer.fail(1, "a valid phone number is required");
        }
        if (smsType == null || smsType.isEmpty()) {
            return ExchangeServer.fail(1, "sms_type is required");
        }
        boolean registered = server.users().byPhone(countryCode, mobile) != null;
        if ("sign_up".equals(smsType) && registered) {
            return ExchangeServer.fail(1, "this phone number is already registered");
        }
        if (("sign_in".equals(smsType) || "reset_login_password".equals(smsType)) && !registered) {
            return ExchangeServer.fail(1, "no account has this phone number");
        }
        String to = SmsOutbox.phone(countryCode, mobile);
        int count = sends.containsKey(to) ? sends.get(to) : 0;
        if (count >= FREE_SENDS) {
            if (!captchaPasses(server, r.header("captcha"))) {
                return ExchangeServer.fail(5, "please enter the picture captcha");
            }
            count = 0;
        }
        sends.put(to, count + 1);
        SmsOutbox.Sms sms = server.sms().send(to, smsType, "1".equals(r.query("is_voice")));
        JsonObject data = new JsonObject();
        data.addProperty("sequence", sms.sequence);
        return ExchangeServer.ok(data);
    }

    /** Body: country_code, mobile, sequence, validate_code. The code stays valid for the next step. */
    private MockResponse validate(ExchangeRequest r) {
        String to = SmsOutbox.phone(r.bodyString("country_code"), r.bodyString("mobile"));
        if (!server.sms().check(r.bodyString("sequence"), r.bodyString("validate_code"), to, null)) {
            return ExchangeServer.fail(1, "wrong verification code");
        }
        return ExchangeServer.ok(null);
    }

    /** The app's PicCaptcha {sequence, img}. */
    private MockResponse picture() {
        Captchas.Captcha captcha = server.captchas().create();
        JsonObject data = new JsonObject();
        data.addProperty("sequence", captcha.sequence);
        data.addProperty("img", captcha.img);
        return ExchangeServer.ok(data);
    }

    /** Body: sequence, validate_code. The captcha stays valid for the request it is sent with. */
    private MockResponse checkPicture(ExchangeRequest r) {
        if (!server.captchas().check(r.bodyString("sequence"), r.bodyString("validate_code"))) {
            return ExchangeServer.fail(1, "wrong picture captcha");
        }
        return ExchangeServer.ok(null);
    }
}
