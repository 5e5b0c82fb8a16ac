/*
 * Serves as a test screen in place of the game. onCreate registers itself as
 * UnityPlayer.currentActivity, so Helper.getCurrentContext, and with it RecorderProfile, finds an
 * activity. It then inflates the layout and gives each of five buttons its own listener. Every
 * listener calls the one shared ReplayKitHandler instance, so a start, stop, preview, discard or
 * path request sees the state left by the calls before it. Only the start listener reads the
 * activity, for its checked quality.
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.setik.kampertee.R;
import com.unity3d.player.UnityPlayer;

/**
 * The plug-in's own test screen: a quality choice and the buttons that call {@link ReplayKitHandler}.
 */
public class MainActivity extends Activity
{
    private RadioGroup mQualityGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // As the Unity player does for its activity, so that the plug-in finds it.
        UnityPlayer.currentActivity = this;
        // setContentView must come before the findViewById calls below, which return null for ids
        // not yet in the activity's views.
        setContentView(R.layout.activity_main);
        // Kept in a field because StartRecordingClickListener reads the checked button at click
        // time, not now, so the choice can change before Start.
        mQualityGroup = (RadioGroup) findViewById(R.id.quality);
        findViewById(R.id.start_recording).setOnClickListener(new StartRecordingClickListener(this));
        findViewById(R.id.stop_recording).setOnClickListener(new StopRecordingClickListener(this));
        findViewById(R.id.preview_recording).setOnClickListener(new PreviewRecordingClickListener(this));
        findViewById(R.id.discard_recording).setOnClickListener(new DiscardRecordingClickListener(this));
        findViewById(R.id.recording_path).setOnClickListener(new RecordingPathClickListener(this));
    }

    /**
     * Being static, the listener holds the activity only through the reference passed in; as a
     * nested class it can still read the private mQualityGroup.
     */
    static class StartRecordingClickListener implements View.OnClickListener {

        /**
         * this original object instance
         */
        final MainActivity mainActivity;

        StartRecordingClickListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onClick(View view) {

            // Stays -1 when no button or an unlisted one is checked. ReplayKitHandler passes 6 - value
            // on, so -1, 0, 1 and 2 become 7, 6, 5 and 4.
            int orientationRes = -1;
            // getCheckedRadioButtonId gives -1 when nothing is checked, and no case matches that.
            // Example: with 720p checked the value is 1, and by the mapping noted above 6 - 1 = 5,
            // which is CamcorderProfile.QUALITY_720P.
            switch (mainActivity.mQualityGroup.getCheckedRadioButtonId()) {
                case R.id.quality_720p:
                    orientationRes = 1;
                    break;

                case R.id.quality_1080p:
                    orientationRes = 0;
                    break;

                case R.id.quality_480p:
                    orientationRes = 2;
                    break;
            }

                // The click only begins the start. The tests see the game told
                // OnReplayKitRecordingStarted after the permission and screen-capture answers.
                ReplayKitHandler.getInstance().startRecording(true , orientationRes , -1 , true);
        }
    }

    static class StopRecordingClickListener implements View.OnClickListener {

        /**
         * this original object instance
         */
        final MainActivity mainActivity;

        StopRecordingClickListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onClick(View view) {
            // Ends the current recording. A repeat click does nothing once the handler has cleared its
            // fragment.
            ReplayKitHandler.getInstance().stopRecording();
        }
    }

    static class PreviewRecordingClickListener implements View.OnClickListener {

        /**
         * this original object instance
         */
        final MainActivity mainActivity;

        PreviewRecordingClickListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onClick(View view) {
            // False below API 21 or with no stored path. True only means the viewer launch was posted
            // to the UI thread.
            boolean isPreviewed = ReplayKitHandler.getInstance().previewRecording();
            // The tag must stay "MainActivity": ReplayKitExample.print shows only log lines with
            // this tag or "Unity".
            Log.d("MainActivity" ,"previewRecording ? " + isPreviewed);
        }
    }

    static class DiscardRecordingClickListener implements View.OnClickListener {

        /**
         * this original object instance
         */
        final MainActivity mainActivity;

        DiscardRecordingClickListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onClick(View view) {
            // Deletes the stored recording and clears its path. Returns false and does nothing when no
            // path is stored.
            ReplayKitHandler.getInstance().discardRecording();
        }
    }

    static class RecordingPathClickListener implements View.OnClickListener {

        /**
         * this original object instance
         */
        final MainActivity mainActivity;

        RecordingPathClickListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onClick(View view) {
            // Logs null until a recording has stopped with a path, and again after a discard.
            Log.d("MainActivity" ,"Recording Path : " + ReplayKitHandler.getInstance().getRecordingPath());
        }
    }
}
