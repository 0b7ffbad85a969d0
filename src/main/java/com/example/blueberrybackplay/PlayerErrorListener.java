package com.example.blueberrybackplay;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    final PlaybackController controller;

    PlayerErrorListener(PlaybackController controller) {
        this.controller = controller;
    }

    /**
     * Returning true marks the error as handled, so the completion listener is not called and
     * playback does not advance. The progress indicator goes and the user is told.
     */
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        (controller.mediaPlayer).reset();
        controller.handler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_GONE.ordinal(), 0);
        controller.handler.sendEmptyMessageDelayed(MessageType.MSG_NO_PLAY_LINK.ordinal(), 0);
        return true;
    }
}
