/*
 * Stand-in for the AdZone ad SDK (an ad service that no registry serves): a banner view, a plain coloured box sized by its type, whose ads load at once.
 */
package com.renriria.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdZoneView extends FrameLayout {
    private AdRequest expandableRequest;
    private AdZoneViewListener listener;
    private boolean autoRefresh;

    public AdZoneView(Context context, AttributeSet attrs, AdZoneExpandableType expandableType) {
        super(context, attrs);
        setLayoutParams(new FrameLayout.LayoutParams(expandableType.getWidth(), expandableType.getHeight()));
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void loadAd(String adZoneID, final AdZoneViewListener listener) {
        this.listener = listener;
        expandableRequest = new AdRequest(AdRequest.AdType.BANNER, adZoneID, null);
        AdZone.post(new Runnable() {
            @Override
            public void run() {
                listener.OnLoaded(AdZoneView.this);
            }
        });
    }

    public AdRequest getExpandableRequest() {
        return expandableRequest;
    }

    public void showAd() {
        final AdZoneViewListener listener = this.listener;
        if (listener != null) {
            AdZone.post(new Runnable() {
                @Override
                public void run() {
                    listener.OnShown(AdZoneView.this);
                }
            });
        }
    }

    public void enableAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void clearAd() {
        expandableRequest = null;
        listener = null;
    }
}
