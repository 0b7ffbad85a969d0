/*
 * Lays out adapter items as a horizontally scrolling grid. setAdapter registers the observer and
 * rebuilds at once; setSelection is deferred and applied after the data change is laid out. Each
 * onLayout clamps scrollOffset, finds the rows that overlap the view from rowLeft geometry, and
 * hands the old children to ViewRecycler. It then re-adds children in position order, so child
 * index plus firstPosition is always an adapter position, and finally refreshes group rects and
 * notifies listeners. D-pad keys move selectedPosition, adjust scrollOffset and request another
 * layout. dispatchDraw paints group labels and the selector beneath the children.
 */
package org.zalvino.horizontal.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.example.blueberrybackplay.HGridViewAttrs;

import org.zalvino.horizontal.adapter.SectionAdapter;

import java.util.Arrays;

/**
 * 横向分组网格. Rows stand side by side from left to right, each a column of itemsPerRow cells
 * from top to bottom; rowHeight is a row's size along the scroll, and the cells of a row share the
 * grid's height. Every group starts a new row; with more than one group, each is led by its label.
 * Only the visible rows have views, which are reused through ViewRecycler.
 */
public class HGridView extends AdapterView<SectionAdapter> {
    /**
     * lastRow is the index of the last row and itemsPerRow the cell count of a full row; every
     * onLayout clears dataChanged.
     */
    SectionAdapter adapter;
    boolean dataChanged;
    int lastRow;
    int itemsPerRow;
    /** Set by GridDataObserver only when the adapter has more than one group. */
    int[] groupStartRows;
    /**
     * May be shorter than the group count; layoutGroupRects ends any group past its length on
     * lastRow.
     */
    int[] groupEndRows;
    /**
     * One rect per group in view coordinates, rebuilt on each layout; while null, no labels are
     * drawn.
     */
    Rect[] groupRects;

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int sectionExtraSpacing;
    /**
     * Also the exact width every child is measured and laid out at.
     */
    private final int rowHeight;
    private final Drawable labelDrawable;
    private final Drawable labelBackgroundDrawable;
    private final Drawable selector;
    /** Label and label background, placed from the left and top of their group. */
    private final Rect labelBounds;
    private final Rect labelBackgroundBounds;
    private final Rect labelTextMargins;
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final GridDataObserver observer = new GridDataObserver(this);
    private final ViewRecycler recycler = new ViewRecycler(this);
    private final LayoutRunnable layoutRunnable = new LayoutRunnable(this);
    private GridListener scrollListener;

    /** Adapter position of child 0; children follow in position order. */
    private int firstPosition;
    /**
     * Pixels the content is scrolled left; onLayout keeps it within 0..maxScroll().
     */
    private int scrollOffset;
    private int selectedPosition = INVALID_POSITION;
    /**
     * Last position sent to the item-selected listener, so each selection is reported only once.
     */
    private int notifiedPosition = INVALID_POSITION;
    /**
     * Target of a setSelection call not yet applied, or INVALID_POSITION.
     */
    private int pendingSelection = INVALID_POSITION;
    private int selectedRow = -1;
    /**
     * -1 for both rows makes the first layout after a reset always report its range as new.
     */
    private int firstVisibleRow = -1;
    private int lastVisibleRow = -1;
    /** Cells in the row last passed to firstPositionOfRow. */
    private int rowCells;

