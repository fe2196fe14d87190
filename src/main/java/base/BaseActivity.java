package base;

import j2.c_2;

/**
 * Base of the app's screens, each opened in the language chosen through the locale library.
 * changeLanguage keeps a two-letter language code as that choice and applies it to the app's
 * resources and this screen's, so the screens opened after it, and after a restart, show their
 * text in that language.
 */
public class BaseActivity extends k2.a_2 {

    public void changeLanguage(String language) {
        c_2.store(this, language);
        c_2.apply(this, getApplicationContext().getResources());
        c_2.apply(this, getResources());
    }
}
