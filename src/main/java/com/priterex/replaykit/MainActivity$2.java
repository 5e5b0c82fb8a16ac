package com.priterex.replaykit;

import android.view.View;

import com.setik.kampertee.R;

class MainActivity$2 implements View.OnClickListener {

    /**
     * this original object instance
     */
    final MainActivity mainActivity;

    MainActivity$2(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {

        // Stays -1 when no button or an unlisted one is checked. ReplayKitHandler passes 6 - value
        // on, so -1, 0, 1 and 2 become 7, 6, 5 and 4.
        int orientationRes = -1;
        switch (MainActivity._access$000(mainActivity).getCheckedRadioButtonId()) {
            case R.id.scrollView:
                orientationRes = 1;
                break;

            case R.id.scrollIndicatorDown:
                orientationRes = 0;
                break;

            case R.id.scrollIndicatorUp:
                orientationRes = 2;
                break;
        }

            ReplayKitHandler.getInstance().startRecording(true , orientationRes , -1 , true);
    }
}
