package com.velritia.trackassistant.GPStrackingprofiling.guide.Utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.maps.MapsInitializer;

import j2.c_2;

import u4.n_2;

import z4.b_2;

public class MainApplication extends Application {
    c_2 localeHelper = new c_2(this);

    protected void attachBaseContext(Context base) {
        // The base context passes through localeHelper.a before it is attached, so every component
        // starts from the wrapped context.
        super.attachBaseContext(localeHelper.a(base));
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        localeHelper.c(this);
    }

    public Context getApplicationContext() {
        // Every caller receives the context passed through localeHelper.b, not the plain
        // application context.
        return localeHelper.b(super.getApplicationContext());
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initLibraries();
        try {
            // The policy is built with no detections and replaces the current VM policy. Any
            // exception is logged and startup continues.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= 18)
                builder.detectFileUriExposure();
        } catch (Exception e) {
            Log.d("Context", "Error" + e.getMessage());
            e.printStackTrace();
        }
        MapsInitializer.a(this);
        n_2.a(this, MainApplication::handleEvent);
        AudienceNetworkAds.initialize(this);
    }
    private void initLibraries() {
    }

    private static void handleEvent(b_2 event) {
    }
}
