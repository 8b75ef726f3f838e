/*
 * Tests the StartAppS2S interstitial: showAd starts StartAppS2SActivity, which posts a request to
 * the server and loads the answer into its WebView. The WebView client sends market links to the
 * matching store activity and follows other links in a second, hidden WebView until a market link
 * turns up or time runs out; RecordingWebView captures that hidden view. Each test puts
 * StandInServer in place as the proxy and builds a Unity activity first, and stops the server
 * afterwards.
 */
package com.x3m.startapps2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.unity3d.player.UnityPlayerActivity;
import com.x3m.tx4.Game;
import com.x3m.tx4.ShadowAdvertisingIdClient;
import com.x3m.tx4.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterstitialTest.RecordingWebView.class)
public class InterstitialTest {

    /**
     * Expected both inside the served ad and as the link the hidden WebView ends on.
     */
    private static final String MARKET_LINK = "https://play.google.com/store/apps/details?id=com.example.advertised";

    /**
     * Keeps the last WebView that loaded a URL: the hidden one a click on the ad is followed in.
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so a test can read it after the click; it holds whichever WebView called loadUrl
         * last, which after a click on a non-market link is the hidden one.
         */
        static WebView lastLoading;

        @RealObject
        WebView webView;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            lastLoading = webView;
        }
    }

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Serves from the working directory, with an empty JSON array as its second argument.
        server = new StandInServer(new File("."), "[]");
        // The app's HTTP traffic goes through it, so getRequests records what the plug-in sent.
        server.useAsProxy();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * showAd only asks Android to start the activity; Robolectric records the intent without
     * running it, so the helper builds the activity from that intent and takes it through setup.
     */
    private StartAppS2SActivity showAd() {
        StartAppS2S.instance().showAd();
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(StartAppS2SActivity.class, started).setup().get();
    }

    private static WebView webView(StartAppS2SActivity activity) {
        return activity.findViewById(R.id.com_x3m_startapps2s_webView);
    }

    /**
     * Takes the next started activity and checks only that it is an ACTION_VIEW for the given URL.
     */
    private void assertOpenedInTheStore(String url) {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void adFromTheServerIsShownAndTheButtonClosesIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; the request is then expected to carry netType=16.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        StartAppS2SActivity activity = showAd();

        WebView webView = webView(activity);
        // The answer arrives from a background request, so the looper is pumped for up to ten
        // seconds until loadDataWithBaseURL has been called.
        assertTrue(Game.pumpUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(MARKET_LINK));
        String request = server.getRequests().get(0);
        assertTrue(request.startsWith("POST /tx4/interstitial "));
        assertTrue(request.contains("netType=16"));
        // The ID comes from ShadowAdvertisingIdClient, which answers in place of Google Play
        // services.
        assertTrue(request.contains("advId=" + ShadowAdvertisingIdClient.ADVERTISING_ID));
        // The user agent is expected to be a browser one that starts with "Mozilla".
        assertTrue(request.contains("ua=Mozilla"));

        activity.findViewById(R.id.com_x3m_startapps2s_closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRequestFinishesTheActivity() throws Exception {
        // With the server stopped the request fails, and the activity is expected to finish
        // itself.
        server.stop();

        StartAppS2SActivity activity = showAd();

        assertTrue(Game.pumpUntil(activity::isFinishing));
    }

    @Test
    public void activityThatCannotStartIsReportedToTheGame() {
        // With checking on, starting an activity that the package manager cannot resolve throws;
        // removing StartAppS2SActivity forces that.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, StartAppS2SActivity.class));

        StartAppS2S.instance().showAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(Game.message("showWebViewFailed"));
        // The failure is the first message of the run and goes to the "__StartAppS2S" game object.
        assertTrue(Game.messages().get(0).startsWith("__StartAppS2S showWebViewFailed "));
    }

    @Test
    public void marketLinkOpensInThePlayStore() {
        // A store activity that handles market: links, so the VIEW intent below resolves to it.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        StartAppS2SActivity activity = showAd();
        WebView webView = webView(activity);

        // Called directly, as a tap on the link would call it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.advertised");

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(store, view.getComponent());
        assertEquals("market://details?id=com.example.advertised", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherLinkIsFollowedUntilAMarketLinkOrTheTimeout() throws Exception {
        StartAppS2SActivity activity = showAd();
        WebView webView = webView(activity);
        // A link that is not a market link does not open; it is loaded in another WebView instead.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://click.example/track");
        WebView hidden = RecordingWebView.lastLoading;
        assertNotSame(webView, hidden);
        WebViewClient follower = shadowOf(hidden).getWebViewClient();
        follower.onPageStarted(hidden, "http://click.example/track", null);
        // The first market link that the followed page redirects to is opened, and the
        // interstitial finishes.
        follower.shouldOverrideUrlLoading(hidden, MARKET_LINK);
        assertOpenedInTheStore(MARKET_LINK);
        assertTrue(activity.isFinishing());

        // A second ad whose link never reaches a market link: after the timeout the activity
        // finishes and the last URL opens as it is.
        StartAppS2SActivity stuck = showAd();
        WebView stuckView = webView(stuck);
        shadowOf(stuckView).getWebViewClient().shouldOverrideUrlLoading(stuckView, "http://click.example/slow");
        shadowOf(RecordingWebView.lastLoading).getWebViewClient().onPageStarted(RecordingWebView.lastLoading, "http://click.example/slow", null);
        assertTrue(Game.pumpUntil(stuck::isFinishing));
        assertOpenedInTheStore("http://click.example/slow");
    }

    @Test
    public void answerIsReadAsUtf8WhateverCharsetItNames() throws Exception {
        // Holds characters that ISO-8859-1 cannot encode, so decoding by the named charset would
        // change them.
        String text = "Spiel f\u00fcr dich \u2605";
        NetworkResponse answer = new NetworkResponse(200, text.getBytes("UTF-8"),
                Collections.singletonMap("Content-Type", "text/html; charset=ISO-8859-1"), false);

        // parseNetworkResponse is called directly, with no request queue.
        Response<String> parsed = new UTF8StringRequest(Request.Method.POST, MARKET_LINK, null, null).parseNetworkResponse(answer);

        assertEquals(text, parsed.result);
    }
}
