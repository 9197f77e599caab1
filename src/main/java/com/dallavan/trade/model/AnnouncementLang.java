/*
 * Holds only a title, readable through its getter; the class has no setter.
 */
package com.dallavan.trade.model;

/**
 * An announcement in the language of the request.
 */
public class AnnouncementLang {
    private String title;

    public String getTitle() {
        return title;
    }
}
