/*
 * Stand-in for Google Play services' InstanceIDListenerService (GCM isn't served by any
 * registry): a Service whose onTokenRefresh subclasses override.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
