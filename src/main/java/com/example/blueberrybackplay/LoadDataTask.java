package com.example.blueberrybackplay;

import com.dorsavo.common.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rebuilds contentItems and contentRows for one channel and date, then reports through uiHandler.
 */
class LoadDataTask implements Runnable {
	final MainActivity activity;
	private final boolean reloadAll;
	private final int groupIndex;
	private final int childIndex;

	LoadDataTask(MainActivity activity, boolean reloadAll, int groupIdx, int childIdx) {
		this.activity = activity;
		this.reloadAll = reloadAll;
		this.groupIndex = groupIdx;
		this.childIndex = childIdx;
	}

	public void run() {
		String currentDateName;
		List temp;
		boolean contentRight;

		// A full reload clears and refills contentItems with name, data and week; otherwise it is
		// filled only when empty, and those entries carry no "data".
		if (reloadAll) {
			if (activity.contentItems == null)
				activity.contentItems = new ArrayList();
			else
				activity.contentItems.clear();

			temp = activity.parser.getRecentDates();
			for (int i = 0; i < temp.size(); i++) {
				HashMap item = new HashMap();
				item.put("name", temp.get(i));
				item.put("data", activity.formatDate((String) temp.get(i)));
				item.put("week", DateUtil.getWeek((String) temp.get(i)));
				activity.contentItems.add(item);
			}
		} else {
			if (activity.contentItems == null)
				activity.contentItems = new ArrayList();

			if (activity.contentItems.size() == 0) {
				temp = activity.parser.getRecentDates();
				for (int i = 0; i < temp.size(); i++) {
					HashMap item = new HashMap();
					item.put("name", temp.get(i));
					item.put("week", DateUtil.getWeek((String) temp.get(i)));
					activity.contentItems.add(item);
				}
			}
		}

		// Emptied before any check, so a failed load leaves no rows.
		activity.contentRows.clear();

		if (activity.channelItems != null) {
			
			List<String> startTime=new ArrayList();
			List<String> current=new ArrayList();
			List<String> endTime=new ArrayList();
			List<String> rate=new ArrayList();
			
			if (groupIndex < activity.channelItems.size()) {
				if (childIndex < activity.contentItems.size()) {
					currentDateName = (String) ((ArrayList) activity.channelItems.get(groupIndex)).get(1);
					// The four lists fill in parallel, in fetchPrograms' order: show times, titles,
					// start times, end times. Index i across them is one row, stored as
					// [title, showTime, starttime, endtime].
					activity.parser.fetchPrograms(currentDateName, (String) ((HashMap) activity.contentItems
							.get(childIndex)).get("name"), current, startTime, endTime, rate);
				
					for (int i = 0; i < current.size(); i++) {
						ArrayList row1 = new ArrayList();
						row1.add((String)startTime.get(i));
						row1.add((String) current.get(i));
						row1.add((String) endTime.get(i));
						row1.add((String) rate.get(i));
						activity.contentRows.add(row1);
					}
				} else
					activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_LOAD_ERR.ordinal(), 0);
			}
		} else {
			activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_LOAD_ERR.ordinal(), 0);
		}

		// contentRight is true only when this channel and date are the ones playing.
		if ((activity.playingChannelIndex == activity.channelIndex)
				&& (activity.selectedIndex == activity.playingDateIndex))
			contentRight = true;
		else
			contentRight = false;

		// PlaybackStartTask waits on this flag.
		activity.ready = true;

		// With no rows, linkList keeps its old views and MSG_LOAD_ERR is sent; a success message
		// still follows.
		if (activity.contentRows.size() > 0) {
			activity.contentAdapter = new ContentItemAdapter(activity, activity.contentRows,
					contentRight, activity.contentIndex);
			activity.linkList = activity.contentAdapter.getItemViews();
		} else
			activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_LOAD_ERR.ordinal(), 0);

		// Only MSG_DATA_OK2 installs contentAdapter on the list; MSG_DATA_OK1 just hides the load
		// tip.
		if (reloadAll)
			activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_DATA_OK1.ordinal(), 0);
		else
			activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_DATA_OK2.ordinal(), 0);
	}
}
