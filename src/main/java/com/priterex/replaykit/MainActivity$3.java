package com.priterex.replaykit;

import android.view.View;

class MainActivity$3 implements View.OnClickListener {

    /**
     * this original object instance
     */
    final MainActivity mainActivity;

    MainActivity$3(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // Ends the current recording. A repeat click does nothing once the handler has cleared its
        // fragment.
        ReplayKitHandler.getInstance().stopRecording();
    }
}
