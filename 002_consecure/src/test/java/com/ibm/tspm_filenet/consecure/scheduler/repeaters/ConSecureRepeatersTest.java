/*
 * Checks the schedule repeaters by draining each with next() until it returns null, formatting
 * every time to the minute. The constructors take hour, minute, second, and start and end dates as
 * yyyy-MM-dd. Some also take a day of the month or a weekday name. The tests cover clamping of
 * late month days, the first run after the start, weekly and daily steps, and a repeater that
 * never gives a past time.
 */
package com.ibm.tspm_filenet.consecure.scheduler.repeaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduleRepeater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConSecureRepeatersTest {

	/** Every time the repeater gives, until it gives null. */
	static List<String> times(ConSecureScheduleRepeater repeater) {
		List<String> times = new ArrayList<>();
		// A repeater that never returns null would keep this loop running. Times are formatted in
		// the default time zone.
		for (Date time = repeater.next(); time != null; time = repeater.next())
			times.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
		return times;
	}

	@Test
	void monthByDateClampsDay31ToTheLastDayOfShortMonths() throws Exception {
		// Day 31 falls back to each month's last day: 28 in a common February, 30 in April, and 29
		// in a leap February below.
		assertEquals(List.of("2031-01-31 10:00", "2031-02-28 10:00", "2031-03-31 10:00", "2031-04-30 10:00", "2031-05-31 10:00"),
				times(new ConSecureMonthbyDateRepeater(10, 0, 0, "2031-01-01", "2031-05-31", 31)));
		assertEquals(List.of("2032-02-29 10:00", "2032-03-31 10:00"),
				times(new ConSecureMonthbyDateRepeater(10, 0, 0, "2032-02-01", "2032-03-31", 31)));
	}

	@Test
	void monthByDateStartsWithTheFirstRunAfterTheStart() throws Exception {
		// Days 30 and 29 give that day in every month of the range, starting with the first one
		// after the start date.
		assertEquals(List.of("2031-06-30 10:00", "2031-07-30 10:00"),
				times(new ConSecureMonthbyDateRepeater(10, 0, 0, "2031-06-01", "2031-07-31", 30)));
		assertEquals(List.of("2031-03-29 10:00", "2031-04-29 10:00"),
				times(new ConSecureMonthbyDateRepeater(10, 0, 0, "2031-03-01", "2031-04-30", 29)));
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_MONTH);
		// Days 28 and later are skipped, so day + 1 is a valid day of any month. With the run day
		// set to tomorrow and the range ending tomorrow, exactly one run at midnight is expected.
		assumeTrue(day < 28);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String today = format.format(now.getTime());
		now.add(Calendar.DATE, 1);
		String tomorrow = format.format(now.getTime());
		assertEquals(List.of(tomorrow + " 00:00"), times(new ConSecureMonthbyDateRepeater(0, 0, 0, today, tomorrow, day + 1)));
	}

	@Test
	void monthByDate1GivesNoPastTimeAndEndsAfterTheEndDate() throws Exception {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Even with a start far in the past and today's day, the first time given lies after now.
		assertTrue(new ConSecureMonthbyDateRepeater1(0, 0, 0, "2020-01-01", "2099-12-31", today).next().after(new Date()));
		// A range wholly in the past yields null at once.
		assertNull(new ConSecureMonthbyDateRepeater1(10, 0, 0, "2010-01-01", "2011-01-01", 15).next());
	}

	@Test
	void weeklyLandsOnTheNamedDay() throws Exception {
		// The first run is the first Friday after the start, then every seven days while within
		// the end date.
		assertEquals(List.of("2031-01-03 09:30", "2031-01-10 09:30", "2031-01-17 09:30"),
				times(new ConSecureWeeklyRepeater(9, 30, 0, "2031-01-01", "2031-01-20", "Friday")));
	}

	@Test
	void dailyStepsOneDay() throws Exception {
		// Both the start day and the end day get a run.
		assertEquals(List.of("2031-01-01 09:30", "2031-01-02 09:30", "2031-01-03 09:30"),
				times(new ConSecureDailyRepeater(9, 30, 0, "2031-01-01", "2031-01-03")));
	}
}
