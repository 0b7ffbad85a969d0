/*
 * Checks small rules of the app's pieces one at a time. These are how DateGridAdapter maps flat
 * positions to date groups, that ContentItemAdapter keeps rows apart from the caller's list, the
 * date texts of MainActivity and DateUtil, HttpHelper's failure on an error answer, and how
 * HGridView moves its selection on arrow keys. groups() builds the date groups both grid tests
 * use. key() sends one key straight to the grid and runs what that key posts.
 */
package com.example.blueberrybackplay;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorsavo.common.DateUtil;
import com.dorsavo.common.net.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zalvino.horizontal.adapter.DateGridAdapter;
import org.zalvino.horizontal.model.DateGroup;
import org.zalvino.horizontal.model.DateItem;
import org.zalvino.horizontal.ui.HGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** Groups of the given sizes, their days numbered from 0 on. */
    private ArrayList groups(int... sizes) {
        // Days are numbered on across groups: groups(3, 2) gives day0 to day2 in the first group
        // and day3 and day4 in the second. Each group's count goes up with every item added, so it
        // matches items.size().
        ArrayList groups = new ArrayList();
        int day = 0;
        for (int size : sizes) {
            DateGroup group = new DateGroup();
            group.title = "group" + groups.size();
            group.items = new ArrayList();
            for (int i = 0; i < size; i++, group.count++) {
                DateItem item = new DateItem();
                item.text = "day" + day++;
                group.items.add(item);
            }
            groups.add(group);
        }
        return groups;
    }

    @Test
    public void dateGridAdapterMapsPositionsToGroupsAndItems() {
        ArrayList groups = groups(3, 2);
        DateGridAdapter adapter = new DateGridAdapter(activity, groups);
        // The count covers all items of all groups, 3 + 2.
        assertEquals(5, adapter.getCount());
        // Positions 0 to 2 belong to group 0 and position 3 to group 1. Position 5, one past the
        // last, gives 0 rather than an error.
        assertEquals(Arrays.asList(0, 0, 1, 0), Arrays.asList(adapter.getGroupForPosition(0),
                adapter.getGroupForPosition(2), adapter.getGroupForPosition(3), adapter.getGroupForPosition(5)));
        // Position 4 is the second item of group 1 (4 − 3 = 1), and it is the very object stored
        // in the group.
        assertSame(((DateGroup) groups.get(1)).items.get(1), adapter.getChildItem(4));
        // Past the end, getChildItem answers null.
        assertNull(adapter.getChildItem(5));
    }

    @Test
    public void programmeListKeepsItsRowsWhileTheNextLoadRefillsThem() {
        ArrayList rows = new ArrayList(Arrays.asList(new ArrayList(Arrays.asList("新闻", "00:00", "0", "1800"))));
        ContentItemAdapter adapter = new ContentItemAdapter(activity, rows, false, 0);
        // Clearing the caller's list right after building the adapter must leave the adapter's one
        // row, so the adapter's count does not follow the caller's list.
        rows.clear();
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void datesAreWrittenAsMonthDayAndWeekday() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // Input must be zero-padded "yyyy/MM/dd". The unpadded form gives an empty string rather
        // than an exception.
        assertEquals("3月7日", main.formatDate("2026/03/07"));
        assertEquals("", main.formatDate("2026/3/7"));
        // 2026/12/13 falls on a Sunday and 2026/12/19 on a Saturday; getWeek gives the long
        // weekday name and getDayText the short one.
        assertEquals("星期日", DateUtil.getWeek("2026/12/13"));
        assertEquals("周六", DateUtil.getDayText("2026/12/19"));
    }

    @Test
    public void httpHelperThrowsOnAnErrorAnswer() {
        // Starts the backend stub, whose handler answers 404 with no body to any path it does not
        // serve, such as the one below.
        Tv.backend();
        try {
            HttpHelper.getInstance().getString("http://backend.test/no/such/page");
            // Reached only if the 404 answer did not raise an IOException.
            fail();
        } catch (IOException expected) {
        }
    }

    private static boolean key(HGridView grid, int keyCode) {
        // onKeyDown is called on the grid itself, not through the window, and its result tells
        // whether the grid took the key.
        boolean consumed = grid.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Runs what the key posted, such as the selection callback, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }

    /** Two cells a row; the groups hold 3 and 2 days: rows [0 1] [2] | [3 4]. */
    @Test
    public void gridKeysMoveWithinAndAcrossRowsAndAreLeftAtTheEdges() {
        // Two rows of 100 px each fill the 200 px height set below exactly.
        HGridView grid = new HGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numRows, "2").addAttribute(R.attr.rowHeight, "100px").build());
        activity.setContentView(grid, new ViewGroup.LayoutParams(250, 200));
        List<Integer> heard = new ArrayList<>();
        grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                heard.add(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Setting an empty adapter first must select nothing: after both adapters, the listener
        // has heard only position 0, from the second.
        grid.setAdapter(new DateGridAdapter(activity, new ArrayList()));
        grid.setAdapter(new DateGridAdapter(activity, groups(3, 2)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), heard);

        // Down from day0 to day1 is taken. Down again from the lower cell, and left from the first
        // column, are both refused.
        assertTrue(key(grid, KEYCODE_DPAD_DOWN));
        assertFalse(key(grid, KEYCODE_DPAD_DOWN));
        assertFalse(key(grid, KEYCODE_DPAD_LEFT));
        // Right from day1 goes to day2, the only cell of the next column. Right again crosses the
        // group boundary to day3.
        assertTrue(key(grid, KEYCODE_DPAD_RIGHT));
        assertTrue(key(grid, KEYCODE_DPAD_RIGHT));
        // day3 is at the top of its column and nothing lies to its right, so up and right are
        // refused and the selection stays.
        assertFalse(key(grid, KEYCODE_DPAD_UP));
        assertFalse(key(grid, KEYCODE_DPAD_RIGHT));
        // A refused key selects nothing, so the listener heard only the four moves.
        assertEquals(Arrays.asList(0, 1, 2, 3), heard);
        assertEquals("day3", Tv.text(grid.getSelectedView(), R.id.ItemText));
        // After crossing the group boundary, the selected cell lies wholly inside the 250 px
        // width.
        assertTrue(grid.getSelectedView().getRight() <= grid.getWidth());
        // Left from day3 goes back across the boundary to day2.
        assertTrue(key(grid, KEYCODE_DPAD_LEFT));
        assertEquals(Arrays.asList(0, 1, 2, 3, 2), heard);
    }
}
