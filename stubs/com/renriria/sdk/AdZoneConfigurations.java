/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): a log level for each registered group, and a global one for the others.
 */
package com.renriria.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdZoneConfigurations {
    private static final AdZoneConfigurations sharedConfigurations = new AdZoneConfigurations();

    private final Map<String, ELogLevel> groupLogLevels = new HashMap<String, ELogLevel>();
    private ELogLevel globalLogLevel = ELogLevel.INFO;

    public static AdZoneConfigurations sharedConfigurations() {
        return sharedConfigurations;
    }

    public synchronized boolean registerGroupForLogLevel(String group, ELogLevel logLevel) {
        if (group == null || group.isEmpty() || logLevel == null) {
            return false;
        }
        groupLogLevels.put(group, logLevel);
        return true;
    }

    public synchronized void setGlobalLogLevel(ELogLevel logLevel) {
        if (logLevel != null) {
            globalLogLevel = logLevel;
        }
    }

    synchronized ELogLevel getLogLevel(String group) {
        ELogLevel logLevel = groupLogLevels.get(group);
        return logLevel == null ? globalLogLevel : logLevel;
    }
}
