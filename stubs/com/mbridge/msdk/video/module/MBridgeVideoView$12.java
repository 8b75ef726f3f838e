/*
 * Stand-in for the ad SDK's MBridgeVideoView$12 (the SDK isn't served by any registry): it holds
 * the video view for the click handler MBridgeVideoView$12$1.
 */
package com.mbridge.msdk.video.module;

final class MBridgeVideoView$12 {
    final MBridgeVideoView this$0;

    MBridgeVideoView$12(MBridgeVideoView videoView) {
        this.this$0 = videoView;
    }
}
