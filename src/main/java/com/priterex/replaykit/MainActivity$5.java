package com.priterex.replaykit;

import android.view.View;

class MainActivity$5 implements View.OnClickListener {

    /**
     * this original object instance
     */
    final MainActivity mainActivity;

    MainActivity$5(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // Deletes the stored recording and clears its path. Returns false and does nothing when no
        // path is stored.
        ReplayKitHandler.getInstance().discardRecording();
    }
}
