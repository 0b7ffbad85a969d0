/*
 * startFetch clears calendar and ready and runs a TimeSyncTask for this clock on a new thread;
 * callers poll isReady before reading calendar, and volatile makes the other thread's writes
 * visible.
 */
package com.example.blueberrybackplay.schedule;

import java.util.Calendar;

class NetworkTimeClock {
    private Runnable task;
    volatile Calendar calendar;
    volatile boolean ready;
    final ScheduleProvider owner;

    NetworkTimeClock(ScheduleProvider scheduleprovider) {
        owner = scheduleprovider;
        task = new TimeSyncTask(this);
    }

    /**
     * 在后台线程中重新获取时间
     */
    public void startFetch() {
        calendar = null;
        ready = false;
        new Thread(task).start();
    }

    /**
     * 时间是否就绪
     */
    public boolean isReady() {
        return ready;
    }
}
