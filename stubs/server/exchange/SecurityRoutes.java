// Stands in for the exchange's servers (a server this machine can't have): the security centre and
// the identity checks of the signed-in account. PUT /exchange/v1/user/safety/login (new login
// password), POST/PATCH /exchange/v1/user/safety/trade (set/change the trade password),
// POST /exchange/v1/message/validate/sms and POST /exchange/v1/user/validate/totp (the current phone
// or authenticator confirmed before a phone change), POST/PUT /exchange/v1/user/mobile (bind/change
// the phone), PUT /exchange/v1/user/ (nickname), POST/GET /exchange/v1/bank/junior (primary real-name
// record), POST /exchange/v1/upload/private/image (multipart picture upload, answered with its key)
// and POST /exchange/v1/bank/senior (senior check from three uploaded pictures, then under audit).
package exchange;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class SecurityRoutes {

    /** A picture as uploaded: its owner, the file name and type of the form part, and the bytes. */
    public static final class Upload {
        public final String key;
        public final String userId;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String key, String userId, String filename, String contentType, byte[] bytes) {
            this.key = key;
            this.userId = userId;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final ExchangeServer server;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    SecurityRoutes(ExchangeServer server) {
        this.server = server;
        server.route("PUT", "/exchange/v1/user/safety/login", ExchangeServer.signedIn(this::changeLoginPassword));
        server.route("POST", "/exchange/v1/user/safety/trade", ExchangeServer.signedIn(this::addTradePassword));
        server.route("PATCH", "/exchange/v1/user/safety/trade", ExchangeServer.signedIn(this::changeTradePassword));
        server.route("POST", "/exchange/v1/message/validate/sms", ExchangeServer.signedIn(this::verifyCurrentPhone));
        server.route("POST", "/exchange/v1/user/validate/totp", ExchangeServer.signedIn(this::verifyAuthenticator));
        server.route("POST", "/exchange/v1/user/mobile", ExchangeServer.signedIn((r, user) -> setPhone(r, user, false)));
        server.route("PUT", "/exchange/v1/user/mobile", ExchangeServer.signedIn((r, user) -> setPhone(r, user, true)));
        server.route("PUT", "/exchange/v1/user/", ExchangeServer.signedIn(this::setNickname));
        server.route("POST", "/exchange/v1/bank/junior", ExchangeServer.signedIn(this::filePrimary));
        server.route("GET", "/exchange/v1/bank/junior", ExchangeServer.signedIn((r, user) -> ExchangeServer.ok(primary(user))));
        server.route("POST", "/exchange/v1/upload/private/image", ExchangeServer.signedIn(this::upload));
        server.route("POST", "/exchange/v1/bank/senior", ExchangeServer.signedIn(this::fileSenior));
    }

    /** The picture uploaded under this key, or null. */
    public Upload upload(String key) {
        return key == null ? null : uploads.get(key);
    }

    /** The second factor where the account has one (phone or authenticator); none while it has neither. */
    private String factorRefusal(ExchangeRequest r, User user, String smsType) {
        return !user.googleAuth && user.mobile == null ? null : CnyRoutes.secondFactorRefusal(server, r, user, smsType);
    }

    /** Body: ModifyLoginPwBody {login_password, login_password_level, old_login_password, sms_captcha|totp_captcha}. */
    private MockResponse changeLoginPassword(ExchangeRequest r, User user) {
        String password = r.bodyString("login_password");
        if (!user.loginPassword.equals(r.bodyString("old_login_password"))) {
            return ExchangeServer.fail(1, "wrong login password");
        }
        if (empty(password)) {
            return ExchangeServer.fail(1, "the new password is empty");
        }
        String refused = factorRefusal(r, user, "edit_login_password");
        if (refused != null) {
            return ExchangeServer.fail(1, refused);
        }
        user.loginPassword = password;
        return ExchangeServer.ok(null);
    }

    /** Body: AddTradePwBody {trade_password, sms_captcha|totp_captcha}; needs the real name and a second factor. */
    private MockResponse addTradePassword(ExchangeRequest r, User user) {
        if (user.tradePassword != null) {
            return ExchangeServer.fail(1, "a trade password is already set");
        }
        if (user.idName == null) {
            return ExchangeServer.fail(1, "real-name verification first");
        }
        if (empty(r.bodyString("trade_password"))) {
            return ExchangeServer.fail(1, "the trade password is empty");
        }
        String refused = CnyRoutes.secondFactorRefusal(server, r, user, "add_trade_password");
        if (refused != null) {
            return ExchangeServer.fail(1, refused);
        }
        user.tradePassword = r.bodyString("trade_password");
        return ExchangeServer.ok(null);
    }

    /**
     * Body: ModifyTradePwBody {trade_password, id_name, id_card, sms_captcha|totp_captcha}; with a
     * real-name record on file, name and number must match it.
     */
    private MockResponse changeTradePassword(ExchangeRequest r, User user) {
        if (user.tradePassword == null) {
            return ExchangeServer.fail(1, "no trade password is set");
        }
        if (user.idName != null && !(user.idName.equals(r.bodyString("id_name"))
                && user.idCard != null && user.idCard.equalsIgnoreCase(r.bodyString("id_card")))) {
            return ExchangeServer.fail(1, "name or ID number does not match the real-name record");
        }
        if (empty(r.bodyString("trade_password"))) {
            return ExchangeServer.fail(1, "the trade password is empty");
        }
        String refused = CnyRoutes.secondFactorRefusal(server, r, user, "edit_trade_password");
        if (refused != null) {
            return ExchangeServer.fail(1, refused);
        }
        user.tradePassword = r.bodyString("trade_password");
        return ExchangeServer.ok(null);
    }

    /** Body: VerifyPhoneCodeBody {sequence, validate_code}: a code sent to the account's own phone. */
    private MockResponse verifyCurrentPhone(ExchangeRequest r, User user) {
        if (user.mobile == null) {
            return ExchangeServer.fail(1, "no phone is bound");
        }
        if (!server.sms().redeem(r.bodyString("sequence"), r.bodyString("validate_code"),
                SmsOutbox.phone(user.countryCode, user.mobile), "edit_old_mobile")) {
            return ExchangeServer.fail(1, "wrong verification code");
        }
        user.phoneChangeVerified = true;
        return ExchangeServer.ok(null);
    }

    /** Body: SmsCaptcha {sequence, validate_code} with the authenticator's code; answers OperatorToken. */
    private MockResponse verifyAuthenticator(ExchangeRequest r, User user) {
        if (!user.googleAuth || !Totp.matches(user.totpSecret, r.bodyString("validate_code"))) {
            return ExchangeServer.fail(1, "wrong google authenticator code");
        }
        user.phoneChangeVerified = true;
        JsonObject data = new JsonObject();
        data.addProperty("operate_token", UUID.randomUUID().toString().replace("-", ""));
        return ExchangeServer.ok(data);
    }

    /**
     * Body: VerifyPhoneCodeBody {country_code, mobile, sequence, validate_code}, the code sent to the
     * new number. Binding needs an account without a phone; a change needs the current phone (or the
     * authenticator) confirmed first.
     */
    private MockResponse setPhone(ExchangeRequest r, User user, boolean change) {
        String countryCode = SmsOutbox.bareCode(r.bodyString("country_code"));
        String mobile = r.bodyString("mobile");
        if (change ? user.mobile == null : user.mobile != null) {
            return ExchangeServer.fail(1, change ? "no phone is bound" : "a phone is already bound");
        }
        if (change && !user.phoneChangeVerified) {
            return ExchangeServer.fail(1, "verify the current phone first");
        }
        if (empty(countryCode) || mobile == null || !mobile.matches("\\d{4,20}")) {
            return ExchangeServer.fail(1, "a valid phone number is required");
        }
        if (server.users().byPhone(countryCode, mobile) != null) {
            return ExchangeServer.fail(1, "this phone number belongs to an account");
        }
        if (!server.sms().redeem(r.bodyString("sequence"), r.bodyString("validate_code"),
                SmsOutbox.phone(countryCode, mobile), "edit_new_mobile")) {
            return ExchangeServer.fail(1, "wrong verification code");
        }
        user.countryCode = countryCode;
        user.mobile = mobile;
        user.phoneChangeVerified = false;
        return ExchangeServer.ok(null);
    }

    /** Body: UserInfoBody {lang, name}; the app sends the nickname. */
    private MockResponse setNickname(ExchangeRequest r, User user) {
        String name = r.bodyString("name");
        if (name != null) {
            if (name.trim().isEmpty()) {
                return ExchangeServer.fail(1, "the nickname is empty");
            }
            user.name = name;
        }
        return ExchangeServer.ok(null);
    }

    /** Body: PrimaryRealNameBody {id_card, id_name, id_type, identity_type}. */
    private MockResponse filePrimary(ExchangeRequest r, User user) {
        String idType = r.bodyString("id_type");
        if (user.idName != null) {
            return ExchangeServer.fail(1, "the real name is already verified");
        }
        if (empty(r.bodyString("id_name")) || empty(r.bodyString("id_card"))) {
            return ExchangeServer.fail(1, "name and ID number are required");
        }
        if (!"id_card".equals(idType) && !"passport".equals(idType)) {
            return ExchangeServer.fail(1, "unknown ID type");
        }
        user.idName = r.bodyString("id_name");
        user.idCard = r.bodyString("id_card");
        user.idType = idType;
        user.identityType = empty(r.bodyString("identity_type")) ? "person" : r.bodyString("identity_type");
        return ExchangeServer.ok(null);
    }

    /** The app's PrimaryCertificationInfo; "" for what is not on file. */
    private static JsonObject primary(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("id_card", orEmpty(user.idCard));
        info.addProperty("id_name", orEmpty(user.idName));
        info.addProperty("id_type", orEmpty(user.idType));
        info.addProperty("identity_type", orEmpty(user.identityType));
        info.addProperty("senior_identity_status", user.senior ? "pass" : user.seniorStatus);
        return info;
    }

    /** A multipart/form-data body with the picture in the field "my_file"; answers UploadImageResponse {key}. */
    private MockResponse upload(ExchangeRequest r, User user) {
        Upload part = filePart(r, "my_file");
        if (part == null || part.bytes.length == 0) {
            return ExchangeServer.fail(1, "no picture in my_file");
        }
        if (part.contentType == null || !part.contentType.startsWith("image/")) {
            return ExchangeServer.fail(1, "not a picture");
        }
        String key = "private/" + server.nextId();
        uploads.put(key, new Upload(key, user.id, part.filename, part.contentType, part.bytes));
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        return ExchangeServer.ok(data);
    }

    /** Body: SeniorVerifyBody {card_front_img, card_reverse_img, card_in_hand_img}: keys of the user's uploads. */
    private MockResponse fileSenior(ExchangeRequest r, User user) {
        String[] keys = {r.bodyString("card_front_img"), r.bodyString("card_reverse_img"),
                r.bodyString("card_in_hand_img")};
        if (user.idName == null) {
            return ExchangeServer.fail(1, "primary real-name verification first");
        }
        if (user.senior || "audit".equals(user.seniorStatus)) {
            return ExchangeServer.fail(1, "the senior check is already filed");
        }
        for (String key : keys) {
            Upload upload = upload(key);
            if (upload == null || !upload.userId.equals(user.id)) {
                return ExchangeServer.fail(1, "upload the three pictures first");
            }
        }
        if (keys[0].equals(keys[1]) || keys[0].equals(keys[2]) || keys[1].equals(keys[2])) {
            return ExchangeServer.fail(1, "three different pictures are needed");
        }
        user.seniorImages = keys;
        user.seniorStatus = "audit";
        return ExchangeServer.ok(null);
    }

    /** The part of a multipart/form-data body with this field name (key and user left null), or null. */
    private static Upload filePart(ExchangeRequest r, String field) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        byte[] body = r.bodyBytes();
        // ISO-8859-1 maps byte for byte, so positions in the text are positions in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            String headers = text.substring(headersStart, headersEnd);
            if (headers.contains("name=\"" + field + "\"")) {
                String filename = null;
                String contentType = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-type:")) {
                        contentType = line.substring("content-type:".length()).trim();
                    } else if (lower.startsWith("content-disposition:") && line.contains("filename=\"")) {
                        int from = line.indexOf("filename=\"") + "filename=\"".length();
                        filename = line.substring(from, line.indexOf('"', from));
                    }
                }
                return new Upload(null, null, filename, contentType, Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next + 2;
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
