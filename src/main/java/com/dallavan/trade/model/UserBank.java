/*
 * Describes one bank card entry: bank_name, card_no, a default flag, status, user_card_id and the
 * display values bank_color and bank_logo. It implements Serializable so instances can go through
 * Java serialization, and toString prints every field.
 */
package com.dallavan.trade.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping a field changes that value and stops older serialized forms from reading
 * back.
 */
public class UserBank implements Serializable {
    private String bank_name;
    private String card_no;
    private boolean is_default;
    private String status;
    private String user_card_id;
    private String bank_color;
    private String bank_logo;

    public String getBank_color() {
        return bank_color;
    }

    public String getBank_logo() {
        return bank_logo;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_card_id() {
        return user_card_id;
    }

    public boolean isIs_default() {
        return is_default;
    }

    /**
     * Returns the same field as isIs_default, so the two getters are interchangeable.
     */
    public boolean is_default() {
        return is_default;
    }

    public void setBank_color(String bank_color) {
        this.bank_color = bank_color;
    }

    public void setBank_logo(String bank_logo) {
        this.bank_logo = bank_logo;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUser_card_id(String user_card_id) {
        this.user_card_id = user_card_id;
    }


    @Override
    public String toString() {
        // All seven fields appear here, with the Strings in single quotes. A null String shows as
        // 'null', which looks the same as the text null.
        return "UserBank{" +
                "bank_name='" + bank_name + '\'' +
                ", card_no='" + card_no + '\'' +
                ", is_default=" + is_default +
                ", status='" + status + '\'' +
                ", user_card_id='" + user_card_id + '\'' +
                ", bank_color='" + bank_color + '\'' +
                ", bank_logo='" + bank_logo + '\'' +
                '}';
    }
}
