/*
 * Handles a click inside the video player by recording on the outer video view which kind of view
 * was tapped, then reporting a video_play_click event for it.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class MBridgeVideoView$12$1 extends ViewClickListener {
    /**
     * Enclosing listener whose this$0 is the video view this click acts on.
     */
    final MBridgeVideoView$12 parent;

    MBridgeVideoView$12$1(MBridgeVideoView$12 mBridgeVideoView$12) {
        this.parent = mBridgeVideoView$12;
    }

    @Override
    protected final void onViewClick(View view) {
        // Text clicks count as source 1, any other view as source 2
        if (view instanceof TextView) {
            this.parent.this$0.clickSourceTarget.setTriggerClickSource(1);
        } else {
            this.parent.this$0.clickSourceTarget.setTriggerClickSource(2);
        }
        // Runs after the click source is set.
        MBridgeVideoView.reportVideoEvent(this.parent.this$0, "video_play_click");
    }
}
