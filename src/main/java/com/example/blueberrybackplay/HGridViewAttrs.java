/*
 * Holds a table of attribute resource ids for an HGridView widget, along with constant offsets
 * into that table, so code that reads the attributes can pick one entry by name rather than by
 * position. The array and the offsets must stay in step: each offset is the position of its
 * attribute's id in the array.
 */
package com.example.blueberrybackplay;

public final class HGridViewAttrs {
    /**
     * There are twenty-four ids, one for each offset constant from 0 to 23. Adding or removing an
     * id shifts every later position, so the matching offsets must be renumbered.
     */
    public static final int[] HGridView = {
            0x7f010000,
            0x7f010001,
            0x7f010002,
            0x7f010003,
            0x7f010004,
            0x7f010005,
            0x7f010006,
            0x7f010007,
            0x7f010008,
            0x7f010009,
            0x7f01000a,
            0x7f01000b,
            0x7f01000c,
            0x7f01000d,
            0x7f01000e,
            0x7f01000f,
            0x7f010010,
            0x7f010011,
            0x7f010012,
            0x7f010013,
            0x7f010014,
            0x7f010015,
            0x7f010016,
            0x7f010017
    };

    // Offsets of each attribute within the HGridView array.
    public static final int HGridView_horizontalSpacing = 0;
    public static final int HGridView_verticalSpacing = 1;
    public static final int HGridView_sectionExtraSpacing = 2;
    public static final int HGridView_rowHeight = 3;
    /**
     * Example: numRows is offset 4, so it selects the fifth id in the array.
     */
    public static final int HGridView_numRows = 4;
    public static final int HGridView_labelDrawable = 5;
    public static final int HGridView_labelBackgroundDrawable = 6;
    public static final int HGridView_selectorDrawable = 7;
    public static final int HGridView_labelLeftOffset = 8;
    public static final int HGridView_labelTopOffset = 9;
    public static final int HGridView_labelWidth = 10;
    public static final int HGridView_labelHeight = 11;
    public static final int HGridView_labelBackgroundLeftOffset = 12;
    public static final int HGridView_labelBackgroundTopOffset = 13;
    public static final int HGridView_labelBackgroundWidth = 14;
    public static final int HGridView_labelBackgroundHeight = 15;
    public static final int HGridView_labelTextSize = 16;
    public static final int HGridView_labelTextColor = 17;
    public static final int HGridView_labelTextMarginTop = 18;
    public static final int HGridView_labelTextMarginLeft = 19;
    public static final int HGridView_labelTextMarginRight = 20;
    public static final int HGridView_labelTextMarginBottom = 21;
    public static final int HGridView_enableFadingEdge = 22;
    public static final int HGridView_horizontalFadeLength = 23;
};
