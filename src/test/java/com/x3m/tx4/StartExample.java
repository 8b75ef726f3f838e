/*
 * Runs every plug-in once in the order a game script would call it, with StandInServer as the
 * proxy: LandeTor init, notifications and purchase events, an AdZone rewarded ad, then the
 * StartAppS2S interstitial. It then prints each UnitySendMessage seen. It asserts nothing; each
 * pumpUntil only waits for the step it guards.
 */
package com.x3m.tx4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.landetor.pritario.LandeTorProxy;
import com.renriria.unityads.UnityBridge;
import com.unity3d.player.UnityPlayerActivity;
import com.x3m.startapps2s.StartAppS2S;
import com.x3m.startapps2s.StartAppS2SActivity;
import com.x3m.tx4.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: does Unity's part, calling each plug-in as a game script would, with the server
 * stand-in up, and prints every UnitySendMessage. Run it with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // One offer whose finishedAt is an hour (3600000 ms) after now, so it is still running
        // when it is read.
        String offers = "[{\"camp\":\"spring\",\"priceFactor\":0.5,\"countFactor\":2,\"redeemable\":true,"
                + "\"finishedAt\":" + (System.currentTimeMillis() + 3600000) + ",\"payload\":\"p1\","
                + "\"products\":[\"gems_pack\"]}]";
        // Files are served from the app's drawable resources.
        StandInServer server = new StandInServer(new File("src/main/res/drawable"), offers);
        server.useAsProxy();
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        com.landetor.plugin.Unity.init(server.getUrl(), "tx4-game", "1234567890", "");
        // Runs the RegistrationIntentService that init asked Android to start, since Robolectric
        // only records started services.
        Game.runStartedServices();
        com.landetor.plugin.Unity.requestNotifications(false);

        LandeTorProxy.initialize("tx4-game", "google", "1234567890", "LandeTorListener", "1.0", false);
        LandeTorProxy.instance().acquire("gold", 100, "quest", 1100, "map");
        LandeTorProxy.instance().inAppPurchased("gems_pack", "0.99", "USD", "order-1", "receipt-1");

        UnityBridge.initialize("{}");
        UnityBridge.loadRewarded("rewarded-zone");
        // Show needs a loaded ad, so it waits for AdDidLoad first.
        Game.pumpUntilMessage("AdDidLoad");
        UnityBridge.showAd("rewarded-zone");

        StartAppS2S.instance().showAd();
        // The interstitial intent is taken from the Unity activity that started it and built by
        // hand.
        Intent interstitial = shadowOf(unity).getNextStartedActivity();
        WebView ad = Robolectric.buildActivity(StartAppS2SActivity.class, interstitial).setup().get()
                .findViewById(com.x3m.startapps2s.R.id.com_x3m_startapps2s_webView);
        Game.pumpUntil(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);
        // Waits for the server's answer to the purchase reported above before the messages are
        // printed.
        Game.pumpUntilMessage("Internal_OnPurchaseVerified");

        for (String message : Game.messages()) {
            System.out.println("UnitySendMessage " + message);
        }
        server.stop();
    }
}
