package com.priterex.replaykit;

import android.util.Log;
import android.view.View;

class MainActivity$4 implements View.OnClickListener {

    /**
     * this original object instance
     */
    final MainActivity mainActivity;

    MainActivity$4(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // False below API 21 or with no stored path. True only means the viewer launch was posted
        // to the UI thread.
        boolean isPreviewed = ReplayKitHandler.getInstance().previewRecording();
        Log.d("MainActivity" ,"previewRecording ? " + isPreviewed);
    }
}
