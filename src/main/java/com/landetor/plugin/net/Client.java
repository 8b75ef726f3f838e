/*
 * Sends analytics commands for the current game and user to a server as JSON posts. Post
 * initialises storage, reads the stored game key and advertising ID, adds them to the caller's
 * object and starts a PostTask without a callback, so the response is only logged. The push
 * helpers build the push report body and route it through Post.
 */
package com.landetor.plugin.net;

import android.content.Context;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {

    private static final String TAG = "GOW.Unity.Client";
    private static final String DEFAULT_SERVER_URL = "http://api.analytics-service.example:8080";

    public static void Post(Context context, String command, JSONObject params) {
        try {
            DataStorage.init(context);

            String gameID = StoredSettings.getGameKey();
            String userID = StoredSettings.getAdvertisingID();

            // Nothing is sent when either ID is null or empty, and the caller gets no signal.
            if (gameID == null || userID == null || gameID.isEmpty() || userID.isEmpty()){
                return;
            }
            // These puts change the caller's params object in place.
            params.put("game", gameID);
            params.put("user", userID);
            new PostTask().execute(new TaskParams(getServerUrl(context), command, params));
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        } catch (DataStorageNotInitializedException e) {
            LogUtils.e(TAG, e);
        }
    }

    public static void Push(Context context, String pushID, boolean success, boolean reacted) {
        try {
            JSONObject json = new JSONObject();

            // Each array holds pushID or is empty; e.g. PushSuccess(ctx, "p1") builds
            // {"delivered":["p1"],"reacted":[]} before Post adds game and user.
            JSONArray jsonDelivered = new JSONArray();
            if (success) {
                jsonDelivered.put(pushID);
            }
            json.put("delivered", jsonDelivered);

            JSONArray jsonReacted = new JSONArray();
            if (reacted) {
                jsonReacted.put(pushID);
            }
            json.put("reacted", jsonReacted);

            Post(context, "sdk.push", json);

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    public static void PushReacted(Context context, String id) {
        Push(context, id, false, true);
    }

    public static void PushSuccess(Context context, String id) {
        Push(context, id, true, false);
    }

    public static String getServerUrl(Context context) {
        DataStorage.init(context);
        String server = DEFAULT_SERVER_URL;
        try {
            server = StoredSettings.getServer();
        }
        catch (DataStorageNotInitializedException e)
        {
            LogUtils.e(TAG, e);
        }

        // A stored server that is null or empty, or a failed read, falls back to the default URL.
        return (server != null && !server.isEmpty()) ? server : DEFAULT_SERVER_URL;
    }

}
