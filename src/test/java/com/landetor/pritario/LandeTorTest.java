/*
 * Robolectric tests of the LandeTor SDK through LandeTorProxy. start puts a StandInServer in front
 * as a proxy with a fixed offers answer. It then initializes the proxy with the game key, store,
 * project ID, listener name and version. Each command shows up in the server's request log as
 * POST, the event path and the JSON body, which commands parses back. Listener callbacks are read
 * from Game's message log, where each line starts with the listener's name and then the callback
 * name.
 */
package com.landetor.pritario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayerActivity;
import com.x3m.tx4.Game;
import com.x3m.tx4.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandeTorTest {

    /**
     * Every listener message in Game's log starts with this name.
     */
    private static final String LISTENER = "LandeTorListener";

    private Application app;
    private StandInServer server;
    private ActivityController<UnityPlayerActivity> unity;

    @Before
    public void setUp() throws Exception {
        Game.restart();
        app = RuntimeEnvironment.getApplication();
        // Each test has a started UnityPlayerActivity, so pausing and resuming it can drive the
        // SDK's removal of expired offers.
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String offers, String androidProjectID) throws Exception {
        server = new StandInServer(new File("."), offers);
        // The SDK's posts reach this server because it is used as a proxy.
        server.useAsProxy();
        // The tests pass an empty project ID, except projectIdBringsAGcmTokenToTheServer, which
        // shows that a project ID brings a GCM token.
        LandeTorProxy.initialize("tx4-game", "google", androidProjectID, LISTENER, "2.1", false);
    }

    /**
     * The commands the server got for the event, in order.
     */
    private List<JSONObject> commands(String event) throws Exception {
        List<JSONObject> commands = new ArrayList<>();
        for (String request : server.getRequests()) {
            // The space after the event keeps one event from matching a longer event name that
            // starts the same way.
            if (request.startsWith("POST /" + event + " ")) {
                commands.add(new JSONObject(request.substring(("POST /" + event + " ").length())));
            }
        }
        return commands;
    }

    private static String offer(String camp, long finishedAt, boolean redeemable, boolean used, String... products) {
        // Builds one offer as the server sends it. Products are joined into a JSON array, so gems
        // and coins give ["gems","coins"].
        return "{\"camp\":\"" + camp + "\",\"priceFactor\":0.5,\"countFactor\":2,\"redeemable\":" + redeemable
                + ",\"finishedAt\":" + finishedAt + ",\"payload\":\"pay-" + camp + "\",\"used\":" + used
                + ",\"products\":[\"" + String.join("\",\"", products) + "\"]}";
    }

    @Test
    public void everyReportReachesTheServer() throws Exception {
        start("[]", "");
        LandeTorProxy proxy = LandeTorProxy.instance();

        proxy.acquire("gold", 100, "quest", 1100, "map");
        proxy.consume("gold", 40, "shop", 1060, "store");
        proxy.converting("{\"gold\":5}", "forge");
        proxy.profile("{\"level\":3}");
        proxy.reportError("boom", "at Game");
        proxy.updateToken("tok", "fcm");
        proxy.pushReacted("camp-1");
        proxy.setPushNotificationsEnable("true");
        // The first purchase's price can't be parsed, and the test expects it never to reach the
        // server: ten calls give nine requests.
        proxy.inAppPurchased("gems", "not a price", "USD", "t0", "r0");
        proxy.inAppPurchased("gems", "0.99", "USD", "t1", "r1");
        assertTrue(Game.pumpUntil(() -> server.getRequests().size() == 9));

        JSONObject acquire = commands("acquire").get(0);
        assertEquals(100, acquire.getLong("number"));
        assertEquals("quest", acquire.getString("source"));
        assertEquals("tx4-game", acquire.getString("game"));
        assertEquals("google", acquire.getString("store"));
        // platform and version come from the proxy, not from the SDK's android and 1.0 defaults.
        assertEquals("unity", acquire.getString("platform"));
        assertEquals("2.1", acquire.getString("version"));
        assertEquals("shop", commands("consume").get(0).getString("sink"));
        assertEquals(5, commands("converting").get(0).getJSONObject("resources").getInt("gold"));
        assertEquals(3, commands("profile").get(0).getJSONObject("params").getInt("level"));
        assertEquals("at Game", commands("reportError").get(0).getString("stacktrace"));
        assertEquals("fcm", commands("updateToken").get(0).getString("provider"));
        assertEquals("camp-1", commands("pushReacted").get(0).getString("camp"));
        assertTrue(commands("setPushNotificationsEnable").get(0).getBoolean("enable"));
        List<JSONObject> purchases = commands("inAppPurchased");
        assertEquals(1, purchases.size());
        // Only t1 was sent, with its price parsed to 0.99.
        assertEquals(0.99, purchases.get(0).getDouble("price"), 0);
    }

    @Test
    public void purchaseIsVerified() throws Exception {
        start("[]", "");
        // Only r1 is accepted, so t1 is verified valid and t2 invalid.
        server.acceptReceipt("r1");

        LandeTorProxy.instance().inAppPurchased("gems", "0.99", "USD", "t1", "r1");
        LandeTorProxy.instance().inAppPurchased("gems", "0.99", "USD", "t2", "r2");

        assertTrue(Game.pumpUntilMessage("Internal_OnPurchaseVerified", "{\"transactionID\":\"t1\",\"verifyState\":\"valid\"}"));
        assertTrue(Game.pumpUntilMessage("Internal_OnPurchaseVerified", "{\"transactionID\":\"t2\",\"verifyState\":\"invalid\"}"));
    }

    @Test
    public void offerAppearsOnceAndDisappearsAtTheResumeAfterItExpired() throws Exception {
        long now = System.currentTimeMillis();
        // Four offers, one for each way keepOffer filters: soon is usable, spent is used, locked
        // isn't redeemable, and over has already ended.
        start("[" + offer("soon", now + 5000, true, false, "gems", "coins") + ","
                + offer("spent", now + 60000, true, true, "gems") + ","
                + offer("locked", now + 60000, false, false, "gems") + ","
                + offer("over", now - 1000, true, false, "gems") + "]", "");

        // Two reports get two answers with the same offers, and soon still appears only once per
        // product.
        LandeTorProxy.instance().acquire("gold", 1, "quest", 1, "map");
        LandeTorProxy.instance().acquire("gold", 1, "quest", 2, "map");
        assertTrue(Game.pumpUntilMessage("Internal_OnSpecialOfferAppeared", "\"product\":\"coins\""));
        assertTrue(Game.pumpUntil(() -> server.getRequests().size() == 2));
        // Idled so that any message from the second answer is in the log before the count.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> appeared = new ArrayList<>();
        for (String message : Game.messages()) {
            if (message.startsWith(LISTENER + " Internal_OnSpecialOfferAppeared ")) {
                appeared.add(message.substring((LISTENER + " Internal_OnSpecialOfferAppeared ").length()));
            }
        }
        // Two messages, one for each of soon's products, gems and coins.
        assertEquals(2, appeared.size());
        JSONObject gems = new JSONObject(appeared.get(0));
        assertEquals("soon", gems.getString("camp"));
        assertEquals("pay-soon", gems.getString("payload"));
        assertEquals(now + 5000, gems.getLong("finishedAt"));

        // Sleeps until just past soon's end at now + 5000.
        Thread.sleep(Math.max(0, now + 5100 - System.currentTimeMillis()));
        // The resume removes expired offers, which sends one disappearance per product.
        unity.pause().resume();

        for (String offer : appeared) {
            assertNotNull(Game.message("Internal_OnSpecialOfferDisappeared", offer));
        }
    }

    @Test
    public void pushForTheSdkIsDeliveredWhileEnabled() throws Exception {
        start("[]", "");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("camp", "camp-7").putExtra("title", "Sale").putExtra("message", "Half price")
                .putExtra("offer", offer("camp-7", System.currentTimeMillis() + 60000, true, false, "gems"));

        // The SDK's receiver for the GCM receive action delivers this push.
        app.sendOrderedBroadcast(push, null);
        // The offer's first product is sent as offerProduct.
        assertTrue(Game.pumpUntilMessage("Internal_OnPushDelivered",
                "\"camp\":\"camp-7\"", "\"title\":\"Sale\"", "\"message\":\"Half price\"", "\"offerProduct\":\"gems\""));

        // With pushes disabled, the same push must now send nothing to the game.
        LandeTorProxy.instance().setPushNotificationsEnable("false");
        int before = Game.messages().size();
        app.sendOrderedBroadcast(push, null);
        // Idling delivers the broadcast, so an unchanged count means the push was dropped rather
        // than still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Game.messages().size());
    }

    @Test
    public void projectIdBringsAGcmTokenToTheServer() throws Exception {
        start("[]", "sender-9");

        // The token comes from a background thread, so the test waits for its updateToken.
        assertTrue(Game.pumpUntil(() -> !commands("updateToken").isEmpty()));

        JSONObject update = commands("updateToken").get(0);
        // The provider is gcm for a token obtained from the project ID.
        assertEquals(InstanceID.getInstance(app).getToken("sender-9", "GCM", null), update.getString("token"));
        assertEquals("gcm", update.getString("provider"));
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Set before start, so it is the handler the SDK's error subscription passes crashes on
        // to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            start("[]", "");
            Thread crashing = new Thread(() -> {
                // Thrown on its own thread, so the exception is uncaught and goes to the default
                // handler.
                throw new IllegalStateException("crash in game");
            });
            crashing.start();
            crashing.join();

            assertTrue(Game.pumpUntil(() -> !commands("reportError").isEmpty()));
            assertEquals("crash in game", commands("reportError").get(0).getString("message"));
            // The crash reached the earlier handler after it was reported.
            assertEquals("crash in game", handedOn.get(0).getMessage());
        } finally {
            // Restores the JVM-wide handler so later tests aren't affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
