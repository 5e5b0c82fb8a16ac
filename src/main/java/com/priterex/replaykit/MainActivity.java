package com.priterex.replaykit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.setik.kampertee.R;
import com.unity3d.player.UnityPlayer;

/**
 * The plug-in's own test screen: a quality choice and the buttons that call {@link ReplayKitHandler}.
 * The click handlers are MainActivity$2 to MainActivity$6, so this class holds no anonymous class.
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
        setContentView(R.layout.activity_main);
        mQualityGroup = (RadioGroup) findViewById(R.id.quality);
        findViewById(R.id.start_recording).setOnClickListener(new MainActivity$2(this));
        findViewById(R.id.stop_recording).setOnClickListener(new MainActivity$3(this));
        findViewById(R.id.preview_recording).setOnClickListener(new MainActivity$4(this));
        findViewById(R.id.discard_recording).setOnClickListener(new MainActivity$5(this));
        findViewById(R.id.recording_path).setOnClickListener(new MainActivity$6(this));
    }

    static RadioGroup _access$000(MainActivity mainActivity)
    {
        return mainActivity.mQualityGroup;
    }
}
