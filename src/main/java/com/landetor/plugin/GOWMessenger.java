/*
 * Packs push and dialog data into JSON strings and forwards each one to Unity.send under a fixed
 * message name. Three methods wrap their payload under a single key (currentPushMessage, response,
 * notifications), while sendPushMessage sends the converted extras as they are. A JSONException
 * while building is logged and the object is still sent without the failed key.
 */
package com.landetor.plugin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.landetor.plugin.utils.JsonUtils;
import com.landetor.plugin.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOWMessenger {
    private static String TAG = GOWMessenger.class.getSimpleName();

    public static void sendCurrentPushMessage(Context context, JSONObject json) {
        JSONObject messageJson = new JSONObject();
        try {
            messageJson.put("currentPushMessage", json);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        Log.d(TAG, "AndroidCurrentPushMessage: JSON: " + messageJson.toString());
        Unity.send("AndroidCurrentPushMessage", messageJson.toString());
    }

    public static void sendDefaultDialogCallback(Context context, String response) {
        JSONObject messageJson = new JSONObject();
        try {
            messageJson.put("response", response);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        Log.d(TAG, "SendDefaultDialogCallback: JSON: " + messageJson.toString());
        Unity.send("DefaultDialogCallback", messageJson.toString());
    }

    public static void sendPushMessage(Bundle extras) {
        JSONObject json = JsonUtils.toJSON(extras);
        Log.d(TAG, "JSON: " + json.toString());
        // No wrapper object is added here, so the receiving side gets the extras' keys at the top
        // level.
        Unity.send("AndroidPushMessage", json.toString());
    }

    public static void sendPushMessages(Context context, List<JSONObject> notifications) {

        JSONObject messageJson = new JSONObject();
        try {
            // Notifications are copied into the array in list order; an empty list yields an empty
            // notifications array.
            JSONArray messageJsonArray = new JSONArray();

            for (JSONObject notification : notifications) {
                messageJsonArray.put(notification);
            }

            messageJson.put("notifications", messageJsonArray);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        Log.d(TAG, "AndroidPushMessages: JSON: " + messageJson.toString());
        Unity.send("AndroidPushMessages", messageJson.toString());
    }
}
