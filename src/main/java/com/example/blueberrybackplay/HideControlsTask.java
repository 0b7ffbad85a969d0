/*
 * Hides the seek controls: it cancels any pending hideSeekRunnable on uiHandler, then sets seekBox
 * to GONE if it is currently visible.
 */
package com.example.blueberrybackplay;

import android.view.View;

class HideControlsTask implements Runnable {
    final MainActivity activity;

    HideControlsTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.uiHandler.removeCallbacks(activity.hideSeekRunnable);
        if (activity.seekBox.getVisibility() == View.VISIBLE)
            activity.seekBox.setVisibility(View.GONE);
    }
}
