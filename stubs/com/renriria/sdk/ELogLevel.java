/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): log levels, lowest first, as the ints Unity sends.
 */
package com.renriria.sdk;

import android.util.Log;

public enum ELogLevel {
    DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR), NONE(Log.ASSERT);

    final int priority;

    ELogLevel(int priority) {
        this.priority = priority;
    }

    /**
     * Null for an int that names no level.
     */
    public static ELogLevel fromInteger(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
