/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): the listener of a rewarded ad.
 */
package com.renriria.sdk;

public interface RewardedAdRequestListener extends AdRequestListener {
    void shouldRewardUser();
}
