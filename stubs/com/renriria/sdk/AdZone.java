/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): the SDK's entry points. Ads load at once; GDPR consent is kept by AdZonePrivacyManager.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdZone {
    private static final String TAG = "AdZone";

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void Start(Application application, final InitializationListener listener, Map<String, Object> params) {
        AdZoneLogger.sharedLogger().info(TAG, "Start " + params);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static AdRequest Interstitial(Activity activity, String adZoneID, AdRequestListener listener) {
        return new AdRequest(AdRequest.AdType.INTERSTITIAL, adZoneID, listener).load();
    }

    public static AdRequest Rewarded(Activity activity, String adZoneID, RewardedAdRequestListener listener) {
        return new AdRequest(AdRequest.AdType.REWARDED, adZoneID, listener).load();
    }

    /**
     * Loads nothing visible.
     */
    public static void precacheAd(Activity activity, String adZoneID) {
        AdZoneLogger.sharedLogger().debug(TAG, "Precache " + adZoneID);
    }

    public static AdZonePrivacyManager getPrivacyManager(Context context) {
        return AdZonePrivacyManager.getSharedInstance();
    }

    public static void updateGDPRConsent(Context context, GDPRConsentState consentState, GDPRConsentChangeListener listener) {
        AdZonePrivacyManager.getSharedInstance().setGDPRConsentState(consentState, listener);
    }
}
