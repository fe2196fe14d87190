/*
 * Application subclass that routes its base context, configuration changes and application context
 * through a localization delegate, so the locale it manages applies across the app. onCreate then
 * sets a default VM policy and initializes Maps, Google Mobile Ads and Audience Network.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.maps.MapsInitializer;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class MainApplication extends Application {
    /**
     * Created in the field initializer, because attachBaseContext uses it before onCreate runs.
     */
    LocalizationApplicationDelegate localeHelper = new LocalizationApplicationDelegate(this);

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(localeHelper.attachBaseContext(base));
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        localeHelper.onConfigurationChanged(this);
    }

    public Context getApplicationContext() {
        return localeHelper.getApplicationContext(super.getApplicationContext());
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initLibraries();
        // Any failure while setting the VM policy is logged, and startup carries on to the SDK
        // initializations.
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= 18)
                builder.detectFileUriExposure();
        } catch (Exception e) {
            Log.d("Context", "Error" + e.getMessage());
            e.printStackTrace();
        }
        MapsInitializer.initialize(this);
        // handleEvent ignores the initialization status, so nothing waits for ads to be ready.
        MobileAds.initialize(this, MainApplication::handleEvent);
        AudienceNetworkAds.initialize(this);
    }
    private void initLibraries() {
    }

    private static void handleEvent(InitializationStatus event) {
    }
}
