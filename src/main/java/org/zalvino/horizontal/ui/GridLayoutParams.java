/*
 * Layout parameters for grid cells, passing width and height straight to the superclass.
 */
package org.zalvino.horizontal.ui;

import android.view.ViewGroup;

/**
 * 布局参数
 */
public class GridLayoutParams extends ViewGroup.LayoutParams {
    public GridLayoutParams(int w, int h) {
        super(w, h);
    }
}
