/*
 * Stand-in for the ad SDK's video view (the SDK isn't served by any registry): two call-to-action
 * views, a TextView and a plain view, share one MBridgeVideoView$12$1 click handler; the click
 * source it records is logged with each reported event.
 */
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MBridgeVideoView extends LinearLayout {
    private static final String TAG = "MBridgeVideoView";

    public final ClickSourceTarget clickSourceTarget = new ClickSourceTarget();

    public MBridgeVideoView(Context context) {
        super(context);
        TextView callToActionText = new TextView(context);
        callToActionText.setText("Install");
        View callToActionButton = new View(context);
        MBridgeVideoView$12$1 clickListener = new MBridgeVideoView$12$1(new MBridgeVideoView$12(this));
        callToActionText.setOnClickListener(clickListener);
        callToActionButton.setOnClickListener(clickListener);
        addView(callToActionText);
        addView(callToActionButton);
    }

    public static void reportVideoEvent(MBridgeVideoView videoView, String event) {
        Log.i(TAG, "event " + event + " click source " + videoView.clickSourceTarget.getTriggerClickSource());
    }

    public static class ClickSourceTarget {
        private int triggerClickSource;

        public void setTriggerClickSource(int source) {
            triggerClickSource = source;
        }

        public int getTriggerClickSource() {
            return triggerClickSource;
        }
    }
}
