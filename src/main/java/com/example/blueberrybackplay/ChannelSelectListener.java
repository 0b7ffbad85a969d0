package com.example.blueberrybackplay;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ChannelSelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    ChannelSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Picking a channel resets the date to 0, hides the content list, then starts a load without a
     * full reload.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        Log.i("onItemSelected", " " + index);

        activity.channelIndex = index;
        activity.selectedIndex = 0;

        activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_CONTENT_GONE.ordinal(), 0);
        activity.startLoading(activity.channelIndex, false, activity.selectedIndex);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
