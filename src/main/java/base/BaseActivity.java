/*
 * Base screen class that lets any screen switch the app's language at run time through the locale
 * library's application delegate.
 */
package base;


import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Base of the app's screens, each opened in the language chosen through the locale library.
 * changeLanguage keeps a two-letter language code as that choice and applies it to the app's
 * resources and this screen's, so the screens opened after it, and after a restart, show their
 * text in that language.
 */
public class BaseActivity extends LocalizationActivity {

    public void changeLanguage(String language) {
        LocalizationApplicationDelegate.store(this, language);
        // Both resource sets are updated, because text can be fetched through either context.
        LocalizationApplicationDelegate.apply(this, getApplicationContext().getResources());
        LocalizationApplicationDelegate.apply(this, getResources());
    }
}
