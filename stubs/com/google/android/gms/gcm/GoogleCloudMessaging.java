/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM isn't served by any registry).
 * GCMHelper only looks it up by name, to know that GCM is there.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
