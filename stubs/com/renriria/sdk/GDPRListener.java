/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): the answer to isGDPRApplicable.
 */
package com.renriria.sdk;

public interface GDPRListener {
    void onGDPRConsentRequired(GDPRApplies gdprApplies);
}
