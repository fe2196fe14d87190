package base;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's screens. changeLanguage applies a two-letter language code to the app's
 * resources, so the screens opened after it show their text in that language.
 */
public class BaseActivity extends AppCompatActivity {

    public void changeLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
