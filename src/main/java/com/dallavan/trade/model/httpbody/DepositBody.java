/*
 * Request body pairing a card id with an amount, both strings.
 */
package com.dallavan.trade.model.httpbody;

public class DepositBody {

    /**
     * user_card_id : 111
     * amount : 100.00
     */

    private String amount;
    private String user_card_id;

    /**
     * Takes the card id first, the opposite of field order; both are strings, so swapped arguments
     * still compile.
     */
    public DepositBody(String user_card_id, String amount) {
        this.amount = amount;
        this.user_card_id = user_card_id;
    }
}
