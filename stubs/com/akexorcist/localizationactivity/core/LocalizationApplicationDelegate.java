/*
 * Stand-in for the Localization library's application delegate (not on Maven Central): applies the
 * language chosen through LocalizationActivity, stored in the app's preferences, to the contexts and
 * resources it is handed.
 */
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationApplicationDelegate {

    static final String PREFS = "locale";
    static final String KEY = "language";

    public LocalizationApplicationDelegate(Context application) {
    }

    /** The stored language, or null when none was chosen. */
    public static String language(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void store(Context context, String language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply();
    }

    /** Sets the stored language on these resources (and as the default locale). */
    public static void apply(Context context, Resources resources) {
        Configuration config = localized(context, resources.getConfiguration());
        if (config != null) resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The base context to attach: one whose resources are in the stored language. */
    public Context attachBaseContext(Context base) {
        Configuration config = localized(base, base.getResources().getConfiguration());
        return config != null ? base.createConfigurationContext(config) : base;
    }

    /**
     * A copy of the configuration in the stored language, which also becomes the default locale;
     * null when no language was chosen.
     */
    private static Configuration localized(Context context, Configuration configuration) {
        String language = language(context);
        if (language == null) return null;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(configuration);
        config.setLocale(locale);
        return config;
    }

    /** The application context, its resources in the stored language. */
    public Context getApplicationContext(Context applicationContext) {
        apply(applicationContext, applicationContext.getResources());
        return applicationContext;
    }

    /** After a configuration change, which resets the locale, sets the stored language again. */
    public void onConfigurationChanged(Context context) {
        apply(context, context.getResources());
    }
}
