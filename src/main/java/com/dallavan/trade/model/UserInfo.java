/*
 * Collects an account's profile and settings in one object. It holds contact values, language,
 * password level and its update time, two tokens, a sign-in log id, user_id and eight has_ flags.
 * Each field is read and written separately with no checks, and toString prints only some of them.
 */
package com.dallavan.trade.model;

public class UserInfo {
    private String country_code;
    private String email;
    /**
     * The eight has_ flags are independent booleans. Each reads false until its setter is called,
     * so a freshly built object reports every one of them as false.
     */
    private boolean has_email_verified;
    private boolean has_senior_identity;
    private boolean has_operate_protect;
    private boolean has_mobile_notice;
    private boolean has_totp_auth;
    private boolean has_trade_password;
    private boolean has_user_card;
    private boolean has_withdraw_address;
    private String id_name;
    private String lang;
    private String login_password_level;
    /**
     * login_password_update_time is the only numeric field. Its unit is not fixed here, and it
     * reads 0 until set.
     */
    private long login_password_update_time;
    private String mobile;
    private String name;
    /**
     * token and operate_token are separate Strings with their own accessors, and setting one never
     * changes the other.
     */
    private String token;
    private String operate_token;
    private String protect_type;
    private String sign_in_log_id;
    private String user_id;

    /**
     * Getters for String fields return exactly what was last set, or null if nothing was.
     */
    public String getCountry_code() {
        return country_code;
    }

    public String getEmail() {
        return email;
    }


    public String getId_name() {
        return id_name;
    }

    public String getLang() {
        return lang;
    }

    public String getLogin_password_level() {
        return login_password_level;
    }

    public long getLogin_password_update_time() {
        return login_password_update_time;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOperate_token() {
        return operate_token;
    }

    public String getProtect_type() {
        return protect_type;
    }

    public String getSign_in_log_id() {
        return sign_in_log_id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Boolean getters are named after their fields with an is prefix, such as isHas_totp_auth, so
     * callers must use these exact names.
     */
    public boolean isHas_email_verified() {
        return has_email_verified;
    }

    public boolean isHas_mobile_notice() {
        return has_mobile_notice;
    }

    public boolean isHas_operate_protect() {
        return has_operate_protect;
    }

    public boolean isHas_senior_identity() {
        return has_senior_identity;
    }

    public boolean isHas_totp_auth() {
        return has_totp_auth;
    }

    public boolean isHas_trade_password() {
        return has_trade_password;
    }

    public boolean isHas_user_card() {
        return has_user_card;
    }

    public boolean isHas_withdraw_address() {
        return has_withdraw_address;
    }

    /**
     * Setters assign directly with no validation, trimming or format check, so an empty or
     * malformed email or mobile is stored as given.
     */
    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHas_email_verified(boolean has_email_verified) {
        this.has_email_verified = has_email_verified;
    }

    public void setHas_mobile_notice(boolean has_mobile_notice) {
        this.has_mobile_notice = has_mobile_notice;
    }

    public void setHas_operate_protect(boolean has_operate_protect) {
        this.has_operate_protect = has_operate_protect;
    }

    public void setHas_senior_identity(boolean has_senior_identity) {
        this.has_senior_identity = has_senior_identity;
    }

    public void setHas_totp_auth(boolean has_totp_auth) {
        this.has_totp_auth = has_totp_auth;
    }

    public void setHas_trade_password(boolean has_trade_password) {
        this.has_trade_password = has_trade_password;
    }

    public void setHas_user_card(boolean has_user_card) {
        this.has_user_card = has_user_card;
    }

    public void setHas_withdraw_address(boolean has_withdraw_address) {
        this.has_withdraw_address = has_withdraw_address;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLogin_password_level(String login_password_level) {
        this.login_password_level = login_password_level;
    }

    /**
     * Takes a long, so values beyond the int range are kept whole.
     */
    public void setLogin_password_update_time(long login_password_update_time) {
        this.login_password_update_time = login_password_update_time;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperate_token(String operate_token) {
        this.operate_token = operate_token;
    }

    public void setProtect_type(String protect_type) {
        this.protect_type = protect_type;
    }

    public void setSign_in_log_id(String sign_in_log_id) {
        this.sign_in_log_id = sign_in_log_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        // The string covers country_code through token but leaves out operate_token, protect_type,
        // sign_in_log_id, user_id and login_password_update_time. A new field appears here only if
        // it is added by hand. Null Strings print as 'null' inside their quotes.
        return "UserInfo{" +
                "country_code='" + country_code + '\'' +
                ", email='" + email + '\'' +
                ", has_email_verified=" + has_email_verified +
                ", has_senior_identity=" + has_senior_identity +
                ", has_operate_protect=" + has_operate_protect +
                ", has_mobile_notice=" + has_mobile_notice +
                ", has_totp_auth=" + has_totp_auth +
                ", has_trade_password=" + has_trade_password +
                ", has_user_card=" + has_user_card +
                ", has_withdraw_address=" + has_withdraw_address +
                ", id_name='" + id_name + '\'' +
                ", lang='" + lang + '\'' +
                ", login_password_level='" + login_password_level + '\'' +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
