/*
 * Applies the screen changes that background tasks request, each keyed by a MessageType sent as
 * its ordinal. Load results, progress-bar visibility, error notices and version-upgrade steps all
 * arrive here, and the upgrade steps are passed on to activity.helper. MSG_DATA_INIT starts
 * playback: it installs the channel adapter and starts a PlaybackStartTask thread, which later
 * sends MSG_DISPLAY_INFO back here.
 */
package com.example.blueberrybackplay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
class MessageHandler extends Handler {
    final MainActivity activity;

    MessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        // what must be the ordinal of a MessageType; any other value throws
        // ArrayIndexOutOfBoundsException before the switch is reached.
        MessageType msgType = MessageType.values()[message.what];

        switch (msgType) {
        case MSG_PROGRESS_VISIBLE:
            activity.progressBar.setVisibility(View.VISIBLE);
            break;
        case MSG_PROGRESS_GONE:
            activity.progressBar.setVisibility(View.GONE);
            break;
        case MSG_DATA_OK1:
            activity.loadTipText.setVisibility(View.GONE);
            break;
        case MSG_DATA_OK2:
            // contentAdapter is the adapter LoadDataTask built; it is placed on the list only for
            // loads that were not full reloads.
            activity.contentListView.setAdapter(activity.contentAdapter);
            activity.loadTipText.setVisibility(View.GONE);
            activity.contentListView.setVisibility(View.VISIBLE);

            if (activity.focusSide.equals("right")) {
                activity.huiboListView.setFocusable(true);
            }
            break;
        case MSG_DATA_INIT:
            activity.huiboListView.setAdapter(activity.channelAdapter);
            // Playback starts from the first channel and date.
            activity.playingChannelIndex = 0;
            activity.selectedIndex = 0;
            // Places the progress bar at the mainProgress_left and mainProgress_top offsets, the
            // same position the non-full-screen click branches use.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_left); 
            layoutParams.topMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_top);
            activity.progressBar.setLayoutParams(layoutParams);
            activity.progressBar.setVisibility(View.VISIBLE);

            // PlaybackStartTask sleeps in 100 ms steps until ready is set, so it runs on its own
            // thread instead of blocking this handler.
            activity.playThread = new Thread(new PlaybackStartTask(this));
            activity.playThread.start();
            break;
        // Hides the programme list until MSG_DATA_OK2 shows it again; the loading tip fills the
        // gap.
        case MSG_CONTENT_GONE:
            activity.contentListView.setVisibility(View.GONE);
            activity.loadTipText.setVisibility(View.VISIBLE);
            break;
        case MSG_DISPLAY_INFO:
            // channelIndex must be a valid index into channelItems.
            activity.huiboTitleText.setText((CharSequence) ((ArrayList) activity.channelItems.get(activity.channelIndex)).get(0));
            // Same "data/week" then row title text as ProgramItemClickListener, shown only if
            // rows exist and both indexes are in range.
            if ((activity.contentRows.size() != 0) && (activity.selectedIndex < activity.contentItems.size())
                && (activity.contentIndex < activity.contentRows.size())) {
                if (((ArrayList<String>) activity.contentRows.get(activity.contentIndex)).get(0) != null) {
                    activity.huiboItemText.setText(((HashMap) activity.contentItems.get(activity.selectedIndex)).get("data") + "/"
                                                                    + ((HashMap) activity.contentItems.get(activity.selectedIndex)).get("week") + "\n"
                                                                    + ((ArrayList<String>) activity.contentRows.get(activity.contentIndex)).get(0));
                }
            }
            break;
        // Shows a fixed notice and posts resetRunnable on delayHandler to run after 3000 ms;
        // MSG_NO_PLAY_LINK below does the same with different text.
        case MSG_LOAD_ERR:
            activity.noticeText.setText("暂无播放资源, 请换其他频道观看 ");
            activity.noticeText.setVisibility(View.VISIBLE);
            activity.delayHandler.postDelayed(activity.resetRunnable, 3000);
            break;
        case MSG_NO_PLAY_LINK:
            activity.noticeText.setText("此节目暂无播放资源, 请换其他频道观看 ");	
            activity.noticeText.setVisibility(View.VISIBLE);
            activity.delayHandler.postDelayed(activity.resetRunnable, 3000);
            break;
        // The upgrade and version-check messages do no work here beyond calling the matching
        // helper method.
        case MSG_FORCE_UPGRADE: {
        	//强制升级
            activity.helper.showForceUpgrade();
            break;
        }
        case MSG_NORMAL_UPGRADE: {
        	//提示升级
            activity.helper.showNormalUpgrade();
            break;
        }

        case MSG_GET_VER_INFO_OK:
        	//服务器版本更新
            activity.helper.onVersionInfoReceived();
            break;

        case MSG_GET_VER_INFO_START:
        	//检查版本更新
            activity.helper.startVersionCheck();
            break;
            
        case MSG_GET_APK_OK:
            activity.helper.onApkDownloaded();
            break;
        default:
            break;
        }
    }
}
