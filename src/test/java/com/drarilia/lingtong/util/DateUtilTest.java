/*
 * Checks the date helpers under a fixed Asia/Shanghai default zone, so the expected texts do not
 * depend on the host's zone. It covers absolute formats of Unix-second strings, relative texts
 * against the current time, and day differences.
 */
package com.drarilia.lingtong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The date texts the lists show, from the Unix-second strings the replies carry. */
public class DateUtilTest {
    /**
     * Holds the host's default zone between fixZone and restoreZone.
     */
    private TimeZone zone;

    @Before
    public void fixZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void secondsBecomeDateTexts() {
        // 1700000000 s = 2023-11-15 06:13:20 in Beijing
        assertEquals("2023-11-15 06:13:20", DateUtil.timestampToDate("1700000000"));
        assertEquals("2023-11-15 06:13", DateUtil.timeDate("1700000000"));
        assertEquals("06:13", DateUtil.timeOnly("1700000000"));
        assertEquals("2023-11-15", DateUtil.dateOnly("1700000000"));
        // Non-numeric input gives null.
        assertNull(DateUtil.dateOnly("abc"));
        // Text already in date form passes through unchanged.
        assertEquals("2023-11-15 06:13:20", DateUtil.timestampToDate("2023-11-15 06:13:20"));
    }

    @Test
    public void listTimesAreRelativeToNow() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", DateUtil.friendlyDate("" + now));
        // 310 seconds before now gives 5 minutes.
        assertEquals("5分钟前", DateUtil.friendlyDate("" + (now - 5 * 60 - 10)));
        assertEquals("2020-01-02", DateUtil.friendlyDate("2020-01-02 10:00:00"));
        // 1577930400 is 2020-01-02 02:00 UTC, which is 10:00 in Beijing: the same moment as the
        // line above, and it gives the same date.
        assertEquals("2020-01-02", DateUtil.friendlyDate("1577930400"));
    }

    @Test
    public void daysBetweenDates() {
        assertEquals(1, DateUtil.getTwoDay("2024-03-02", "2024-03-01"));
        // Only 365 days and 23 hours pass between these times, yet 366 is expected. The difference
        // follows the calendar dates across leap year 2024, not the elapsed hours.
        assertEquals(366, DateUtil.getTwoDay("2025-01-01 08:00:00", "2024-01-01 09:00:00"));
        // A null second date gives 0.
        assertEquals(0, DateUtil.getTwoDay("2024-03-02", null));
    }
}
