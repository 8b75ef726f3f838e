/*
 * Robolectric tests of the push plug-in against a StandInServer that serves files from the
 * drawable folder. startGame launches UnityPlayerActivity, calls Unity.init with the server URL,
 * game key and sender ID, runs the services that were started, and waits until the advertising ID
 * is stored. push sends the GCM receive action as an ordered broadcast and idles the main looper,
 * so receivers run before the asserts. The game's side is read back from Game's message log and
 * the server's side from its request log. Game.restart between steps checks what was persisted.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.StoredSettings;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private StandInServer server;
    private ActivityController<UnityPlayerActivity> unity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test starts from a restarted Game.
        Game.restart();
        app = RuntimeEnvironment.getApplication();
        // LandeTorTest passes an offers answer in this second argument; none is needed here.
        server = new StandInServer(new File("src/main/res/drawable"), "[]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startGame(Intent launch) throws Exception {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        Unity.init(server.getUrl(), "tx4-game", "sender-1", "");
        // Registration runs as a started service, so the game gets its token only once the
        // services are run here.
        Game.runStartedServices();
        // Waiting for the advertising ID keeps the later asserts from racing the init.
        assertTrue(Game.pumpUntil(() -> ShadowAdvertisingIdClient.ADVERTISING_ID.equals(StoredSettings.getAdvertisingID())));
    }

    private void push(String pushID, String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (pushID != null) {
            intent.putExtra("pushID", pushID);
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Ordered, so receiver priority and which receiver takes the push both matter.
        app.sendOrderedBroadcast(intent, null);
        // Receivers run on the main looper, and idling it delivers the broadcast before push
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void initStoresSettingsAndTellsTheGame() throws Exception {
        // The launch intent carries a push as pushJson.
        startGame(new Intent(app, UnityPlayerActivity.class).putExtra("pushJson", "{\"pushID\":\"p0\"}"));

        assertEquals(server.getUrl(), StoredSettings.getServer());
        assertEquals("tx4-game", StoredSettings.getGameKey());
        assertNotNull(Game.message("AndroidOnAdvertisingId", ShadowAdvertisingIdClient.ADVERTISING_ID));
        // Asked the same way RegistrationIntentService asks, with the sender ID as the extra, so
        // it matches the token the game got.
        String token = InstanceID.getInstance(app).getToken("sender-1", "GCM", null);
        assertNotNull(Game.message("AndroidOnGCMToken", token));
        // The launch push must reach the game before the Inited message.
        assertTrue(Game.messages().indexOf("LandeTor AndroidPushMessage {\"pushID\":\"p0\"}")
                < Game.messages().indexOf("LandeTor Inited "));
    }

    @Test
    public void pushInTheBackgroundIsReportedStoredAndShownWithItsPicture() throws Exception {
        startGame(null);
        // Pausing and stopping the only activity puts the game in the background, so the push
        // becomes a notification.
        unity.pause().stop();

        push("p1", "title", "Hello", "subtitle", "World", "gow_img", server.getUrl() + "/ic_stat_notify_small.png");

        // The notification is waited for, because it is not there as soon as push returns.
        assertTrue(Game.pumpUntil(() -> notifications().getActiveNotifications().length == 1));
        Notification notification = notifications().getActiveNotifications()[0].getNotification();
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(GOWNotifications.getNotification(app, "p1"));
        // Delivery is reported in a POST to sdk.push that lists the push ID under delivered.
        assertTrue(Game.pumpUntil(() -> server.getRequests().stream().anyMatch(
                r -> r.startsWith("POST /sdk.push") && r.contains("\"delivered\":[\"p1\"]"))));
    }

    @Test
    public void pushInTheForegroundGoesToTheGame() throws Exception {
        startGame(null);

        push("p2", "title", "Hi");

        assertNotNull(Game.message("AndroidPushMessages", "\"pushID\":\"p2\""));
        assertNotNull(Game.message("AndroidCurrentPushMessage"));
        // In the foreground the push goes to the game, and no notification is shown.
        assertEquals(0, notifications().getActiveNotifications().length);

        // Another of the game's activities comes to the front; the first stops after it resumed.
        unity.pause();
        // p2b must still go to the game and must not become a notification.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        unity.stop();
        push("p2b", "title", "Still here");

        assertNotNull(Game.message("AndroidPushMessages", "\"pushID\":\"p2b\""));
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void pushWithoutPushIdIsShownOnlyWhenNoOtherReceiverTakesIt() throws Exception {
        // There is no startGame here: the plug-in must handle a push before Unity.init.
        push(null, "title", "Alone");
        assertEquals(1, notifications().getActiveNotifications().length);

        // A second receiver for the same action is registered. The plug-in leaves the push without
        // a push ID to it, so the count stays at the first notification.
        ComponentName other = new ComponentName(app, "com.example.OtherReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
        push(null, "title", "Shared");
        assertEquals(1, notifications().getActiveNotifications().length);
    }

    @Test
    public void pushBeforeTheAdvertisingIdIsKnownIsStillStoredAndShown() {
        // Pushed before any startGame, so no advertising ID is stored yet.
        push("p3", "title", "Early");

        assertNotNull(GOWNotifications.getNotification(app, "p3"));
        assertEquals(1, notifications().getActiveNotifications().length);
    }

    @Test
    public void tapOnTheNotificationReportsItMakesItCurrentAndStartsTheGame() throws Exception {
        startGame(null);
        unity.pause().stop();
        push("p4", "title", "Tap me");
        Notification notification = notifications().getActiveNotifications()[0].getNotification();

        // The notification's tap intent is replayed into GOWActivity as if it had been tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(GOWActivity.class, tap).setup();

        // GOWActivity starts UnityPlayerActivity and forwards the pushID.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p4", started.getStringExtra("pushID"));
        assertTrue(Game.pumpUntil(() -> server.getRequests().stream().anyMatch(
                r -> r.startsWith("POST /sdk.push") && r.contains("\"reacted\":[\"p4\"]"))));
        // After the restart, the tapped push must be the stored current one and must be gone from
        // the pending notifications.
        Game.restart();
        assertEquals("p4", GOWNotifications.getCurrentNotification(app, false).getString("pushID"));
        assertNull(GOWNotifications.getNotification(app, "p4"));
    }

    @Test
    public void tapWhileTheActivityIsOpenIsResolvedOnce() throws Exception {
        // Launched with p8, which starts the game once.
        ActivityController<GOWActivity> open = Robolectric.buildActivity(GOWActivity.class,
                new Intent(app, GOWActivity.class).putExtra("pushID", "p8")).setup();
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // A second tap arrives as onNewIntent while the activity is paused.
        open.pause().newIntent(new Intent(app, GOWActivity.class).putExtra("pushID", "p9")).resume();

        // Exactly one start follows, for p9; a second start would make the next poll return an
        // intent.
        assertEquals("p9", shadowOf(app).getNextStartedActivity().getStringExtra("pushID"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requestWithCleanAfterSendsThePushesAndEmptiesStorage() throws Exception {
        startGame(null);
        unity.pause().stop();
        push("p5");
        push("p6");

        // true asks for storage to be cleaned after the pushes are sent.
        Unity.requestNotifications(true);

        String pushes = Game.message("AndroidPushMessages");
        assertTrue(pushes.contains("p5") && pushes.contains("p6"));
        // After the restart, the stored pushes must be empty.
        Game.restart();
        assertTrue(GOWNotifications.getNotifications(app, false).isEmpty());
    }

    @Test
    public void cancelAndRemoveNotification() throws Exception {
        startGame(null);
        unity.pause().stop();
        push("p7", "title", "Going");
        assertTrue(Game.pumpUntil(() -> notifications().getActiveNotifications().length == 1));

        // cancel removes the shown notification and remove deletes the stored push, and the test
        // checks both.
        Unity.cancelNotification("p7");
        Unity.removeNotification("p7");

        assertEquals(0, notifications().getActiveNotifications().length);
        Game.restart();
        assertNull(GOWNotifications.getNotification(app, "p7"));
    }

    @Test
    public void defaultDialogAnswersWithTheClickedButtonsLabel() throws Exception {
        startGame(null);

        // With no button labels, no dialog is shown.
        Unity.showDefaultDialog("Title", "Nothing", new String[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Unity.showDefaultDialog("Title", "One", new String[] {"Sure"});
        // A single label goes on the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The callback to the game goes through the main looper, so the looper is idled before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(Game.message("DefaultDialogCallback", "{\"response\":\"Sure\"}"));

        Unity.showDefaultDialog("Title", "Two", new String[] {"Yes", "No"});
        // With two labels, the second is on the negative button, and the callback names it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(Game.message("DefaultDialogCallback", "{\"response\":\"No\"}"));
    }

    @Test
    public void tokenRefreshRegistersAgain() throws Exception {
        startGame(null);

        // A refresh starts registration again without gameId, so the token is asked for with a
        // null sender.
        Robolectric.buildService(GowTokenListenerService.class).create().get().onTokenRefresh();
        // Runs the registration service the refresh started.
        Game.runStartedServices();

        assertNotNull(Game.message("AndroidOnGCMToken", InstanceID.getInstance(app).getToken(null, "GCM", null)));
    }

    @Test
    public void nestedNodesSurviveARestart() throws Exception {
        DataStorage.init(app);
        // Passing true to getDataNode and getNode creates the nodes when they are missing.
        DataStorage.getDataNode("profile", true).getNode("progress", true).set("level", "7");
        DataStorage.save();

        Game.restart();
        DataStorage.init(app);

        // false here, because the node must already exist after the reload.
        assertEquals("7", DataStorage.getDataNode("profile", true).getNode("progress", false).getString("level"));
    }
}
