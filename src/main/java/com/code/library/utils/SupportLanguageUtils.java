package com.code.library.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The languages the app is translated into: English and traditional Chinese (Taiwan, Hong Kong).
 */
public class SupportLanguageUtils {

    /**
     * The supported locale of a stored language code such as "en", "en-us", "zh-tw" or "zh_HK";
     * English for anything else.
     */
    public static Locale getSupportLanguage(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return Locale.ENGLISH;
        }
        String[] parts = languageCode.replace('_', '-').split("-");
        String language = parts[0].toLowerCase(Locale.ROOT);
        String country = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
        if (language.equals("zh") && (country.equals("TW") || country.equals("HK"))) {
            return new Locale(language, country);
        }
        if (language.equals("en")) {
            return new Locale(language, country);
        }
        return Locale.ENGLISH;
    }
}
