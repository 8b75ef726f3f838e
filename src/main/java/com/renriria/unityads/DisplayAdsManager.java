package com.renriria.unityads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdZoneConfigurations;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.AdZoneExpandableType;
import com.renriria.sdk.AdZoneLogger;
import com.renriria.sdk.AdZoneView;
import com.renriria.sdk.AdZoneViewListener;
import com.renriria.sdk.ELogLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.UUID;

/**
 * Banner Manager class to handle banner related actions.
 * See a short list of major functions below.
 * <p>
 * <pre>
 * createAdZoneView
 * loadAdZoneView
 * enableAutoRefresh
 * hideAdZoneVew
 * showAdZoneView
 * destroyAdZoneView
 * </pre>
 */
public class DisplayAdsManager implements AdZoneViewListener {

    // Adzone Unity SDK
    static final String ADZONEVIEWDIDLOAD = "AdZoneViewDidLoad";
    static final String ADZONEVIEWDIDFAILLOAD = "AdZoneViewDidFailLoad";
    static final String ADZONEVIEWDIDRECEIVECLICK = "AdZoneViewDidReceiveClick";
    static final String ADZONEVIEWDIDEXPAND = "AdZoneViewDidExpand";
    static final String ADZONEVIEWCOLLAPSED = "AdZoneViewDidCollapse";
    static final String ADZONEVIEWDIDSHOW = "AdZoneViewDidShow";
    static final String ADZONEVIEWDIDFAILSHOW = "AdZoneViewDidFailShow";

    /**
     * Created eagerly when the class initializes, so the constructor's log-group registration
     * happens before any banner call.
     */
    private static DisplayAdsManager sharedInstance = new DisplayAdsManager();
    // banner manager related instances
    private HashMap<String, AdZoneView> expandableAds;

    /**
     * Registers the AdZoneUnity log group at WARNING; every log call in this class uses that
     * group.
     */
    private DisplayAdsManager() {
        super();
        // register log level for unity ads manager
        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel("AdZoneUnity", ELogLevel.WARNING);
        // Holds one entry per ID created by createAdZoneView. Entries leave the map only through
        // removeAdZoneViewFromMap.
        expandableAds = new HashMap<String, AdZoneView>();
    }

    /**
     * @return DisplayAdsManager Returns the singleton instance.
     */
    static synchronized DisplayAdsManager sharedManager() {
        return sharedInstance;
    }

    //region AdZoneView related Actions
    /**
     * Create an AdZoneView programmatically.
     * First param is the expandable ad type of the AdZoneView.
     * Second param is the desired positioning of the AdZoneView.
     * The AdZoneView is created on the UI thread.
     *
     * @param adZoneExpandableType the ad zone expandable type
     * @param adZoneViewPosition the ad zone view position
     * @return uniqueID to differentiate one AdZoneView from another and returned as a string.
     */
    public synchronized String createAdZoneView(final Activity activity, final int adZoneExpandableType, final @AdViewPosition int adZoneViewPosition) {
        // The ID is generated and returned on the calling thread, while the view is built in a
        // UI-thread task. The map entry exists only after that task has run.
        final UUID expandableID = UUID.randomUUID();
        AdZoneLogger.sharedLogger().debug("AdZoneUnity","Attempt to request expandable with adZoneView position  " + adZoneViewPosition);
        AdZoneUnityManager.sharedManager().runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    AdZoneExpandableType expandableType = AdRequest.AdType.adZoneExpandableTypeFromAdType(adZoneExpandableType);
                    if (expandableType == null) {
                        // if banner type is not found then create default Banner;
                        expandableType = AdZoneExpandableType.BANNER;
                    }
                    // create AdZoneView
                    AdZoneView adZoneView = new AdZoneView(activity, null, expandableType);
                    // setup layout params
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adZoneView.getLayoutParams();
                    // When the view has no layout params yet, new ones are sized from the
                    // expandable type's width and height. They must be FrameLayout params because
                    // gravity is set on them below.
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(expandableType.getWidth(), expandableType.getHeight());
                    }

