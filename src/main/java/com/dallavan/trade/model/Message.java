/*
 * Every field is read-only, with getters only. Multiply create_time by 1000 before comparing it
 * with System.currentTimeMillis or passing it to Date, which count milliseconds: 1,000 seconds
 * becomes 1,000,000 ms.
 */
package com.dallavan.trade.model;

/**
 * A message of the user's message centre; create_time is in seconds.
 */
public class Message {
    private int message_id;
    private String title;
    private String content;
    private String message_type;
    private long create_time;

    public int getMessage_id() {
        return message_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMessage_type() {
        return message_type;
    }

    public long getCreate_time() {
        return create_time;
    }
}
