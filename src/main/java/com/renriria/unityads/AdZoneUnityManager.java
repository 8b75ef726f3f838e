/*
 * Bridges a Unity game to the AdZone ad SDK through one shared instance. Unity calls the public
 * methods, which move work onto the activity's UI thread before calling the SDK, and the instance
 * registers itself as the listener for the SDK callbacks. Each callback goes back to Unity as an
 * event name plus a string, usually the ad zone ID, through UnityBridge.notifyEvent. Requested ads
 * sit in a pending set until they load, then move into a per-zone deque that showAd takes them
 * from. Only one ad is tracked as showing at a time, and that field both gates showAd and decides
 * whether a reward event is sent.
 */
package com.renriria.unityads;

import android.app.Activity;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdRequestListener;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneConfigurations;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZoneLogger;
import com.renriria.sdk.AdZonePrivacyManager;
import com.renriria.sdk.ELogLevel;
import com.renriria.sdk.GDPRApplies;
import com.renriria.sdk.GDPRConsentChangeListener;
import com.renriria.sdk.GDPRConsentState;
import com.renriria.sdk.GDPRListener;
import com.renriria.sdk.InitializationListener;
import com.renriria.sdk.PrivacyUIListener;
import com.renriria.sdk.RewardedAdRequestListener;
import com.renriria.sdk.VideoRequestListener;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all five SDK listener interfaces, so the single instance can be passed as the
 * listener for ad, reward, video, GDPR-check and privacy-UI callbacks.
 */
public class AdZoneUnityManager implements AdRequestListener, RewardedAdRequestListener, VideoRequestListener, GDPRListener, PrivacyUIListener {
    /**
     * Unity-side receiver name that every event is addressed to; the constants after
     * LOGLEVELGLOBAL are the event names Unity receives.
     */
    final static String ADZONEUNITYEVENTMANAGER = "AdZoneUnity.AdZoneEventManager";
    final static String UNITYLOGTAG = "AdZoneUnity";
    /**
     * setLogLevel treats this group name, in any letter case, as the global level rather than as a
     * named group.
     */
    final static String LOGLEVELGLOBAL = "global";
    final static String ADZONEDIDSTART = "AdZoneDidStart";
    final static String ADZONESTARTFAILED = "AdZoneDidFailStart";
    final static String ADDIDLOAD = "AdDidLoad";
    final static String ADDIDRECEIVECLICK = "AdDidReceiveClick";
    final static String ADDIDSHOW = "AdDidShow";
    final static String ADDIDCLOSE = "AdDidClose";
    final static String ADDIDFAILLOAD = "AdDidFailLoad";
    final static String ADSHOWFAILED = "AdShowFailed";
    final static String SHOULDREWARDUSER = "ShouldRewardUser";
    final static String VIDEODIDLOAD = "VideoDidLoad";
    final static String VIDEODIDFAILLOAD = "VideoDidFailLoad";
    final static String VIDEODIDPLAY = "VideoDidPlay";
    final static String VIDEODIDFINISH = "VideoDidFinish";
    final static String VIDEODIDFAILPLAY = "VideoDidFailPlay";
    final static String VIDEOCOMPANIONADDIDSHOW = "VideoCompanionAdDidShow";
    final static String VIDEOCOMPANIONADDIDFAIL = "VideoCompanionAdDidFail";
    final static String GDPRCONSENTREQUIRED = "AdZoneGDPRConsentRequired";
    final static String GDPRCONSENTUIFAILED = "AdZoneGDPRConsentUIFailed";
    final static String GDPRCONSENTUICLOSED = "AdZoneGDPRConsentUIClosed";
    /**
     * Created eagerly when the class loads, so the constructor's log-group registration happens
     * before any call reaches the manager.
     */
    private static AdZoneUnityManager sharedInstance = new AdZoneUnityManager();
    /**
     * Holds requests made by interstitial or rewarded that have not yet loaded or failed; OnLoaded
     * moves an entry out of this set and into ads.
     */
    private HashSet<AdRequest> adRequests = new HashSet<AdRequest>();
    /**
     * Holds loaded ads per zone ID. OnLoaded pushes at the front and showAd pops from the back, so
     * a zone shows its ads oldest-loaded first: loading A then B gives [B, A], and showAd takes A.
     */
    private HashMap<String, ArrayDeque<AdRequest>> ads = new HashMap<String, ArrayDeque<AdRequest>>();
    /**
     * Set only after Show() returns true on the UI thread, and cleared in OnCollapsed or
     * OnShowFailed. While it is non-null, showAd refuses every zone.
     */
    private AdRequest adBeingShown = null;

