package com.priterex.replaykit;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.interfaces.IReplayKitListener;
import com.priterex.replaykit.utils.Helper;

import java.io.File;

/**
 * This class acts as a main communicator between the Native and Unity.
 */
public class ReplayKitHandler implements IRecordingListener
{
    private static String TAG = ReplayKitHandler.class.getSimpleName();
    /**
     * Context variable.
     */
    private Context mContext;
    /**
     * Holds the instance of this class.
     */
    private static ReplayKitHandler INSTANCE;
    /**
     * Holds the instance of{@link com.priterex.replaykit.interfaces.IReplayKitListener} which will receive callbacks about startRecording, stopRecording and preview.
     */
    private IReplayKitListener mListener;
    /**
     * String containing the full path of the recording
     */
    private String mRecordingPath;
    /**
     * Instance of {@link ScreenRecorderFragment}. This fragment handles the recording functionality.
     */
    private ScreenRecorderFragment screenRecorderFragment;

    /**
     * Returns the instance of the class
     */
    public static ReplayKitHandler getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new ReplayKitHandler();
        }
        return INSTANCE;
    }

    /**
     * Sets the instance of{@link com.priterex.replaykit.interfaces.IReplayKitListener} to mListener.
     */
    public void setListener(IReplayKitListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Constructor for the {@link ReplayKitHandler}.
     * This constructor is made private to force the user to use {@link #getInstance()} in oreder to make the class singleton.
     */
    private ReplayKitHandler()
    {
        mContext = Helper.getCurrentContext();
        setListener(new UnityReplayKitListener());
    }

    /**
     * This function determines if the {@link android.media.projection.MediaProjection} is available or not.
     *
     * @return True if the run time api level is at least API_LEVEL_21. False otherwise.
     */
    public boolean isRecordingApiAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * This function starts recording the screen
     */
    public void startRecording(boolean enableMic, int orientation, float videoQuality, boolean enablePermanentRecording)
    {
        // The orientation becomes the fragment's preferred quality as 6 - orientation, so 0 gives
        // 6. videoQuality becomes its bit-rate factor.
        if (isRecordingApiAvailable())
        {
            if (screenRecorderFragment == null)
            {
                // The fragment is added lazily and reused until stopRecording clears it.
                LaunchScreenRecordingFragment();
            }
            // Without permanent recording, the previous file is deleted before the new one starts.
            if (!enablePermanentRecording)
            {
                discardRecording();
            }
            //orientation is passed as -1, 0, 1 or 2 from the caller.
            screenRecorderFragment.startRecording(enableMic, 6 - orientation, videoQuality, enablePermanentRecording);
            return;
        }
        // Below API 21 no recording is attempted. The listener gets a failure string instead.
        if (mListener != null)
        {
            mListener.onRecordingFailed(mContext.getResources().getString(R.string.recording_not_available));
        }
    }


    /**
     * Stops Screen Recording.
     */
    public void stopRecording()
    {
        if (isRecordingApiAvailable())
        {
            if (screenRecorderFragment != null)
            {
                screenRecorderFragment.stopRecording();
                // Clearing this makes the next start add a fresh fragment. The old one removes
                // itself in finish().
                screenRecorderFragment = null;
            }
            return;
        }
        if (mListener != null)
        {
            mListener.onRecordingFailed(mContext.getResources().getString(R.string.recording_not_available));
        }
    }

    /**
     * @return True if Screen Recording is in progress.
     */
    public boolean isRecording()
    {
        if (screenRecorderFragment != null)
            return screenRecorderFragment.isRecording();

        return false;
    }

    /**
     * @return Tells if the Screen Recording is available for preview.
     */
    public boolean isPreviewAvailable()
    {
        // The path is set only by onRecordingStopped and cleared by discardRecording. A stop
        // without a file leaves it null.
        if (mRecordingPath != null)
        {
            return true;
        }
        return false;
    }


    /**
     * Opens the recording in an external video player.
     *
     * @return True if the player was launched.
     */
    public boolean previewRecording()
    {
        if (!isRecordingApiAvailable())
        {
            return false;
        }
        if (mRecordingPath != null)
        {
            // The current context is cast to Activity, so it must be one. The launch is only
            // posted, and true comes back before the viewer opens.
            final Context context = Helper.getCurrentContext();
            File sourceFile = new File(mRecordingPath);
            Uri fileUri = FileProvider.getUriForFile(mContext, Helper.getFileProviderAuthoityName(), sourceFile);

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "video/mp4");
            // Without the read grant, the external player cannot open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);

            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    context.startActivity(intent);
                }
            };
            ((Activity) context).runOnUiThread(runnable);
            return true;
        }

        Log.e(ReplayKitHandler.TAG, "No recording found!");
        return false;
    }

    public void hideCameraPreview()
    {

    }

    public boolean showCameraPreviewAt(int x, int y)
    {
        return false;
    }

    public boolean discardRecording()
    {
        if (isRecordingApiAvailable() && mRecordingPath != null)
        {
            File recording = new File(mRecordingPath);
            // Files under external storage were scanned into the media store, so they are removed
            // through it. Others are deleted directly. The path is cleared either way.
            if (mRecordingPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath()))
            {
                Helper.deleteFileFromMediaStore(recording);
            } else if (recording.exists())
            {
                recording.delete();
            }
            mRecordingPath = null;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * @return mRecordingPath
     */
    public String getRecordingPath()
    {
        return mRecordingPath;
    }

    /**
     * Starts {@link ScreenRecorderFragment}.
     */
    private void LaunchScreenRecordingFragment()
    {
        screenRecorderFragment = new ScreenRecorderFragment();
        // The current context must be an Activity. The commit is asynchronous, so the fragment
        // attaches later, and startRecording defers until onAttach.
        FragmentTransaction transaction = ((Activity) Helper.getCurrentContext()).getFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, screenRecorderFragment);
        screenRecorderFragment.setListener(this);
        transaction.commit();
    }

    /**
     * This function is called by the Fragment when the recording starts.
     * User can also receive this callback by implementing {@link IReplayKitListener}
     * and registering the listener to {@link #setListener(IReplayKitListener)}.
     */
    @Override
    public void onRecordingStarted()
    {
        if (mListener != null)
        {
            mListener.onRecordingStarted();
        }
    }

    @Override
    public void onRecordingStopped(String path)
    {
        // The path is stored before notifying, so getRecordingPath already matches the value the
        // listener receives.
        mRecordingPath = path;
        // The fragment has removed itself, so the next start adds a fresh one.
        screenRecorderFragment = null;
        if (mListener != null)
        {
            mListener.onRecordingStopped(mRecordingPath);
        }
    }

    @Override
    public void onRecordingFailed(String error)
    {
        screenRecorderFragment = null;
        if (mListener != null)
        {
            mListener.onRecordingFailed(error);
        }
    }
}
