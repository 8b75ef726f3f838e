package com.landetor.plugin;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.landetor.plugin.utils.LogUtils;

import java.io.IOException;

/**
 * Gets the push token from InstanceID and hands it to the game as "AndroidOnGCMToken". Plugin
 * starts it with the "gameId" extra; after a token refresh the extra is missing.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "GOW.Registration";
    private static final String INSTANCE_ID_SCOPE = "GCM";

    public RegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String gameId = intent == null ? null : intent.getStringExtra("gameId");
        try {
            String token = InstanceID.getInstance(this).getToken(gameId, INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM token: " + token);
            Unity.send("AndroidOnGCMToken", token);
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
    }
}
