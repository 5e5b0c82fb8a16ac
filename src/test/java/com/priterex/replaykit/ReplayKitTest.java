/*
 * Each test gets a fresh launch with 720p checked, drives the test screen through User, and checks
 * the messages the game received by reading back the "Unity" log. record and recordAndStop chain
 * the start, permission and consent steps. recordAndStop also creates the empty file at the
 * reported path, since the shadowed MediaRecorder writes none, so preview and discard have a real
 * file. recorder reaches the fragment's private MediaRecorder by reflection to check its state and
 * size and to raise its errors.
 */
package com.priterex.replaykit;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.RadioButton;

import com.setik.kampertee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the test screen, through ReplayKitHandler, the fragment and the Unity listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayKitTest
{
    /**
     * Prefix of every expected message, e.g. GAME + "OnReplayKitRecordingStarted()".
     */
    private static final String GAME = UnityReplayKitListener.NativeGameObjectName + ".";

    private MainActivity main;
    private ReplayKitHandler handler;

    @Before
    public void launch() throws Exception
    {
        main = User.launch();
        ((RadioButton) main.findViewById(R.id.quality_720p)).setChecked(true);
        handler = ReplayKitHandler.getInstance();
    }

    /**
     * Start with the permissions, where asked for, and the screen capture allowed.
     */
    private void record()
    {
        User.tap(main, R.id.start_recording);
        // Permissions are asked only while not granted. After a grant, a later start goes straight
        // to the consent screen; after a denial they are asked again.
        if (User.permissionsRequested(main))
            User.answerPermissions(main, true);
        User.answerConsent(main, true);
    }

    private String recordAndStop() throws Exception
    {
        record();
        User.tap(main, R.id.stop_recording);
        String path = handler.getRecordingPath();
        // createNewFile returns false when the file already exists and throws when its folder is
        // missing, so this proves both the folder and a fresh path.
        assertTrue(new File(path).createNewFile());
        return path;
    }

    private ShadowMediaRecorder recorder() throws Exception
    {
        // The field is looked up by its name as a string, so renaming it in ScreenRecorderFragment
        // breaks these tests only when they run.
        Field field = ScreenRecorderFragment.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        // The fragment sits in the activity's android.R.id.content container.
        return shadowOf((MediaRecorder) field.get(main.getFragmentManager().findFragmentById(android.R.id.content)));
    }

    private String lastMessage()
    {
        // Throws on an empty list, so call it only after some message was sent.
        return User.unityMessages().get(User.unityMessages().size() - 1);
    }

    @Test
    public void startRecordsTheScreenInTheCheckedQuality() throws Exception
    {
        record();
        // Exactly one message: nothing else reaches the game before the start succeeds.
        assertEquals(Arrays.asList(GAME + "OnReplayKitRecordingStarted()"), User.unityMessages());
        assertTrue(handler.isRecording());
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 720p, turned for the portrait screen.
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1280, recorder.getVideoHeight());
    }

    @Test
    public void stopReportsTheRecordingPath()
    {
        record();
        User.tap(main, R.id.stop_recording);
        String path = handler.getRecordingPath();
        assertEquals(GAME + "OnReplayKitRecordingStopped(" + path + ")", lastMessage());
        // This is the folder Helper.getRecordingsFolder(true) gives.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4"));
        assertTrue(handler.isPreviewAvailable());
        assertFalse(handler.isRecording());
    }

    @Test
    public void previewOpensTheRecordingInAVideoPlayer() throws Exception
    {
        // With nothing recorded, preview returns false and starts no activity.
        assertFalse(handler.previewRecording());
        assertNull(shadowOf(main).getNextStartedActivity());

        recordAndStop();
        User.tap(main, R.id.preview_recording);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/mp4", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("com.priterex.replaykit.fileprovider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void discardDeletesTheRecording() throws Exception
    {
        // Nothing is stored yet, so discard returns false.
        assertFalse(handler.discardRecording());

        String path = recordAndStop();
        User.tap(main, R.id.discard_recording);
        assertFalse(new File(path).exists());
        assertNull(handler.getRecordingPath());
        assertFalse(handler.isPreviewAvailable());

        // Without permanent recording a start discards the previous one.
        path = recordAndStop();
        handler.startRecording(false, 1, -1, false);
        // The previous file is already gone right after the call, before any permission or consent
        // answer.
        assertFalse(new File(path).exists());
        assertNull(handler.getRecordingPath());
    }

    @Test
    public void deniedPermissionsFailAndEnableOpensTheSettings()
    {
        User.tap(main, R.id.start_recording);
        User.answerPermissions(main, false);
        assertEquals(GAME + "OnReplayKitRecordingFailed(" + main.getString(R.string.permissions_denied) + ")", lastMessage());
        // The snackbar shown on denial offers an action that opens this app's details in the
        // system settings.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.priterex.replaykit"), settings.getData());

        // The denial granted nothing, so record answers a new permission request before the
        // consent.
        record();
        assertEquals(GAME + "OnReplayKitRecordingStarted()", lastMessage());
    }

    @Test
    public void refusedScreenCaptureFails()
    {
        User.tap(main, R.id.start_recording);
        User.answerPermissions(main, true);
        User.answerConsent(main, false);
        assertEquals(GAME + "OnReplayKitRecordingFailed(" + main.getString(R.string.screen_capture_denied) + ")", lastMessage());
        assertEquals("Permission denied for screen capture", ShadowToast.getTextOfLatestToast());

        // The first answer granted the permissions to the application, so this start asks only for
        // consent.
        User.tap(main, R.id.start_recording);
        User.answerConsent(main, true);
        assertEquals(GAME + "OnReplayKitRecordingStarted()", lastMessage());
    }

    @Test
    public void recorderErrorFails() throws Exception
    {
        record();
        ShadowMediaRecorder recorder = recorder();
        recorder.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        // Runs whatever the error handling posted to the main looper before the message is
        // checked.
        User.idle();
        assertEquals(GAME + "OnReplayKitRecordingFailed(" + main.getString(R.string.recorder_error) + ")", lastMessage());
        // The failed recorder is released, so the recorder() call after the next start reads the
        // one that start uses.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(handler.isRecording());

        record();
        assertEquals(GAME + "OnReplayKitRecordingStarted()", lastMessage());

        // The same error while the game is in the background, its state saved.
        User.screen.pause().saveInstanceState(new Bundle()).stop();
        recorder().getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        User.idle();
        assertEquals(GAME + "OnReplayKitRecordingFailed(" + main.getString(R.string.recorder_error) + ")", lastMessage());
        assertFalse(handler.isRecording());
    }
}
