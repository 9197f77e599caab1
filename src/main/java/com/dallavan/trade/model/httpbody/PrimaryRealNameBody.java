/*
 * Request body for identity details. The constructor sets the card, name and id type, while
 * identity_type keeps its fixed default of person.
 */
package com.dallavan.trade.model.httpbody;

public class PrimaryRealNameBody {

    /**
     * id_card
     * id_name
     * id_type : 身份证
     * identity_type : person
     */

    private String id_card;
    private String id_name;
    private String id_type;
    private String identity_type = "person";

    public PrimaryRealNameBody(String id_card, String id_name, String id_type) {
        this.id_card = id_card;
        this.id_name = id_name;
        this.id_type = id_type;
    }
}
