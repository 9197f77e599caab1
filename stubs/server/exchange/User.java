// Stands in for the exchange's servers (a server this machine can't have): one account as the
// exchange keeps it. Endpoint groups read and change these fields as their requests say.
package exchange;

import com.google.gson.JsonObject;

public class User {
    public final String id;
    /** Country calling code without "+", e.g. "86"; null while no phone is bound. */
    public String countryCode;
    public String mobile;
    public String email;
    public String loginPassword;
    /** Null until a trade password is set. */
    public String tradePassword;
    /** Nickname. */
    public String name;
    /** Google authenticator bound (two-factor by TOTP instead of SMS). */
    public boolean googleAuth;
    /** The authenticator's shared key while googleAuth is set (codes: Totp.code). */
    public String totpSecret;
    /** Sign-in asks for the second factor (SMS/voice code, or the TOTP code) after the password. */
    public boolean operateProtect;
    /** Primary verification: the real name filed, null until then. */
    public String idName;
    /** Senior verification passed. */
    public boolean senior;
    /** The rest of the primary record (id_card, id_type "id_card"/"passport", identity_type "person"). */
    public String idCard;
    public String idType;
    public String identityType;
    /** Senior check while not passed: "" none, "audit" submitted, "not_pass" refused. */
    public String seniorStatus = "";
    /** Upload keys of the senior check's pictures: card front, card back, card in hand. */
    public String[] seniorImages;
    /** The current phone was verified by a code (or the authenticator) for a phone change. */
    public boolean phoneChangeVerified;

    /** A bank card / a coin withdraw address is on file (set by the wallet groups). */
    public boolean hasUserCard;
    public boolean hasWithdrawAddress;

    User(String id) {
        this.id = id;
    }

    /** The profile in the app's UserInfo shape; protect_type names the second factor: "totp", "mobile" or "". */
    public JsonObject info() {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", id);
        info.addProperty("country_code", countryCode);
        info.addProperty("mobile", mobile);
        info.addProperty("email", email);
        info.addProperty("has_email_verified", email != null);
        info.addProperty("name", name);
        info.addProperty("id_name", idName);
        info.addProperty("has_senior_identity", senior);
        info.addProperty("has_totp_auth", googleAuth);
        info.addProperty("has_operate_protect", operateProtect);
        info.addProperty("has_trade_password", tradePassword != null);
        info.addProperty("has_user_card", hasUserCard);
        info.addProperty("has_withdraw_address", hasWithdrawAddress);
        info.addProperty("protect_type", googleAuth ? "totp" : mobile != null ? "mobile" : "");
        return info;
    }
}
