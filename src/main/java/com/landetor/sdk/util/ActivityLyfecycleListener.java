package com.landetor.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.landetor.sdk.LandeTor;

import java.lang.ref.WeakReference;

public class ActivityLyfecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts true, so the app counts as foreground before any callback arrives.
     */
    private boolean _isForeground = true;

    /**
     * The activity resumed last. When the user moves to another activity, the previous one stops
     * after the new one resumed, so only this one's stop or destroy means the app went background.
     */
    private WeakReference<Activity> _resumedActivity = new WeakReference<>(null);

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
        _resumedActivity = new WeakReference<>(activity);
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
        // Stopping or destroying the activity resumed last, or any activity before one resumed,
        // marks the app as background.
        if (_resumedActivity.get() == null || _resumedActivity.get() == activity) {
            _isForeground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outstate) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (_resumedActivity.get() == null || _resumedActivity.get() == activity) {
            _isForeground = false;
        }
    }
}
