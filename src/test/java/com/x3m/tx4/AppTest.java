/*
 * Checks that the launch intent for com.x3m.tx4 opens UnityPlayerActivity, which becomes
 * UnityPlayer.currentActivity, and that Unity.init answers with "LandeTor Inited ". Game.restart
 * first clears the plug-ins' static state, so an earlier init in the same run cannot answer for
 * this one.
 */
package com.x3m.tx4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landetor.plugin.Unity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherStartsAndUnityInitAnswersInited() throws Exception {
        Game.restart();
        UnityPlayerActivity launcher = Robolectric.buildActivity(UnityPlayerActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.x3m.tx4")).setup().get();
        assertEquals(launcher, UnityPlayer.currentActivity);

        Unity.init("http://localhost:1", "tx4-game", "sender-1", "");

        // Checked right after init without pumping, so the answer must be sent during the call.
        assertTrue(Game.messages().contains("LandeTor Inited "));
    }
}
