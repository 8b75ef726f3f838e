/*
 * Obtains a Google Cloud Messaging token through reflection, so the Play Services classes are
 * looked up only at run time. The constructor loads both classes by name and logs which
 * prerequisite is missing. isGCMAvailable requires both classes and a non-empty androidID, and
 * requestToken proceeds only when it is true. requestToken calls the static
 * InstanceID.getInstance(context) and then getToken on the result. Any failure is logged and
 * produces a null token.
 */
package com.landetor.sdk.util;

import android.content.Context;
import android.os.Bundle;

import com.landetor.sdk.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GCMHelper {
    private final static String REF_FULL_CLASS_GoogleCloudMessaging = "com.google.android.gms.gcm.GoogleCloudMessaging";
    private final static String REF_FULL_CLASS_InstanceID = "com.google.android.gms.iid.InstanceID";
    private static final String TAG = "GCMHelper";
    private static final String INSTANCE_ID_SCOPE = "GCM";

    Class<?> CloudMessaging = null;
    Class<?> InstanceID = null;
    /**
     * Passed as the first getToken argument, and it must be non-empty for a token to be requested.
     */
    String androidID = null;

    public GCMHelper(String androidCampaign){
        androidID = androidCampaign;

        // Both lookups share one try block. If the first class is absent, the second is never
        // attempted, so InstanceID stays null as well.
        try {
            CloudMessaging = Class.forName(REF_FULL_CLASS_GoogleCloudMessaging);
            InstanceID = Class.forName(REF_FULL_CLASS_InstanceID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CloudMessaging == null) {
            L.w(TAG, "GCM cannot be requested. Class " + REF_FULL_CLASS_GoogleCloudMessaging + " not found");
        } else if (InstanceID == null) {
            L.w(TAG, "GCM cannot be requested. Class " + REF_FULL_CLASS_InstanceID + " not found");
        } else if (androidID == null || androidID.isEmpty()) {
            L.w(TAG, "GCM cannot be requested. Android campaign not set.");
        } else {
            L.i(TAG, "GCM can be requested.");
        }
    }

    public boolean isGCMAvailable(){
        return androidID != null && !androidID.isEmpty()
                && CloudMessaging != null && InstanceID != null;
    }
    /**
     * Returns null when GCM is unavailable or any reflective step fails. Callers see only null,
     * and the cause goes to the log.
     */
    public String requestToken(Context context){
        String token = null;
        if(isGCMAvailable()) {

            try {
                Method getInstanceMethod = InstanceID.getMethod("getInstance", Context.class);
                Object instanceIDObj = getInstanceMethod.invoke(null, context);

                Method getTokenMethod = InstanceID.getMethod("getToken", String.class, String.class, Bundle.class);
                // getInstance is static, so it is invoked with a null receiver. Its result is the
                // receiver for getToken, called with the "GCM" scope and a null extras Bundle.
                Object tokenObj = getTokenMethod.invoke(instanceIDObj, this.androidID, INSTANCE_ID_SCOPE, null);

                token = (String)tokenObj;
            } catch (NoSuchMethodException nsmex){
                L.e(TAG, "Error while getting GCM token (NoSuchMethodException)");
                nsmex.printStackTrace();
            } catch (IllegalAccessException iaex){
                L.e(TAG, "[2] Error while getting GCM token (IllegalAccessException)");
                iaex.printStackTrace();
            } catch (InvocationTargetException itex){
                L.e(TAG, "[3] Error while getting GCM token (InvocationTargetException)");
                itex.printStackTrace();
            } catch (Exception ex) {
                L.e(TAG, "[4] Error while getting GCM token (Exception)");
                ex.printStackTrace();
            }
        }

        return token;
    }

}
