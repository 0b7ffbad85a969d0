/*
 * Plays a list of chapters as one continuous programme on a SurfaceView and tracks a
 * programme-wide position in seconds for a seek bar and a time label. Each playlist entry is a
 * list with the chapter URL at index 0 and its duration in seconds, as a string, at index 1. Every
 * position sum takes entry 0's duration as the length of every chapter. playCurrent rebuilds the
 * MediaPlayer and prepares the current URL asynchronously. The listener classes read and write
 * preparing, seekPending, seekPosition, handler and mediaPlayer to start playback, move to the
 * next chapter or report errors. fastForward and rewind only move progressSeconds and the UI, and
 * seekToTime later turns that value into a chapter switch or a seek.
 */
package com.example.blueberrybackplay;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class PlaybackController implements OnBufferingUpdateListener, Callback {
    /**
     * Entries are lists holding the chapter URL at index 0 and its duration string at index 1.
     */
    private ArrayList playlist;
    /**
     * Index of the loaded chapter; multiplied by the chapter duration, it gives the programme
     * seconds before this chapter.
     */
    private int currentIndex;
    /**
     * Taken from the list whenever the playlist is set; playNext compares against it to decide
     * whether a next chapter exists.
     */
    private int playlistSize;
    private SurfaceHolder surfaceHolder;
    /**
     * 播放器对象
     */
    MediaPlayer mediaPlayer;

    private String currentUrl;
    /**
     * Whole-programme length in seconds; the divisor for seek bar percent and for the tap step
     * size.
     */
    private int totalDuration;
    private SeekBar seekBar;
    private TextView timeText;

    /**
     * Pending programme position in seconds chosen by taps; 0 means nothing is pending, so the
     * next tap reads the position from the player again.
     */
    private int progressSeconds = 0;

    /**
     * Set by seekToTime when it changes chapter, so that PlayerPreparedListener seeks to
     * seekPosition after starting.
     */
    boolean seekPending = false;
    boolean preparing = false;
    /**
     * Offset in milliseconds inside the target chapter.
     */
    int seekPosition = 0;
    /**
     * Seconds added ahead of the chapter sums in every position calculation.
     */
    private int baseOffset = 0;
    /**
     * Time of the previous fast-forward or rewind tap; taps less than 300 ms apart raise speed.
     */
    long lastTapMillis = 0;
    long currentMillis = 0;
    /**
     * Step multiplier, from 1 up to 3 in steps of 0.5.
     */
    float speed = 1;
    /**
     * Receives MessageType ordinals as message codes that show or hide the progress indicator or
     * report a missing play link.
     */
    Handler handler;

    /**
     * Registers for surface callbacks, loads entry 0 and starts preparing it at once;
     * surfaceCreated prepares again when the surface exists. The playlist must not be empty, since
     * entry 0 is read unconditionally.
     */
    public PlaybackController(SurfaceView surfaceView, ArrayList plist,
                              SeekBar seekBar, int totalDuration, Handler handler, TextView timeText) {
        this.seekBar = seekBar;
        this.totalDuration = totalDuration;
        this.handler = handler;
        this.timeText = timeText;

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        playlist = plist;
        currentIndex = 0;
        currentUrl = (String) ((ArrayList) playlist.get(0)).get(0);
        playlistSize = plist.size();
        seekPosition = 0;
        seekPending = false;

        playCurrent();
    }

    /**
     * Field initializers run before the constructor body, so this and the other listener fields
     * are already set when the constructor calls playCurrent.
     */
    OnPreparedListener preparedListener = new PlayerPreparedListener(this);

    /**
     * 发送一个键
     */
    public static void sendKeyEvent(int keyCode) {
        // sendKeyDownUpSync waits for the event to be handled, so it runs on a new thread and this
        // call returns at once.
        new KeyEventThread(keyCode).start();
    }

    /**
     * Example: 3725 s gives 1:02:05, and 125 s gives 00:02:05; a zero hour field is written as 00
     * instead of being left out.
     */
    private String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("00:%02d:%02d", minutes, seconds);
    }

    /**
     * Stops, resets and releases the player, then sets the field to null, so setupPlayer always
     * builds a new MediaPlayer. Errors from stop, reset or release are only printed.
     */
    private synchronized void stopPlayer() {
        if (mediaPlayer != null) {
            System.out.println("stop");
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    /**
     * Always starts from a new MediaPlayer because stopPlayer sets the field to null; it then
     * attaches the surface and the buffering, prepared, completion and error listeners.
     */
    private void setupPlayer() {
        stopPlayer();

        try {
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);

        } catch (Exception e) {
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    /**
     * Swaps in a new playlist and total length, returns to entry 0 and starts it; as with the
     * constructor, the list must not be empty.
     */
    public void setPlaylist(ArrayList plist, int totalDur) {
        currentIndex = 0;
        seekPosition = 0;
        totalDuration = totalDur;
        seekPending = false;

        playlistSize = plist.size();
        playlist = plist;
        currentUrl = (String) ((ArrayList) playlist.get(0)).get(0);
        playCurrent();
    }

    private OnBufferingUpdateListener bufferingListener = new PlayerBufferingListener(
            this);

    private OnCompletionListener completionListener = new PlayerCompletionListener(
            this);

    private OnErrorListener errorListener = new PlayerErrorListener(this);

    OnVideoSizeChangedListener videoSizeListener = new PlayerVideoSizeListener(this);

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPreparing() {
        return preparing;
    }

    /**
     * Turns the pending progressSeconds into a chapter index and a millisecond offset, both based
     * on entry 0's length. Example: with 600 s chapters and progressSeconds 1500, nextIndex is 2
     * and seekPosition is 300000.
     */
    public void seekToTime() {
        int chapterDuration = Integer
                .parseInt((String) ((ArrayList) playlist.get(0)).get(1));
        int nextIndex = progressSeconds / chapterDuration;
        seekPosition = (progressSeconds % chapterDuration) * 1000;

        // Target is inside the chapter already loaded, so it seeks directly and hides the
        // indicator.
        if (nextIndex == currentIndex) {
            mediaPlayer.seekTo(seekPosition);
            handler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_GONE.ordinal(), 0);
        } else if (nextIndex < playlist.size()) {
            currentIndex = nextIndex;
            currentUrl = (String) ((ArrayList) playlist.get(currentIndex)).get(0);
            preparing = true;
            seekPending = true;
            playCurrent();
            // Clearing the pending position makes the next tap read the position from the player
            // again.
            progressSeconds = 0;
        } else {
            // position beyond the playlist: only hide the progress indicator
            handler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_GONE.ordinal(), 0);
        }
    }

    /**
     * Called when a chapter completes; plays the next entry from its start, or after the last
     * entry injects a Back key press.
     */
    public void playNext() {
        if (currentIndex < playlistSize - 1) {
            currentIndex++;
            currentUrl = (String) ((ArrayList) playlist.get(currentIndex)).get(0);
            preparing = true;
            // A zero offset keeps PlayerPreparedListener from seeking even if seekPending is still
            // set.
            seekPosition = 0;
            playCurrent();
        } else {
            sendKeyEvent(KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Moves the pending position forward and updates the seek bar and time text without touching
     * the player; seekToTime applies the result.
     */
    public void fastForward() {
        int chapterDuration = Integer
                .parseInt((String) ((ArrayList) playlist.get(0)).get(1));
        currentMillis = System.currentTimeMillis();
        // Quick taps speed up: an isolated tap uses 1, then each tap within 300 ms adds 0.5,
        // giving 1.5, 2, 2.5 and then 3 at most.
        if (currentMillis - lastTapMillis < 300) {
            speed += 0.5;
            if (speed > 3) {
                speed = 3;
            }
        } else {
            speed = 1;
        }
        lastTapMillis = currentMillis;
        // Seeded only when nothing is pending: base offset plus whole chapters before this one
        // plus the player position in seconds.
        if (progressSeconds == 0) {
            progressSeconds = baseOffset + currentIndex * chapterDuration + mediaPlayer.getCurrentPosition()
                    / 1000;
        }
        // Integer division comes before the speed factor. Example: 3600 s gives 30 s per tap, or
        // 90 s at speed 3. A total under 120 s still moves 1 s per tap.
        int stepSeconds = Math.max(1, (int) (totalDuration / 120 * speed));
        // Clamped at the programme end.
        if (progressSeconds + stepSeconds < totalDuration) {
            progressSeconds += stepSeconds;
        } else {
            progressSeconds = totalDuration;
        }
        // Seek bar runs 0 to 100; example: 1800 s of 3600 s gives 50.
        seekBar.setProgress((int) (progressSeconds * 100.0f / totalDuration));
        timeText.setText(formatTime(progressSeconds) + "/"
                + formatTime(totalDuration));
    }

    /**
     * Uses the live player position, not progressSeconds. Example: with baseOffset 0, 600 s
     * chapters, currentIndex 2 and a position of 45000 ms, it gives 1245 s, shown as 00:20:45.
     */
    public String getProgressText() {
        int chapterDuration = Integer
                .parseInt((String) ((ArrayList) playlist.get(0)).get(1));
        int currentSeconds = baseOffset + currentIndex * chapterDuration
                + mediaPlayer.getCurrentPosition() / 1000;
        return formatTime(currentSeconds) + "/" + formatTime(totalDuration);
    }

    /**
     * Rebuilds the player and prepares currentUrl asynchronously; the indicator shown here is
     * hidden by onPrepared, by the error listener or by the catch below.
     */
    public void playCurrent() {
        this.setupPlayer();
        try {
            handler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_VISIBLE.ordinal(), 0);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentUrl);
            // prepareAsync returns at once; PlayerPreparedListener clears preparing once it is done.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Nothing can be prepared: hide the progress indicator and say so.
            preparing = false;
            handler.sendEmptyMessageDelayed(MessageType.MSG_PROGRESS_GONE.ordinal(), 0);
            handler.sendEmptyMessageDelayed(MessageType.MSG_NO_PLAY_LINK.ordinal(), 0);
        }
    }

    /**
     * Same as fastForward except that the position is seeded before the tap speed is updated and
     * the result is clamped at 0.
     */
    public void rewind() {
        int chapterDuration = Integer
                .parseInt((String) ((ArrayList) playlist.get(0)).get(1));
        if (progressSeconds == 0) {
            progressSeconds = baseOffset + currentIndex * chapterDuration + mediaPlayer.getCurrentPosition()
                    / 1000;
        }
        currentMillis = System.currentTimeMillis();
        if (currentMillis - lastTapMillis < 300) {
            speed += 0.5;
            if (speed > 3) {
                speed = 3;
            }
        } else {
            speed = 1;
        }
        lastTapMillis = currentMillis;
        int stepSeconds = Math.max(1, (int) (totalDuration / 120 * speed));
        // A step that would reach 0 or go below it sets the position to 0.
        if (progressSeconds - stepSeconds > 0) {
            progressSeconds -= stepSeconds;
        } else {
            progressSeconds = 0;
        }
        seekBar.setProgress((int) (progressSeconds * 100.0f / totalDuration));
        timeText.setText(formatTime(progressSeconds) + "/"
                + formatTime(totalDuration));

    }

    /**
     * Overwrites the pending position with the live one, discarding any value chosen by taps.
     */
    public void syncPosition() {
        int chapterDuration = Integer
                .parseInt((String) ((ArrayList) playlist.get(0)).get(1));
        progressSeconds = baseOffset + currentIndex * chapterDuration + mediaPlayer.getCurrentPosition()
                / 1000;
    }

    /**
     * setupPlayer registers bufferingListener with the player, not this object.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface is now available, so the current chapter is prepared again on a new player.
        playCurrent();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.release();
    }
}
