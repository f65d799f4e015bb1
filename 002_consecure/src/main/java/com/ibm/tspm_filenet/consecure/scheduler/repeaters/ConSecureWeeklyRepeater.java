/*
 * Produces weekly run times on a named weekday at a fixed hour and minute, from a start to an end
 * date. The constructor moves the start forward to that weekday and parks s_calendar one week
 * before the first run; each next() adds seven days and returns it, or null once past the end.
 */
package com.ibm.tspm_filenet.consecure.scheduler.repeaters;

import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduleRepeater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConSecureWeeklyRepeater implements ConSecureScheduleRepeater {
	private final int hourOfDay;
	private final int minute;
	private final int second;
	private final String day;
	private final Calendar s_calendar;
	private final Calendar e_calendar;

	public ConSecureWeeklyRepeater(int hourOfDay, int minute, int second,String start_date,String end_date,String day) throws ParseException {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.second = second;
		this.day = day;
		Date s_date = convertDate(start_date);
		if(s_date.getTime()<new Date().getTime()){
			s_date = new Date();
		}
		Calendar temp = Calendar.getInstance();
		temp.setTime(s_date);
		int current_day = temp.get(Calendar.DAY_OF_WEEK);
		int set_day = getDay(day);
		int days = 0;
		// Days forward to the target weekday, wrapping past Saturday: Thursday (5) to Monday (2)
		// gives 7-3 = 4; Monday (2) to Friday (6) gives 4; the same day gives 0.
		if(current_day-set_day>0){
			days = 7-(current_day-set_day);
		}else if(current_day-set_day<0){
			days = -(current_day-set_day);
		}else if(current_day-set_day==0){
			days = 0;
		}
		temp.add(Calendar.DATE, days);
		
		Date e_date = convertDate(end_date);
		s_calendar = setTime(temp.getTime());
		e_calendar = setTime(e_date);

		if(s_date.getTime()<new Date().getTime()){
			s_date = new Date();
		}
		// If the computed run is not before the start (or now), step back a week so the first
		// next() returns it; otherwise the first run is one week later.
		if(!s_calendar.getTime().before(s_date)){
			s_calendar.add(Calendar.DATE, -7);	
		}
		
	}
	
	/**
	 * Maps a weekday name, ignoring case, to its Calendar constant; any other string yields 0.
	 */
	private int getDay(String day){
		int value = 0;
		if(day.equalsIgnoreCase("sunday")){
			value = Calendar.SUNDAY;
		}else if(day.equalsIgnoreCase("monday")){
			value = Calendar.MONDAY;
		}else if(day.equalsIgnoreCase("tuesday")){
			value = Calendar.TUESDAY;
		}else if(day.equalsIgnoreCase("wednesday")){
			value = Calendar.WEDNESDAY;
		}else if(day.equalsIgnoreCase("thursday")){
			value = Calendar.THURSDAY;
		}else if(day.equalsIgnoreCase("friday")){
			value = Calendar.FRIDAY;
		}else if(day.equalsIgnoreCase("saturday")){
			value = Calendar.SATURDAY;
		}
		
		return value;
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
		s_calendar.add(Calendar.DATE, 7);
		
		if(s_calendar.getTime().after(e_calendar.getTime())) {
			return null;
		}
		
		System.out.println(s_calendar.getTime());
		return s_calendar.getTime();
	}
}
