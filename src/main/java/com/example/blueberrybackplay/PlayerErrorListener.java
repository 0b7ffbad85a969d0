package com.example.blueberrybackplay;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    final PlaybackController controller;

    PlayerErrorListener(PlaybackController controller) {
        this.controller = controller;
    }

    /**
     * Returning true marks the error as handled, so the completion listener is not called and
     * playback does not advance.
     */
    public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
        (controller.mediaPlayer).reset();
        return true;
    }
}
