/*
 * Checks DateUtil parsing, formatting and converting on one fixed date. It also checks that blank,
 * unparsable or null input gives null, while convertDate hands back its input unchanged.
 */
package com.pririvel.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest
{
    @Test
    public void parseAndFormatRoundTrip()
    {
        Date date = DateUtil.parseDate("2015-09-17 11:30", "yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        assertEquals(2015, cal.get(Calendar.YEAR));
        assertEquals(Calendar.SEPTEMBER, cal.get(Calendar.MONTH));
        assertEquals(11, cal.get(Calendar.HOUR_OF_DAY));
        // The parsed text has no seconds, so they are 0, which gives the trailing 113000.
        assertEquals("20150917113000", DateUtil.formatDate(date, DateUtil.FORMAT_YYYYMMDDHHMMSS));
        assertEquals("2015-09-17", DateUtil.formatDate_YYYY_MM_DD(date));
        assertEquals("2015-09-17", DateUtil.convertDate("20150917", DateUtil.FORMAT_YYYYMMDD, DateUtil.FORMAT_YYYY_MM_DD));
    }

    @Test
    public void blankNullOrBadInputGivesNullOrTheInput()
    {
        assertNull(DateUtil.parseDate(" ", "yyyy-MM-dd"));
        assertNull(DateUtil.parseDate("not a date", "yyyy-MM-dd"));
        assertNull(DateUtil.formatDate(null, "yyyy-MM-dd"));
        assertNull(DateUtil.formatDate_YYYY_MM_DD(null));
        // "bad" does not fit the source pattern, so convertDate returns it as it is instead of
        // null.
        assertEquals("bad", DateUtil.convertDate("bad", DateUtil.FORMAT_YYYYMMDD, DateUtil.FORMAT_YYYY_MM_DD));
    }
}
