/*
 * Runs the app's landing screen: it shows the app version, resets two stored preferences, and
 * reveals the start button after a three-second delay. Tapping start checks the permissions. If
 * any are missing it shows an explanation dialog and then asks through Dexter; once they are
 * granted it shows a loaded AdMob interstitial, or goes straight to HomeScreenActivity when none
 * is loaded. onCreate also starts a Facebook banner, a Facebook interstitial load and an AdMob
 * interstitial load. Nearly every step logs a "select_content" event through the shared analytics
 * field, and the last created instance is kept in a static field.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

/**
 * The base class supplies setLanguage, which the language menu calls with a locale code such as
 * "en" or "ar".
 */
public class LandingActivity  extends LocalizationActivity {
    public FirebaseAnalytics analytics;
    /**
     * Null until the AdMob load callback stores an ad, and set back to null on load failure,
     * dismissal or failure to show; proceedToStart uses this nullness to choose between showing
     * the ad and opening the home screen directly.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialAd;
    /**
     * Set to true when proceedToStart shows the AdMob ad; nothing in this class sets it back to
     * false.
     */
    public boolean adShowing=false;
    private QuickAction languageDialog;
    /**
     * Must be assigned before loadAdMobInterstitial runs, because that method passes it to the
     * load call; setupAdMobCallback assigns it and only then calls the load.
     */
    public InterstitialAdLoadCallback admobCallback;
    TextView versionText,startButton;
    ActionItem langEnglish,langArabic,langSpanish,langFrench,langPortuguese,langGerman,langUrdu,langHindi;
    public InterstitialAd fbInterstitialAd;
    /**
     * Built in setupInterstitialAd before loadFacebookInterstitial attaches it to the load
     * request.
     */
    public InterstitialAdListener fbinterstitialAdListener;
    /**
     * Points at the most recently created LandingActivity; it is replaced on each onCreate and
     * read through getInstance.
     */
    public static LandingActivity instance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Assigned first so that getInstance returns this activity even while the rest of onCreate
        // is still running.
        instance=this;
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        TextView maintitle = findViewById(R.id.maintitle);
        TextView subtitle = findViewById(R.id.subtitle);
        versionText = findViewById(R.id.version);
        startButton = findViewById(R.id.btn_start_app);
        // Analytics is assigned above before these calls, which matters because each ad setup
        // method logs a request event as soon as it starts loading.
        setupInterstitialAd();
        setupAdMobCallback();
        loadBannerAd();
        // Show the start button after a delay
        Handler handler = new Handler();
        // The handler posts to the main thread's looper, so showStartButton runs on the UI thread
        // three thousand milliseconds later.
        handler.postDelayed(() -> showStartButton(), 3000);
        // The localized "Start" string is upper-cased with the default locale, so "Start" becomes
        // "START".
        startButton.setText(getResources().getText(R.string.Start).toString().toUpperCase());

