/*
 * Loads the date list and one channel's programmes for one date into the activity's shared lists,
 * then reports to uiHandler. contentItems is rebuilt on every full reload but is otherwise filled
 * only when empty, while contentRows is rebuilt on every run. Completion is signalled in two ways:
 * ready is set for the thread polling it, and then an MSG_DATA_OK1 or MSG_DATA_OK2 message is
 * sent, preceded by MSG_LOAD_ERR when no rows were loaded.
 */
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
	private final int channelIndex;
	private final int dateIndex;

	LoadDataTask(MainActivity activity, boolean reloadAll, int channelIdx, int dateIdx) {
		this.activity = activity;
		this.reloadAll = reloadAll;
		this.channelIndex = channelIdx;
		this.dateIndex = dateIdx;
	}

	public void run() {
		String channelKey;
		List dates;
		boolean contentRight;

		if (reloadAll) {
			if (activity.contentItems == null)
				activity.contentItems = new ArrayList();
			else
				activity.contentItems.clear();

			dates = activity.parser.getRecentDates();
			for (int i = 0; i < dates.size(); i++) {
				HashMap item = new HashMap();
				item.put("name", dates.get(i));
				item.put("data", activity.formatDate((String) dates.get(i)));
				item.put("week", DateUtil.getWeek((String) dates.get(i)));
				activity.contentItems.add(item);
			}
		} else {
			if (activity.contentItems == null)
				activity.contentItems = new ArrayList();

			// Outside a full reload, the existing dates are kept; entries built here carry only
			// "name" and "week", with no "data" key.
			if (activity.contentItems.size() == 0) {
				dates = activity.parser.getRecentDates();
				for (int i = 0; i < dates.size(); i++) {
					HashMap item = new HashMap();
					item.put("name", dates.get(i));
					item.put("week", DateUtil.getWeek((String) dates.get(i)));
					activity.contentItems.add(item);
				}
			}
		}

		// Cleared first so that any failure path below leaves the list empty, which the size check
		// further down reports as MSG_LOAD_ERR.
		activity.contentRows.clear();

		if (activity.channelItems != null) {
			
			List<String> titles=new ArrayList();
			List<String> showTimes=new ArrayList();
			List<String> startTimes=new ArrayList();
			List<String> endTimes=new ArrayList();
			
			// An out-of-range channel sends no error here; the error comes from the empty
			// contentRows check below. An out-of-range date sends MSG_LOAD_ERR here and again at
			// that check.
			if (channelIndex < activity.channelItems.size()) {
				if (dateIndex < activity.contentItems.size()) {
					channelKey = (String) ((ArrayList) activity.channelItems.get(channelIndex)).get(1);
					// The four lists fill in parallel. Index i across them is one row, stored as
					// [title, showTime, starttime, endtime].
					activity.parser.fetchPrograms(channelKey, (String) ((HashMap) activity.contentItems
							.get(dateIndex)).get("name"), showTimes, titles, startTimes, endTimes);
				
					for (int i = 0; i < showTimes.size(); i++) {
						ArrayList row = new ArrayList();
						row.add(titles.get(i));
						row.add(showTimes.get(i));
						row.add(startTimes.get(i));
						row.add(endTimes.get(i));
						activity.contentRows.add(row);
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

		// Setting ready releases the wait loop in PlaybackStartTask. The contentRight test above
		// reads the activity's current indexes, not this task's own fields.
		activity.ready = true;

		if (activity.contentRows.size() > 0) {
			activity.contentAdapter = new ContentItemAdapter(activity, activity.contentRows,
					contentRight, activity.contentIndex);
			activity.linkList = activity.contentAdapter.getItemViews();
		} else
			activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_LOAD_ERR.ordinal(), 0);

		// MSG_DATA_OK1 only hides the loading tip; MSG_DATA_OK2 also installs the new adapter and
		// shows the list.
		if (reloadAll)
			activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_DATA_OK1.ordinal(), 0);
		else
			activity.uiHandler.sendEmptyMessageDelayed(MessageType.MSG_DATA_OK2.ordinal(), 0);
	}
}
