/*
 * Backs a content list by inflating one row view for every entry up front, in the constructor, and
 * marking the row that is playing. getView then hands out those prepared views by position instead
 * of recycling views. The constructor and getView lock on the same adapter instance.
 */
package com.example.blueberrybackplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContentItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Its size is what getCount reports.
	 */
	private ArrayList rows;
	/**
	 * Holds one inflated view per row, in the same order as the rows, so a position indexes
	 * straight into it.
	 */
	private ArrayList itemViews = new ArrayList();
	private Boolean playingFlag;
	private int playingPosition;
	
	public ArrayList getItemViews() {
		return itemViews;
	}

	public ContentItemAdapter(Context context, ArrayList contentRows, Boolean activeflag, int activeposition) {
		inflater = LayoutInflater.from(context);
		// A copy: LoadDataTask refills the activity's list on its own thread while this adapter is shown.
		rows = new ArrayList(contentRows);
		playingFlag = activeflag;
		playingPosition = activeposition;

		// Each row is itself a list holding the title at index 0 and the time at index 1.
		for(int i=0;i<contentRows.size();i++) {
			// Uses the same lock as getView, so a view is never read while one is being added.
			synchronized (this) {
				// Checks the bound again inside the lock, because the list can shrink after the
				// loop test.
				if(i < contentRows.size()) {			
					View view = inflater.inflate(R.layout.content_item, null);

					String title = (String)((ArrayList)contentRows.get(i)).get(0);
					String time = (String)((ArrayList)contentRows.get(i)).get(1);

					TextView titleText = (TextView)view.findViewById(R.id.content_title);
					titleText.setText(title);

					TextView timeText = (TextView)view.findViewById(R.id.content_time);
					timeText.setText(time);

					// Only the row whose index equals activeposition shows the playing label and
					// icon. For example, activeposition 2 marks the third row, and nothing is
					// marked when activeflag is false.
					if(activeflag && activeposition == i) {
						TextView playingText = (TextView)view.findViewById(R.id.playing_str);
						playingText.setVisibility(View.VISIBLE);
						ImageView playingImg = (ImageView)view.findViewById(R.id.playing_ico);
						playingImg.setVisibility(View.VISIBLE);
					}

					itemViews.add(view);
				}
			}
		}
	}

	@Override
	public int getCount() {

		return rows.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View view = null;

		synchronized (this) {
			// positions past the prepared views fall back to the first one
			if(position < itemViews.size()) {
				view = (View)itemViews.get(position);
			} else {
				view = (View)itemViews.get(0);
			}
		}

		return view;
	}


}
