package com.example.blueberrybackplay;

class PlayerInitTask implements Runnable {
    final MainActivity activity;

    PlayerInitTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * mediaPlayer is read from player only after seekToTime() has returned.
     */
    public void run() {
        activity.player.seekToTime();
        activity.mediaPlayer = activity.player.getMediaPlayer();
    }
}
