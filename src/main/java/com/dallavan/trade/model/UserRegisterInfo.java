/*
 * Gathers seven String values, country_code, mobile, name, login_password, login_password_level,
 * sequence and validate_code, each set and read separately with no checks.
 */
package com.dallavan.trade.model;

public class UserRegisterInfo {
    private String country_code;
    private String mobile;
    private String name;
    private String login_password;
    private String login_password_level;
    private String sequence;
    private String validate_code;

    /**
     * These accessors use camel-case names that differ from the fields. getCountryCode reads
     * country_code, getPassword reads login_password, getPasswordLevel reads login_password_level
     * and getValidateCode reads validate_code.
     */
    public String getCountryCode() {
        return country_code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return login_password;
    }

    public String getPasswordLevel() {
        return login_password_level;
    }

    public String getSequence() {
        return sequence;
    }

    public String getValidateCode() {
        return validate_code;
    }

    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setPassword and setPasswordLevel are separate calls. Nothing here works out the level from
     * the password, so callers must set both.
     */
    public void setPassword(String login_password) {
        this.login_password = login_password;
    }

    public void setPasswordLevel(String login_password_level) {
        this.login_password_level = login_password_level;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setValidateCode(String validate_code) {
        this.validate_code = validate_code;
    }
}
