/*
 * Calls start on the controller's current MediaPlayer, not the one passed in, whenever the
 * reported video has both a nonzero width and a nonzero height.
 */
package com.example.blueberrybackplay;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnVideoSizeChangedListener;

class PlayerVideoSizeListener implements OnVideoSizeChangedListener {
    final PlaybackController controller;

    PlayerVideoSizeListener(PlaybackController controller) {
        this.controller = controller;
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A zero width or height means the size is not yet known, so nothing happens.
        if (mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
            // restart playback once the video size is known
            System.out.println("---------------xxxxxxx-------");
            (controller.mediaPlayer).start();
        }
    }
}
