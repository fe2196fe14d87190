package base;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import j2.c_2;

/**
 * Base of the app's screens, each opened in the language chosen through the locale library.
 * changeLanguage applies a two-letter language code to the app's resources and keeps it as that
 * choice, so the screens opened after it, and after a restart, show their text in that language.
 */
public class BaseActivity extends k2.a_2 {

    public void changeLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        c_2.store(this, language);
    }
}
