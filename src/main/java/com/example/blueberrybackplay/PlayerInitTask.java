package com.example.blueberrybackplay;

class PlayerInitTask implements Runnable {
    final MainActivity activity;

    PlayerInitTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * mediaPlayer is read from player only after init() has returned.
     */
    public void run() {
        activity.player.init();
        activity.mediaPlayer = activity.player.getMediaPlayer();
    }
}
