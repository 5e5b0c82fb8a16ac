package com.priterex.replaykit;

import android.util.Log;
import android.view.View;

class MainActivity$6 implements View.OnClickListener {

    /**
     * this original object instance
     */
    final MainActivity mainActivity;

    MainActivity$6(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // Logs null until a recording has stopped with a path, and again after a discard.
        Log.d("MainActivity" ,"Recording Path : " + ReplayKitHandler.getInstance().getRecordingPath());
    }
}
