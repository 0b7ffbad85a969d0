/*
 * Checks ScheduleProvider's date list, programme lists and chapter lists against a fixed clock and
 * the backend stub. at() gives the provider a NetworkTimeClock that is already set and marked
 * ready, so "now" is a minute the test picks. The fetch tests read the stub's answers into lists
 * the test passes in, and Tv.offline() stands in for a failed network.
 */
package com.example.blueberrybackplay.schedule;

import static org.junit.Assert.assertEquals;

import com.example.blueberrybackplay.Tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleProviderTest {
    /** A provider whose network clock already says it is that time. */
    private static ScheduleProvider at(int year, int month, int day, int hour, int minute) {
        ScheduleProvider provider = new ScheduleProvider();
        provider.clock = new NetworkTimeClock(provider);
        // Calendar months count from 0, hence month − 1: at(2026, 4, 30, …) sets April. Seconds
        // are fixed at 30.
        provider.clock.calendar = Calendar.getInstance();
        provider.clock.calendar.set(year, month - 1, day, hour, minute, 30);
        provider.clock.ready = true;
        return provider;
    }

    @Test
    public void recentDatesGoBackThirtyDaysAcrossMonthAndYearEnds() {
        // Thirty dates, newest first and today included: 04/30 back to 04/01.
        List dates = at(2026, 4, 30, 9, 0).getRecentDates();
        assertEquals(30, dates.size());
        assertEquals(Arrays.asList("2026/04/30", "2026/04/01"), Arrays.asList(dates.get(0), dates.get(29)));

        // Ten January days, then back through December 31 down to December 12, 30 dates in all.
        dates = at(2027, 1, 10, 9, 0).getRecentDates();
        assertEquals(30, dates.size());
        assertEquals(Arrays.asList("2027/01/10", "2027/01/01", "2026/12/31", "2026/12/12"),
                Arrays.asList(dates.get(0), dates.get(9), dates.get(10), dates.get(29)));
    }

    @Test
    public void todaysListStopsAtTheCurrentMinuteOtherDaysAreWhole() {
        Tv.backend();
        ScheduleProvider provider = at(2026, 12, 16, 12, 0);
        List showTimes = new ArrayList();
        List titles = new ArrayList();
        // At 12:00:30, the programme starting at 12:00 is kept and the 13:00 one is left out.
        provider.fetchPrograms("cctv1", "2026/12/16", showTimes, titles, new ArrayList(), new ArrayList());
        assertEquals(Arrays.asList("00:00", "00:30", "06:00", "09:00", "12:00"), showTimes);
        assertEquals("新闻30分", titles.get(4));
        // The same lists are passed again and end with 10 entries, not 5 + 10, so each fetch
        // replaces their contents.
        provider.fetchPrograms("cctv1", "2026/12/15", showTimes, titles, new ArrayList(), new ArrayList());
        assertEquals(10, showTimes.size());
    }

    @Test
    public void failedFetchesFallBackOrAreFetchedAgain() throws Throwable {
        Tv.backend();
        ScheduleProvider provider = at(2026, 12, 16, 12, 0);
        List urls = new ArrayList();
        Tv.offline(() -> {
            provider.loadChannelList();
            // A provider with no clock set still gives 30 dates while offline.
            assertEquals(30, new ScheduleProvider().getRecentDates().size());
            // A failed fetch answers −1 and, as asserted below, adds no URL.
            assertEquals(-1, provider.fetchChapters("cctv1", "1000", "1700", urls, new ArrayList()));
        });
        // The 38 channels come from the load made while offline, so the provider gets a channel
        // list without the server.
        assertEquals(38, provider.channelKeys.size());
        assertEquals(Arrays.asList("cctv1", "CCTV-1综合频道", "xinjiang", "新疆卫视"), Arrays.asList(provider.channelKeys.get(0),
                provider.channelNames.get(0), provider.channelKeys.get(37), provider.channelNames.get(37)));
        assertEquals(0, urls.size());
        List durations = new ArrayList();
        // Online, 1000 to 1700 is 700 s, which the stub cuts into chapters of 300, 300 and 100 s;
        // the result is the total length.
        assertEquals(700, provider.fetchChapters("cctv1", "1000", "1700", urls, durations));
        assertEquals(Arrays.asList("300", "300", "100"), durations);
    }
}
