/*
 * Request body with a language tag such as en_US and a name, both set by the constructor.
 */
package com.dallavan.trade.model.httpbody;

public class UserInfoBody {

    /**
     * lang : en_US
     * name
     */

    private String lang;
    private String name;

    public UserInfoBody(String lang, String name) {
        this.lang = lang;
        this.name = name;
    }
}
