package com.renriria.unityads;

import android.app.Activity;

import com.renriria.sdk.AdZoneLogger;
import com.unity3d.player.UnityPlayer;

/**
 * Static entry points for Unity. Each call resolves the current Unity activity at call time and
 * hands it to a manager.
 */
public final class UnityBridge {
    private UnityBridge() {
    }

    /**
     * Initialize the AdZone SDK
     * @param paramsAsJSON The JSON string containing the global parameters.
     */
    public static void initialize(String paramsAsJSON) {
        AdZoneUnityManager.sharedManager().initialize(getCurrentActivity(), paramsAsJSON);
    }

    /**
     * Loads an interstitial ad.
     * You will get callbacks when the ad is loaded or if it failed to load the ad.
     *
     * @param adUnitID The ad unit or zone ID of the ad you want to load.
     */
    public static void loadInterstitial(String adUnitID) {
        AdZoneUnityManager.sharedManager().interstitial(getCurrentActivity(), adUnitID);
    }

    /**
     * Loads a rewarded video ad.
     * You will get callbacks when the ad is loaded or if it failed to load the ad.
     *
     * @param adUnitID The ad unit or zone ID of the ad you want to load.
     */
    public static void loadRewarded(String adUnitID) {
        AdZoneUnityManager.sharedManager().rewarded(getCurrentActivity(), adUnitID);
    }

    /**
     * This will display the last rewarded / interstitial video ad loaded for this ad unit or zone ID.
     *
     * @param adUnitID The ad unit or zone ID of the ad you will display.
     */
    public static boolean showAd(String adUnitID) {
        return AdZoneUnityManager.sharedManager().showAd(getCurrentActivity(), adUnitID);
    }

    /**
     * Create an AdZoneView with an AdZoneExpandableType and position to use on screen.
     *
     * @param adZoneExpandableType specific banner types for the parent to use
     * @param adZoneViewPosition specific positions (top center, bottom right, etc...)
     * @return String your created AdZoneView identifier.
     */
    public static String bannerWithAdZonePosition(int adZoneExpandableType, int adZoneViewPosition) {
        // The identifier can come back before the view exists. Keep it for every later banner
        // call.
        return DisplayAdsManager.sharedManager().createAdZoneView(getCurrentActivity(), adZoneExpandableType, adZoneViewPosition);
    }

    /**
     * Load an ad with an adUnitID into an AdZoneView.
     *
     * @param identifier an identifier that was returned from creating your AdZoneView
     * @param adUnitID the ad unit or zone ID to load.
     *
     */
    public static void loadBanner(String identifier, String adUnitID) {
        DisplayAdsManager.sharedManager().loadAdZoneView(getCurrentActivity(), identifier, adUnitID);
    }

    /**
     * Re-show your old AdZoneView that is already in memory.
     *
     * @param identifier an identifier that was returned to you if your created an AdZoneView
     * @return boolean - true if SDK can try adding on top of view hierarchy else false.
     */
    public static boolean showBanner(String identifier) {
        // True only means the identifier was non-empty; the show result arrives as an event.
        return DisplayAdsManager.sharedManager().showAdZoneView(getCurrentActivity(), identifier);
    }

    /**
     * Destroys your AdZoneView from the view hierarchy and device memory.
     *
     * @param identifier an identifier that was returned to you if your created an AdZoneView
     */
    public static void destroyBanner(String identifier) {
        DisplayAdsManager.sharedManager().destroyAdZoneView(getCurrentActivity(), identifier);
    }

    /**
     *
     * @param identifier an identifier that was returned to you if your created an AdZoneView
     * @param refresh enable refresh or disable
     */
    public static void enableAutoRefresh(String identifier, boolean refresh) {
        // The manager's boolean result is dropped here; outcomes reach Unity only as events.
        DisplayAdsManager.sharedManager().enableAutoRefresh(getCurrentActivity(), identifier, refresh);
    }

    /**
     * Removes the AdZoneView from the view hierarchy but leaves it in memory.
     *
     * @param identifier an identifier that was returned to you if your created an AdZoneView
     */
    public static void hideBanner(String identifier) {
        // Only detaches the view. It stays registered and can be shown again with showBanner.
        DisplayAdsManager.sharedManager().hideAdZoneVew(getCurrentActivity(), identifier);
    }

    /**
     * Preloads an interstitial or rewarded video ad in to the cache.
     *
     * @param adUnitID The ad unit or zone ID of the ad you will display.
     */
    public static void precacheAd(String adUnitID) {
        AdZoneUnityManager.sharedManager().precacheAd(getCurrentActivity(), adUnitID);
    }

    /**
     * This method needs to be called to check if we need to trigger a GDPR consent UI or not
     */
    public static void isGDPRApplicable() {
        AdZoneUnityManager.sharedManager().isGDPRApplicable(getCurrentActivity());
    }

    /**
     * This method is used to update GDPR consent state
     *
     * @param consentValue consent state
     */
    public static void updateConsentState(int consentValue) {
        AdZoneUnityManager.sharedManager().updateConsentState(getCurrentActivity(), consentValue);
    }

    /**
     * Get GDPR consent state
     */
    public static int getGDPRConsentState() {
        return AdZoneUnityManager.sharedManager().getGDPRConsentState();
    }

    /**
     * This will trigger showing the GDPR consent UI
     */
    public static void showGDPRConsentUI() {
        AdZoneUnityManager.sharedManager().showGDPRConsentUI(getCurrentActivity());
    }

    /**
     * Read on every call rather than cached, so each request uses the activity Unity reports at
     * that moment.
     */
    protected static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Synchronized so that sends from different threads go out one at a time. UnitySendMessage
     * calls the method named eventType on the GameObject named eventHandlerName, with eventParam
     * as its string argument.
     */
    protected static synchronized void notifyEvent(final String eventHandlerName, final String eventType, final String eventParam) {
        AdZoneLogger.sharedLogger().debug("AdZoneUnity", "Notify " + eventHandlerName + " about " + eventType + " for " + eventParam);
        UnityPlayer.UnitySendMessage(eventHandlerName, eventType, eventParam);
    }

    public static void setLogLevel(int logLevel, String logGroup) {
        AdZoneUnityManager.sharedManager().setLogLevel(logLevel, logGroup);
    }
}
