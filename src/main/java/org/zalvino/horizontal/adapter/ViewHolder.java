/*
 * Keeps a cell's day and weekday text views, so recycled cells skip lookups.
 */
package org.zalvino.horizontal.adapter;

import android.widget.TextView;

/**
 * 缓存每个单元格的控件
 */
class ViewHolder {
    TextView dayText;
    TextView weekText;
}
