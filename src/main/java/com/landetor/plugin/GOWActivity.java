/*
 * Relays taps on push notifications into the app: each intent that reaches this activity, first in
 * onResume and for later deliveries in onNewIntent, goes to resolveIntent, which uses the Unity
 * activity as context once Unity.isLaunched() reports true. Intents whose extras carry a pushID
 * are reported through GOWNotifications.notificationClicked with a listener that opens the
 * package's launcher activity; other intents with extras open that activity directly. Intents
 * without extras are only logged.
 */
package com.landetor.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.landetor.plugin.events.listeners.EventListener;
import com.landetor.plugin.utils.LogUtils;

import java.util.Set;

public class GOWActivity extends Activity {

    private static String TAG = GOWActivity.class.getSimpleName();

    /**
     * Finds the launcher activity by asking the package manager for this package's launch intent,
     * loads its class by name, copies the incoming intent's extras onto a new intent and starts it
     * from this activity; a class that cannot be loaded is logged and nothing starts.
     */
    private void StartMainActivity(Context context, Intent intent)
    {
        try {
            Log.d(TAG, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            Class _mainActivityClass = Class.forName(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            Intent _mainActivityIntent = new Intent(context, _mainActivityClass);
            _mainActivityIntent.putExtras(intent.getExtras());
            startActivity(_mainActivityIntent);
        } catch (ClassNotFoundException e) { LogUtils.e(TAG, e); }
    }

    private void resolveIntent(final Context context, final Intent intent) {
        if (intent == null) {
            Log.d(TAG, "resolveIntent:: INTENT IS NULL");
            return;
        } if (intent.getExtras() == null) {
            Log.d(TAG, "resolveIntent:: Intent extras is null");
            return;
        }

        Set<String> keys = intent.getExtras().keySet();
        if (keys.contains(GOWNotifications.PUSH_ID_KEY)) {
            Log.d(TAG, "resolveIntent:: SendPushMessage: " + intent.getExtras().getString("title"));
            // Opening the main activity is handed to notificationClicked, which passes this
            // listener on to DataStorage.save; if the pushID value is empty it skips that save, so
            // this path then opens nothing.
            EventListener listener = new EventListener() {
                @Override
                public void doAction() {
                    StartMainActivity(context, intent);
                }
            };
            GOWNotifications.notificationClicked(context, intent.getExtras(), listener);
            Log.d(TAG, "resolveIntent:: SendPushMessage finished");
        } else {
            StartMainActivity(context, intent);
        }
    }

    private void resolveIntent(Intent intent)
    {
        Activity _currentActivity = this;
        if(Unity.isLaunched()) {
            _currentActivity = Unity.getActivity();
        }

        Log.d(TAG, _currentActivity.getClass().toString());
        resolveIntent(_currentActivity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate called!");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent:: Resolve intent");
        resolveIntent(intent);

        // The intent is resolved here, so none is left for the onResume that follows to resolve
        // again.
        setIntent(null);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume:: Resolve intent");
        if (getIntent() == null) {
            Log.d(TAG, "onResume:: INTENT IS NULL");
        } else {
            resolveIntent(getIntent());
        }

        super.onResume();
    }
}
