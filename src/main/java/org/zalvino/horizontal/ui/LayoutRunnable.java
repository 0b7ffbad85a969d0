/*
 * Applies the grid's pending layout once its data is no longer marked changed, reposting itself to
 * the view until then.
 */
package org.zalvino.horizontal.ui;

//等待同步数据
class LayoutRunnable implements Runnable {
    final HGridView grid;

    LayoutRunnable(final HGridView grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        // If the data is still changed but there is no adapter, it neither reposts nor applies the
        // layout.
        if (grid.dataChanged) {
            // Data changed
            if (grid.adapter != null) {
                //wait for data
                grid.post(this);
            }
        } else {
            grid.applyPendingLayout();
        }
    }

}
