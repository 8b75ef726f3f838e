/*
 * Relays game analytics and purchase events from Unity into the LandeTor SDK, and relays SDK
 * events back to a Unity object. initialize must run first: it stores the Unity listener name,
 * captures Unity's current activity, sets the SDK's platform and version, and then starts the SDK
 * on the UI thread with the singleton as its listener. Each tracking method logs its arguments and
 * forwards them. SDK callbacks turn their arguments into JSON strings and send them to methods
 * named Internal_On... on the stored listener object.
 */
package com.landetor.pritario;

import android.app.Activity;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.LandeTorListener;
import com.landetor.sdk.L;
import com.landetor.sdk.SpecialOffer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Bridges Unity and the LandeTor SDK. C# calls the public methods, and SDK callbacks go to a
 * Unity GameObject by name via UnitySendMessage.
 */
public class LandeTorProxy implements LandeTorListener {

    private final static String TAG = "LandeTorProxy";
    /**
     * Singleton that initialize registers with the SDK as its listener. It is created on the first
     * instance() call.
     */
    static LandeTorProxy INSTANCE = null;
    /**
     * Set by initialize. It is used both to reach the UI thread and as the context given to
     * LandeTor.Init.
     */
    private static Activity activity;
    /**
     * Unity GameObject name that every unityCall method sends to. It stays null until initialize
     * has run.
     */
    private static String listenerName;

    public static LandeTorProxy instance() {
        if (INSTANCE == null) {
            INSTANCE = new LandeTorProxy();
        }
        return INSTANCE;
    }

