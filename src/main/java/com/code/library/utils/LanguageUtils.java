package com.code.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * The app's display language.
 */
public class LanguageUtils {

    /**
     * base with its resources in the stored language; base itself when none is stored (the
     * system's language).
     */
    public static Context setLanguage(Context base, String language) {
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        Locale locale = SupportLanguageUtils.getSupportLanguage(language);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Code of the language the screen shows, for translating text into it: the language ("en"),
     * with the region for Chinese ("zh-TW").
     */
    public static String getLanguageLocal(Context context) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        String language = locale.getLanguage();
        if (language.equals("zh") && !TextUtils.isEmpty(locale.getCountry())) {
            return language + "-" + locale.getCountry();
        }
        return language;
    }
}
