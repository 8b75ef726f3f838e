/*
 * On an instance ID token refresh, starts RegistrationIntentService; unlike
 * Plugin.requestGCMToken, no gameId extra is attached.
 */
package com.landetor.plugin;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GowTokenListenerService extends InstanceIDListenerService {

    private static final String TAG = "GowTokenListenerService";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
