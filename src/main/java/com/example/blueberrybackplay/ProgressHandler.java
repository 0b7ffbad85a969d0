/*
 * Moves seekBar to the player's current position whenever a message arrives, scaling the position
 * to the bar's range and skipping the update when duration is not positive.
 */
package com.example.blueberrybackplay;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final MainActivity activity;

    ProgressHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        int currentPosition = activity.player.getMediaPlayer().getCurrentPosition();
        int duration = activity.player.getMediaPlayer().getDuration();
        if (duration > 0) {
            // Example: position 30000 of 120000 with max 1000 gives 250. The long product keeps
            // values like 3600000 × 1000 from overflowing int.
            long seekValue = (long) currentPosition * activity.seekBar.getMax() / duration;
            activity.seekBar.setProgress((int) seekValue);
        }
    }
}
