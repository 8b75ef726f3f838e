/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): an interstitial, rewarded or banner ad of a zone. Every callback is posted to the main looper after the call returns.
 */
package com.renriria.sdk;

public class AdRequest {

    public enum AdType {
        INTERSTITIAL, REWARDED, BANNER;

        /**
         * The banner type for the int Unity sends; null for an int that names none.
         */
        public static AdZoneExpandableType adZoneExpandableTypeFromAdType(int adType) {
            AdZoneExpandableType[] types = AdZoneExpandableType.values();
            return adType >= 0 && adType < types.length ? types[adType] : null;
        }
    }

    private final AdType adType;
    private final String adUnitID;
    private final AdRequestListener listener;
    private VideoRequestListener videoRequestListener;

    AdRequest(AdType adType, String adUnitID, AdRequestListener listener) {
        this.adType = adType;
        this.adUnitID = adUnitID;
        this.listener = listener;
    }

    /**
     * OnLoaded, then onVideoLoaded when a video listener has been set by then.
     */
    AdRequest load() {
        AdZone.post(new Runnable() {
            @Override
            public void run() {
                listener.OnLoaded(AdRequest.this);
                if (videoRequestListener != null) {
                    videoRequestListener.onVideoLoaded(AdRequest.this);
                }
            }
        });
        return this;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAdUnitID() {
        return adUnitID;
    }

    public void setVideoRequestListener(VideoRequestListener videoRequestListener) {
        this.videoRequestListener = videoRequestListener;
    }

    /**
     * OnShown; for a rewarded ad onVideoCompleted and shouldRewardUser; then OnCollapsed.
     */
    public boolean Show() {
        AdZone.post(new Runnable() {
            @Override
            public void run() {
                listener.OnShown(AdRequest.this);
                if (adType == AdType.REWARDED) {
                    if (videoRequestListener != null) {
                        videoRequestListener.onVideoCompleted(AdRequest.this);
                    }
                    ((RewardedAdRequestListener) listener).shouldRewardUser();
                }
                listener.OnCollapsed(AdRequest.this);
            }
        });
        return true;
    }
}
