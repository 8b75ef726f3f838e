/*
 * Static front for a singleton SDK: Init builds the one instance and registers a push receiver,
 * and each report method builds a JSON command and hands it to post. post stamps the command with
 * game, store, platform and version and sends it on a PostTask. The answer returns to onAnswer on
 * the instance captured at posting time. Offers in the answer are kept in a private
 * SharedPreferences file keyed by offer id, and expired ones are removed there and again on each
 * activity resume. Reports made before Init are logged and dropped.
 */
package com.landetor.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.landetor.plugin.events.listeners.EventListenerT1;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.net.PostTask;
import com.landetor.plugin.net.TaskParams;
import com.landetor.sdk.protocol.SpecialOfferData;
import com.landetor.sdk.protocol.commands.ConvertingCommand;
import com.landetor.sdk.protocol.commands.ProfileCommand;
import com.landetor.sdk.util.ActivityLyfecycleListener;
import com.landetor.sdk.util.GCMHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LandeTor SDK. Every report is posted at once to the LandeTor server as one command; the
 * server's answer brings special offers and purchase verifications, which reach the listener.
 */
public class LandeTor {

    private static final String TAG = "LandeTor";
    private static final String OFFERS_PREFERENCES = "landetor_offers";
    /**
     * Push messages arrive as an ordered broadcast with this action.
     */
    private static final String GCM_RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Both are public statics read on each post, so a change applies to every later command.
     */
    public static String platform = "android";
    public static String VERSION = "1.0";

    /**
     * Each Init replaces it, and every static method goes through it.
     */
    private static LandeTor instance = null;

