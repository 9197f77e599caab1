/*
 * Holds app settings as a Realm-persisted object: the advert time window and link, a download
 * link, and upgrade text, level, build and version. All of them are plain strings with getters and
 * setters, and toString gives a debug string.
 */
package com.dallavan.trade.model;

import io.realm.RealmObject;

/**
 * 获取系统设置
 */
public class AppSetting extends RealmObject {
    /**
     * The advert start and end times are stored as raw strings, and nothing here parses or
     * compares them, so any time check must convert them first.
     */
    private String ad_end_time;
    private String ad_start_time;
    private String ad_url;
    private String download_url;
    private String upgrade_desc;
    /**
     * Upgrade level, build and version are strings too, so comparing builds as text would put "10"
     * before "9".
     */
    private String upgrade_level;
    private String upgrade_build;
    private String upgrade_version;

    /**
     * Realm needs a public no-argument constructor on every RealmObject subclass so that it can
     * create instances itself.
     */
    public AppSetting() {
    }

    public String getAd_end_time() {
        return ad_end_time;
    }

    public String getAd_start_time() {
        return ad_start_time;
    }

    public String getAd_url() {
        return ad_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getUpgrade_build() {
        return upgrade_build;
    }

    public String getUpgrade_desc() {
        return upgrade_desc;
    }

    public String getUpgrade_level() {
        return upgrade_level;
    }

    public String getUpgrade_version() {
        return upgrade_version;
    }

    public void setAd_end_time(String ad_end_time) {
        this.ad_end_time = ad_end_time;
    }

    public void setAd_start_time(String ad_start_time) {
        this.ad_start_time = ad_start_time;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setUpgrade_build(String upgrade_build) {
        this.upgrade_build = upgrade_build;
    }

    public void setUpgrade_desc(String upgrade_desc) {
        this.upgrade_desc = upgrade_desc;
    }

    public void setUpgrade_level(String upgrade_level) {
        this.upgrade_level = upgrade_level;
    }

    public void setUpgrade_version(String upgrade_version) {
        this.upgrade_version = upgrade_version;
    }

    @Override
    public String toString() {
        // A null field prints inside the quotes as 'null', so ad_url='null' cannot be told apart
        // from a field holding the text null.
        return "AppSetting{" +
                "ad_end_time='" + ad_end_time + '\'' +
                ", ad_start_time='" + ad_start_time + '\'' +
                ", ad_url='" + ad_url + '\'' +
                ", download_url='" + download_url + '\'' +
                ", upgrade_desc='" + upgrade_desc + '\'' +
                ", upgrade_level='" + upgrade_level + '\'' +
                '}';
    }
}
