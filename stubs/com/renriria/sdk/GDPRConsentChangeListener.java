/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): told when the consent state is updated.
 */
package com.renriria.sdk;

public interface GDPRConsentChangeListener {
    void onGDPRConsentChanged(GDPRConsentState consentState, GDPRApplies gdprApplies);
}
