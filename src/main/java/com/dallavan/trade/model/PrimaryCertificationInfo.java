/*
 * Holds five String values, id_card, id_name, id_type, identity_type and senior_identity_status.
 * Its getters and setters store whatever they are given, null included, and null is what each
 * returns until set.
 */
package com.dallavan.trade.model;

public class PrimaryCertificationInfo {
    private String id_card;
    private String id_name;
    private String id_type;
    private String identity_type;
    private String senior_identity_status;

    public String getId_card() {
        return id_card;
    }

    public String getId_name() {
        return id_name;
    }

    public String getId_type() {
        return id_type;
    }

    public String getIdentity_type() {
        return identity_type;
    }

    /**
     * getStatus and setStatus read and write senior_identity_status. No accessor uses that field's
     * own name, so code that needs the field must go through these two.
     */
    public String getStatus() {
        return senior_identity_status;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }

    public void setId_type(String id_type) {
        this.id_type = id_type;
    }

    public void setIdentity_type(String identity_type) {
        this.identity_type = identity_type;
    }

    public void setStatus(String status) {
        this.senior_identity_status = status;
    }
}
