/*
 * Reacts to adapter changes by marking the grid's data as changed, resetting its list and working
 * out its last row. With more than one group, it also records the row where each group starts and
 * where the earlier groups end, then asks for a new layout.
 */
package org.zalvino.horizontal.ui;

import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.FloatMath;

/**
 * 数据观察类
 */
class GridDataObserver extends DataSetObserver {
    final HGridView grid;

    GridDataObserver(final HGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onChanged() {
        grid.dataChanged = true;
        grid.resetList();
        grid.lastRow = grid.getRowForPosition(grid.adapter.getCount() - 1);

        if (grid.adapter.hasMultipleGroups()) {
            final int groupCount = grid.adapter.getGroupCount();
            grid.groupStartRows = new int[groupCount];
            // Holds one fewer entry than there are groups.
            grid.groupEndRows = new int[groupCount - 1];
            grid.resetGroupState();
            grid.groupRects = new Rect[groupCount];
            int p = 0;
            for (int i = 0; i < groupCount; ++i) {
                grid.groupRects[i] = new Rect();
                grid.groupStartRows[i] = p;
                // Rows taken by this group, rounded up. With 7 children and 3 per row, ceil(7/3)
                // is 3, so the next group starts at row 3.
                p += (int) FloatMath.ceil((float) grid.adapter.getChildCount(i) / grid.itemsPerRow);
                // An end row is stored only while it falls before the grid's last row.
                if (p - 1 < grid.lastRow) {
                    grid.groupEndRows[i] = p - 1;
                }
            }
        }
        grid.requestLayout();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
    }
}
