/*
 * Keeps views between layout passes in two pools. scrapViews is a snapshot of the attached
 * children, indexed from firstPosition, so a view can be claimed again for its own adapter
 * position. detachedViews is a list of views already detached from the grid, handed out for any
 * position. saveChildViews takes the snapshot, getScrapView claims entries from it, and
 * scrapAttachedViews detaches whatever was left unclaimed into the list.
 */
package org.zalvino.horizontal.ui;

import android.view.View;

import java.util.ArrayList;

/**
 *视图的回收利用
 */
class ViewRecycler {
    final HGridView grid;
    private int firstPosition;
    private View[] scrapViews;
    private ArrayList detachedViews;

    ViewRecycler(final HGridView gridView) {
        this.grid = gridView;
        scrapViews = new View[0];
        detachedViews = new ArrayList();
    }

    /**
     * Limits the detached list to scrapViews.length entries by removing the newest extras. With 4
     * slots and 6 detached views, it removes list indices 5 and 4 from the grid.
     */
    private void trimDetachedViews() {
        final int viewCount = scrapViews.length;
        final ArrayList views = detachedViews;
        final int detachedCount = views.size();
        final int delta = detachedCount - viewCount;
        int scanPosition = detachedCount - 1;

        for (int i = 0; i < delta; i++, scanPosition--) {
            final View view = (View) views.remove(scanPosition);
            grid.removeDetachedView(view, false);
        }
    }

    public View getScrapView(final int position) {
        // Index into the snapshot. With firstPosition 10, position 12 reads slot 2, and the slot
        // is cleared so the view is given out only once.
        final int index = position - firstPosition;
        final View[] scraps = scrapViews;
        View result;
        if (index < 0 || index >= scraps.length) {
            result = null;
        } else {
            result = scraps[index];
            scraps[index] = null;
        }
        return result;
    }

    public void requestDetachedLayout() {
        final ArrayList views = detachedViews;
        final int size = views.size();
        for (int i = 0; i < size; ++i) {
            final View view = (View) views.get(i);
            view.forceLayout();
        }
    }

    /**
     * The array only grows, so slots past childCount keep whatever an earlier, larger pass left in
     * them.
     */
    public void saveChildViews(final int childCount, final int firstPosition) {
        if (scrapViews.length < childCount) {
            scrapViews = new View[childCount];
        }
        this.firstPosition = firstPosition;
        final View[] scraps = scrapViews;
        for (int i = 0; i < childCount; ++i) {
            final View child = grid.getChildAt(i);
            scraps[i] = child;
        }
    }

    /**
     * Views with null layout params are left attached and are not pooled; any other params are
     * cast to GridLayoutParams.
     */
    public void addScrapView(final View view) {
        final GridLayoutParams lp = (GridLayoutParams) view.getLayoutParams();
        if (lp != null) {
            grid.detachChildView(view);
            detachedViews.add(view);
        }
    }

    /**
     * Ignores position and returns the most recently added view, or null when the list is empty.
     */
    public View getDetachedView(final int position) {
        final ArrayList views = detachedViews;
        final int size = views.size();
        View result;
        if (size > 0) {
            result = (View) views.remove(size - 1);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Detaches every view still left in the snapshot, scanning from the last slot, then trims the
     * list to the array's size.
     */
    public void scrapAttachedViews() {
        final View[] scraps = scrapViews;
        final ArrayList views = detachedViews;
        for (int i = scraps.length - 1; i >= 0; --i) {
            View view = scraps[i];
            if (view != null) {
                scraps[i] = null;
                grid.detachChildView(view);
                views.add(view);
            }
        }
        trimDetachedViews();
    }

    /**
     * Removes all pooled views from the grid, from the end of the list back to the start.
     */
    public void clearDetachedViews() {
        final ArrayList views = detachedViews;
        final int size = views.size();
        for (int i = size - 1; i >= 0; --i) {
            final View view = (View) views.remove(i);
            grid.removeDetachedView(view, false);
        }
    }
}