        // Show version
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            String version = info.versionName;
            // A versionName of "2.1" is shown as "V (2.1)".
            versionText.setText("V (" + version + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version view keeps whatever text the layout gave
            // it.
            e.printStackTrace();
        }
        // The route drawing flag is cleared to false on every creation of this screen, whatever it
        // held before.
        SharedPreferences.Editor Preferences = getSharedPreferences("Route_Draw", Context.MODE_PRIVATE).edit();
        Preferences.putBoolean("route_status", false);
        Preferences.apply();
        // select mode low speed as default
        SharedPreferences prefs = LandingActivity.this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The speed mode is overwritten with "low_speed" each time, so any earlier choice is not
        // kept across visits to this screen.
        prefs.edit().putString("mode", "low_speed").apply();
        // Handle button click
        startButton.setOnClickListener(v -> onStartClicked(v));
        setupLanguageSelector();
        // Language selector
        findViewById(R.id.btn_lang).setOnClickListener(v -> onLanguageClicked(v));
   }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported on each resume, so returning from another activity logs it
        // again.
        analytics.setCurrentScreen(this, "Landing Page", LandingActivity.class.getSimpleName());
    }

    // ================== START BUTTON ==================

    private void showStartButton() {
        (findViewById(R.id.txt_loading)).setVisibility(View.GONE);
        // The loading text is hidden at the same moment, so exactly one of the two views is
        // visible after the delay.
        startButton.setVisibility(View.VISIBLE);
    }

    private void onStartClicked(View view) {
        // When any permission checked by hasAllPermissions is missing, the user sees the
        // explanation dialog first instead of the system prompt.
        if (hasAllPermissions()) {
            proceedToStart();
        } else {
            showPermissionRationale();
        }
    }

    // ================== LANGUAGE DIALOG ==================

    private void onLanguageClicked(View view) {
        // The white text color is applied again before each show, on the menu built in
        // setupLanguageSelector.
        languageDialog.setTextColor(ContextCompat.getColor(this, R.color.White));
        languageDialog.show(view);
    }

    private void setupLanguageSelector() {
        languageDialog                   = new QuickAction(this,QuickAction.VERTICAL);
        languageDialog.setTextColor(ContextCompat.getColor(this, R.color.White));

        // These numeric IDs are not used to pick a language; the click handler below matches on
        // the item's title instead.
        langEnglish = new ActionItem(1, "English");
        langArabic = new ActionItem(2, "العربية");
        langUrdu = new ActionItem(3, "اردو");
        langSpanish = new ActionItem(4, "Español");
        langPortuguese= new ActionItem(5, "Português");
        langGerman = new ActionItem(6, "Deutsche");
        langHindi = new ActionItem(7, "हिंदी");
        langFrench = new ActionItem(8, "français");
        // -----------dialog setup---------------------
        languageDialog.setDividerColorRes(R.color.colorPrimary);
        languageDialog.setEnabledDivider(true);
        languageDialog.setTextColorRes(R.color.White);
        languageDialog.setColorRes(R.color.colorPrimary);
        // The menu order (English, Arabic, Urdu, Hindi, Spanish, Portuguese, German, French) is
        // set here and differs from the ID numbering above.
        languageDialog.addActionItem(langEnglish,  langArabic,langUrdu, langHindi, langSpanish,langPortuguese, langGerman,langFrench);
        languageDialog.setEnabledDivider(true);
        // These later calls override the earlier divider color: it is set to colorPrimary, then to
        // the White resource, then to -1.
        languageDialog.setDividerColorRes(R.color.White);
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white, matching the White resource set
        // above.
        languageDialog.setTextColor(-1);
        languageDialog.setDividerColor(-1);
        languageDialog.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(ActionItem item) {
                // The title picks both the locale code and the analytics label; a title matching
                // no branch still logs the event, but with only content_type filled in.
                final String name = item.getTitle();
                Bundle params = new Bundle();
                params.putString("content_type",  "Language Selected");
                if (name == "English"){
                    LandingActivity.this.setLanguage("en");
                    params.putString("item_id",  "English");
                }else if (name == "العربية"){
                    LandingActivity.this.setLanguage("ar");
                    params.putString("item_id",  "Arabic");
                }else if (name == "اردو"){
                    LandingActivity.this.setLanguage("ur");
                    params.putString("item_id",  "Urdu");
                } else if (name == "Español"){
                    LandingActivity.this.setLanguage("es");
                    params.putString("item_id",  "Spanish");
                }else if (name == "français"){
                    LandingActivity.this.setLanguage("fr");
                    params.putString("item_id",  "French");
                }else if (name == "Português"){
                    LandingActivity.this.setLanguage("pt");
                    params.putString("item_id",  "Português");
                }else if (name == "Deutsche"){
                    LandingActivity.this.setLanguage("de");
                    params.putString("item_id",  "German");
                }else if (name == "हिंदी"){
                    LandingActivity.this.setLanguage("hi");
                    params.putString("item_id",  "Hindi");
                }
                // One event is logged per menu click, after the language call.
                analytics.logEvent("select_content", params);
            }
        });
    }
    // ================== PERMISSIONS ==================

    private void requestPermissions() {
        // Dexter asks for the two location permissions and INTERNET together and reports on all of
        // them in one callback.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken token) {
                        // The request goes straight on to the system prompt, with no second
                        // explanation, because showPermissionRationale has already explained
                        // before this method runs.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Both checks run independently. If some permission is denied but none
                        // permanently, neither branch fires, and the user stays here until tapping
                        // start again.
                        if (report.areAllPermissionsGranted()) {
                            proceedToStart();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // A permanently denied permission can no longer be prompted for, so
                            // only a short toast is shown.
                            Toast.makeText(LandingActivity.this.getApplicationContext(), getResources().getString(R.string.Premissionnotgranted), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .withErrorListener(LandingActivity::onPermissionError)
                .onSameThread()
                .check();
    }

    /**
     * Dexter errors are dropped, so a failed request leaves the user on this screen with no
     * message.
     */
    private static void onPermissionError(DexterError error) {
        // Permission errors are ignored
    }

    /**
     * Each of the five permissions is checked separately, and all must be granted for start to
     * proceed without the dialog.
     */
    private boolean hasAllPermissions() {
        boolean storageRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean storageWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean internet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;

        return storageRead && storageWrite && fineLocation && coarseLocation && internet;
    }

    // ================== DIALOG ==================

    private void showPermissionRationale() {
        // The positive button starts the Dexter request. Because the dialog is cancelable,
        // dismissing it leaves the user on the landing screen with nothing requested.
        new MaterialStyledDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permissionsrequired))
                .setDescription(getResources().getString(R.string.permissionsDescBullited))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimaryDark)
                .withDialogAnimation(true)
                .setPositiveText(getResources().getString(R.string.allow))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        requestPermissions();
                    }
                })
                .setCancelable(true)
                .show();
    }

    // ================== NAVIGATION ==================

    private void proceedToStart() {
        // The start click is logged on every successful permission pass, before the ad-or-navigate
        // choice.
        Bundle params = new Bundle();
        params.putString("item_id",  "Start App button click");
        params.putString("content_type",  "Feature Used");
        analytics.logEvent("select_content", params);
        if (admobInterstitialAd != null) {
            admobInterstitialAd.show(LandingActivity.this);
            adShowing =true;
            // On this path the home screen is opened by the dismissal callback, not by
            // proceedToStart itself.
            admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    Log.d("Admob_Start", "The ad was dismissed.");
                    // Clearing the reference makes a later start tap skip the ad and call
                    // openHomeScreen directly.
                    admobInterstitialAd = null;
                    Bundle params = new Bundle();
                    params.putString("item_id",  "onAdClosed");
                    params.putString("item_category",  "Method");
                    params.putString("content_type",  "LandingPageAM");
                    analytics.logEvent("select_content", params);
                    openHomeScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                    // Called when fullscreen content failed to show
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    Log.d("Admob_Start", "The ad failed to show.");
                    // Unlike dismissal, this path does not open the home screen, so the user stays
                    // here. Because the reference is now null, the next start tap goes straight
                    // home.
                    admobInterstitialAd = null;
                    Bundle params = new Bundle();
                    // The AdMob error code is appended to the label; code 3, for example, gives
                    // "AdFailedToShow_3".
                    params.putString("item_id",  "AdFailedToShow_"+error.getCode());
                    params.putString("item_category",  "Method");
                    params.putString("content_type",  "LandingPageAM");
                    analytics.logEvent("select_content", params);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("Admob_Start", "The ad was shown.");
                    Bundle params = new Bundle();
                    params.putString("item_id",  "onAdShowed");
                    params.putString("item_category",  "Method");
                    params.putString("content_type",  "LandingPageAM");
                    analytics.logEvent("select_content", params);
                }
            });
        } else {
            // No loaded ad, for example after a failed load or after one was already shown, means
            // direct navigation.
            openHomeScreen();
        }
    }

    private void openHomeScreen() {
        // This activity is not finished here, so it stays below the home screen in the back stack.
        Intent intent = new Intent(LandingActivity.this, HomeScreenActivity.class);
        startActivity(intent);
    }
    public static LandingActivity getInstance() {
        // Returns null if no LandingActivity has been created yet.
        return instance;
    }
    // ================== ADS ==================
    public void loadBannerAd(){
        // The banner uses the placement ID from the fb_banner string resource and a fixed 90dp
        // height.
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_90);
        FrameLayout facebookAdContainer = findViewById(R.id.adsLayout);
        // The view is attached to the adsLayout container before loading, so it fills in place
        // once the ad arrives.
        facebookAdContainer.addView(adView);
        // Create an ad listener to get notified when the ad is loaded.
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Only the numeric error code is logged; no analytics event is sent for banner
                // failures.
                Log.i("fb_ad",String.valueOf(adError.getErrorCode()));
                // Ad error callback

            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("fb_ad","onAdLoaded");
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }


    private void setupInterstitialAd() {
        //FB Interstitial/
        fbInterstitialAd = new InterstitialAd(this,getResources().getString(R.string.fb_int_home));

        fbinterstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.i("fb_ad","onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.i("fb_ad","onInterstitialDismissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("fb_ad","onError"+ adError.getErrorCode());
                Bundle params = new Bundle();
                // The Facebook error code is appended to the label, so each code shows up as its
                // own item_id.
                params.putString("item_id",  "AdError_" + adError.getErrorCode());
                params.putString("item_category",  "Method");
                params.putString("content_type",  "LandingPageFB");
                analytics.logEvent("select_content", params);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.i("fb_ad","onAdLoaded");
                Bundle params = new Bundle();
                params.putString("item_id",  "AdLoaded");
                params.putString("item_category",  "Method");
                params.putString("content_type",  "LandingPageFB");
                analytics.logEvent("select_content", params);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i("fb_ad","onAdClicked");
                Bundle params = new Bundle();
                params.putString("item_id",  "AdClicked");
                params.putString("item_category",  "Method");
                params.putString("content_type",  "LandingPageFB");
                analytics.logEvent("select_content", params);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i("fb_ad","onLoggingImpression");
            }

        };

        // The load is started only after the listener is assigned, because
        // loadFacebookInterstitial attaches fbinterstitialAdListener to the request.
        loadFacebookInterstitial();
    }
    public void loadFacebookInterstitial(){
        // Loading is asynchronous; the listener's onAdLoaded or onError reports the outcome later.
        fbInterstitialAd.loadAd(
                fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(fbinterstitialAdListener)
                        .build());
        // This event is logged when the request is issued, not when it completes, so it counts
        // attempts.
        Bundle params = new Bundle();
        params.putString("item_id",  "AdRequest");
        params.putString("item_category",  "Method");
        params.putString("content_type",  "LandingPageFB");
        analytics.logEvent("select_content", params);
    }
    public  void setupAdMobCallback(){
        // Only these two load outcomes set admobInterstitialAd; showing and dismissal are handled
        // by the callback set in proceedToStart.
        admobCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                Log.i("Admob_error",String.valueOf(errorCode.getCode()));
                // A failed load leaves the reference null, so the start button then opens the home
                // screen without an ad.
                admobInterstitialAd = null;
                Bundle params = new Bundle();
                params.putString("item_id",  "AdFailed_" + errorCode.getCode());
                params.putString("item_category",  "Method");
                params.putString("content_type",  "LandingPageAM");
                analytics.logEvent("select_content", params);
                // Code to be executed when an ad failed to load.
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                // The loaded ad is kept until proceedToStart shows it and one of its outcomes
                // clears it.
                admobInterstitialAd = ad;
                // Code to be executed when an ad finishes loading.
                Log.i("Admob_Start","onAdLoaded");
                Bundle params = new Bundle();
                params.putString("item_id",  "onAdLoaded");
                params.putString("item_category",  "Method");
                params.putString("content_type",  "LandingPageAM");
                analytics.logEvent("select_content", params);
            }
        };
        // request AdMob Ad
        loadAdMobInterstitial();
    }
    // ================== AD FUNCTIONS ==================

    public void loadAdMobInterstitial() {
        // The load is asynchronous and reports through admobCallback, using the ad unit from the
        // admob_int_home string resource.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getResources().getString(R.string.admob_int_home),
                new AdRequest.Builder().build(), admobCallback);
        // As with the Facebook request, this logs the attempt at request time, whatever the later
        // outcome.
        Bundle params = new Bundle();
        params.putString("item_id",  "AdRequest_LandingPage");
        params.putString("item_category",  "Method");
        params.putString("content_type",  "LandingPageAM");
        analytics.logEvent("select_content", params);
    }
}
