/*
 * Drives the Unity side of the AdZone bridge by calling UnityBridge as a game script would, then
 * checks the UnitySendMessage lines that Game.messages collects from the log. SDK callbacks are
 * posted to the main looper, so a test calls pump before checking for anything they send. The
 * activity built in setUp is the host that banners are attached to and precaching is given.
 */
package com.renriria.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdZoneLogger;
import com.renriria.sdk.AdZoneView;
import com.unity3d.player.UnityPlayerActivity;
import com.x3m.tx4.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Game object name and a space; sent() adds the method, another space and the parameter, so an
     * empty parameter still leaves a trailing space to match.
     */
    private static final String EVENTS = "AdZoneUnity.AdZoneEventManager ";

    private UnityPlayerActivity unity;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact match against each whole message, e.g. "AdZoneUnity.AdZoneEventManager AdDidLoad
     * inter".
     */
    private static boolean sent(String event, String param) {
        return Game.messages().contains(EVENTS + event + " " + param);
    }

    @Test
    public void initializeStartsTheSdk() {
        UnityBridge.initialize("{\"appId\":\"tx4\",\"keywords\":{\"genre\":\"racing\"}}");
        pump();

        assertTrue(sent("AdZoneDidStart", ""));
    }

    @Test
    public void loadedAdsAreShownOldestFirstAndOneAtATime() {
        // An empty zone is refused at once: the failure is present before any pump.
        UnityBridge.loadInterstitial("");
        assertTrue(sent("AdDidFailLoad", ""));

        // Two loads of one zone queue two requests; peekLast below returns the older of them.
        UnityBridge.loadInterstitial("inter");
        UnityBridge.loadInterstitial("inter");
        pump();
        assertTrue(sent("AdDidLoad", "inter"));
        assertTrue(sent("VideoDidLoad", "inter"));
        AdRequest older = AdZoneUnityManager.sharedManager().getAds().get("inter").peekLast();

        assertTrue(UnityBridge.showAd("inter"));
        // The second show is refused because the first ad has not closed yet: its callbacks are
        // still waiting on the looper.
        assertFalse(UnityBridge.showAd("inter"));
        // Showing removed the oldest request, so the request now at that end is the newer one.
        assertNotSame(older, AdZoneUnityManager.sharedManager().getAds().get("inter").peekLast());
        pump();
        assertTrue(sent("AdDidShow", "inter"));
        assertTrue(sent("AdDidClose", "inter"));
        // An interstitial never rewards; only REWARDED requests call shouldRewardUser.
        assertFalse(sent("ShouldRewardUser", "inter"));

        // Once the first ad has closed the second may show; after it closes the queue is empty and
        // show returns false.
        assertTrue(UnityBridge.showAd("inter"));
        pump();
        assertFalse(UnityBridge.showAd("inter"));
    }

    @Test
    public void showFailureLetsTheNextAdShow() {
        UnityBridge.loadInterstitial("failing");
        UnityBridge.loadInterstitial("failing");
        pump();
        AdRequest failing = AdZoneUnityManager.sharedManager().getAds().get("failing").peekLast();
        assertTrue(UnityBridge.showAd("failing"));

        // The SDK reports a show failure instead of a collapse.
        AdZoneUnityManager.sharedManager().OnShowFailed(failing, null);

        assertTrue(sent("AdShowFailed", "failing"));
        // Accepted at once, with no pump: the failure alone ends the showing state.
        assertTrue(UnityBridge.showAd("failing"));
        pump();
    }

    @Test
    public void rewardedAdRewardsTheUser() {
        UnityBridge.loadRewarded("reward");
        pump();
        assertTrue(sent("AdDidLoad", "reward"));

        assertTrue(UnityBridge.showAd("reward"));
        pump();

        assertTrue(sent("AdDidShow", "reward"));
        assertTrue(sent("ShouldRewardUser", "reward"));
        assertTrue(sent("AdDidClose", "reward"));
    }

    @Test
    public void precacheNeedsAZone() {
        // Precaching needs a zone name: an empty one returns false.
        assertTrue(AdZoneUnityManager.sharedManager().precacheAd(unity, "inter"));
        assertFalse(AdZoneUnityManager.sharedManager().precacheAd(unity, ""));
    }

    @Test
    public void bannerLoadsShowsHidesAndIsDestroyed() {
        // The banner is addressed by the handle string this returns, used by every later banner
        // call.
        String banner = UnityBridge.bannerWithAdZonePosition(0, DisplayAdsManager.BOTTOM_CENTER);
        UnityBridge.loadBanner(banner, "banner-zone");
        pump();
        assertTrue(sent("AdZoneViewDidLoad", "banner-zone"));

        assertTrue(UnityBridge.showBanner(banner));
        pump();
        assertTrue(sent("AdZoneViewDidShow", "banner-zone"));
        AdZoneView view = DisplayAdsManager.sharedManager().getAdZoneView(banner);
        ViewGroup content = unity.findViewById(android.R.id.content);
        assertSame(content, view.getParent());
        // BOTTOM_CENTER is expected to become bottom gravity, horizontally centred, in the content
        // FrameLayout.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);

        UnityBridge.enableAutoRefresh(banner, true);
        UnityBridge.hideBanner(banner);
        // Hiding detaches the view from its parent even while auto refresh is on.
        assertNull(view.getParent());

        UnityBridge.destroyBanner(banner);
        // After destroy, loading the same handle again is expected to fail.
        UnityBridge.loadBanner(banner, "banner-zone-2");
        pump();
        assertTrue(sent("AdZoneViewDidFailLoad", "banner-zone-2"));
    }

    @Test
    public void gdprConsentIsKeptAndReported() {
        UnityBridge.isGDPRApplicable();
        pump();
        // Asking whether GDPR applies answers through an AdZoneGDPRConsentRequired message.
        assertNotNull(Game.message("AdZoneGDPRConsentRequired"));

        UnityBridge.updateConsentState(2);
        // The consent state set here is read back unchanged.
        assertEquals(2, UnityBridge.getGDPRConsentState());

        UnityBridge.showGDPRConsentUI();
        pump();
        // Closing the consent UI reports the state last set, here 2.
        assertTrue(sent("AdZoneGDPRConsentUIClosed", "2"));
    }

    @Test
    public void logLevelsDecideWhatIsLogged() {
        // A higher level hides more: 0 lets debug output through, 3 hides it. Setting the level
        // for the empty name leaves SomeGroup's own level in force.
        UnityBridge.setLogLevel(0, "SomeGroup");
        UnityBridge.setLogLevel(3, "");
        AdZoneLogger.sharedLogger().debug("SomeGroup", "seen");
        UnityBridge.setLogLevel(3, "SomeGroup");
        AdZoneLogger.sharedLogger().debug("SomeGroup", "hidden");

        // The global level is expected to cover groups without one of their own, and "Global" with
        // a capital letter is expected to set it too, so OtherGroup's info line is hidden at 3 and
        // shown at 1.
        UnityBridge.setLogLevel(3, "global");
        AdZoneLogger.sharedLogger().info("OtherGroup", "hidden");
        UnityBridge.setLogLevel(1, "Global");
        AdZoneLogger.sharedLogger().info("OtherGroup", "seen");

        assertEquals(1, ShadowLog.getLogsForTag("SomeGroup").size());
        assertEquals("seen", ShadowLog.getLogsForTag("SomeGroup").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("OtherGroup").size());
        assertEquals("seen", ShadowLog.getLogsForTag("OtherGroup").get(0).msg);
    }
}
