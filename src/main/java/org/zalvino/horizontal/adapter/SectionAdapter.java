package org.zalvino.horizontal.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 适配器, 类似于ListAdapter
 */
public abstract class SectionAdapter extends BaseAdapter {
    /**
     * Set by subclasses; the size methods below read it directly, and it is empty until then.
     */
    protected ArrayList groups = new ArrayList();

    /**
     * Maps a flat position to the index of the group holding it.
     */
    public abstract int getGroupForPosition(int position);

    public boolean hasMultipleGroups() {
        return groups.size() > 1;
    }

    public int getGroupCount() {
        return groups.size();
    }

    public abstract int getChildCount(int groupPosition);

    public abstract String getGroupTitle(int groupPosition);
}
