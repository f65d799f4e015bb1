/*
 * Produces daily run times at a fixed hour and minute from a start to an end date. The constructor
 * parks s_calendar one day before the first run; each next() adds a day and returns it, or null
 * once past the end.
 */
package com.ibm.tspm_filenet.consecure.scheduler.repeaters;

import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduleRepeater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConSecureDailyRepeater implements ConSecureScheduleRepeater {
	private final int hourOfDay;
	private final int minute;
	private final int second;
	private final Calendar s_calendar;
	private final Calendar e_calendar;
	
	public ConSecureDailyRepeater(int hourOfDay, int minute, int second,String start_date,String end_date) throws ParseException {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.second = second;
		
		Date s_date = convertDate(start_date);
		// A start already in the past is replaced by the current clock.
		if(s_date.getTime()<new Date().getTime()){
			s_date = new Date();
		}
		Date e_date = convertDate(end_date);
		s_calendar = setTime( s_date);
		e_calendar = setTime(e_date);

		if(s_date.getTime()<new Date().getTime()){
			s_date = new Date();
		}
		// Example: at 08:00 with a 10:00 run, today 10:00 is not before now, so it steps back a
		// day and the first next() returns today 10:00.
		if(!s_calendar.getTime().before(s_date)){
			s_calendar.add(Calendar.DATE, -1);	
		}
		
	}
	
	private Date convertDate(String date) throws ParseException{
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd" );
		return df.parse(date);
	}
	
	private Calendar setTime(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);		
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
	
	public Date next() {
		s_calendar.add(Calendar.DATE, 1);
		System.out.println(s_calendar.getTime());
		
		// A run on the end day still counts; only times after it give null.
		if(s_calendar.getTime().after(e_calendar.getTime())) {
			return null;
		}
		System.out.println("Date is "+s_calendar.getTime());
		return s_calendar.getTime();
	}
}
