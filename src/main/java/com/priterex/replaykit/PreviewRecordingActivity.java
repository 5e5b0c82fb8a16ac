/*
 * Plays one recorded video file full-screen from the absolute path in the launching intent's
 * "path" extra, and offers a share button that hands the same file to other apps. onCreate reads
 * the path, makes the window full-screen before setting the layout, wires the cancel and share
 * buttons, then calls playVideoWithPath to load the file into the VideoView with media controls
 * and listeners. Immersive system UI flags are reapplied whenever the window regains focus or the
 * system bars reappear. Leaving through cancel or back runs close() and then cleanup(), which
 * stops playback and sets videoView to null, so the later lifecycle callbacks skip the player.
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.itmovislab.eugamesceremonyar.R;
import com.priterex.replaykit.utils.Helper;

import java.io.File;

public class PreviewRecordingActivity extends Activity {

    VideoView videoView = null;
    ProgressBar progressBar = null;
    String videoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must put an absolute file path under the "path" extra. Playback and sharing
        // both use it, and a recreated activity sets them up again from the same intent.
        Intent previewIntent = getIntent();

        /**
         * retrieve video path from the calling intent
         */
        videoPath = previewIntent.getExtras().getString("path");

        // requestWindowFeature only works before content is added, so this call has to come before
        // setContentView.
        setFullScreen();

        setContentView(R.layout.activity_preview_recording);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        videoView = (VideoView) findViewById(R.id.main_surface);

        ImageButton cancel = (ImageButton) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                finish();
            }
        });

        ImageButton share = (ImageButton) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                File sourceFile = new File(videoPath);

                // The file is shared as a FileProvider content URI instead of a raw file path, and
                // the grant flags set below let the receiving app open it for the duration of that
                // share.
                Uri fileUri = FileProvider.getUriForFile(PreviewRecordingActivity.this, Helper.getFileProviderAuthoityName() , sourceFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "Share Replay"));
            }
        });
        // The spinner is hidden here, but playVideoWithPath shows it again at once; it stays
        // visible until onPrepared reports that the file is loaded.
        hideProgressSpinner();
        playVideoWithPath(videoPath);
    }

    @Override
    public void onWindowFocusChanged(boolean focused)
    {
        super.onWindowFocusChanged(focused);
        // Leaving for another window, such as the share chooser, can bring the system bars back,
        // so the immersive flags are reapplied each time focus returns.
        if(focused)
            setFullScreenFlags(getFullScreenFlags());
    }

    @Override
    public void onConfigurationChanged(Configuration newCfg)
    {
        super.onConfigurationChanged(newCfg);
    }

    private void setFullScreenFlags(int flag) {
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    private int getFullScreenFlags() {
        // The three LAYOUT flags keep the content laid out as if the bars were hidden, so it does
        // not jump when they appear. HIDE_NAVIGATION and FULLSCREEN hide the bars, and
        // IMMERSIVE_STICKY lets a swipe show them only briefly.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private void setFullScreen() {	
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final int flags = getFullScreenFlags();
        setFullScreenFlags(flags);

        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN bit means the status bar came back, so the same flags
                // captured above are set again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(flags);
                }
            }
        });
    }

    void showProgressSpinner() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgressSpinner() {
        progressBar.setVisibility(View.GONE);
    }

    void playVideoWithPath(String url) {

        showProgressSpinner();
        // A null or empty path ends setup here, and the spinner shown above stays visible.
        if (url == null || url.isEmpty()) {
            Log.e("ReplayKit", "Url path is null!");
            onVideoPlayError("Url path is null!");
            return;
        }

        videoView.setVideoURI(Uri.parse("file://" + url));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                hideProgressSpinner();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                Log.e("ReplayKit", "Completed playing video");

                onVideoPlayEnded();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(final MediaPlayer mediaPlayer, int what, int extra)
            {
                Log.e("ReplayKit", "Error occured while playing video!!!" + what +" "+extra);
                onVideoPlayError("Error occured while playing video!!!" + what + " " + extra);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);
        videoView.requestFocus();
        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // This moves the video to 1 ms without starting it; playback starts from the media
        // controller.
        videoView.seekTo(1);
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a user exit, cleanup() has already set videoView to null, so the pause and resume
        // calls need this check.
        if (videoView != null)
            videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
        finish();
    }

    /**
     * The exit path goes through the onVideoPlayUserExited hook only while the player still
     * exists, so running it a second time has no effect.
     */
    void close() {
        if (videoView != null) {
            onVideoPlayUserExited();
        }
    }

    void cleanup() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    public void onVideoPlayUserExited() {
        cleanup();
    }

    public void onVideoPlayEnded() {
    }

    /**
     * The message is either the null-path text or the MediaPlayer error text followed by its what
     * and extra codes.
     */
    public void onVideoPlayError(String errorMsg) {
    }

    public void onVideoPlayPaused() {
    }
}
