package com.example.blueberrybackplay;

class RefreshTask implements Runnable {
    final MainActivity activity;

    RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The parser must update before the channel list is rebuilt from it.
     */
    public void run() {
        activity.parser.loadChannelList();
        activity.refreshChannelList();
    }
}
