/*
 * Request body for changing the login password, with two constructors: one sets only the new
 * password, the other sets every field.
 */
package com.dallavan.trade.model.httpbody;

public class ModifyLoginPwBody {

    /**
     * login_password : 1234
     * login_password_level :
     * old_login_password : 12345
     * sms_captcha : {"sequence":"","validate_code":""}
     * totp_captcha : {"sequence":"1","validate_code":"1"}
     */

    private String login_password;
    private String login_password_level;
    private String old_login_password;
    private SmsCaptcha sms_captcha;
    private SmsCaptcha totp_captcha;

    /**
     * Leaves the level, the old password and both captchas null, so only login_password carries a
     * value.
     */
    public ModifyLoginPwBody(String login_password) {
        this.login_password = login_password;
    }

    /**
     * login_password_level may be empty, as in the sample; the old password follows it in the
     * argument list.
     */
    public ModifyLoginPwBody(String login_password, String login_password_level, String old_login_password,
                             SmsCaptcha sms_captcha, SmsCaptcha totp_captcha) {
        this.login_password = login_password;
        this.login_password_level = login_password_level;
        this.old_login_password = old_login_password;
        this.sms_captcha = sms_captcha;
        this.totp_captcha = totp_captcha;
    }
}
