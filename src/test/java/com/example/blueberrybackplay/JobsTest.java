/*
 * Runs MainActivity under Robolectric and drives it with key presses, clicks and touches as a user
 * would. Each test then checks what the lists, the date grid, the player, the screen mode and the
 * notices show. Several tests wait on a condition rather than a fixed delay, because loading and
 * playing finish asynchronously. The shared steps, reaching full screen and playing yesterday's
 * second row, are kept in helpers so the tests that need them start from the same state.
 */
package com.example.blueberrybackplay;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.zalvino.horizontal.ui.HGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** One test a job of the app, started as it is started and driven by keys and clicks. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Compared exactly, trailing space included.
     */
    private static final String NO_PROGRAMMES = "暂无播放资源, 请换其他频道观看 ";
    private static final String NO_CHAPTERS = "此节目暂无播放资源, 请换其他频道观看 ";

    /** The README's start command runs this test alone. */
    @Test
    public void start() {
        MainActivity a = Tv.start();
        assertEquals(3, a.huiboListView.getCount());
        assertEquals("CCTV-1综合频道", Tv.text(a.huiboListView.getAdapter().getView(0, null, null), R.id.tv_title));
        HGridView grid = a.findViewById(R.id.h_list_view);
        // One grid cell per day, 30 in all.
        assertEquals(30, grid.getAdapter().getCount());
        // Working on a clone keeps the backward day steps off the activity's calendar.
        Calendar day = (Calendar) a.parser.getCalendar().clone();
        for (int i = 0; i < 30; i++, day.add(Calendar.DATE, -1)) {
            assertEquals(new SimpleDateFormat("MM/dd").format(day.getTime()),
                    Tv.text(grid.getAdapter().getView(i, null, grid), R.id.ItemWeek));
        }
        Date today = a.parser.getCalendar().getTime();
        String now = new SimpleDateFormat("HH:mm").format(today);
        List<String> begun = new ArrayList<>();
        for (String row : Tv.CCTV1) {
            // Rows begin with a zero-padded HH:mm, so string order is time order: "09:30" sorts
            // before "10:00". Only programmes already started are listed.
            if (row.substring(0, 5).compareTo(now) <= 0) {
                begun.add(row);
            }
        }
        assertEquals(begun, Tv.rows(a));
        assertTrue(Tv.plays(a, Tv.chapter(a, 0, 0)));
        assertEquals("CCTV-1综合频道", a.huiboTitleText.getText().toString());
        // The info text is the day formatted in Chinese, then a newline, then the playing
        // programme.
        assertEquals(new SimpleDateFormat("M月d日/EEEE", Locale.CHINA).format(today) + "\n午夜新闻",
                a.huiboItemText.getText().toString());
    }

    @Test
    public void pickChannel() {
        MainActivity a = Tv.start();
        // LEFT then DOWN moves the channel list to its second channel.
        Tv.key(a, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN);
        Tv.showsList(a, "00:00 整点报时");
        assertEquals(1, a.channelIndex);
        // Clicking the first channel restores its list, with the first day selected.
        a.huiboListView.performItemClick(null, 0, 0);
        Tv.showsList(a, "00:00 午夜新闻");
        assertEquals(0, a.selectedIndex);
    }

    @Test
    public void pickDay() {
        MainActivity a = Tv.start();
        HGridView grid = a.findViewById(R.id.h_list_view);
        View channelRow = (View) a.channelViews.get(0);
        // Moving RIGHT into the grid gives the channel row a solid background; LEFT clears it to
        // 0.
        Tv.key(a, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT);
        assertTrue(grid.isFocused());
        assertEquals(0xaa777777, ((ColorDrawable) channelRow.getBackground()).getColor());
        Tv.key(a, KEYCODE_DPAD_LEFT);
        assertTrue(a.huiboListView.hasFocus());
        assertEquals(0, ((ColorDrawable) channelRow.getBackground()).getColor());

        // The first RIGHT only enters the grid; the second selects yesterday, index 1.
        Tv.key(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        Tv.until(() -> a.selectedIndex == 1 && Tv.rows(a).equals(Arrays.asList(Tv.CCTV1)));
        Tv.key(a, KEYCODE_DPAD_CENTER);
        // OK activates the selected cell.
        Tv.until(() -> grid.getSelectedView().isActivated());
        View cell = grid.getChildAt(2);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // A full tap needs DOWN before UP, since the grid only clicks on UP.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Exactly one cell, the tapped one, stays activated.
        Tv.until(() -> a.selectedIndex == 2 && grid.getChildAt(2).isActivated() && !grid.getChildAt(1).isActivated());

        // From index 2, 28 presses overshoot the last cell, 29, by one; the extra press is
        // answered with a toast.
        for (int i = 0; i < 28; i++) {
            Tv.key(a, KEYCODE_DPAD_RIGHT);
        }
        Tv.until(() -> a.selectedIndex == 29 && "最早的一天 :)".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens yesterday's list, where every programme has begun, and plays its second row. The first
     * RIGHT from the channel list only moves to the grid.
     */
    private static void playYesterdaysSecondRow(MainActivity a, int... toYesterday) {
        Tv.key(a, toYesterday);
        Tv.until(() -> a.selectedIndex == 1 && Tv.rows(a).equals(Arrays.asList(Tv.CCTV1)));
        // Two DOWNs and OK start the second programme in the list.
        Tv.key(a, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        Tv.until(() -> Tv.plays(a, Tv.chapter(a, 1, 0)));
    }

    @Test
    public void playProgramme() {
        MainActivity a = Tv.start();
        playYesterdaysSecondRow(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        // Only the playing row shows the playing icon; the first row's playing label is hidden.
        assertEquals(View.VISIBLE, a.linkList.get(1).findViewById(R.id.playing_ico).getVisibility());
        assertEquals(View.GONE, a.linkList.get(0).findViewById(R.id.playing_str).getVisibility());
        Calendar yesterday = (Calendar) a.parser.getCalendar().clone();
        yesterday.add(Calendar.DATE, -1);
        assertEquals("CCTV-1综合频道", a.huiboTitleText.getText().toString());
        assertEquals(new SimpleDateFormat("M月d日/EEEE", Locale.CHINA).format(yesterday.getTime()) + "\n电视剧：山海情",
                a.huiboItemText.getText().toString());
        MediaPlayer first = a.player.getMediaPlayer();
        Tv.until(() -> a.mediaPlayer == first);
        // After one chapter's length, playback moves to the next chapter, and the old player has
        // been released.
        Tv.idleFor(Tv.CHAPTER_MS);
        Tv.until(() -> Tv.plays(a, Tv.chapter(a, 1, 1)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /** OK on the playing row of today's list. */
    private static void enterFullScreen(MainActivity a) {
        // RIGHT, DOWN and OK on today's playing row switch to full screen.
        Tv.key(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals("full", a.screenMode);
    }

    @Test
    public void fullScreen() {
        MainActivity a = Tv.start();
        enterFullScreen(a);
        assertEquals(View.GONE, a.surfaceCoverLayout.getVisibility());
        assertEquals(1280, a.surfaceView.getLayoutParams().width);
        Tv.key(a, KEYCODE_DPAD_UP);
        RelativeLayout.LayoutParams ratio = (RelativeLayout.LayoutParams) a.surfaceView.getLayoutParams();
        // 960 px centered in 1280 leaves (1280-960)/2 = 160 px on each side.
        assertEquals(960, ratio.width);
        assertEquals(160, ratio.leftMargin);
        assertEquals(View.GONE, a.huiboListView.getVisibility());
        Tv.key(a, KEYCODE_DPAD_DOWN);
        assertEquals(1280, a.surfaceView.getLayoutParams().width);
        // BACK returns to the small window with the lists and cover shown again.
        Tv.key(a, KEYCODE_BACK);
        assertEquals("small", a.screenMode);
        RelativeLayout.LayoutParams small = (RelativeLayout.LayoutParams) a.surfaceView.getLayoutParams();
        assertEquals(560, small.width);
        assertEquals(280, small.leftMargin);
        assertEquals(View.VISIBLE, a.huiboListView.getVisibility());
        assertEquals(View.VISIBLE, a.surfaceCoverLayout.getVisibility());
    }

    @Test
    public void seek() throws InterruptedException {
        MainActivity a = Tv.start();
        enterFullScreen(a);
        // Nine quick presses add 15+22+30+37 plus five of 45, which is 329 s, shown as 00:05:29.
        for (int i = 0; i < 9; i++) {
            Tv.key(a, KEYCODE_DPAD_RIGHT);
        }
        // 15 s a press (1/120 of 30 minutes), quicker presses 22, 30, 37, then 45 at most.
        assertEquals("00:05:29/00:30:00", Tv.text(a.seekBox, R.id.seekCTime));
        Tv.key(a, KEYCODE_DPAD_CENTER);
        // Six chapters over 1800 s, as caches checks, are 300 s each, so 329 s is 29 s into the
        // second chapter.
        Tv.until(() -> Tv.plays(a, Tv.chapter(a, 0, 1)) && a.mediaPlayer == a.player.getMediaPlayer()
                && a.mediaPlayer.getCurrentPosition() / 1000 == 29);
        // The seek box hides exactly 5000 ms after the seek.
        Tv.idleFor(4_900);
        assertEquals(View.VISIBLE, a.seekBox.getVisibility());
        Tv.idleFor(100);
        assertEquals(View.GONE, a.seekBox.getVisibility());

        Thread.sleep(300); // a press 300 ms after the last one (real time) is slow again
        Tv.key(a, KEYCODE_DPAD_LEFT);
        // Playback moved from 329 s to about 334 s during the idling, and one slow press back
        // takes 15 s, giving 319 s.
        assertEquals("00:05:19/00:30:00", Tv.text(a.seekBox, R.id.seekCTime));
        Tv.key(a, KEYCODE_DPAD_CENTER);
        // 319 s is 19 s into the second chapter.
        Tv.until(() -> a.mediaPlayer.getCurrentPosition() / 1000 == 19 && Tv.plays(a, Tv.chapter(a, 0, 1)));
    }

    private static void pauseAndPlay(MainActivity a) {
        // First OK pauses and shows the pause panel with the player's progress text; the second OK
        // resumes and hides the panel.
        Tv.key(a, KEYCODE_DPAD_CENTER);
        assertFalse(a.player.getMediaPlayer().isPlaying());
        assertEquals(View.VISIBLE, a.surfacePauseLayout.getVisibility());
        assertEquals(a.player.getProgressText(), Tv.text(a.surfacePauseLayout, R.id.pauseTime));
        Tv.key(a, KEYCODE_DPAD_CENTER);
        assertTrue(a.player.getMediaPlayer().isPlaying());
        assertEquals(View.GONE, a.surfacePauseLayout.getVisibility());
    }

    @Test
    public void pause() {
        MainActivity a = Tv.start();
        enterFullScreen(a);
        // 65 s of playback shows as 00:01:05 on the pause panel.
        Tv.idleFor(65_000);
        Tv.key(a, KEYCODE_DPAD_CENTER);
        assertEquals("00:01:05/00:30:00", Tv.text(a.surfacePauseLayout, R.id.pauseTime));
        // OK resumes and BACK leaves full screen before the next step.
        Tv.key(a, KEYCODE_DPAD_CENTER, KEYCODE_BACK);
        // Only one RIGHT is needed here, against two from a fresh start.
        playYesterdaysSecondRow(a, KEYCODE_DPAD_RIGHT);
        Tv.key(a, KEYCODE_DPAD_CENTER);
        assertEquals("full", a.screenMode);
        pauseAndPlay(a);
        // Pausing must also work after playback has crossed into the next chapter.
        Tv.idleFor(Tv.CHAPTER_MS);
        Tv.until(() -> Tv.plays(a, Tv.chapter(a, 1, 1)));
        pauseAndPlay(a);
    }

    @Test
    public void leave() throws Throwable {
        // Stopped and destroyed before anything plays, with no server to be had, the app closes.
        Tv.offline(() -> assertTrue(
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get().isFinishing()));
        MainActivity a = Tv.start();
        View tip = a.findViewById(R.id.mainTip);
        // The first BACK only shows the exit tip.
        Tv.key(a, KEYCODE_BACK);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("再按返回键退出", Tv.text(tip, R.id.mainTip));
        // Any other key hides the tip, and the app keeps running.
        Tv.key(a, KEYCODE_DPAD_UP);
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(a.isFinishing());
        // Two BACKs in a row close the app.
        Tv.key(a, KEYCODE_BACK, KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void nothingToPlay() {
        MainActivity a = Tv.start();
        // The third channel has no programmes; its notice hides by itself after 3 s.
        a.huiboListView.performItemClick(null, 2, 0);
        Tv.until(() -> a.noticeText.getVisibility() == View.VISIBLE);
        assertEquals(NO_PROGRAMMES, a.noticeText.getText().toString());
        Tv.idleFor(3_000);
        assertEquals(View.GONE, a.noticeText.getVisibility());

        a.huiboListView.performItemClick(null, 1, 0);
        Tv.showsList(a, "00:00 整点报时");
        // A programme with no chapters gets its own notice, which a key press hides at once.
        a.contentListView.performItemClick(null, 0, 0);
        Tv.until(() -> a.noticeText.getVisibility() == View.VISIBLE);
        assertEquals(NO_CHAPTERS, a.noticeText.getText().toString());
        Tv.key(a, KEYCODE_DPAD_UP);
        assertEquals(View.GONE, a.noticeText.getVisibility());
    }

    @Test
    public void updateCheckAndUsageStats() {
        Tv.start();
        // Pausing adds the page-end and pause log lines to those logged at start.
        Tv.controller.pause();
        assertTrue(logged("UmengUpdateAgent", "update check: no update"));
        assertTrue(logged("MobclickAgent", "page start huibo main"));
        assertTrue(logged("MobclickAgent", "resume MainActivity"));
        assertTrue(logged("MobclickAgent", "page end huibo main"));
        assertTrue(logged("MobclickAgent", "pause MainActivity"));
    }

    private static boolean logged(String tag, String message) {
        // Matches the exact message under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void caches() throws Throwable {
        MainActivity a = Tv.start();
        List<String> today = Tv.rows(a);
        // Fields 2 and 3 of a row are the start and end times passed to the chapter fetch.
        List row = (List) a.contentRows.get(0);
        Tv.offline(() -> {
            a.huiboListView.performItemClick(null, 1, 0);
            // Offline, the second channel comes back empty, while the first is served with all of
            // today's rows.
            Tv.until(() -> a.channelIndex == 1 && a.contentRows.isEmpty());
            a.huiboListView.performItemClick(null, 0, 0);
            Tv.until(() -> a.channelIndex == 0 && a.contentRows.size() == today.size());
            List urls = new ArrayList();
            // Chapters are still read offline: 1800 s in total across six URLs.
            assertEquals(1800, a.parser.fetchChapters("cctv1", (String) row.get(2), (String) row.get(3), urls, new ArrayList()));
            assertEquals(6, urls.size());
        });
        // The list that failed is fetched again, not served empty from the cache.
        a.huiboListView.performItemClick(null, 1, 0);
        // Back online, the second channel's list loads.
        Tv.showsList(a, "00:00 整点报时");
        // The stored url preference carries the chapter query built from the first row's start and
        // end times.
        assertTrue(com.dorsavo.common.ui.App.getInstance().getSharedPreferences("huibo", 0).getString("url", "")
                .contains("channel=cctv1&starttime=" + row.get(2) + "&endtime=" + row.get(3)));
    }
}