    public HGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, HGridViewAttrs.HGridView);
        horizontalSpacing = a.getDimensionPixelSize(HGridViewAttrs.HGridView_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(HGridViewAttrs.HGridView_verticalSpacing, 0);
        sectionExtraSpacing = a.getDimensionPixelSize(HGridViewAttrs.HGridView_sectionExtraSpacing, 0);
        // Rows default to 100 px when the attribute is missing.
        rowHeight = a.getDimensionPixelSize(HGridViewAttrs.HGridView_rowHeight, 100);
        // Forced to at least 1, since the row arithmetic divides by itemsPerRow.
        itemsPerRow = Math.max(1, a.getInt(HGridViewAttrs.HGridView_numRows, 1));
        labelDrawable = a.getDrawable(HGridViewAttrs.HGridView_labelDrawable);
        labelBackgroundDrawable = a.getDrawable(HGridViewAttrs.HGridView_labelBackgroundDrawable);
        selector = a.getDrawable(HGridViewAttrs.HGridView_selectorDrawable);
        labelBounds = bounds(a, HGridViewAttrs.HGridView_labelLeftOffset, HGridViewAttrs.HGridView_labelTopOffset,
                HGridViewAttrs.HGridView_labelWidth, HGridViewAttrs.HGridView_labelHeight);
        labelBackgroundBounds = bounds(a, HGridViewAttrs.HGridView_labelBackgroundLeftOffset,
                HGridViewAttrs.HGridView_labelBackgroundTopOffset, HGridViewAttrs.HGridView_labelBackgroundWidth,
                HGridViewAttrs.HGridView_labelBackgroundHeight);
        labelPaint.setTextSize(a.getDimension(HGridViewAttrs.HGridView_labelTextSize, 16));
        labelPaint.setColor(a.getColor(HGridViewAttrs.HGridView_labelTextColor, Color.WHITE));
        labelTextMargins = new Rect(a.getDimensionPixelSize(HGridViewAttrs.HGridView_labelTextMarginLeft, 0),
                a.getDimensionPixelSize(HGridViewAttrs.HGridView_labelTextMarginTop, 0),
                a.getDimensionPixelSize(HGridViewAttrs.HGridView_labelTextMarginRight, 0),
                a.getDimensionPixelSize(HGridViewAttrs.HGridView_labelTextMarginBottom, 0));
        boolean fadingEdge = a.getBoolean(HGridViewAttrs.HGridView_enableFadingEdge, false);
        setHorizontalFadingEdgeEnabled(fadingEdge);
        if (fadingEdge) {
            setFadingEdgeLength(a.getDimensionPixelSize(HGridViewAttrs.HGridView_horizontalFadeLength, 0));
        }
        a.recycle();
        // Clears the flag that lets a ViewGroup skip its own draw pass.
        setWillNotDraw(false);
    }

    /**
     * Reads an offset and a size, each defaulting to 0, into a rect. Offset 8,4 with size 60x20
     * gives (8,4)-(68,24).
     */
    private static Rect bounds(TypedArray a, int left, int top, int width, int height) {
        int x = a.getDimensionPixelSize(left, 0);
        int y = a.getDimensionPixelSize(top, 0);
        return new Rect(x, y, x + a.getDimensionPixelSize(width, 0), y + a.getDimensionPixelSize(height, 0));
    }

    @Override
    public SectionAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(SectionAdapter adapter) {
        // Unregistering first stops the old adapter from triggering layouts of this grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        scrollOffset = 0;
        notifiedPosition = INVALID_POSITION;
        // A non-empty adapter starts with its first item selected.
        selectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : INVALID_POSITION;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            // Runs the observer right away, so group rows and rects exist before the first layout.
            observer.onChanged();
        } else {
            resetList();
        }
        // AdapterView lets an empty grid take no focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setOnScrollListener(GridListener listener) {
        scrollListener = listener;
    }

    /** Held until the data change has been laid out. */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        // Posting runs layoutRunnable after the pending layout pass rather than inside this call.
        post(layoutRunnable);
    }

    void applyPendingLayout() {
        // A position outside the current data is dropped silently; pendingSelection is cleared
        // either way.
        if (adapter != null && pendingSelection >= 0 && pendingSelection < adapter.getCount()) {
            select(pendingSelection);
        }
        pendingSelection = INVALID_POSITION;
    }

    @Override
    public View getSelectedView() {
        int index = selectedPosition - firstPosition;
        // Child index is position minus firstPosition; a selection scrolled off screen has no view
        // and gives null.
        return selectedPosition >= 0 && index < getChildCount() && index >= 0 ? getChildAt(index) : null;
    }

    /** Drops the views and group state; GridDataObserver builds the groups again. */
    void resetList() {
        removeAllViewsInLayout();
        recycler.clearDetachedViews();
        firstPosition = 0;
        firstVisibleRow = -1;
        lastVisibleRow = -1;
        groupStartRows = null;
        groupEndRows = null;
        groupRects = null;
        invalidate();
    }

    /** A group that GridDataObserver gives no end row ends on the last row. */
    void resetGroupState() {
        // Needs groupEndRows to be allocated already.
        Arrays.fill(groupEndRows, lastRow);
    }

    /**
     * Adds up rows group by group, each group taking its count divided by itemsPerRow rounded up.
     * With itemsPerRow 3 and groups of 7 and 4, group 1 starts at row 3, and position 8 lands in
     * row 3.
     */
    int getRowForPosition(int position) {
        int row = 0;
        int first = 0;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            int count = adapter.getChildCount(group);
            if (position < first + count) {
                return row + (position - first) / itemsPerRow;
            }
            first += count;
            row += (count + itemsPerRow - 1) / itemsPerRow;
        }
        // A position past every group falls on the last row.
        return row - 1;
    }

    private int groupOfRow(int row) {
        // Walks back from the last group to the first one whose start row is not after row; with a
        // single group, where the starts are null, this is always 0.
        int group = groupStartRows == null ? 0 : groupStartRows.length - 1;
        while (group > 0 && groupStartRows[group] > row) {
            group--;
        }
        return group;
    }

    /** The first adapter position of a row; rowCells gets the number of its cells. */
    private int firstPositionOfRow(int row) {
        int group = groupOfRow(row);
        int first = 0;
        for (int i = 0; i < group; i++) {
            first += adapter.getChildCount(i);
        }
        int offset = (row - (groupStartRows == null ? 0 : groupStartRows[group])) * itemsPerRow;
        // With groups of 7 and 4 and itemsPerRow 3, row 2 starts at 6 with min(3, 7-6)=1 cell, and
        // row 3 starts at position 7.
        rowCells = Math.min(itemsPerRow, adapter.getChildCount(group) - offset);
        return first + offset;
    }

    private int labelSpace() {
        // Gap left before each group's first row for its label: the farther right edge of label
        // and background, or 0 for a single group.
        return groupStartRows == null ? 0 : Math.max(labelBounds.right, labelBackgroundBounds.right);
    }

    /** Left edge of a row in content coordinates, before scrolling. */
    private int rowLeft(int row) {
        int group = groupOfRow(row);
        // With padding 0, rowHeight 100, spacing 10, sectionExtraSpacing 20 and labelSpace 40, row
        // 5 of group 1 starts at 550+20+80=650.
        return getPaddingLeft() + row * (rowHeight + horizontalSpacing) + group * sectionExtraSpacing
                + (group + 1) * labelSpace();
    }

    private int maxScroll() {
        // Content narrower than the view gives 0, so it cannot scroll.
        return Math.max(0, rowLeft(lastRow) + rowHeight + getPaddingRight() - getWidth());
    }

    /**
     * Package-visible wrapper around ViewGroup's protected detach.
     */
    void detachChildView(View view) {
        detachViewFromParent(view);
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no data, nothing is laid out and old children stay as they are.
        if (adapter == null || adapter.getCount() == 0) {
            dataChanged = false;
            return;
        }
        if (changed) {
            recycler.requestDetachedLayout();
        }
        // Clamped before use, so a shrunken adapter or a select() past either end never shows
        // blank space.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        int firstRow = -1;
        int lastVisible = -1;
        for (int row = 0; row <= lastRow; row++) {
            int x = rowLeft(row) - scrollOffset;
            // Rows only partly on screen count as visible.
            if (x < getWidth() && x + rowHeight > 0) {
                firstRow = firstRow < 0 ? row : firstRow;
                lastVisible = row;
            }
        }
        // Called before firstPosition moves, so the old children can still be matched to their
        // positions.
        recycler.saveChildViews(getChildCount(), firstPosition);
        // With no visible row, firstPosition falls back to row 0.
        firstPosition = firstPositionOfRow(Math.max(firstRow, 0));
        // Height 300, padding 0, three cells and 15 px spacing give (300-30)/3 = 90 px per cell.
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()
                - (itemsPerRow - 1) * verticalSpacing) / itemsPerRow;
        // Visiting rows and cells in order and always appending keeps children in position order,
        // which getSelectedView and onTouchEvent rely on.
        for (int row = firstRow; row >= 0 && row <= lastVisible; row++) {
            int first = firstPositionOfRow(row);
            int x = rowLeft(row) - scrollOffset;
            for (int i = 0; i < rowCells; i++) {
                int y = getPaddingTop() + i * (cellHeight + verticalSpacing);
                View child = obtainView(first + i, cellHeight);
                child.setSelected(first + i == selectedPosition);
                child.measure(MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
                child.layout(x, y, x + rowHeight, y + cellHeight);
            }
        }
        recycler.scrapAttachedViews();
        // Group rects use the scrollOffset clamped above.
        layoutGroupRects();
        dataChanged = false;
        invalidate();
        // Notified last, so listeners see the new children and getSelectedView works.
        notifyListeners(firstRow, lastVisible);
    }

    /** A view for the position: the one it had, else a detached one to rebind, else a new one. */
    private View obtainView(int position, int cellHeight) {
        View convert = recycler.getScrapView(position);
        if (convert != null) {
            // A scrap view for this exact position is still attached; it is detached so it can be
            // re-attached or discarded like any detached view.
            detachChildView(convert);
        } else {
            convert = recycler.getDetachedView(position);
        }
        View child = adapter.getView(position, convert, this);
        if (child == convert) {
            // The adapter reused the offered view, so it goes back on at the end with its own
            // layout params.
            attachViewToParent(child, -1, child.getLayoutParams());
        } else {
            if (convert != null) {
                // The adapter built a new view, so the offered one is removed for good.
                removeDetachedView(convert, false);
            }
            addViewInLayout(child, -1, new GridLayoutParams(rowHeight, cellHeight), true);
        }
        return child;
    }

    private void layoutGroupRects() {
        if (groupRects == null) {
            return;
        }
        for (int group = 0; group < groupRects.length; group++) {
            int end = group < groupEndRows.length ? groupEndRows[group] : lastRow;
            // Starts labelSpace before the group's first row, so the label sits in that gap, and
            // ends at the right edge of the group's last row.
            groupRects[group].set(rowLeft(groupStartRows[group]) - labelSpace() - scrollOffset, getPaddingTop(),
                    rowLeft(end) + rowHeight - scrollOffset, getHeight() - getPaddingBottom());
        }
    }

    private void notifyListeners(int firstRow, int lastVisible) {
        if (scrollListener != null && (firstRow != firstVisibleRow || lastVisible != lastVisibleRow)) {
            // The last argument is the total number of rows.
            scrollListener.onRangeChanged(this, firstRow, lastVisible, lastRow + 1);
        }
        firstVisibleRow = firstRow;
        lastVisibleRow = lastVisible;
        int row = getRowForPosition(selectedPosition);
        if (scrollListener != null && row != selectedRow) {
            scrollListener.onRowChanged(this, row);
        }
        selectedRow = row;
        // Fires only when the position differs from the last one reported; setAdapter resets this,
        // so a new adapter reports again.
        if (selectedPosition != notifiedPosition && getOnItemSelectedListener() != null) {
            notifiedPosition = selectedPosition;
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), selectedPosition,
                    adapter.getItemId(selectedPosition));
        }
    }

    /** Selects a position and scrolls its row, with the fading edge, into view. */
    private void select(int position) {
        selectedPosition = position;
        int x = rowLeft(getRowForPosition(position));
        int edge = isHorizontalFadingEdgeEnabled() ? getHorizontalFadingEdgeLength() : 0;
        // If rowLeft is 650, edges and padding are 0, and scrollOffset is 700, it becomes 650.
        // With width 500 and offset 0, the right test gives 750 > 500, so the offset becomes 250.
        if (x - edge - getPaddingLeft() < scrollOffset) {
            scrollOffset = x - edge - getPaddingLeft();
        } else if (x + rowHeight + edge + getPaddingRight() > scrollOffset + getWidth()) {
            scrollOffset = x + rowHeight + edge + getPaddingRight() - getWidth();
        }
        // The new offset takes effect in onLayout, which also clamps it.
        requestLayout();
        invalidate();
    }

    /**
     * The position the key moves the selection to: LEFT and RIGHT go to the same place in the row
     * before or after (or that row's last cell), UP and DOWN within the row. INVALID_POSITION when
     * the move would leave the grid.
     */
    private int target(int keyCode) {
        int row = getRowForPosition(selectedPosition);
        int index = selectedPosition - firstPositionOfRow(row);
        // Saved now, because the firstPositionOfRow call below overwrites rowCells with the cell
        // count of the other row.
        int cells = rowCells;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            row += keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
            if (row < 0 || row > lastRow) {
                return INVALID_POSITION;
            }
            int first = firstPositionOfRow(row);
            // From index 2 into a row of one cell, this lands on that row's only cell.
            return first + Math.min(index, rowCells - 1);
        case KeyEvent.KEYCODE_DPAD_UP:
            // UP and DOWN never leave the row, even where another group begins.
            return index > 0 ? selectedPosition - 1 : INVALID_POSITION;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return index < cells - 1 ? selectedPosition + 1 : INVALID_POSITION;
        default:
            return INVALID_POSITION;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (adapter == null || selectedPosition < 0) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            int position = target(keyCode);
            if (position == INVALID_POSITION) {
                // Returning false leaves the key unhandled, so the framework can move focus out of
                // the grid.
                return false;
            }
            select(position);
            return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // If the selection is off screen, the view passed is null.
            performItemClick(getSelectedView(), selectedPosition, adapter.getItemId(selectedPosition));
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /** A tap on a cell clicks it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting finger clicks; hit rects are in this view's coordinates, as the event
        // is.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect frame = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getHitRect(frame);
                if (frame.contains((int) event.getX(), (int) event.getY())) {
                    // Child i holds position firstPosition + i, by the layout's ordering.
                    performItemClick(getChildAt(i), firstPosition + i, adapter.getItemId(firstPosition + i));
                    break;
                }
            }
        }
        // Claims every event; a view that ignores DOWN would not receive the UP.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The selector is drawn only while focused, so a focus change must redraw.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Labels and selector go down before super draws the children, so children cover them.
        if (groupRects != null) {
            for (int group = 0; group < groupRects.length; group++) {
                drawLabel(canvas, groupRects[group], adapter.getGroupTitle(group));
            }
        }
        View selected = getSelectedView();
        if (selector != null && selected != null && hasFocus()) {
            selector.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    private void drawLabel(Canvas canvas, Rect group, String title) {
        // Label and background bounds are relative to the group's top-left corner.
        Rect label = new Rect(labelBounds);
        label.offset(group.left, group.top);
        if (labelBackgroundDrawable != null) {
            Rect background = new Rect(labelBackgroundBounds);
            background.offset(group.left, group.top);
            labelBackgroundDrawable.setBounds(background);
            labelBackgroundDrawable.draw(canvas);
        }
        if (labelDrawable != null) {
            labelDrawable.setBounds(label);
            labelDrawable.draw(canvas);
        }
        // Text area is the label rect shrunk by the four margins.
        Rect text = new Rect(label.left + labelTextMargins.left, label.top + labelTextMargins.top,
                label.right - labelTextMargins.right, label.bottom - labelTextMargins.bottom);
        canvas.save();
        canvas.clipRect(text);
        // Titles wider than the text area end in an ellipsis.
        CharSequence shown = TextUtils.ellipsize(title, labelPaint, text.width(), TextUtils.TruncateAt.END);
        // ascent is negative, so subtracting it puts the baseline where the glyph tops meet
        // text.top.
        canvas.drawText(shown, 0, shown.length(), text.left, text.top - labelPaint.ascent(), labelPaint);
        // Restoring removes the clip before the next label or the children are drawn.
        canvas.restore();
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Full fade on the left whenever anything is scrolled off that side.
        return scrollOffset > 0 ? 1f : 0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        // Full fade on the right while more content lies beyond the right edge.
        return adapter != null && adapter.getCount() > 0 && scrollOffset < maxScroll() ? 1f : 0f;
    }
}
