/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): the end of the privacy consent UI.
 */
package com.renriria.sdk;

public interface PrivacyUIListener {
    void onPrivacyUIFailed(AdZoneError error);

    void onPrivacyUIClosed(GDPRConsentState consentState);
}
