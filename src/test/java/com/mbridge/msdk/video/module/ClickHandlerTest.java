/*
 * Checks that both call-to-action children of MBridgeVideoView share one click handler, which
 * records 1 for the first child and 2 for the second, and that the video_play_click event each
 * click reports is logged under the view's tag with the source just recorded.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {

    @Test
    public void callToActionClickRecordsItsSourceAndIsReported() {
        MBridgeVideoView videoView = new MBridgeVideoView(RuntimeEnvironment.getApplication());

        videoView.getChildAt(0).performClick();
        assertEquals(1, videoView.clickSourceTarget.getTriggerClickSource());
        videoView.getChildAt(1).performClick();
        assertEquals(2, videoView.clickSourceTarget.getTriggerClickSource());

        // Log entry 0 must read source 1, so each click must record its source before it reports
        // the event, and it must report at once, since nothing is pumped.
        assertEquals("event video_play_click click source 1", ShadowLog.getLogsForTag("MBridgeVideoView").get(0).msg);
        assertEquals("event video_play_click click source 2", ShadowLog.getLogsForTag("MBridgeVideoView").get(1).msg);
    }
}
