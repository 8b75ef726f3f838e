/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): whether GDPR applies to the user; this stand-in cannot tell.
 */
package com.renriria.sdk;

public enum GDPRApplies {
    UNKNOWN(-1), NO(0), YES(1);

    private final int intValue;

    GDPRApplies(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
