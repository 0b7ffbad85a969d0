/*
 * A buffering listener that PlaybackController gives each new MediaPlayer; it ignores every update
 * and only keeps the controller.
 */
package com.example.blueberrybackplay;

import android.media.MediaPlayer;

class PlayerBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final PlaybackController controller;

    PlayerBufferingListener(PlaybackController controller) {
        this.controller = controller;
    }

    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }
}
