/*
 * Handles clicks on the programme list by either starting playback of the clicked row or switching
 * the current row to full screen. The playing channel, date and row it stores in the activity are
 * what the next click is compared against, and startRunnable is launched on a fresh thread to do
 * the playback. The first and third branches are line-for-line the same, so a change to one has to
 * be copied to the other.
 */
package com.example.blueberrybackplay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

class ProgramItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ProgramItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Three cases: player not initialized starts the clicked row; clicking the row already playing
     * (same channel, date and row) goes full screen; any other row restarts with it.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int contentIndex, long l) {

        if (!activity.playerInitialized) {
            // Keeps the progress bar at the normal mainProgress_top position; the full-screen
            // branch uses mainProgress_pull_top instead.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_left); 
            layoutParams.topMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_top);
            activity.progressBar.setLayoutParams(layoutParams);
            // loaded is false for a new start and is set true only in the full-screen branch.
            activity.loaded = false;
            // The channel, date and row recorded here are what the full-screen test compares
            // against on the next click.
            activity.contentIndex = contentIndex;
            activity.playingChannelIndex = activity.channelIndex;
            activity.playingDateIndex = activity.selectedIndex;
            new Thread(activity.startRunnable).start();
            // Clears the playing marker from every row, then shows it on the clicked row only;
            // linkList must hold a view at contentIndex.
            for (int i = 0; i < activity.linkList.size(); i++) {
                activity.linkList.get(i).findViewById(R.id.playing_ico).setVisibility(View.GONE);
                activity.linkList.get(i).findViewById(R.id.playing_str).setVisibility(View.GONE);
            }
            activity.linkList.get(contentIndex).findViewById(R.id.playing_ico).setVisibility(View.VISIBLE);
            activity.linkList.get(contentIndex).findViewById(R.id.playing_str).setVisibility(View.VISIBLE);
            // channelIndex must be a valid index into channelItems; element 0 of that entry is the
            // title shown.
            activity.huiboTitleText.setText(((ArrayList<String>) activity.channelItems.get(activity.channelIndex)).get(0));
            // This guard covers only the second line of text; when either index is out of range,
            // the previous programme text stays on screen.
            if (activity.selectedIndex < activity.contentItems.size() && activity.contentIndex < activity.contentRows.size()) {
                if (((ArrayList<String>) activity.contentRows.get(activity.contentIndex)).get(0) != null) {
                    // Line one is the date's "data/week"; line two is element 0 of the row,
                    // which LoadDataTask fills with the programme's title.
                    activity.huiboItemText.setText(((HashMap) activity.contentItems.get(activity.selectedIndex)).get("data") + "/" + ((HashMap) activity.contentItems.get(activity.selectedIndex)).get("week") 
                                            + "\n" + ((ArrayList<String>) activity.contentRows.get(activity.contentIndex)).get(0));
                }
            }
        } else if ((activity.playingChannelIndex  == activity.channelIndex)
                && (activity.selectedIndex == activity.playingDateIndex)
                && (activity.contentIndex == contentIndex)) {
            // Example: if channel 2, date 0 and row 5 are playing, clicking row 5 again lands
            // here. Clicking row 6, or clicking row 5 after switching to another date, takes the
            // last branch.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_left); 
            layoutParams.topMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_pull_top);
            activity.progressBar.setLayoutParams(layoutParams);
            // Nothing restarts here: screenMode becomes "full", the cover and pause layouts are
            // hidden, and only the surface size changes.
            activity.loaded = true;
            activity.screenMode = "full";
            activity.surfaceCoverLayout.setVisibility(View.GONE);
            activity.surfacePauseLayout.setVisibility(View.GONE);
            // The full_width and full_height size is applied in three places: to the holder of
            // surfaceView, to surfaceHolder, and to the view's layout params.
            int fw, fh;
            fw = (int)activity.getResources().getDimension(R.dimen.full_width);
            fh = (int)activity.getResources().getDimension(R.dimen.full_height);
            activity.surfaceView.getHolder().setFixedSize(fw, fh);
            activity.surfaceHolder.setFixedSize(fw, fh);
            activity.surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(fw, fh));
        } else {
            System.out.println("ListView 33333333333............................");
            // Same steps as the first branch; it is reached only when the player is initialized
            // and the click is not on the playing row.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_left); 
            layoutParams.topMargin = (int) activity.getResources().getDimension(R.dimen.mainProgress_top);
            activity.progressBar.setLayoutParams(layoutParams);
            activity.loaded = false;
            activity.contentIndex = contentIndex;
            activity.playingChannelIndex = activity.channelIndex;
            activity.playingDateIndex = activity.selectedIndex;
            new Thread(activity.startRunnable).start();
            for (int i = 0; i < activity.linkList.size(); i++) {
                activity.linkList.get(i).findViewById(R.id.playing_ico).setVisibility(View.GONE);
                activity.linkList.get(i).findViewById(R.id.playing_str).setVisibility(View.GONE);
            }
            activity.linkList.get(contentIndex).findViewById(R.id.playing_ico).setVisibility(View.VISIBLE);
            activity.linkList.get(contentIndex).findViewById(R.id.playing_str).setVisibility(View.VISIBLE);
            activity.huiboTitleText.setText(((ArrayList<String>) activity.channelItems.get(activity.channelIndex)).get(0));
            if (activity.selectedIndex < activity.contentItems.size() && activity.contentIndex < activity.contentRows.size()) {
                if (((ArrayList<String>) activity.contentRows.get(activity.contentIndex)).get(0) != null) {
                    activity.huiboItemText.setText(((HashMap) activity.contentItems.get(activity.selectedIndex)).get("data") + "/" + ((HashMap) activity.contentItems.get(activity.selectedIndex)).get("week") 
                                            + "\n" + ((ArrayList<String>) activity.contentRows.get(activity.contentIndex)).get(0));
                }
            }
            System.out.println("ListView5555....................");
        }
    }
}
