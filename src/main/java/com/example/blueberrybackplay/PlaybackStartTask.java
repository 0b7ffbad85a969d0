package com.example.blueberrybackplay;

class PlaybackStartTask implements Runnable {
    /**
     * Despite its name this holds the MessageHandler; the activity is reached through it.
     */
    final MessageHandler activity;

    PlaybackStartTask(MessageHandler handler) {
        this.activity = handler;
    }

    public void run() {
        // Cleared before loading so the wait below cannot pass on a stale true.
        activity.activity.ready = false;
        activity.activity.startLoading(activity.activity.dateIndex, true, activity.activity.selectedIndex);
        activity.activity.dateViews = activity.activity.dateAdapter.getViews();
        // wait until the load task has filled the content list
        while (!activity.activity.ready) {
            try {
                // Polls every 100 ms; an interrupt is only printed and the wait goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        new Thread(activity.activity.startRunnable).start();

        activity.activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_DISPLAY_INFO.ordinal(), 0);
    }
}
