/*
 * Opens PreviewRecordingActivity with a "path" extra and checks three things: its VideoView plays
 * that file, share starts a chooser around an ACTION_SEND of a FileProvider content URI with read
 * permission granted, and cancel finishes the screen. The second test checks the same after a
 * recreate, as on a configuration change.
 */
package com.priterex.replaykit;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.itmovislab.eugamesceremonyar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewRecordingActivityTest
{
    @Test
    public void playsSharesAndCancels() throws Exception
    {
        // Launching the test screen resets the handler and the FileProvider cache, and makes the
        // screen UnityPlayer.currentActivity, from which the provider authority is built.
        MainActivity main = User.launch();
        // A recording kept in the app's private files.
        String path = new File(main.getFilesDir(), "1.mp4").getAbsolutePath();
        // The file is never created: only the URIs built from its path are compared.
        PreviewRecordingActivity preview = Robolectric.buildActivity(PreviewRecordingActivity.class,
                new Intent(main, PreviewRecordingActivity.class).putExtra("path", path)).setup().get();
        // The player gets a plain file URI, while the shared stream below is a content URI, since
        // a receiving app cannot read another app's private files by path.
        assertEquals("file://" + path, shadowOf((VideoView) preview.findViewById(R.id.main_surface)).getVideoURIString());

        preview.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.priterex.replaykit.fileprovider", stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        preview.findViewById(R.id.cancel).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void recreatedScreenPlaysTheSameRecording() throws Exception
    {
        MainActivity main = User.launch();
        String path = new File(main.getFilesDir(), "1.mp4").getAbsolutePath();
        // recreate destroys and rebuilds the activity; the path must come back from the intent,
        // which is kept across it.
        PreviewRecordingActivity preview = Robolectric.buildActivity(PreviewRecordingActivity.class,
                new Intent(main, PreviewRecordingActivity.class).putExtra("path", path)).setup().recreate().get();
        assertEquals("file://" + path, shadowOf((VideoView) preview.findViewById(R.id.main_surface)).getVideoURIString());
        preview.findViewById(R.id.cancel).performClick();
        assertTrue(preview.isFinishing());
    }
}