                    // Codes are those defined at the end of this class. Any other int, such as 7
                    // or -1, gets the same top-center gravity as TOP_CENTER.
                    switch (adZoneViewPosition) {
                        case TOP_LEFT:
                            params.gravity = Gravity.TOP | Gravity.START;
                            break;
                        case TOP_CENTER:
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            break;
                        case TOP_RIGHT:
                            params.gravity = Gravity.TOP | Gravity.END;
                            break;
                        case CENTER:
                            params.gravity = Gravity.CENTER;
                            break;
                        case BOTTOM_LEFT:
                            params.gravity = Gravity.BOTTOM | Gravity.START;
                            break;
                        case BOTTOM_CENTER:
                            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            break;
                        case BOTTOM_RIGHT:
                            params.gravity = Gravity.BOTTOM | Gravity.END;
                            break;
                        default:
                            // default position is center_top
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            break;
                    }
                    // applying layout params
                    adZoneView.setLayoutParams(params);
                    // Reached only when every step above succeeded, so the map never holds a view
                    // that is only half configured.
                    addAdZoneViewToMap(expandableID.toString(), adZoneView);
                } catch (Exception e) {
                    // The exception, including a failed layout-params cast, is only logged. The ID
                    // already returned to the caller then maps to no view, so every later call
                    // with it reports not found.
                    AdZoneLogger.sharedLogger().error("AdZoneUnity","Failed to create AdZoneView ");
                }
            }
        });
        // This may be returned before the UI task has run. Callers should treat it as a handle,
        // not as proof that a view exists.
        return expandableID.toString();
    }

    /**
     * Load an ad for an AdZoneView.
     * If unable to load Ad then notify AdZoneViewDidFailLoad.
     *
     * @param adZoneViewID An id obtained from create of an AdZoneView.
     * @param adZoneID Managed AdZoneID to load the ad for.
     */
    public synchronized void loadAdZoneView(final Activity activity, final String adZoneViewID, final String adZoneID) {
        AdZoneLogger.sharedLogger().debug("AdZoneUnity","Request expandable for " + adZoneViewID);
        // An empty ID fails at once on the calling thread with an empty event parameter. A missing
        // view fails later on the UI thread with adZoneID as the parameter.
        if (TextUtils.isEmpty(adZoneViewID) || TextUtils.isEmpty(adZoneID)) {
            // notify AdZoneViewDidFailLoad
            notifyAdZoneViewEvents(ADZONEVIEWDIDFAILLOAD, "");
        } else {
            AdZoneUnityManager.sharedManager().runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    AdZoneView adZoneView = getAdZoneView(adZoneViewID);
                    if (adZoneView == null) {
                        AdZoneLogger.sharedLogger().debug("AdZoneUnity","Ad view not available to load Ad for " + adZoneViewID);
                        // notify AdZoneViewDidFailLoad
                        notifyAdZoneViewEvents(ADZONEVIEWDIDFAILLOAD, adZoneID);
                    } else {
                        // This manager is passed as the listener, so load results arrive in the
                        // AdZoneViewListener callbacks below and are forwarded to Unity.
                        adZoneView.loadAd(adZoneID, sharedInstance);
                    }
                }
            });
        }
    }

    /**
     * Enables auto refresh of an AdZoneView.
     *
     * @param adZoneViewID Unique AdZoneViewID obtained from CreateAdZoneView
     * @param autoRefresh Set autoRefresh flag for the AdZoneView
     * @return boolean true if an AdZoneViewID was given else false
     */
    public synchronized boolean enableAutoRefresh(final Activity activity, final String adZoneViewID, final boolean autoRefresh) {
        AdZoneLogger.sharedLogger().debug("AdZoneUnity","enableRefreshInterval " + adZoneViewID);
        boolean isViewPresent = false;
        if (TextUtils.isEmpty(adZoneViewID)) {
            AdZoneLogger.sharedLogger().debug("AdZoneUnity", "enableAutoRefresh failed, AdZoneView not found for identifier " + adZoneViewID);
        } else {
            // an adZoneViewID is given, the lookup happens on the UI thread
            isViewPresent = true;
            AdZoneUnityManager.sharedManager().runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    AdZoneView adZoneView = getAdZoneView(adZoneViewID);
                    if (adZoneView == null) {
                        AdZoneLogger.sharedLogger().debug("AdZoneUnity","Ad view not available to enableAutoRefresh " + adZoneViewID);
                        // notify AdZoneViewDidFailLoad
                        notifyAdZoneViewEvents(ADZONEVIEWDIDFAILLOAD, "");
                    } else {
                        adZoneView.enableAutoRefresh(autoRefresh);
                    }
                }
            });
        }
        // True only means the ID was non-empty. A view that is missing at lookup time is reported
        // later as AdZoneViewDidFailLoad with an empty parameter, not through this return value.
        return isViewPresent;
    }

    /**
     * Hide an AdZoneView added on Activity.
     *
     * @param adZoneViewID Unique AdZoneViewID obtained from CreateAdZoneView
     */
    public synchronized void hideAdZoneVew(final Activity activity,final String adZoneViewID) {
        AdZoneLogger.sharedLogger().debug("AdZoneUnity","hideAdZoneVew " + adZoneViewID);
        if (TextUtils.isEmpty(adZoneViewID)) {
            // Hide failures are only logged; no event is sent to Unity.
            AdZoneLogger.sharedLogger().debug("AdZoneUnity","hideAdZoneVew failed, AdZoneView not found for" + adZoneViewID);
        } else {
            // Here the lookup runs on the calling thread before anything is posted. Only the
            // detach itself runs on the UI thread.
            final AdZoneView adZoneView = getAdZoneView(adZoneViewID);
            if (adZoneView == null) {
                AdZoneLogger.sharedLogger().debug("AdZoneUnity","Ad view not available to hideAdZoneView for " + adZoneViewID);
            } else {
                AdZoneUnityManager.sharedManager().runOnUiThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        // The view stays in the map, so showAdZoneView can attach it again later
                        // without a new load.
                        clearViewFromActivity(activity, adZoneView);
                    }
                });
            }
        }
    }

    /**
     * Show the AdZoneView added inside Activity.
     * Add an AdZoneView to Activity to allow user to interact with it.
     * If no AdZoneViewID is given then notify AdZoneViewDidFailShow immediately.
     *
     * @param adZoneViewID Unique AdZoneViewID obtained from CreateAdZoneView.
     */
    public synchronized boolean showAdZoneView(final Activity activity, String adZoneViewID) {
        AdZoneLogger.sharedLogger().debug("AdZoneUnity","Show expandable view " + adZoneViewID);
        boolean isAdShowSuccess = true;
        if (TextUtils.isEmpty(adZoneViewID)) {
            // Notify that AdZoneView is not present to show on activity
            isAdShowSuccess = false;
            notifyAdZoneViewEvents(ADZONEVIEWDIDFAILSHOW, "");
        } else {
            // adding AdZoneView to Activity on UiThread.
            AdZoneUnityManager.sharedManager().runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    AdZoneView adZoneView = getAdZoneView(adZoneViewID);
                    if (adZoneView == null) {
                        AdZoneLogger.sharedLogger().debug("AdZoneUnity","Ad view not available to show Ad for " + adZoneViewID);
                        notifyAdZoneViewEvents(ADZONEVIEWDIDFAILSHOW,"");
                    } else {
                        // can show AdZoneView
                        showAdOnActivity(activity, adZoneView);
                    }
                }
            });
        }
        // True only means a non-empty ID was given. Whether the view was found and attached is
        // reported to Unity through events.
        return isAdShowSuccess;
    }

    /**
     * Destroy the AdZoneVew created over an activity
     *
     * @param activity the Activity the AdZoneView was added too
     * @param adZoneViewID Unique AdZoneViewID obtained from CreateAdZoneView.
     */
    public synchronized void destroyAdZoneView(final Activity activity,final String adZoneViewID) {
        AdZoneLogger.sharedLogger().debug("AdZoneUnity","Destroy expandable for " + adZoneViewID);
        // An empty ID is ignored, apart from the debug log above.
        if (!TextUtils.isEmpty(adZoneViewID)) {
            AdZoneUnityManager.sharedManager().runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    AdZoneView adZoneView = getAdZoneView(adZoneViewID);
                    if (adZoneView == null) {
                        AdZoneLogger.sharedLogger().debug("AdZoneUnity", "AdZoneView is not available for clean up, id " + adZoneViewID);
                    } else {
                        // removing AdZoneView from view Window
                        if (adZoneView.getParent() != null) {
                            ((ViewGroup) adZoneView.getParent()).removeView(adZoneView);
                        }
                        // clear view for sanity
                        adZoneView.clearAd();
                        // After this the ID resolves to no view, so later calls with it report not
                        // found.
                        removeAdZoneViewFromMap(adZoneViewID);
                        adZoneView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Store AdZoneView in a hashmap
     *
     * @param adZoneViewID Unique AdZoneViewID.
     * @param adZoneView AdZoneView instance
     */
    synchronized void addAdZoneViewToMap(String adZoneViewID, AdZoneView adZoneView) {
        // Null views are never stored, so a non-null lookup result is always a view. A repeated ID
        // replaces the earlier view.
        if (adZoneView != null) {
            expandableAds.put(adZoneViewID, adZoneView);
        }
    }

    /**
     * getExpandableView from local HashMap which stores them when created.
     * We use Unique identifier to query the AdZoneView from the HashMap.
     * For example;
     * Creating an AdZoneView returns an unique identifier from Unity to Android side.
     * We then start using that unique identifier across other methods like on loadAdZoneView,
     * showAdZoneView and destroyAdZoneView to query the AdZoneView from HashMap and do the relative operation.
     *
     * @param adZoneViewID Unique AdZoneViewID
     * @return AdZoneView if found else null
     */
    synchronized AdZoneView getAdZoneView(String adZoneViewID) {
        // A null or empty ID returns null without touching the map.
        return TextUtils.isEmpty(adZoneViewID) ? null : expandableAds.get(adZoneViewID);
    }

    /**
     * removing an AdZoneView from HashMap store and calling clearAd on it.
     *
     * @param adZoneViewID  Unique AdZoneViewID obtained from CreateAdZoneView
     * @return boolean  true if AdZoneView exists else false
     */
    synchronized boolean removeAdZoneViewFromMap(String adZoneViewID) {
        boolean isRemoved = false;
        if (!TextUtils.isEmpty(adZoneViewID)) {
            // Only a view that was actually in the map gets cleared. The result tells whether the
            // ID was known.
            AdZoneView adZoneView = expandableAds.remove(adZoneViewID);
            if (adZoneView != null) {
                adZoneView.clearAd();
                isRemoved = true;
            }
        }
        return isRemoved;
    }

    /**
     * Add AdZoneView in to Activity and show the AdZoneView on top the Window
     *
     * @param adZoneView AdZoneView instance.
     * @return boolean  true if the ad was shown else false
     */
    synchronized boolean showAdOnActivity(Activity activity, AdZoneView adZoneView) {
        boolean isAdShowSuccessfully = false;
        // A null activity or view is reported to Unity as AdZoneViewDidFailShow with an empty
        // parameter.
        if (activity != null && adZoneView != null) {
            try {
                // A view that already has a parent cannot be added to another ViewGroup, so it is
                // detached first. Repeated show calls therefore re-attach the view instead of
                // throwing.
                if (adZoneView.getParent() != null) {
                    ViewGroup parentGroup = (ViewGroup) adZoneView.getParent();
                    parentGroup.removeView(adZoneView);
                }
                // The gravity set in createAdZoneView positions the banner inside this content
                // root.
                ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                // If no content root is found, the view is not attached, but showAd still runs and
                // true is returned.
                if (rootView != null) {
                    AdZoneLogger.sharedLogger().debug("AdZoneUnity","Adding AdZoneView to view");
                    rootView.addView(adZoneView);
                }
            } catch (Exception e) {
                // A failed attach returns false without sending any event to Unity.
                return false;
            }
            adZoneView.showAd();
            isAdShowSuccessfully = true;
        } else {
            isAdShowSuccessfully = false;
            AdZoneLogger.sharedLogger().debug("AdZoneUnity","Ad view unavailable to show ");
            // Notify AdZoneViewDidFailShow
            notifyAdZoneViewEvents(ADZONEVIEWDIDFAILSHOW, "");
        }
        return isAdShowSuccessfully;
    }

    /**
     * Clear AdZoneView from Activity View hierarchy.
     * So as to keep the loaded Ads
     *
     * @param activity the Activity to which the AdZoneView need to be removed
     * @param adZoneView AdZoneView instance
     * @return boolean  true if AdZoneView is removed from view else false
     */
    synchronized boolean clearViewFromActivity(Activity activity, AdZoneView adZoneView) {
        boolean isClearedSuccess = false;
        // A null activity or view sends AdZoneViewDidFailShow, the same event the show path uses.
        if (activity != null && adZoneView != null) {
            try {
                if (adZoneView.getParent() != null) {
                    ViewGroup parentGroup = (ViewGroup) adZoneView.getParent();
                    parentGroup.removeView(adZoneView);
                    // INVISIBLE is set only when the view was attached. A detached view is left
                    // unchanged and still counts as cleared.
                    adZoneView.setVisibility(View.INVISIBLE);
                }
                isClearedSuccess = true;
            } catch (Exception e) {
                return false;
            }
        } else {
            isClearedSuccess = false;
            AdZoneLogger.sharedLogger().debug("AdZoneUnity","Ad view unavailable to show ");
            // Notify AdZoneViewDidFailShow
            notifyAdZoneViewEvents(ADZONEVIEWDIDFAILSHOW, "");
        }
        return isClearedSuccess;
    }
    //endregion

    /**
     * Send event notify to UnityBridge class.
     *
     * @param eventType notification event callback type (i.e. onLoad, onFailed).
     * @param eventParam the parameter string to pass to that call back message.
     */
    void notifyAdZoneViewEvents(String eventType, String eventParam) {
        // Unity calls the method named eventType on the AdZoneUnity.AdZoneEventManager object. The
        // event constants above must therefore match method names on the Unity side exactly.
        UnityBridge.notifyEvent("AdZoneUnity.AdZoneEventManager", eventType, eventParam);
    }

    //region AdZoneViewListener callbacks

    @Override
    public void OnLoaded(AdZoneView adZoneView) {
        if (adZoneView != null) {
            // Forwards the request's ad unit ID as the event parameter; a null view sends nothing.
            notifyAdZoneViewEvents(ADZONEVIEWDIDLOAD, adZoneView.getExpandableRequest().getAdUnitID());
        }
    }

    /**
     * The event parameter is the ad unit ID of the view's request, or empty when the view has no
     * request. A null view sends nothing. The callbacks below follow the same rule.
     */
    @Override
    public void OnFailed(AdZoneView adZoneView, AdZoneError adZoneError) {
        if (adZoneView != null) {
            if (adZoneView.getExpandableRequest() != null) {
                notifyAdZoneViewEvents(ADZONEVIEWDIDFAILLOAD, adZoneView.getExpandableRequest().getAdUnitID());
            } else {
                notifyAdZoneViewEvents(ADZONEVIEWDIDFAILLOAD, "");
            }
        }
    }

    @Override
    public void OnClicked(AdZoneView adZoneView) {
        if (adZoneView != null) {
            if (adZoneView.getExpandableRequest() != null) {
                notifyAdZoneViewEvents(ADZONEVIEWDIDRECEIVECLICK, adZoneView.getExpandableRequest().getAdUnitID());
            } else {
                notifyAdZoneViewEvents(ADZONEVIEWDIDRECEIVECLICK, "");
            }
        }
    }

    @Override
    public void OnExpanded(AdZoneView adZoneView) {
        if (adZoneView != null) {
            if (adZoneView.getExpandableRequest() != null) {
                notifyAdZoneViewEvents(ADZONEVIEWDIDEXPAND, adZoneView.getExpandableRequest().getAdUnitID());
            } else {
                notifyAdZoneViewEvents(ADZONEVIEWDIDEXPAND, "");
            }
        }
    }

    @Override
    public void OnCollapsed(AdZoneView adZoneView) {
        if (adZoneView != null) {
            if (adZoneView.getExpandableRequest() != null) {
                notifyAdZoneViewEvents(ADZONEVIEWCOLLAPSED, adZoneView.getExpandableRequest().getAdUnitID());
            } else {
                notifyAdZoneViewEvents(ADZONEVIEWCOLLAPSED, "");
            }
        }
    }

    @Override
    public void OnShown(AdZoneView adZoneView) {
        if (adZoneView != null) {
            if (adZoneView.getExpandableRequest() != null) {
                notifyAdZoneViewEvents(ADZONEVIEWDIDSHOW, adZoneView.getExpandableRequest().getAdUnitID());
            } else {
                notifyAdZoneViewEvents(ADZONEVIEWDIDSHOW, "");
            }
        }
    }

    @Override
    public void OnShowFailed(AdZoneView adZoneView, AdZoneError adZoneError) {
        if (adZoneView != null) {
            if (adZoneView.getExpandableRequest() != null) {
                notifyAdZoneViewEvents(ADZONEVIEWDIDFAILSHOW, adZoneView.getExpandableRequest().getAdUnitID());
            } else {
                notifyAdZoneViewEvents(ADZONEVIEWDIDFAILSHOW, "");
            }
        }
    }

    //endregion

    /******
     * Helper annotation AdViewPosition for AdZoneView position
     ******/
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdViewPosition {
    }

    /**
     * Position codes for createAdZoneView, passed as plain ints. Values outside 0 to 6 fall back
     * to top center.
     */
    public static final int TOP_LEFT = 0;
    public static final int TOP_CENTER = 1;
    public static final int TOP_RIGHT = 2;
    public static final int CENTER = 3;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_CENTER = 5;
    public static final int BOTTOM_RIGHT = 6;

}
