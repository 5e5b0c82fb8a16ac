package com.priterex.replaykit;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.priterex.replaykit.datatypes.RecorderProfile;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.utils.Helper;

import java.util.ArrayList;

/**
 * This is the fragment that performes the actual Screen Recoring.
 */
public class ScreenRecorderFragment extends Fragment implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener
{

    /**
     * Constant variable for Request code to capture the screen
     */
    private static final int REQUEST_RECORD_PERMISSION_CODE = 1111;
    /**
     * Constant for request code of the audio and storage permissions
     */
    private static final int REQUEST_STORAGE_AUDIO_CAMERA_PERMISSIONS_CODE = 1112;
    /**
     * Media recorder profile variable
     */
    private RecorderProfile mRecorderProfile;
    /**
     * Preffered quality of Screen Recording.
     */
    private int mPreferredQuality;
    /**
     * Quality of video{@link #mBitRateFactor} variable
     */
    private float mBitRateFactor;
    /**
     * Flag to switch between mic enabled or mic disabled.
     * True if mic is enabled. False otherwise.
     */
    private boolean mIsMicEnabled;
    /**
     * Flag to choose between private or external storage.
     * True to select external storage. False otherwise.
     */
    private boolean mUseExternalStorage;
    /**
     * Flag to confirm tha the Screen Recording has been requested or not.
     * True if requested. False otherwise.
     */
    private boolean mStartRecording;
    /**
     * Flag to remind if the Screen Recording is in progress or not.
     * True if in progress. False otherwise.
     */
    private boolean mIsRecording;
    /**
     * Media projection manager instance.
     */
    private MediaProjectionManager mProjectionManager;
    /**
     * Media projection Callback instance.
     */
    private MediaProjectionCallback mMediaProjectionCallback;
    /**
     * Media projection instance.
     */
    private MediaProjection mMediaProjection;
    /**
     * Media Recorder instance.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Virtual display instance.
     */
    private VirtualDisplay mVirtualDisplay;
    /**
     * String containing the full path of the recording.
     */
    private String mRecordingPath;
    /**
     * Instance of{@link IRecordingListener}. This interface receives the recording events of this fragment.
     */
    private IRecordingListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        onContextAttached(activity);
    }

    /**
     * If a recording was requested before attaching, start it now
     */
    private void onContextAttached(Context context)
    {
        // startRecording before attachment only sets this flag. mStartRecording is not reset, so
        // any attach with it set starts a session.
        if (mStartRecording)
        {
            startRecordingInternal();
        }
    }

    /**
     * Sets the instance of{@link IRecordingListener}
     */
    public void setListener(IRecordingListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Starts screen recording
     */
    public void startRecording(boolean enableMic, int preferredQuality, float bitRate, boolean saveToExternalStorage)
    {
        mStartRecording = true;
        mIsMicEnabled = enableMic;
        mPreferredQuality = preferredQuality;
        mBitRateFactor = bitRate;
        mUseExternalStorage = saveToExternalStorage;
        // Runs now only when attached. Otherwise onAttach starts it.
        if (getActivity() != null)
        {
            startRecordingInternal();
        }
    }

    public boolean isRecording()
    {
        return mIsRecording;
    }

    /**
     * Stops screen recording
     */
    public void stopRecording()
    {
        // cleanup() runs first, so the reported file is complete. The path is null if the recorder
        // never started.
        finish();
        if (mListener != null)
        {
            mListener.onRecordingStopped(mRecordingPath);
        }
    }

    /**
     * Cleans up all variables and objects created and calls stop and release on mediaRecorder.
     * Also refreshes the gallery.
     */
    private void cleanup()
    {
        // The release steps run only when a recorder exists. stop() throws if no data was
        // captured, and catching it lets reset and release still run.
        if (mMediaRecorder != null)
        {
            try
            {
                mMediaRecorder.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

            if (mVirtualDisplay != null)
                mVirtualDisplay.release();

            // The callback is unregistered before stop(). Otherwise the projection's onStop would
            // call stopRecording again, re-notify the listener and remove the fragment twice.
            if (mMediaProjection != null)
            {
                // unregister media projection
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                // stop capturing
                mMediaProjection.stop();
                mMediaProjection = null;
            }

            mIsRecording = false;

            // Makes the new file visible to gallery and media apps.
            Helper.scanMedia(mRecordingPath);
        }
    }


    /**
     * Prepares all permissions needed for screen Recording
     */
    private void startRecordingInternal()
    {
        ArrayList<String> permissionsNeeded = new ArrayList<String>();
        if (mIsMicEnabled)
        {
            permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);

        }
        if (mUseExternalStorage)
        {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Resetting the path means a failed attempt reports null rather than the previous file.
        mRecordingPath = null;
        mIsRecording = false;

        String permissionsArr[] = new String[permissionsNeeded.toArray().length];

        for (int i = 0; i < permissionsArr.length; i++)
        {
            permissionsArr[i] = (String) permissionsNeeded.toArray()[i];
        }

        if (!Helper.hasPermissions(permissionsArr))
        {
            // The permission answer is handled in onRequestPermissionsResult, which starts the
            // session or reports failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(permissionsArr, REQUEST_STORAGE_AUDIO_CAMERA_PERMISSIONS_CODE);

        }
        else
        {
            startSession();
        }
    }

    /**
     * Start a recording session
     */
    private void startSession()
    {
        //find appropriate frame size based on user scaling preferrence and device orientation.
        mRecorderProfile = RecorderProfile.getRecorderProfile(mPreferredQuality, mBitRateFactor);

        // A start during a running session releases that session's recorder and display first.
        if (mMediaRecorder != null)
            mMediaRecorder.release();
        if (mVirtualDisplay != null)
            mVirtualDisplay.release();
        // A new recorder is built per session. The listeners are attached before prepare so that
        // errors route to this fragment.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOnErrorListener(this);


        mProjectionManager = (MediaProjectionManager) getActivity().getSystemService
                (Context.MEDIA_PROJECTION_SERVICE);
        // An existing projection is reused without a new consent dialog. Otherwise the result
        // arrives in onActivityResult.
        if (mMediaProjection != null)
        {
            startMediaRecorder();
        }
        else
        {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(),
                    REQUEST_RECORD_PERMISSION_CODE, null);
        }
    }

    /**
     * Prepares and starts MediaRecorder instance
     */
    private void startMediaRecorder()
    {
        try
        {
            // The name is the current epoch milliseconds, for example <folder>/<millis>.mp4, so
            // files sort by start time.
            mRecordingPath = Helper.getRecordingsFolder(mUseExternalStorage) + '/' + System.currentTimeMillis() + ".mp4";
            Helper.makePathValid(mRecordingPath);
            mMediaRecorder.setOutputFile(mRecordingPath);
            // MediaRecorder needs sources before the output format and encoders after it. A
            // different order throws IllegalStateException.
            if (mIsMicEnabled)
            {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoSize(mRecorderProfile.width, mRecorderProfile.height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mIsMicEnabled)
            {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mMediaRecorder.setVideoEncodingBitRate(mRecorderProfile.videoBitRate);
            mMediaRecorder.setVideoFrameRate(mRecorderProfile.videoFrameRate);
            mMediaRecorder.prepare();
            Log.d("ScreenRecorderFragment", "RecorderProfile : " + mRecorderProfile);
        }
        catch (Exception e)
        {
            // On failure no virtual display exists yet. The listener gets the message and the
            // fragment removes itself.
            Log.e("ScreenRecorderFragment", "Exception : " + e);
            e.printStackTrace();
            if (mListener != null)
                mListener.onRecordingFailed(e.getMessage());
            finish();
            return;
        }

        // getSurface() is valid only after prepare(). Starting after the display is attached means
        // the first frames are captured.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Screen Recording",
                mRecorderProfile.width, mRecorderProfile.height,
                Helper.getDensityDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
        mMediaRecorder.start();
        mIsRecording = true;
        if (mListener != null)
            mListener.onRecordingStarted();
    }

    /**
     * Stops media recorder and basically release the fragment.
     */
    public void finish()
    {
        cleanup();

        // A detached fragment has nothing to remove. The activity may be in the background with
        // its state saved, as when the system stops the projection, so state loss is allowed.
        if (getActivity() != null)
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Denied screen-capture consent ends the attempt with a toast and a failure callback.
        if (requestCode == REQUEST_RECORD_PERMISSION_CODE && resultCode != Activity.RESULT_OK)
        {
            Toast.makeText(getActivity(), "Permission denied for screen capture", Toast.LENGTH_LONG).show();
            if (mListener != null)
                mListener.onRecordingFailed(getResources().getString(R.string.screen_capture_denied));
            finish();
            return;
        }
        mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        // With this callback registered, a projection stopped by the system ends the recording
        // like a user stop.
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        startMediaRecorder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

        boolean isPermissionsGranted = false;
        if (requestCode == REQUEST_STORAGE_AUDIO_CAMERA_PERMISSIONS_CODE)
        {
            // An empty result, as from an interrupted request, counts as denied.
            if (grantResults.length > 0)
            {
                isPermissionsGranted = true;
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                        isPermissionsGranted = false;
                }
            }

            if (isPermissionsGranted)
            {
                startSession();
            }
            else
            {
                mIsRecording = false;
                String message = getResources().getString(R.string.permissions_denied);
                // The indefinite snackbar sits on the activity's content view, so it outlives this
                // fragment, which finish() removes right after. Its action uses that activity.
                final Activity activity = getActivity();
                Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE).setAction("ENABLE", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // The settings screen opens in its own task and is kept out of history and
                        // recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                }).show();
                if (mListener != null)
                    mListener.onRecordingFailed(message);
                finish();
            }
        }
    }

    /**
     * Calls the listeners onRecordingFailed(error) method and releases the fragment.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra)
    {

        Log.e("ScreenRecorderFragment", "onError - what : " + what + " extra : " + extra);
        // Only a failure is sent. onRecordingStopped is not called for a recorder error.
        if (mListener != null)
            mListener.onRecordingFailed(getResources().getString(R.string.recorder_error));
        finish();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra)
    {
        Log.e("ScreenRecorderFragment", "onInfo - what : " + what + " extra : " + extra);

        // Reaching the maximum duration stops the recording and reports the path like a normal
        // stop.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
        {
            stopRecording();
        }
    }

    /**
     * Media projection callback.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback
    {
        @Override
        public void onStop()
        {
            // Reached when the system ends the projection. This is the same path as a user stop.
            stopRecording();
        }
    }
}
