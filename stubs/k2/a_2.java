/*
 * Stand-in for the locale library's activity (not on Maven Central; the tree calls it k2.a_2): an
 * AppCompatActivity in the stored language; o(language) stores a new one, applies it to the app's
 * resources and recreates the screen in it.
 */
package k2;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import j2.c_2;

public class a_2 extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new c_2(base).a(base));
    }

    /** Switches the app to this language (a two-letter code). */
    public void o(String language) {
        if (language.equals(c_2.language(this))) return;
        c_2.store(this, language);
        c_2.apply(this, getApplicationContext().getResources());
        recreate();
    }
}
