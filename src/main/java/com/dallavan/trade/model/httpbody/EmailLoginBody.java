/*
 * Request body pairing an email with a login password, set once by the constructor and exposed
 * through no getters.
 */
package com.dallavan.trade.model.httpbody;

public class EmailLoginBody {

    /**
     * email : test
     * login_password : test
     */

    private String email;
    private String login_password;

    public EmailLoginBody(String email, String login_password) {
        this.email = email;
        this.login_password = login_password;
    }

}
