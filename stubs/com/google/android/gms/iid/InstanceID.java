/*
 * Stand-in for Google Play services' InstanceID (GCM isn't served by any registry). The token it
 * issues is derived from the app's package, the sender and the scope.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String source = packageName + ":" + authorizedEntity + ":" + scope;
        return UUID.nameUUIDFromBytes(source.getBytes("UTF-8")).toString();
    }
}
