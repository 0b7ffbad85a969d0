/*
 * Helpers that the app-level tests share to run MainActivity end to end. backend() starts the
 * backend stub on the port named by the backend.port property, and later calls reuse the one
 * already listening. start() launches the activity and waits until the first programme plays;
 * key() presses remote keys through the window; rows(), chapter() and plays() read the screen and
 * the player back for asserts. The main looper is paused, while the stub answers on real HTTP
 * threads, so until() polls in wall-clock time. offline() points the proxy at a closed port for a
 * block of steps, then puts the old port back.
 */
package com.example.blueberrybackplay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the app as it is started, against the backend stub, and drives it as a user would. */
public final class Tv {
    /**
     * The length every shadow media player source reports. It is the same 300 s that BackendServer
     * cuts chapter lists into, so a chapter's playing length matches its listed length.
     */
    static final int CHAPTER_MS = 300_000;
    /**
     * The expected cctv1 programme rows, in the "HH:mm title" form that rows() builds for
     * comparison.
     */
    static final String[] CCTV1 = {"00:00 午夜新闻", "00:30 电视剧：山海情", "06:00 朝闻天下", "09:00 生活早参考",
            "12:00 新闻30分", "13:00 电视剧：人世间", "18:00 第一动画乐园", "19:00 新闻联播", "20:00 黄金剧场", "22:00 晚间新闻"};

    public static void backend() {
        try {
            // The schedule path is relative to the working directory, so the tests must run from
            // the project root.
            new BackendServer(Integer.getInteger("backend.port"), Paths.get("stubs/backend/schedule.txt"));
        } catch (BindException alreadyRunning) {
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The controller of the activity that the last start() launched. It is static, so each start()
     * overwrites it.
     */
    static ActivityController<MainActivity> controller;

    /** Launches MainActivity and waits until the first programme plays. */
    static MainActivity start() {
        backend();
        // Set before the activity is built, so the first chapter prepared already gets the 300 000
        // ms length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CHAPTER_MS, 0));
        // setup() takes the activity through create, start, resume and visible.
        // windowFocusChanged(true) then gives its window focus, as a device would.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivity activity = controller.get();
        // Together, the four checks mean the player is playing, the programme list is shown and
        // huiboItemText has text.
        until(() -> activity.player != null && activity.player.getMediaPlayer().isPlaying()
                && activity.contentListView.getVisibility() == View.VISIBLE && activity.huiboItemText.length() > 0);
        return activity;
    }

    static void until(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time, not looper time, because the answers come from the
        // stub's own threads over real sockets.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // idle() runs what is posted now but does not move the fake clock; timers due later
            // need idleFor().
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the other threads time to answer before the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the screen did not show what was expected");
    }

    static void idleFor(long millis) {
        // Moves the main looper's fake clock on by millis and runs every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keys go through the window, as the remote's do: the activity first, then the focused view. */
    static void key(MainActivity activity, int... keyCodes) {
        for (int keyCode : keyCodes) {
            ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
            // Each key is a down and an up, and the looper runs after the pair, so whatever the
            // key posted is done before the next key.
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The programme list as shown, "HH:mm title" a row. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = activity.contentListView.getAdapter();
        // A list without an adapter reads as empty. Each row view is built anew, with no view to
        // reuse.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, activity.contentListView);
            rows.add(text(row, R.id.content_time) + " " + text(row, R.id.content_title));
        }
        return rows;
    }

    /** Waits until the programme list shows and starts with the given row. */
    static void showsList(MainActivity activity, String firstRow) {
        // rows() is built twice per check, once for the size and once for the first row.
        until(() -> activity.contentListView.getVisibility() == View.VISIBLE
                && rows(activity).size() > 0 && rows(activity).get(0).equals(firstRow));
    }

    /** Chapter n of programme row of the channel shown, at the host the app fetched chapter lists from. */
    static DataSource chapter(MainActivity activity, int row, int n) {
        // The host comes from the "url" saved under the "huibo" preferences, where the app keeps
        // the address it fetched chapter lists from.
        String api = com.dorsavo.common.ui.App.getInstance().getSharedPreferences("huibo", Context.MODE_PRIVATE)
                .getString("url", "");
        // The row's third field is its start in seconds, and chapter n begins n × 300 s later:
        // start 1000 with n = 2 gives 1000 + 2 × 300 000 / 1000 = 1600.
        long start = Long.parseLong((String) ((List) activity.contentRows.get(row)).get(2)) + n * CHAPTER_MS / 1000;
        return DataSource.toDataSource("http://" + Uri.parse(api).getHost() + "/video/"
                + ((List) activity.channelItems.get(activity.channelIndex)).get(1) + "/" + start + ".mp4");
    }

    static boolean plays(MainActivity activity, DataSource source) {
        // A null player, a paused one, or one playing another source all give false.
        return activity.player.getMediaPlayer() != null && activity.player.getMediaPlayer().isPlaying()
                && source.equals(shadowOf(activity.player.getMediaPlayer()).getDataSource());
    }

    /** Runs the steps with every request sent to a local port that refuses it: no server to be had. */
    public static void offline(ThrowingRunnable steps) throws Throwable {
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port. Closing the socket when this block ends leaves
        // nothing listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            // Only the port changes, so requests still go to the proxy host already set, which now
            // leads to this closed port.
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        try {
            steps.run();
        } finally {
            // The old port is restored even when a step fails, so later tests reach the backend
            // again.
            System.setProperty("http.proxyPort", port);
        }
    }
}