    public static void initialize(final String gameID, final String store, final String androidProjectID, final String unityListenerName, final String version, boolean debugLogging) {
        L.isDebug = debugLogging;
        L.i(TAG, "initialize unity proxy");
        L.i(TAG, "Listener name: " + unityListenerName);
        L.i(TAG, "GameID: " + gameID);
        L.i(TAG, "Android Project iD: " + androidProjectID);
        L.i(TAG, "Store: " + store);

        listenerName = unityListenerName;

        activity = UnityPlayer.currentActivity;

        LandeTor.platform = "unity";
        LandeTor.VERSION = version;
        LandeTor.SubscribeErrors();

        // Init is queued on the UI thread, so initialize returns before the SDK is started.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        LandeTor.Init(activity, gameID, store, instance());
                        // An empty string means no project ID and skips the call.
                        // SetAndroidProjectID runs only after Init, and a null value would throw
                        // here on the UI thread.
                        if (!androidProjectID.isEmpty())
                            LandeTor.SetAndroidProjectID(androidProjectID);
                    }
                }
        );
    }

    public void setPushNotificationsEnable(String value) {
        // Only the exact string "true" enables. "True", "1" or any other value gives false, and a
        // null value throws NullPointerException.
        boolean bvalue = value.equals("true");
        L.i(TAG, "setPushNotificationsEnable:  " + Boolean.toString(bvalue));
        LandeTor.SetPushNotificationsEnable(bvalue);
    }

    public void reportError(String message, String stacktrace) {
        L.i(TAG, "reportError:  " + message + " " + stacktrace);
        LandeTor.ReportError(message, stacktrace);
    }

    public void acquire(String currency, long number, String source, long balance, String place) {
        L.i(TAG, "acquire " + currency + " " + number + " " + source + "  " + place);
        LandeTor.Acquire(currency, number, source, balance, place);
    }

    public void converting(String resourcesJson, String place) {
        L.i(TAG, "converting: " + resourcesJson + " \nplace: " + place);
        LandeTor.Converting(resourcesJson, place);
    }

    public void consume(String currency, long number, String sink, long balance, String place) {
        L.i(TAG, "consume " + currency + " " + number + " " + sink + " " + place);
        LandeTor.Consume(currency, number, sink, balance, place);
    }

    public void profile(String paramsJson) {
        L.i(TAG, "profile: " + paramsJson);
        LandeTor.Profile(paramsJson);
    }

    public void updateToken(String token, String provider) {
        L.i(TAG, "updateToken: " + provider  + " " + token );
        LandeTor.UpdateToken(token, provider);
    }

    public void inAppPurchased(String sku, String doublePrice, String currency, String transactionID, String receipt) {
        L.i(TAG, "inAppPurchased: "+ sku  + " " + doublePrice + " " +  currency + " "  +transactionID + " " + receipt);
        double price;
        // Unity passes the price as text: "4.99" becomes 4.99. An unparsable or null string prints
        // the stack trace and drops the purchase, so the SDK never hears of it.
        try {
            price = Double.parseDouble(doublePrice);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LandeTor.InAppPurchased(sku, price, currency, transactionID, receipt);
    }

    public void pushReacted(String campID) {
        L.i(TAG, "pushReacted: " + campID);
        LandeTor.PushReacted(campID);
    }

    void unityCallOnPushDelivered(String offerProduct, String campID, String title, String message) {
        L.i(TAG, "unityCallOnPushDelivered " + campID + "  " + title + "  " + message);
        // JSONObject.put declares a checked JSONException, so building the payload needs a try.
        // The payload has the keys camp, title, message and offerProduct.
        JSONObject json = new JSONObject();
        try {
            json.put("camp", campID);
            json.put("title", title);
            json.put("message", message);
            json.put("offerProduct", offerProduct);
            // The send is inside the try, so nothing goes to Unity if building the JSON fails.
            UnityPlayer.UnitySendMessage(listenerName, "Internal_OnPushDelivered", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void unityCallOnSpecialOfferAppeared(String offerJson) {
        L.i(TAG, "unityCallOnSpecialOfferAppeared " + offerJson);
        // offerJson is already the output of specialOfferToString, or "{}" if that failed.
        UnityPlayer.UnitySendMessage(listenerName, "Internal_OnSpecialOfferAppeared", offerJson);
    }

    void unityCallOnSpecialOfferDisappeared(String offerJson) {
        L.i(TAG, "unityCallOnSpecialOfferDisappeared " + offerJson);
        UnityPlayer.UnitySendMessage(listenerName, "Internal_OnSpecialOfferDisappeared", offerJson);
    }

    void unityCallOnPurchaseVerified(String transactionID, String state) {
        L.i(TAG, "unityCallOnPurchaseVerified " + state + "  " + transactionID);
        JSONObject json = new JSONObject();
        try {
            // Gives a payload of the form {"transactionID":"t1","verifyState":<state>}.
            json.put("transactionID", transactionID);
            json.put("verifyState", state);

            UnityPlayer.UnitySendMessage(listenerName, "Internal_OnPurchaseVerified", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes an offer to the JSON shape that Unity receives; finishedAt is sent as the number
     * its getTime() returns. retStr is replaced only after every put succeeds, so an error never
     * returns partial JSON. A null offer or a null finishedAt throws inside the try, and the
     * method returns "{}".
     */
    String specialOfferToString(SpecialOffer offer) {
        String retStr = "{}";
        JSONObject json = new JSONObject();
        try {
            json.put("camp", offer.campaign);
            json.put("countFactor", offer.countFactor);
            json.put("priceFactor", offer.priceFactor);
            json.put("finishedAt", offer.finishedAt.getTime());
            json.put("product", offer.product);
            json.put("payload", offer.payload);
            retStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    @Override
    public void onPushDelivered(SpecialOffer specialOffer, String camp, String title, String message) {
        // Empty string, not null, when the push has no offer. Otherwise it holds the offer's
        // product.
        String offerProduct = "";
        if (specialOffer != null)
            offerProduct = specialOffer.product;
        unityCallOnPushDelivered(offerProduct, camp, title, message);
    }

    @Override
    public void onPurchaseVerified(String transactionID, String state) {
        // Forwards the SDK's transaction ID and state unchanged.
        unityCallOnPurchaseVerified(transactionID, state);
    }

    @Override
    public void onSpecialOfferAppeared(SpecialOffer specialOffer) {
        // The appear and disappear callbacks share specialOfferToString, so Unity gets the same
        // JSON shape for both.
        unityCallOnSpecialOfferAppeared(specialOfferToString(specialOffer));
    }

    @Override
    public void onSpecialOfferDisappeared(SpecialOffer specialOffer) {
        unityCallOnSpecialOfferDisappeared(specialOfferToString(specialOffer));
    }

}
