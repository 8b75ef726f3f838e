/*
 * Provides a lazily created singleton whose showAd starts StartAppS2SActivity from the current
 * activity. The launch runs through the base class on the UI thread, and a failure is reported to
 * Unity as showWebViewFailed.
 */
package com.x3m.startapps2s;

import android.content.Intent;
import android.util.Log;

public class StartAppS2S extends Plugin {
    private static StartAppS2S _instance;
    private static final String TAG = "StartAppS2S";


    public static StartAppS2S instance() {
        if (_instance == null) {
            _instance = new StartAppS2S();
        }

        return _instance;
    }


    public void showAd() {
        Log.e(TAG, "showAD called");

        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent proxyStarter = new Intent(getActivity(), StartAppS2SActivity.class);
                getActivity().startActivity(proxyStarter);
            }
        },"showWebViewFailed");


    }
}
