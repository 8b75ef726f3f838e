/*
 * Sets up the native side for the Unity game: the constructor initializes DataStorage, stores the
 * game key, starts an advertising ID lookup and a push token registration, and forwards any push
 * JSON that launched the activity. Results go back through Unity.send. runSafelyOnUiThread lets
 * callers run work on the activity's UI thread with exceptions caught.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.DataStorageNotInitializedException;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.LogUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class Plugin {
    private static final String TAG = "GOW.Plugin";
    public Activity _activity;
    private Context _context;
    private String _advertisingId;
    private String _gameId;
    private String _publicKey;

    public Plugin(Activity activity, String gameKey, String gameId, String publicKey) {
        Log.i(TAG, "Plugin.constructor");

        // The init comes first because setGameKey is declared to throw
        // DataStorageNotInitializedException; a thrown one is only logged.
        DataStorage.init(activity);

        _activity = activity;
        // The application context, not the activity, is used by the advertising ID thread and the
        // service start.
        _context = _activity.getApplicationContext();

        _gameId = gameId;

        try { StoredSettings.setGameKey(gameKey); }
        catch (DataStorageNotInitializedException e) { LogUtils.e(TAG, e); }

        _publicKey = publicKey;

        requestAdvertisingId();
        requestGCMToken();

        processNotification();
    }

    private void setGameId(String gameId) {
    }

    private void processNotification() {
        Intent intent = _activity.getIntent();
        // Only a string extra named pushJson is forwarded, unchanged, as an AndroidPushMessage.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("pushJson")) {
            String pushData = intent.getExtras().getString("pushJson");
            if (pushData != null) {
                Unity.send("AndroidPushMessage", pushData);
            }
        }
    }

    public void requestAdvertisingId() {
        Log.i(TAG, "Plugin.requestAdvertisingId");
        // getAdvertisingIdInfo blocks on Google Play services and must not run on the main thread,
        // so the lookup runs on a new thread; the ID is sent to Unity before it is stored, and a
        // failure during the lookup is logged with nothing sent.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "AdvertaisingID requested");
                    _advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(_context).getId();
                    Log.i(TAG, "AdvertisingID: " + _advertisingId);

                    Unity.send("AndroidOnAdvertisingId", _advertisingId);
                    StoredSettings.setAdvertisingID(_advertisingId);
                } catch (IllegalStateException | GooglePlayServicesRepairableException |
                         GooglePlayServicesNotAvailableException | IOException e) {
                    LogUtils.e(TAG, e);
                } catch (DataStorageNotInitializedException e) {
                    LogUtils.e(TAG, e);
                }
            }
        }).start();
    }

    public void requestGCMToken() {
        Log.i(TAG, "Plugin.GCM requested");
        Intent intent = new Intent(_context, RegistrationIntentService.class);
        // The gameId given to the constructor travels to RegistrationIntentService as an extra.
        intent.putExtra("gameId", _gameId);
        _context.startService(intent);
    }

    /**
     * Runs action safely on UI thread.
     *
     * @param action Action to execute on UI thread.
     */
    protected void runSafelyOnUiThread(Runnable action) {
        runSafelyOnUiThread(action, null);
    }

    /**
     * Runs action safely on UI thread.
     *
     * @param action           Action to execute on UI thread.
     * @param exceptionMessage Engine message name that receives the exception message.
     */
    public void runSafelyOnUiThread(final Runnable action, final String exceptionMessage) {
        // The action is posted to the activity's UI thread; any Exception it throws is caught and
        // logged, and when exceptionMessage is set its message is also sent to Unity under that
        // name, so the Exception does not propagate.
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    action.run();
                    return;
                } catch (Exception ex) {
                    if (exceptionMessage != null) {
                        Unity.send(exceptionMessage, ex.getMessage());
                    }
                    Log.e(TAG, "Exception running command on UI thread: " + ex.getMessage());
                }
            }
        });

    }
}
