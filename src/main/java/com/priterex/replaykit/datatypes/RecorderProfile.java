/*
 * Turns a CamcorderProfile quality into a fixed frame size and bit rate with a frame rate of 30,
 * optionally scales the bit rate, then swaps width and height when the current activity is in
 * portrait. It reads that activity through Helper.getCurrentContext, so one must be set before the
 * call.
 */
package com.priterex.replaykit.datatypes;

import android.content.res.Configuration;
import android.media.CamcorderProfile;

import com.priterex.replaykit.utils.Helper;

/**
 * Frame size, bit rate and frame rate of a recording.
 */
public class RecorderProfile
{
    public int width;
    public int height;
    public int videoBitRate;
    public int videoFrameRate;

    private RecorderProfile(int width, int height, int videoBitRate, int videoFrameRate)
    {
        this.width = width;
        this.height = height;
        this.videoBitRate = videoBitRate;
        this.videoFrameRate = videoFrameRate;
    }

    /**
     * @param preferredQuality A {@link CamcorderProfile} quality: 1080p, 720p, 480p or QVGA.
     * @param bitRateFactor    Multiplies the quality's bit rate when above 0.
     * @return The quality's profile, its frame turned to the screen's orientation.
     */
    public static RecorderProfile getRecorderProfile(int preferredQuality, float bitRateFactor)
    {
        RecorderProfile profile;
        switch (preferredQuality)
        {
            case CamcorderProfile.QUALITY_1080P:
                profile = new RecorderProfile(1920, 1080, 17000000, 30);
                break;
            case CamcorderProfile.QUALITY_720P:
                profile = new RecorderProfile(1280, 720, 12000000, 30);
                break;
            case CamcorderProfile.QUALITY_480P:
                profile = new RecorderProfile(720, 480, 6000000, 30);
                break;
            // QUALITY_QVGA and every unlisted value, -1 or 0 included, land here: 320x240 at
            // 1,000,000 bit/s.
            default:
                profile = new RecorderProfile(320, 240, 1000000, 30);
                break;
        }
        // A factor of 0 or below keeps the fixed rate; the cast truncates, so 720p with 1.5 gives
        // 18,000,000.
        if (bitRateFactor > 0)
            profile.videoBitRate = (int) (profile.videoBitRate * bitRateFactor);

        // Landscape, square and undefined orientations keep the landscape order; in portrait 720p
        // becomes 720 wide and 1280 high, as ReplayKitTest expects of the recorder.
        if (Helper.getCurrentContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            int width = profile.width;
            profile.width = profile.height;
            profile.height = width;
        }
        return profile;
    }

    @Override
    public String toString()
    {
        return "RecorderProfile{width=" + width + ", height=" + height + ", videoBitRate=" + videoBitRate + ", videoFrameRate=" + videoFrameRate + "}";
    }
}
