/*
 * Sets the activity's notice text to GONE; MSG_LOAD_ERR and MSG_NO_PLAY_LINK are the messages that
 * make it visible.
 */
package com.example.blueberrybackplay;

import android.view.View;

class HideTextTask implements Runnable {
    final MainActivity activity;

    HideTextTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.noticeText.setVisibility(View.GONE);
    }
}
