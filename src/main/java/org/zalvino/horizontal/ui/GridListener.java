/*
 * Callbacks for a grid's current row and its visible row range, including the total rows.
 */
package org.zalvino.horizontal.ui;

/**
 * 事件监听类
 */
public interface GridListener {
    public void onRowChanged(final HGridView gridView, int page);

    public void onRangeChanged(final HGridView gridView, int firstRow, int lastRow,
                               int totalRows);

}