    private final Context context;
    private final String gameID;
    private final String store;
    private final LandeTorListener listener;
    /**
     * Only onPushReceived reads this flag; reports keep going to the server whatever its value.
     */
    private boolean pushNotificationsEnabled = true;

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras can be null, and onPushReceived returns early in that case.
            onPushReceived(intent.getExtras());
        }
    };

    private LandeTor(Context context, String gameID, String store, LandeTorListener listener) {
        this.context = context;
        this.gameID = gameID;
        this.store = store;
        this.listener = listener;
    }

    /**
     * Null until Init has run.
     */
    public static LandeTor getInstance() {
        return instance;
    }

    public static void Init(Activity activity, String gameID, String store, LandeTorListener listener) {
        L.i(TAG, "Init " + gameID + " " + store);
        // Keeps the application context, so the receiver and the stored offers outlive the
        // activity that called Init.
        instance = new LandeTor(activity.getApplicationContext(), gameID, store, listener);
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLyfecycleListener());
        // Ahead of the push plug-in's receiver, which ends the ordered broadcast.
        IntentFilter pushFilter = new IntentFilter(GCM_RECEIVE_ACTION);
        pushFilter.setPriority(1);
        instance.context.registerReceiver(instance.pushReceiver, pushFilter);
    }

    /**
     * Reports every uncaught exception, then hands it to the handler that was there before.
     */
    public static void SubscribeErrors() {
        // Read before it is replaced, so a crash is reported and still reaches the handler set
        // earlier. Null means no handler was set, and then the crash is only reported.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                ReportError(throwable.getMessage(), Log.getStackTraceString(throwable));
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Requests the GCM token off the UI thread and reports it with UpdateToken.
     */
    public static void SetAndroidProjectID(final String androidProjectID) {
        if (instance == null) {
            L.w(TAG, "SetAndroidProjectID before Init");
            return;
        }
        // Read on the calling thread, so the worker thread never touches instance.
        final Context context = instance.context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // requestToken is called on its own thread rather than the caller's. A null token
                // is not reported.
                String token = new GCMHelper(androidProjectID).requestToken(context);
                if (token != null) {
                    UpdateToken(token, "gcm");
                }
            }
        }).start();
    }

    public static void SetPushNotificationsEnable(boolean enable) {
        // The local flag changes only after Init, but the command still goes to post, which drops
        // it when there is no instance.
        if (instance != null) {
            instance.pushNotificationsEnabled = enable;
        }
        post(command("setPushNotificationsEnable", "enable", enable), null);
    }

    public static void ReportError(String message, String stacktrace) {
        post(command("reportError", "message", message, "stacktrace", stacktrace), null);
    }

    public static void Acquire(String currency, long number, String source, long balance, String place) {
        post(command("acquire", "currency", currency, "number", number, "source", source,
                "balance", balance, "place", place), null);
    }

    public static void Converting(String resourcesJson, String place) {
        post(new ConvertingCommand(resourcesJson, place).getArgs(), null);
    }

    public static void Consume(String currency, long number, String sink, long balance, String place) {
        post(command("consume", "currency", currency, "number", number, "sink", sink,
                "balance", balance, "place", place), null);
    }

    public static void Profile(String paramsJson) {
        post(new ProfileCommand(paramsJson).getArgs(), null);
    }

    public static void UpdateToken(String token, String provider) {
        post(command("updateToken", "token", token, "provider", provider), null);
    }

    public static void InAppPurchased(String sku, double price, String currency, String transactionID, String receipt) {
        // Passing transactionID lets onAnswer tie the server's verifyState to this purchase. Every
        // other report passes null and never gets a verification.
        post(command("inAppPurchased", "sku", sku, "price", price, "currency", currency,
                "transactionID", transactionID, "receipt", receipt), transactionID);
    }

    public static void PushReacted(String campID) {
        post(command("pushReacted", "camp", campID), null);
    }

    public void onActivityResumed() {
        // Offers found expired here are reported as disappeared, so an offer that ran out while
        // the game was away is withdrawn at the next resume.
        removeExpiredOffers();
    }

    /**
     * The event's command: "event" and "at" as the protocol's commands write them, then the given
     * keys and values. Null when a value can't be written.
     */
    private static JSONObject command(String event, Object... keysAndValues) {
        try {
            // Keys and values must alternate, each key a String, or the loop indexes past the
            // array. put throws on a non-finite number. For example, InAppPurchased with a NaN
            // price makes this return null, and the purchase is not sent.
            JSONObject args = new JSONObject().put("event", event).put("at", System.currentTimeMillis());
            for (int i = 0; i < keysAndValues.length; i += 2) {
                args.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return args;
        } catch (JSONException e) {
            L.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Posts the command to <server>/<its event>. The answer to a purchase (transactionID set)
     * also verifies it.
     */
    private static void post(JSONObject args, final String transactionID) {
        if (instance == null || args == null) {
            L.w(TAG, "Command not sent: " + (instance == null ? "LandeTor is not initialized" : "no arguments"));
            return;
        }
        try {
            // These four keys are added to every command and overwrite any key of the same name it
            // already had.
            args.put("game", instance.gameID).put("store", instance.store)
                    .put("platform", platform).put("version", VERSION);
            L.i(TAG, "Post " + args);
            // Captured now, so the answer reaches the instance that sent the command even if Init
            // replaces it in the meantime.
            final LandeTor sdk = instance;
            new PostTask(new EventListenerT1<String>() {
                @Override
                public void doAction(String answer) {
                    sdk.onAnswer(answer, transactionID);
                }
            }).execute(new TaskParams(Client.getServerUrl(sdk.context), args.getString("event"), args));
        } catch (JSONException e) {
            L.e(TAG, e.getMessage());
        }
    }

    private void onAnswer(String answer, String transactionID) {
        if (answer == null || answer.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(answer);
            JSONArray offers = json.optJSONArray("offers");
            // Each offer goes through keepOffer's filter. A malformed entry throws out of the
            // loop, and then the later offers and the verification in that answer are skipped.
            for (int i = 0; offers != null && i < offers.length(); ++i) {
                keepOffer(new SpecialOfferData(offers.getJSONObject(i)));
            }
            // Also removes offers stored from earlier answers that have run out since.
            removeExpiredOffers();
            if (transactionID != null && json.has("verifyState")) {
                // The listener hears of verification only for a purchase and only when the answer
                // has verifyState, and the value is passed on as given.
                listener.onPurchaseVerified(transactionID, json.getString("verifyState"));
            }
        } catch (JSONException e) {
            L.e(TAG, e.getMessage());
        }
    }

    private SharedPreferences getOffers() {
        return context.getSharedPreferences(OFFERS_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A new offer is kept only while it can be used.
     */
    private void keepOffer(SpecialOfferData offer) {
        SharedPreferences offers = getOffers();
        // The id check makes an offer appear only once even when several answers repeat it. Used,
        // unredeemable or expired offers are never stored, so they never appear and never
        // disappear.
        if (!offer.isRedeemable() || offer.isUsed() || offer.isExpired() || offers.contains(offer.getId())) {
            return;
        }
        // Stored as the offer's own JSON, so removeExpiredOffers can rebuild it later.
        offers.edit().putString(offer.getId(), offer.save()).apply();
        for (SpecialOffer specialOffer : toSpecialOffers(offer)) {
            listener.onSpecialOfferAppeared(specialOffer);
        }
    }

    private void removeExpiredOffers() {
        SharedPreferences offers = getOffers();
        // Every stored value is expected to be the String that keepOffer wrote.
        for (Map.Entry<String, ?> entry : offers.getAll().entrySet()) {
            try {
                SpecialOfferData offer = new SpecialOfferData(new JSONObject((String) entry.getValue()));
                if (offer.isExpired()) {
                    // Listeners hear one disappearance per product, which matches the appearances
                    // keepOffer sent.
                    offers.edit().remove(entry.getKey()).apply();
                    for (SpecialOffer specialOffer : toSpecialOffers(offer)) {
                        listener.onSpecialOfferDisappeared(specialOffer);
                    }
                }
            } catch (JSONException e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * One SpecialOffer for each of the offer's products.
     */
    private static List<SpecialOffer> toSpecialOffers(SpecialOfferData offer) {
        // For example, an offer for gems and coins gives two entries that share the campaign,
        // factors, end time and payload. An offer with no products gives an empty list, so nothing
        // is announced for it.
        List<SpecialOffer> result = new ArrayList<SpecialOffer>();
        for (String product : offer.getProducts()) {
            SpecialOffer specialOffer = new SpecialOffer();
            specialOffer.campaign = offer.getId();
            specialOffer.product = product;
            specialOffer.priceFactor = offer.getPriceFactor();
            specialOffer.countFactor = offer.getCountFactor();
            specialOffer.finishedAt = offer.getFinishedAt();
            specialOffer.payload = offer.getPayload();
            result.add(specialOffer);
        }
        return result;
    }

    /**
     * A push with "camp" is delivered to the listener, with the offer of its "offer" extra,
     * unless pushes were set off.
     */
    private void onPushReceived(Bundle extras) {
        // Pushes without camp are ignored here.
        if (extras == null || !extras.containsKey("camp")) {
            return;
        }
        if (!pushNotificationsEnabled) {
            L.i(TAG, "Push skipped, push notifications are disabled");
            return;
        }
        // A missing, malformed or product-less offer leaves this null, and the push is still
        // delivered.
        SpecialOffer offer = null;
        String offerJson = extras.getString("offer");
        if (offerJson != null) {
            try {
                List<SpecialOffer> offers = toSpecialOffers(new SpecialOfferData(new JSONObject(offerJson)));
                // Only the first product's offer goes with the push.
                offer = offers.isEmpty() ? null : offers.get(0);
            } catch (JSONException e) {
                L.e(TAG, e.getMessage());
            }
        }
        // title and message are null when the push lacks them.
        listener.onPushDelivered(offer, extras.getString("camp"), extras.getString("title"), extras.getString("message"));
    }
}
