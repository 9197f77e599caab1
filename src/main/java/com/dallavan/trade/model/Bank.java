/*
 * Holds three string fields, each read through its own getter with no setter; being Serializable,
 * a whole Bank fits in an Intent or Bundle.
 */
package com.dallavan.trade.model;

import java.io.Serializable;

/**
 * A bank the user can add a card of; passed between screens as an extra.
 */
public class Bank implements Serializable {
    private String bank_id;
    private String name;
    private String logo;

    public String getBank_id() {
        return bank_id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
