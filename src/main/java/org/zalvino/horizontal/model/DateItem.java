/*
 * Data for one grid cell: the day text and its weekday label.
 */
package org.zalvino.horizontal.model;

/**
 * HGridView控件的基本数据单元
 */
public class DateItem {
    public String text;
    public String week;
}
