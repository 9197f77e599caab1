/*
 * Request body holding three image strings, set by the constructor and visible only through
 * toString.
 */
package com.dallavan.trade.model.httpbody;

public class SeniorVerifyBody {

    /**
     * card_front_img : 1
     * card_reverse_img : 1
     * card_in_hand_img : 1
     */

    private String card_front_img;
    private String card_reverse_img;
    private String card_in_hand_img;

    public SeniorVerifyBody(String card_front_img, String card_reverse_img, String card_in_hand_img) {
        this.card_front_img = card_front_img;
        this.card_reverse_img = card_reverse_img;
        this.card_in_hand_img = card_in_hand_img;
    }

    /**
     * Prints each image field in quotes, so a null shows as 'null'. Each field is printed whole,
     * with no truncation.
     */
    @Override
    public String toString() {
        return "SeniorVerifyBody{" +
                "card_front_img='" + card_front_img + '\'' +
                ", card_reverse_img='" + card_reverse_img + '\'' +
                ", card_in_hand_img='" + card_in_hand_img + '\'' +
                '}';
    }
}
