/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): what an ad request tells of its video.
 */
package com.renriria.sdk;

public interface VideoRequestListener {
    void onVideoLoaded(AdRequest adRequest);

    void onVideoLoadFailed(AdRequest adRequest, AdZoneError adZoneError);

    void onVideoDidPlay(AdRequest adRequest);

    void onVideoPlaybackError(AdRequest adRequest, AdZoneError adZoneError);

    void onVideoCompleted(AdRequest adRequest);

    void onVideoCompanionAdShown(AdRequest adRequest);

    void onVideoCompanionAdFailed(AdRequest adRequest, AdZoneError adZoneError);
}