    private AdZoneUnityManager() {
        // Registers this class's own log group at WARNING level.
        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel(UNITYLOGTAG, ELogLevel.WARNING);
    }

    synchronized static AdZoneUnityManager sharedManager() {
        return sharedInstance;
    }

    /**
     * A null activity is only logged, and Unity receives no start event in that case.
     */
    public synchronized void initialize(final Activity activity, final String paramsAsJSON) {
        if (activity == null) {
            AdZoneLogger.sharedLogger().warning(UNITYLOGTAG, "Attempt to initialize SDK for empty activity. please try initializing with a valid activity");
            return;
        }
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // toConfigurationsMap returns an empty map for unparsable JSON, so Start always
                // gets a map. The sdkContextType entry is put last and replaces any value the JSON
                // gave for that key.
                Map<String,Object> paramsMap = toConfigurationsMap(paramsAsJSON);
                if (paramsMap == null) {
                    paramsMap = new HashMap<String, Object>();
                }
                paramsMap.put("sdkContextType", 0);
                // Start receives the Application, not the Activity. Unity learns the outcome only
                // as AdZoneDidStart or as AdZoneDidFailStart, which carries error.toString().
                AdZone.Start(activity.getApplication(), new InitializationListener() {
                    @Override
                    public void onSuccess() {
                        AdZoneLogger.sharedLogger().info(UNITYLOGTAG, "Initialized AdZone SDK");
                        notifyAdEvent(ADZONEDIDSTART, "");
                    }

                    @Override
                    public void onFailure(AdZoneError error) {
                        AdZoneLogger.sharedLogger().info(UNITYLOGTAG, "Failed to initialize AdZone SDK");
                        notifyAdEvent(ADZONESTARTFAILED, error.toString());
                    }
                }, paramsMap);
            }
        });
    }

    /**
     * A null or empty group is logged and ignored. The word global sets the global level; any
     * other name registers that group. In both cases the int is mapped through
     * ELogLevel.fromInteger.
     */
    public synchronized void setLogLevel(int logLevel, String group) {
        AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "setLogLevel for " + group + " at level " + logLevel);
        if (TextUtils.isEmpty(group)) {
            AdZoneLogger.sharedLogger().info(UNITYLOGTAG, "Attempt to set log level for empty group");
            return;
        }
        if (LOGLEVELGLOBAL.equalsIgnoreCase(group)) {
            AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "set Global LogLevel for " + group + " at level " + logLevel);
            AdZoneConfigurations.sharedConfigurations().setGlobalLogLevel(ELogLevel.fromInteger(logLevel));
        } else {
            if (AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel(group, ELogLevel.fromInteger(logLevel))) {
                AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "LogLevel for " + group + " successfully set to " + logLevel);
            } else {
                AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Failed to set LogLevel for " + group);
            }
        }
    }

    /**
     * An empty zone ID fails at once with AdDidFailLoad carrying that empty or null ID, and the
     * SDK is not called. Otherwise the request is built on the UI thread with this instance as
     * both ad and video listener. Its result arrives later through OnLoaded or OnFailed.
     */
    public synchronized void interstitial(final Activity context, final String adZoneID) {
        AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Request interstitial for " + adZoneID);
        if (TextUtils.isEmpty(adZoneID)) {
            notifyAdEvent(ADDIDFAILLOAD, adZoneID);
            return;
        }
        runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                AdRequest request = AdZone.Interstitial(context, adZoneID, sharedInstance);
                if (request != null) {
                    request.setVideoRequestListener(sharedInstance);
                }
                sharedInstance.addRequest(request);
            }
        });
    }

    /**
     * Follows the same flow as interstitial but goes through AdZone.Rewarded. shouldRewardUser
     * later reports the reward only while this request is the one being shown.
     */
    public synchronized void rewarded(final Activity context, final String adZoneID) {
        AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Request rewarded for " + adZoneID);
        if (TextUtils.isEmpty(adZoneID)) {
            notifyAdEvent(ADDIDFAILLOAD, adZoneID);
            return;
        }
        runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                AdRequest request = AdZone.Rewarded(context, adZoneID, sharedInstance);
                if (request != null) {
                    request.setVideoRequestListener(sharedInstance);
                }
                sharedInstance.addRequest(request);
            }
        });
    }

    public synchronized boolean showAd(final Activity activity, final String adZoneID) {
        AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to show Ad " + adZoneID);
        // Only one ad may be on screen, so the call is refused until OnCollapsed or OnShowFailed
        // clears the showing slot.
        if (adBeingShown != null) {
            AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to display an ad while SDK is already displaying an Ad, please try once the current Ad is closed");
            return false;
        }
        // For an empty ID, adQueueForAdzone returns a throwaway empty deque, so the call returns
        // false here.
        final ArrayDeque<AdRequest> queue = adQueueForAdzone(adZoneID);
        if (queue.isEmpty()) {
            AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to display an unavailable/expired Ad. please request an Ad again.");
            return false;
        }
        // The request is removed under the lock before posting, so two showAd calls for one zone
        // never get the same request. It leaves the queue even if Show() later returns false.
        final AdRequest request = queue.removeLast();
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // adBeingShown is set only when Show() succeeds.
                if (request.Show()) {
                    sharedInstance.setAdBeingShown(request);
                }
            }
        });
        // true means a request was dequeued and handed to the UI thread, not that it has
        // displayed.
        return true;
    }

    /**
     * Returns false only for an empty zone ID and true otherwise. The SDK precache call then runs
     * on the UI thread and produces no Unity event here.
     */
    public synchronized boolean precacheAd(final Activity activity, final String adZoneID) {
        AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to preCache Ad " + adZoneID);
        boolean retValue = false;
        if (TextUtils.isEmpty(adZoneID)) {
            return retValue;
        }

        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                AdZone.precacheAd(activity, adZoneID);
            }
        });
        retValue = true;
        return retValue;
    }

    /**
     * The answer is not returned from this method. The privacy manager reports back through this
     * instance's onGDPRConsentRequired, which forwards it to Unity.
     */
    public void isGDPRApplicable(Activity activity) {
        AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to check if GDPRApplicable ");
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                AdZonePrivacyManager privacyManager = AdZone.getPrivacyManager(activity);
                privacyManager.isGDPRApplicable(activity,sharedInstance);
            }
        });
    }

    /**
     * The int is converted with GDPRConsentState.fromInt on the UI thread. The change listener
     * only logs the new state, so Unity gets no event for it.
     */
    public void updateConsentState(Activity activity, int consentState) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                AdZone.updateGDPRConsent(activity, GDPRConsentState.fromInt(consentState), new GDPRConsentChangeListener() {
                    @Override
                    public void onGDPRConsentChanged(GDPRConsentState changedConsentStatem, GDPRApplies gdprApplies) {
                        AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Updated GDPR Consetn state to "+changedConsentStatem);
                    }
                });
            }
        });
    }

    /**
     * Reads the state on the calling thread, not the UI thread, from the shared privacy manager
     * and returns it as the enum's int value.
     */
    public int getGDPRConsentState() {
        return AdZonePrivacyManager.getSharedInstance().getGDPRConsentState().getIntValue();
    }

    /**
     * The result comes back through onPrivacyUIClosed with the chosen state, or through
     * onPrivacyUIFailed.
     */
    public void showGDPRConsentUI(final Activity activity) {
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                AdZonePrivacyManager adZonePrivacyManager = AdZone.getPrivacyManager(activity);
                adZonePrivacyManager.showPrivacyConsentUI(activity, sharedInstance);
            }
        });

    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread and otherwise
     * posts it, so the task may run after this lock is released. Returns false for a null activity
     * or task, or if posting throws.
     */
    synchronized boolean runOnUiThread(Activity activity, Runnable runnableTask) {
        boolean retValue = false;
        if (activity == null) {
            AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to execute tasks on empty Activity ");
            return retValue;
        }

        if (runnableTask == null) {
            AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to execute emttasks on empty Activity ");
            return retValue;
        }

        try {
            activity.runOnUiThread(runnableTask);
            retValue = true;
        } catch (Exception e) {
            AdZoneLogger.sharedLogger().error(UNITYLOGTAG, "Could not execute desired task for Ads, " + e.getMessage());
        }
        return retValue;
    }

    @Override
    public synchronized void OnLoaded(AdRequest adRequest) {
        if (adRequest != null) {
            removeRequest(adRequest);
            final ArrayDeque<AdRequest> queue = adQueueForAdzone(adRequest.getAdUnitID());
            queue.addFirst(adRequest);
            notifyAdEvent(ADDIDLOAD, adRequest.getAdUnitID());
        }
    }

    @Override
    public synchronized void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
        if (adRequest != null) {
            notifyAdEvent(ADDIDFAILLOAD, adRequest.getAdUnitID());
            removeRequest(adRequest);
        }
    }

    @Override
    public synchronized void OnClicked(AdRequest adRequest) {
        if (adRequest != null) {
            notifyAdEvent(ADDIDRECEIVECLICK, adRequest.getAdUnitID());
        }
    }

    @Override
    public synchronized void OnExpanded(AdRequest adRequest) {
    }

    @Override
    public synchronized void OnCollapsed(AdRequest adRequest) {
        adBeingShown = null;
        if (adRequest != null) {
            removeRequest(adRequest);
            notifyAdEvent(ADDIDCLOSE, adRequest.getAdUnitID());
        }
    }

    @Override
    public void OnShown(AdRequest adRequest) {
        if (adRequest != null) {
            notifyAdEvent(ADDIDSHOW, adRequest.getAdUnitID());
        }
    }

    @Override
    public void OnShowFailed(AdRequest adRequest, AdZoneError error) {
        adBeingShown = null;
        if (adRequest != null) {
            removeRequest(adRequest);
            notifyAdEvent(ADSHOWFAILED, adRequest.getAdUnitID());
        }
    }

    @Override
    public void shouldRewardUser() {
        if (adBeingShown != null && adBeingShown.getAdType() == AdRequest.AdType.REWARDED) {
            notifyAdEvent(SHOULDREWARDUSER, adBeingShown.getAdUnitID());
        } else {
            AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Attempt to reward an unavailable Ad");
        }
    }

    @Override
    public void onVideoLoaded(AdRequest adRequest) {
        if (adRequest != null) {
            notifyAdEvent(VIDEODIDLOAD, adRequest.getAdUnitID());
        }
    }

    @Override
    public void onVideoLoadFailed(AdRequest adRequest, AdZoneError adZoneError) {
        if (adRequest != null) {
            notifyAdEvent(VIDEODIDFAILLOAD, adRequest.getAdUnitID());
            removeRequest(adRequest);
        }
    }

    @Override
    public void onVideoDidPlay(AdRequest adRequest) {
        if (adRequest != null) {
            notifyAdEvent(VIDEODIDPLAY, adRequest.getAdUnitID());
        }
    }

    @Override
    public void onVideoPlaybackError(AdRequest adRequest, AdZoneError adZoneError) {
        if (adRequest != null) {
            notifyAdEvent(VIDEODIDFAILPLAY, adRequest.getAdUnitID());
            removeRequest(adRequest);
        }
    }

    @Override
    public void onVideoCompleted(AdRequest adRequest) {
        if (adRequest != null) {
            notifyAdEvent(VIDEODIDFINISH, adRequest.getAdUnitID());
        }
    }

    @Override
    public void onVideoCompanionAdShown(AdRequest adRequest) {
        if (adRequest != null) {
            notifyAdEvent(VIDEOCOMPANIONADDIDSHOW, adRequest.getAdUnitID());
        }
    }

    @Override
    public void onVideoCompanionAdFailed(AdRequest adRequest, AdZoneError adZoneError) {
        if (adRequest != null) {
            notifyAdEvent(VIDEOCOMPANIONADDIDFAIL, adRequest.getAdUnitID());
        }
    }

    @Override
    public void onGDPRConsentRequired(GDPRApplies gdprApplies) {
        // Sends the GDPRApplies value as decimal text; for example, a value whose getIntValue is 1
        // is sent as "1".
        notifyAdEvent(GDPRCONSENTREQUIRED, Integer.toString(gdprApplies.getIntValue()));
    }

    @Override
    public void onPrivacyUIFailed(AdZoneError error) {
        // The error is not passed on, and the event carries an empty string.
        notifyAdEvent(GDPRCONSENTUIFAILED, "");
    }

    @Override
    public void onPrivacyUIClosed(GDPRConsentState consentState) {
        // The consent state chosen in the UI is sent as its int value in decimal text.
        notifyAdEvent(GDPRCONSENTUICLOSED, Integer.toString(consentState.getIntValue()));
    }

    /**
     * Returns the stored deque for a zone, creating and storing an empty one on first use, so even
     * showAd on an unknown zone leaves an empty entry in ads. A null or empty ID gets a new deque
     * that is never stored, so anything added to it is lost.
     */
    private synchronized ArrayDeque<AdRequest> adQueueForAdzone(String adZoneID) {
        ArrayDeque<AdRequest> queue = null;
        if (TextUtils.isEmpty(adZoneID)) {
            return new ArrayDeque<AdRequest>();
        }
        queue = ads.get(adZoneID);
        if (queue == null) {
            queue = new ArrayDeque<AdRequest>();
            ads.put(adZoneID, queue);
        }
        return queue;
    }

    private synchronized void addRequest(AdRequest request) {
        adRequests.add(request);
    }

    private synchronized void removeRequest(AdRequest request) {
        adRequests.remove(request);
    }

    private synchronized void setAdBeingShown(AdRequest request) {
        adBeingShown = request;
    }

    /**
     * Every event goes to the same Unity receiver; the event type and parameter tell Unity what
     * happened.
     */
    void notifyAdEvent(String eventType, String eventParam) {
        UnityBridge.notifyEvent(ADZONEUNITYEVENTMANAGER, eventType, eventParam);
    }

    /**
     * Any parse failure is logged and yields an empty map, so the result is never null. For
     * example, {"a":1,"b":{"c":true}} becomes a map with a=1 and with b as a nested map holding
     * c=true.
     */
    static Map<String, Object> toConfigurationsMap(String keywordsAsJsonString){
        Map<String,Object> params = null;
        try{
            JSONObject jsonObject = new JSONObject(keywordsAsJsonString);
            params = toMap(jsonObject);
        }catch(Exception e) {
            AdZoneLogger.sharedLogger().debug(UNITYLOGTAG, "Failed to configure params during AdZone.Start()");
            params = new HashMap<String,Object>();
        }
        return params;
    }

    /**
     * Nested objects become nested maps by recursion. Only JSONObject values are converted, so
     * arrays stay JSONArray and JSON null stays JSONObject.NULL. A null or empty object yields an
     * empty map.
     */
    static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> configMap = new HashMap<String, Object>();
        if (object == null || object.length() == 0) {
            return configMap;
        }
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            configMap.put(key, value);
        }
        return configMap;
    }
    /**
     * Returns the live set rather than a copy, so tests see and can change the manager's pending
     * requests directly.
     */
    @VisibleForTesting
    HashSet<AdRequest> getAdRequests() {
        return adRequests;
    }
    /**
     * Returns the live zone map, so tests can inspect or seed per-zone queues directly.
     */
    @VisibleForTesting
    HashMap<String, ArrayDeque<AdRequest>> getAds() {
        return ads;
    }

    /**
     * Lets tests check whether the showing slot is held or cleared.
     */
    @VisibleForTesting
    AdRequest getAdBeingShow() {
        return adBeingShown;
    }
}
