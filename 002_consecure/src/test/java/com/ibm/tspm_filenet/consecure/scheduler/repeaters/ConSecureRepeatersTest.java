package com.ibm.tspm_filenet.consecure.scheduler.repeaters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduleRepeater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConSecureRepeatersTest {

	/** Every time the repeater gives, until it gives null. */
	static List<String> times(ConSecureScheduleRepeater repeater) {
		List<String> times = new ArrayList<>();
		for (Date time = repeater.next(); time != null; time = repeater.next())
			times.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
		return times;
	}

	@Test
	void monthByDateClampsDay31ToTheLastDayOfShortMonths() throws Exception {
		assertEquals(List.of("2031-01-31 10:00", "2031-02-28 10:00", "2031-03-31 10:00", "2031-04-30 10:00", "2031-05-31 10:00"),
				times(new ConSecureMonthbyDateRepeater(10, 0, 0, "2031-01-01", "2031-05-31", 31)));
		assertEquals(List.of("2032-02-29 10:00", "2032-03-31 10:00"),
				times(new ConSecureMonthbyDateRepeater(10, 0, 0, "2032-02-01", "2032-03-31", 31)));
	}

	@Test
	void weeklyLandsOnTheNamedDay() throws Exception {
		assertEquals(List.of("2031-01-03 09:30", "2031-01-10 09:30", "2031-01-17 09:30"),
				times(new ConSecureWeeklyRepeater(9, 30, 0, "2031-01-01", "2031-01-20", "Friday")));
	}

	@Test
	void dailyStepsOneDay() throws Exception {
		assertEquals(List.of("2031-01-01 09:30", "2031-01-02 09:30", "2031-01-03 09:30"),
				times(new ConSecureDailyRepeater(9, 30, 0, "2031-01-01", "2031-01-03")));
	}
}
