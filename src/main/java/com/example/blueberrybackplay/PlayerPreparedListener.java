package com.example.blueberrybackplay;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final PlaybackController controller;

    PlayerPreparedListener(PlaybackController controller) {
        this.controller = controller;
    }

    /**
     * Ends the preparing state and starts playback, then seeks only when a chapter-change seek is
     * pending with a nonzero offset. Finally it hides the progress indicator.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        controller.preparing = false;
        (controller.mediaPlayer).start();
        if (controller.seekPending && controller.seekPosition > 0) {
            (controller.mediaPlayer).seekTo(controller.seekPosition);
        }
        controller.handler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_GONE.ordinal(), 0);
    }
}
