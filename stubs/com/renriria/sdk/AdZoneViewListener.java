/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): what a banner view tells its listener.
 */
package com.renriria.sdk;

public interface AdZoneViewListener {
    void OnLoaded(AdZoneView adZoneView);

    void OnFailed(AdZoneView adZoneView, AdZoneError adZoneError);

    void OnClicked(AdZoneView adZoneView);

    void OnExpanded(AdZoneView adZoneView);

    void OnCollapsed(AdZoneView adZoneView);

    void OnShown(AdZoneView adZoneView);

    void OnShowFailed(AdZoneView adZoneView, AdZoneError adZoneError);
}
