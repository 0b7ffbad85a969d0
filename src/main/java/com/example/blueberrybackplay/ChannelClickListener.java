package com.example.blueberrybackplay;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ChannelClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ChannelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Same as selection: set the channel, reset the date to 0, hide the content, start a load
     * without a full reload.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        Log.i("onItemClick", " " + index);
        activity.channelIndex = index;
        activity.selectedIndex = 0;
        activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_CONTENT_GONE.ordinal(), 0);
        
        activity.startLoading(activity.channelIndex, false, activity.selectedIndex);
    }
}
