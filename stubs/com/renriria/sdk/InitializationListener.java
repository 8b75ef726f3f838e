/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): the result of AdZone.Start.
 */
package com.renriria.sdk;

public interface InitializationListener {
    void onSuccess();

    void onFailure(AdZoneError error);
}
