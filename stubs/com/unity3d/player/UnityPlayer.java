/*
 * Stand-in for the Unity engine's UnityPlayer: Unity is the host program that loads these
 * plug-ins and isn't served. It holds the current activity and logs each UnitySendMessage.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
