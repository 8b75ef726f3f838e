/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): logs through android.util.Log what the group's level lets through.
 */
package com.renriria.sdk;

import android.util.Log;

public class AdZoneLogger {
    private static final AdZoneLogger sharedLogger = new AdZoneLogger();

    public static AdZoneLogger sharedLogger() {
        return sharedLogger;
    }

    public void debug(String group, String message) {
        log(ELogLevel.DEBUG, group, message);
    }

    public void info(String group, String message) {
        log(ELogLevel.INFO, group, message);
    }

    public void warning(String group, String message) {
        log(ELogLevel.WARNING, group, message);
    }

    public void error(String group, String message) {
        log(ELogLevel.ERROR, group, message);
    }

    private void log(ELogLevel level, String group, String message) {
        if (level.ordinal() >= AdZoneConfigurations.sharedConfigurations().getLogLevel(group).ordinal()) {
            Log.println(level.priority, group, message);
        }
    }
}
