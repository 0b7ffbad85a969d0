/*
 * Drives PlaybackController over a fake three-chapter playlist and checks the time text, seek bar
 * and media player it updates. playing() builds the controller on a Robolectric activity, with
 * every source reported as 300 000 ms long, and runs the main looper so the first chapter is
 * prepared. press() stands for quick, repeated fast-forward presses. The first test traces the
 * step size, how it speeds up, and how it is clamped at both ends. The second turns those
 * positions into a chapter and an offset through seekToTime().
 */
package com.example.blueberrybackplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * The controller writes to these views, and the tests read its output back from them.
     */
    private final SeekBar seekBar = new SeekBar(activity);
    private final TextView timeText = new TextView(activity);

    /** Three chapters of 300 s, c0 to c2, on a timeline of totalSeconds. */
    private PlaybackController playing(int totalSeconds) {
        // Every source, whatever its URL, reports 300 000 ms with no preparation delay, which
        // agrees with the "300" seconds listed for each chapter.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
        ArrayList playlist = new ArrayList();
        for (int i = 0; i < 3; i++) {
            // Each entry lists the chapter URL and its length in seconds as a string. Three of
            // them cover 900 s, less than the 1200 s timeline the tests pass in.
            playlist.add(new ArrayList(Arrays.asList("http://media.test/c" + i, "300")));
        }
        // With a max of 100, progress is a whole percentage of the timeline, as the 12 and 100
        // asserted below show.
        seekBar.setMax(100);
        PlaybackController controller = new PlaybackController(new SurfaceView(activity), playlist, seekBar,
                totalSeconds, new Handler(Looper.getMainLooper()), timeText);
        // Runs the tasks posted by the controller and the shadow player, so the first chapter is
        // prepared before any press.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void press(PlaybackController controller, int times) {
        for (int i = 0; i < times; i++) {
            controller.fastForward();
        }
    }

    @Test
    public void stepsAre120thOfTheTotalSpeedingUpToThreeTimesWithinBounds() {
        PlaybackController controller = playing(1200);
        // Rewinding at 0 stays at 0 but still counts as the first quick press, so the
        // fast-forwards after it start at the second step.
        controller.rewind();
        assertEquals("00:00:00/00:20:00", timeText.getText().toString());
        // Quick presses, the rewind's included: 10 s a press at first, then 15, 20, 25 and at most 30.
        press(controller, 6);
        // The base step is 1200 / 120 = 10 s, which the rewind used. The six fast-forwards add 15
        // + 20 + 25 + 30 + 30 + 30 = 150 s, and 150 / 1200 of 100 is 12.5, shown as 12.
        assertEquals("00:02:30/00:20:00", timeText.getText().toString());
        assertEquals(12, seekBar.getProgress());
        // Forty more 30 s steps would pass 1200 s, so the time stops at the total and the bar at
        // 100.
        press(controller, 40);
        assertEquals("00:20:00/00:20:00", timeText.getText().toString());
        assertEquals(100, seekBar.getProgress());

        // A one-chapter playlist with a 3725 s total, which the time text shows as 1:02:05.
        controller.setPlaylist(new ArrayList(Arrays.asList(new ArrayList(Arrays.asList("http://media.test/d", "300")))), 3725);
        // The expected 00:01:33 below is 3 × 31 counted from 0, so after syncPosition the count no
        // longer starts from the 1200 s reached above.
        controller.syncPosition();
        controller.fastForward(); // still quick: 3 × 31 s
        // The new step is 3725 / 120 = 31.04, used as 31 s.
        assertEquals("00:01:33/1:02:05", timeText.getText().toString());
    }

    @Test
    public void seekLandsInTheChapterAndOffsetOrStaysPastThePlaylist() {
        PlaybackController controller = playing(1200);
        // 10 + 15 + 20 = 45 s, still inside chapter c0, so the seek stays on the first source at
        // 45 000 ms.
        press(controller, 3);
        controller.seekToTime();
        // Lets the work the seek posted finish before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45_000, controller.getMediaPlayer().getCurrentPosition());

        // The presses go on quickly from 45 s: 25 s, then 30 s each, to 310 s.
        press(controller, 9);
        // 310 s is past the first chapter's 300 s, so the seek switches to c1 at 310 − 300 = 10 s.
        controller.seekToTime();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("http://media.test/c1"), shadowOf(controller.getMediaPlayer()).getDataSource());
        assertEquals(10_000, controller.getMediaPlayer().getCurrentPosition());

        // Forty presses take the time to the 1200 s total, past the 900 s the three chapters
        // cover. The source is expected to stay c1 rather than change or fail.
        press(controller, 40);
        controller.seekToTime();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("http://media.test/c1"), shadowOf(controller.getMediaPlayer()).getDataSource());
    }
}
