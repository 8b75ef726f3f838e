/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): keeps the GDPR consent state. Whether GDPR applies it cannot tell.
 */
package com.renriria.sdk;

import android.content.Context;

public class AdZonePrivacyManager {
    private static final AdZonePrivacyManager sharedInstance = new AdZonePrivacyManager();

    private final GDPRApplies gdprApplies = GDPRApplies.UNKNOWN;
    private GDPRConsentState consentState = GDPRConsentState.UNKNOWN;

    public static AdZonePrivacyManager getSharedInstance() {
        return sharedInstance;
    }

    public synchronized GDPRConsentState getGDPRConsentState() {
        return consentState;
    }

    synchronized void setGDPRConsentState(final GDPRConsentState consentState, final GDPRConsentChangeListener listener) {
        this.consentState = consentState;
        if (listener != null) {
            AdZone.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGDPRConsentChanged(consentState, gdprApplies);
                }
            });
        }
    }

    public void isGDPRApplicable(Context context, final GDPRListener listener) {
        AdZone.post(new Runnable() {
            @Override
            public void run() {
                listener.onGDPRConsentRequired(gdprApplies);
            }
        });
    }

    /**
     * Shows no UI: it closes at once with the current state.
     */
    public void showPrivacyConsentUI(Context context, final PrivacyUIListener listener) {
        final GDPRConsentState state = getGDPRConsentState();
        AdZone.post(new Runnable() {
            @Override
            public void run() {
                listener.onPrivacyUIClosed(state);
            }
        });
    }
}
