/*
 * Adapts a list of title rows to a list view by inflating one huibo_item view per row up front and
 * handing back those same views, so getView ignores convertView and recycles nothing.
 */
package com.example.blueberrybackplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HuiboAdapter extends BaseAdapter{
	
	private ArrayList items;
	private ArrayList itemViews = new ArrayList();
	private LayoutInflater inflater;
	
	public HuiboAdapter(Context actContext, ArrayList itemView) {
		inflater = LayoutInflater.from(actContext);
		items = itemView;
		for(int i = 0; i < itemView.size(); i++)
		{
			View huiboView = inflater.inflate(R.layout.huibo_item, null);
			// Each element must itself be a list whose element 0 is a String title, or these casts
			// throw.
			String title = (String)((ArrayList)( items.get(i))).get(0);
			
			TextView tvTitle = (TextView)huiboView.findViewById(R.id.tv_title);
			tvTitle.setText(title);
	
			itemViews.add(huiboView);						
		}
	}

	public ArrayList getViews()
	{
		return itemViews;
	}
	
	@Override
	public int getCount() {
		// Counts the caller's list, which is held by reference, so that list must keep the size it
		// had at construction.
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = (View)( itemViews.get(position) );
	    return convertView;
	}

}
