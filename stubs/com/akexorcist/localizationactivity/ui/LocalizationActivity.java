/*
 * Stand-in for the Localization library's activity (not on Maven Central): an AppCompatActivity in
 * the stored language; setLanguage stores a new one, applies it to the app's resources and recreates
 * the screen in it.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;

public class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new LocalizationApplicationDelegate(base).attachBaseContext(base));
    }

    /** Switches the app to this language (a two-letter code). */
    public void setLanguage(String language) {
        if (language.equals(LocalizationApplicationDelegate.language(this))) return;
        LocalizationApplicationDelegate.store(this, language);
        LocalizationApplicationDelegate.apply(this, getApplicationContext().getResources());
        recreate();
    }
}
