/*
 * Checks the frame size of each quality in the default portrait configuration and again in
 * landscape, and that a bit rate factor multiplies the rate.
 */
package com.priterex.replaykit;

import android.media.CamcorderProfile;

import com.priterex.replaykit.datatypes.RecorderProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecorderProfileTest
{
    private static void assertSize(int width, int height, RecorderProfile profile)
    {
        assertEquals(width, profile.width);
        assertEquals(height, profile.height);
    }

    @Test
    public void eachLevelTurnedForTheOrientation() throws Exception
    {
        // Needed because getRecorderProfile reads the orientation from
        // UnityPlayer.currentActivity, which the launch sets.
        User.launch();
        // ReplayKitHandler passes 6 - level for the levels -1, 0, 1 and 2; the screen is portrait.
        assertSize(240, 320, RecorderProfile.getRecorderProfile(CamcorderProfile.QUALITY_QVGA, -1));
        assertSize(1080, 1920, RecorderProfile.getRecorderProfile(CamcorderProfile.QUALITY_1080P, -1));
        assertSize(720, 1280, RecorderProfile.getRecorderProfile(CamcorderProfile.QUALITY_720P, -1));
        assertSize(480, 720, RecorderProfile.getRecorderProfile(CamcorderProfile.QUALITY_480P, -1));

        RuntimeEnvironment.setQualifiers("land");
        // Relaunched so that currentActivity is an activity created under the landscape qualifier.
        User.launch();
        assertSize(1280, 720, RecorderProfile.getRecorderProfile(CamcorderProfile.QUALITY_720P, -1));
    }

    @Test
    public void bitRateFactorScalesTheBitRate() throws Exception
    {
        User.launch();
        int bitRate = RecorderProfile.getRecorderProfile(CamcorderProfile.QUALITY_720P, -1).videoBitRate;
        // Factor -1 keeps 12,000,000, so factor 2 must give 24,000,000.
        assertEquals(bitRate * 2, RecorderProfile.getRecorderProfile(CamcorderProfile.QUALITY_720P, 2).videoBitRate);
    }
}
