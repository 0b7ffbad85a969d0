/*
 * When a chapter finishes, it calls the controller's playNext, which loads the next chapter or
 * sends Back after the last one.
 */
package com.example.blueberrybackplay;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaybackController controller;

    PlayerCompletionListener(PlaybackController controller) {
        this.controller = controller;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        controller.playNext();
    }
}
