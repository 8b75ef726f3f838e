/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): the user's consent, as the ints Unity sends.
 */
package com.renriria.sdk;

public enum GDPRConsentState {
    UNKNOWN(0), GRANTED(1), DENIED(2);

    private final int intValue;

    GDPRConsentState(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static GDPRConsentState fromInt(int value) {
        for (GDPRConsentState state : values()) {
            if (state.intValue == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
