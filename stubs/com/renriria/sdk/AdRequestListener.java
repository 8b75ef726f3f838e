/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): what an ad request tells its listener.
 */
package com.renriria.sdk;

public interface AdRequestListener {
    void OnLoaded(AdRequest adRequest);

    void OnFailed(AdRequest adRequest, AdZoneError adZoneError);

    void OnClicked(AdRequest adRequest);

    void OnExpanded(AdRequest adRequest);

    void OnCollapsed(AdRequest adRequest);

    void OnShown(AdRequest adRequest);

    void OnShowFailed(AdRequest adRequest, AdZoneError error);
}
