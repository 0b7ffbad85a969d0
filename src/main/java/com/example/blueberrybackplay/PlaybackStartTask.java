package com.example.blueberrybackplay;

class PlaybackStartTask implements Runnable {
    /**
     * The activity is reached through the handler that starts this task.
     */
    final MessageHandler handler;

    PlaybackStartTask(MessageHandler handler) {
        this.handler = handler;
    }

    public void run() {
        // Cleared before loading so the wait below cannot pass on a stale true.
        handler.activity.ready = false;
        handler.activity.startLoading(handler.activity.channelIndex, true, handler.activity.selectedIndex);
        handler.activity.channelViews = handler.activity.channelAdapter.getViews();
        // wait until the load task has filled the content list
        while (!handler.activity.ready) {
            try {
                // Polls every 100 ms; an interrupt is only printed and the wait goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        new Thread(handler.activity.startRunnable).start();

        handler.activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_DISPLAY_INFO.ordinal(), 0);
    }
}
