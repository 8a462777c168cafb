/*
 * Checks GpdUtils' time formatting and parsing against one fixed instant. Before each test the
 * JVM's default time zone is forced to UTC, and afterwards it is put back. This keeps the expected
 * strings and day boundaries independent of the machine's zone.
 */
package com.selbetix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Time strings. */
@RunWith(RobolectricTestRunner.class)
public class TimeTest {
    /** 2026-12-16 08:30:15 UTC */
    private static final long UTC = 1797409815000L;
    /**
     * The machine's default zone, saved for tearDown.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // The zone must be saved before it is overwritten.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        // Restores the zone so later tests in the same JVM see the machine's default again.
        TimeZone.setDefault(zone);
    }

    @Test
    public void timeStrings() {
        assertEquals("2026-12-16 08:30:15", GpdUtils.getUTCString(UTC, GpdUtils.TIME_STR_TYPE_FULL));
        // This format drops the seconds.
        assertEquals("2026年12月16日 08:30", GpdUtils.getUTCString(UTC, GpdUtils.TIME_STR_TYPE_FULL_CN));
        assertEquals("2026-12-16_08.30.15", GpdUtils.getUTCString(UTC, GpdUtils.TIME_STR_TYPE_DATE_TIME));
        assertEquals("2026-12-16#08.30.15", GpdUtils.getUTCString(UTC, GpdUtils.TIME_STR_TYPE_DATE_TIME_POUND));
        assertEquals("08:30:15", GpdUtils.getUTCString(UTC, GpdUtils.TIME_STR_TYPE_TIME));
        // Both calls use the "date" type on the same clock, so they should give the same string.
        assertEquals(GpdUtils.getUTCString(System.currentTimeMillis(), "date"), GpdUtils.getNowString("date"));
        String now = GpdUtils.getNowString(RuntimeEnvironment.getApplication(), GpdUtils.TIME_STR_TYPE_DATE_TIME);
        assertTrue(now, now.contains("_"));

        assertEquals(UTC, GpdUtils.getTimeInUTCFromDateTimeStr("2026-12-16", "08:30:15"));
        // Floors the clock to whole days, which is midnight UTC. The parsed time must then be that
        // midnight plus (8·3600 + 30·60 + 15)·1000 = 30,615,000 ms.
        long today = System.currentTimeMillis() / 86400000L * 86400000L;
        assertEquals(today + (8 * 3600 + 30 * 60 + 15) * 1000L, GpdUtils.getTimeInUTCFromTimeStr("08:30:15"));
    }

    @Test
    public void dateStringGivesItsOwnMonth() {
        Calendar date = Calendar.getInstance();
        // The result is read back with a Calendar in the default zone, which the test set to UTC.
        date.setTimeInMillis(GpdUtils.getTimeInUTCFromDateStr("2026-12-16"));

        assertEquals(2026, date.get(Calendar.YEAR));
        // Calendar months count from zero, so the constant is compared, not 12.
        assertEquals(Calendar.DECEMBER, date.get(Calendar.MONTH));
        assertEquals(16, date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void nowIsAfterPastDatesOnly() {
        assertTrue(GpdUtils.isNowAfter("2000-01-01"));
        assertFalse(GpdUtils.isNowAfter("2999-01-01"));
        // Today's own date does not count as "after".
        assertFalse(GpdUtils.isNowAfter(GpdUtils.getNowString("date")));
    }
}
