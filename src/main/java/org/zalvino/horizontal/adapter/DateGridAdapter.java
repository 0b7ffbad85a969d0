/*
 * Serves a flat run of day cells, taken from a list of DateGroup sections, to the horizontal grid.
 * The constructor sums each group's count into totalCount, and getCount reports that sum. A flat
 * position is turned into a group and item by walking the groups in order. getView inflates
 * date_item, caches its two text views in a ViewHolder, fills them from the item and activates the
 * cell at clickedPosition.
 */
package org.zalvino.horizontal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.blueberrybackplay.R;

import org.zalvino.horizontal.model.DateGroup;
import org.zalvino.horizontal.model.DateItem;

import java.util.ArrayList;

/**
 * 按日期组成的Adapter
 */
public class DateGridAdapter extends SectionAdapter {
    /**
     * Fixed in the constructor, so later changes to a group's count or items are not reflected in
     * getCount.
     */
    private int totalCount = 0;
    public String label = "";
    private Context context;
    /**
     * -1 matches no position, since positions start at 0, so no cell is activated until a click is
     * set.
     */
    private int clickedPosition = -1;

    /**
     * For null or empty input, groups stays empty and getCount() is 0.
     */
    public DateGridAdapter(Context context, ArrayList groups) {
        this.context = context;
        if (groups == null || groups.size() <= 0) {
            return;
        }
        this.groups = groups;
        for (int i = 0; i < groups.size(); ++i) {
            final DateGroup group = (DateGroup) groups.get(i);
            totalCount += group.count;
        }
    }

    /**
     * The clicked day's cell is shown activated.
     */
    public void setClickedPosition(int position) {
        clickedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupForPosition(final int position) {
        // Running total of items.size() over the groups so far. With sizes 3 and 2, position 3
        // leaves p at 3 after group 0, which is not greater than 3, and reaches 5 in group 1, so
        // the result is 1.
        int p = 0;
        for (int i = 0; i < groups.size(); ++i) {
            final DateGroup group = (DateGroup) groups.get(i);
            p += group.items.size();
            if (p > position) {
                return i;
            }
        }
        // Positions past every group fall back to group 0.
        return 0;
    }

    @Override
    public int getChildCount(final int groupPosition) {
        final DateGroup group = (DateGroup) groups.get(groupPosition);
        return group.items.size();
    }

    @Override
    public String getGroupTitle(final int groupPosition) {
        final DateGroup group = (DateGroup) groups.get(groupPosition);
        return group.title;
    }

    /**
     * Walks by each group's count, which must not exceed items.size(). With counts 3 and 2,
     * position 4 gives items.get(1) of group 1.
     */
    public DateItem getChildItem(final int position) {
        int p = 0;
        for (int i = 0; i < groups.size(); ++i) {
            final DateGroup group = (DateGroup) groups.get(i);
            final int count = group.count;
            if (p + count > position) {
                return (DateItem) group.items.get(position - p);
            }
            p += count;
        }
        return null;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        return getChildItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            final LayoutInflater factory = LayoutInflater.from(context);
            // Inflated with no parent, so the grid attaches the cell itself.
            convertView = factory.inflate(R.layout.date_item, null);
            holder = new ViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.ItemText);
            holder.weekText = (TextView) convertView.findViewById(R.id.ItemWeek);

            convertView.setTag(holder);

        } else {
            // A recycled cell reuses the holder stored by setTag when it was first built.
            holder = (ViewHolder) convertView.getTag();
        }

        DateItem item = getChildItem(position);
        holder.dayText.setText(item.text);
        holder.weekText.setText(item.week);
        // Set on every bind because a recycled cell still carries the activated state from its
        // last position.
        convertView.setActivated(position == clickedPosition);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
