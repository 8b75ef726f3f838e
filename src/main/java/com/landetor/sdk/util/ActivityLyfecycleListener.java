package com.landetor.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.landetor.sdk.LandeTor;

public class ActivityLyfecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts true, so the app counts as foreground before any callback arrives.
     */
    private boolean _isForeground = true;

    public boolean isForeground() {
        return _isForeground;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _isForeground = true;
        // The SDK instance may not exist yet; the resume is then only recorded in the flag.
        if (LandeTor.getInstance() != null) {
            LandeTor.getInstance().onActivityResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping or destroying any activity marks the app as background.
        _isForeground = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outstate) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        _isForeground = false;
    }
}
