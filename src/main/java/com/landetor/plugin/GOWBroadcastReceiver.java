/*
 * Receives push broadcasts, stores or posts them through GOWNotifications.notificationRecieved,
 * and decides whether the broadcast may go on to other receivers.
 */
package com.landetor.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.landetor.plugin.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class handle notifications, received from GCM
 */
public class GOWBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = GOWBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        JSONObject json = JsonUtils.toJSON(intent.getExtras());
        Log.d(TAG, "Incoming intent extras : " + json.toString());

        Bundle extras = intent.getExtras();
        PackageManager packageManager = context.getPackageManager();
        // Other receivers are those matching the same intent whose class name differs from this
        // one; when any exist, notificationRecieved is told not to post messages lacking a pushID,
        // leaving them to those receivers.
        List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);

        List<ResolveInfo> otherReceivers = new ArrayList<>();

        for (ResolveInfo resolveInfo : broadcastReceivers) {
            if (!resolveInfo.activityInfo.name.equals(this.getClass().getCanonicalName())) {
                otherReceivers.add(resolveInfo);
            }
        }

        boolean hasOtherRecievers = otherReceivers.size() != 0;

        GOWNotifications.notificationRecieved(context, extras, !hasOtherRecievers);

        // abortBroadcast stops delivery of an ordered broadcast; it happens when no other receiver
        // exists or when the message carries a pushID, so other receivers do not also handle such
        // a push.
        if (!hasOtherRecievers || json.has("pushID")) {
            this.abortBroadcast();
        }
    }
}
