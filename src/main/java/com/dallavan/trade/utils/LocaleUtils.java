/*
 * Reads or writes the user's chosen language under the key "language" in the private "account"
 * preferences. It sets the matching Locale on the configuration taken from the context's Resources
 * and mirrors the choice into the static AppConfig.language string. applySavedLanguage only reads
 * the stored choice. saveLanguage stores a new choice, applies it, then calls
 * AppConfig.syncCookies with the context. Both methods change the Configuration object from
 * getResources in place and push it back with updateConfiguration.
 */
package com.dallavan.trade.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dallavan.trade.AppSession;

import java.util.Locale;

/**
 * 语言帮助类，设置语言的
 */
public class LocaleUtils {

    public static void applySavedLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        // A missing key falls back to "system", which uses Locale.getDefault().
        String localeCode = preferences.getString("language", "system");
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        switch (localeCode) {
            case "system":
                config.locale = Locale.getDefault();
                break;
            case "ch_zh":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "ch_tw":
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "en":
                config.locale = Locale.ENGLISH;
                break;
            // An unknown stored code leaves config.locale as it already was, so the mapping below
            // works from the current locale.
            default:
                break;
        }
        // Maps by language, then by country. Locale.SIMPLIFIED_CHINESE (zh, CN) gives
        // "zh_Hans_CN", Locale.TRADITIONAL_CHINESE (zh, TW) gives "zh_Hant_HK", and Locale.ENGLISH
        // (en, empty country) gives "en_US". A zh locale with another country, or any other
        // language, leaves AppConfig.language unchanged.
        switch (config.locale.getLanguage()) {
            case "zh":
                if("CN".equals(config.locale.getCountry())) {
                    AppConfig.language = "zh_Hans_CN";
                } else if("TW".equals(config.locale.getCountry())) {
                    AppConfig.language = "zh_Hant_HK";
                }
                break;
            case "en":
                AppConfig.language = "en_US";
                break;
            default:
                break;
        }
        resources.updateConfiguration(config, dm);
    }

    public static void saveLanguage(Context context, String language) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        SharedPreferences.Editor editor = context.getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        switch (language) {
            case "system":
                // Here "system" restores AppSession.locale, not Locale.getDefault() as
                // applySavedLanguage does.
                config.locale = AppSession.locale;
                editor.putString("language", "system");
                break;
            case "ch_zh":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                editor.putString("language", "ch_zh");
                break;
            case "ch_tw":
                config.locale = Locale.TRADITIONAL_CHINESE;
                editor.putString("language", "ch_tw");
                break;
            case "en":
                config.locale = Locale.ENGLISH;
                editor.putString("language", "en");
                break;
            // An unrecognised value writes nothing to preferences, but apply, updateConfiguration
            // and the AppConfig mapping still run with the current locale.
            default:
                break;
        }
        editor.apply();
        resources.updateConfiguration(config, dm);
        switch (config.locale.getLanguage()) {
            case "zh":
                if("CN".equals(config.locale.getCountry())) {
                    AppConfig.language = "zh_Hans_CN";
                } else if("TW".equals(config.locale.getCountry())) {
                    AppConfig.language = "zh_Hant_HK";
                }
                break;
            case "en":
                AppConfig.language = "en_US";
                break;
            default:
                break;
        }
        AppConfig.syncCookies(context);
    }

}
