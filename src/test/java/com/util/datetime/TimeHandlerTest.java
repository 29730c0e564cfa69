/*
 * Checks that TimeHandler.timeElapsed names the gap between two dates in its largest unit with at
 * most one decimal. It uses the singular for exactly one and gives the same text whichever date
 * comes first.
 */
package com.util.datetime;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeHandlerTest {

	/**
	 * GregorianCalendar months are zero-based and use the default time zone, so at(2020, 0, 10,
	 * 10, 0) is 10 January 2020, 10:00.
	 */
	private static Date at(int y, int mo, int d, int h, int mi) {
		return new GregorianCalendar(y, mo, d, h, mi).getTime();
	}

	@Test public void timeElapsedNamesTheLargestUnitWithOneDecimal() {
		// ends fall exactly on whole units
		Date start = at(2020, 0, 10, 10, 0);
		assertEquals("No time elapsed", TimeHandler.timeElapsed(start, new Date(start.getTime())));
		assertEquals("1.5 years", TimeHandler.timeElapsed(start, at(2021, 6, 10, 10, 0)));
		assertEquals("1.5 years", TimeHandler.timeElapsed(at(2021, 6, 10, 10, 0), start));
		assertEquals("2 months", TimeHandler.timeElapsed(start, at(2020, 2, 10, 10, 0)));
		assertEquals("1 day", TimeHandler.timeElapsed(start, at(2020, 0, 11, 10, 0)));
		// Three days and twelve hours is 3.5 days.
		assertEquals("3.5 days", TimeHandler.timeElapsed(start, at(2020, 0, 13, 22, 0)));
		assertEquals("2.5 hours", TimeHandler.timeElapsed(start, at(2020, 0, 10, 12, 30)));
		assertEquals("1 hour", TimeHandler.timeElapsed(start, at(2020, 0, 10, 11, 0)));
		assertEquals("1 minute", TimeHandler.timeElapsed(start, at(2020, 0, 10, 10, 1)));
		// 90000 ms is 1.5 minutes, while 59000 ms stays below one minute.
		assertEquals("1.5 minutes", TimeHandler.timeElapsed(start, new Date(start.getTime() + 90000)));
		assertEquals("Less than 1 minute", TimeHandler.timeElapsed(start, new Date(start.getTime() + 59000)));
	}
}
