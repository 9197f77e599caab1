package com.dallavan.trade.model;

/**
 * announcement_langs holds a single AnnouncementLang, not a list. audit_time is a long, unlike the
 * double timestamps in most other models.
 */
public class AnnouncementRes {
    private String announcement_id;
    private AnnouncementLang announcement_langs;
    private long audit_time;

    public String getAnnouncement_id() {
        return announcement_id;
    }

    public AnnouncementLang getAnnouncement_langs() {
        return announcement_langs;
    }

    public long getAudit_time() {
        return audit_time;
    }

    public void setAnnouncement_id(String announcement_id) {
        this.announcement_id = announcement_id;
    }

    public void setAnnouncement_langs(AnnouncementLang announcement_langs) {
        this.announcement_langs = announcement_langs;
    }

    public void setAudit_time(long audit_time) {
        this.audit_time = audit_time;
    }
}
