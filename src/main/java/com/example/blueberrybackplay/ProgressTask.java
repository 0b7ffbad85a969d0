/*
 * Shows the progress bar, runs loadPlayLinks on the calling thread, then hides the bar; both
 * visibility changes are queued through uiHandler.
 */
package com.example.blueberrybackplay;

class ProgressTask implements Runnable {
    final MainActivity activity;

    ProgressTask(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_VISIBLE.ordinal(), 0);
        activity.loadPlayLinks();
        activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_GONE.ordinal(), 0);
    }
}
