package com.landetor.plugin;

import android.app.Application;

import com.landetor.sdk.util.ActivityLyfecycleListener;

/**
 * Tells whether the game is in the foreground, from the activity lifecycle of its Application.
 */
public class GOWForegroundChecker extends ActivityLyfecycleListener {

    public GOWForegroundChecker(Application application)
    {
        application.registerActivityLifecycleCallbacks(this);
    }
}
