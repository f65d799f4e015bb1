package com.ibm.tspm_filenet.consecure.scheduler.repeaters;

import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduleRepeater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConSecureMonthbyDateRepeater1 implements ConSecureScheduleRepeater {
	private final int hourOfDay;
	private final int minute;
	private final int second;
	private final int date;
	Date  s_date, e_date;

	/**
	 * Start and end get hour, minute and second through the deprecated Date setters, in the
	 * default time zone.
	 */
	public ConSecureMonthbyDateRepeater1(int hourOfDay, int minute, int second,String start_date,String end_date,int date) throws ParseException {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.second = second;
		this.date = date;
		s_date = convertDate(start_date);
		s_date.setHours(hourOfDay);
		s_date.setMinutes(minute);
		s_date.setSeconds(second);
		e_date =convertDate(end_date);
		e_date.setHours(hourOfDay);
		e_date.setMinutes(minute);
		e_date.setSeconds(second);
	}
	
	private Date convertDate(String date) throws ParseException{
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd" );
		return df.parse(date);
	}

	/**
	 * Works from the current clock on every call, not from the previous result: the run day of this
	 * month until its run time has come, then that of the next month. Null after end_date.
	 */
	public Date next() {
		Date today = new Date();
		Date nextDate = new Date();
		Boolean setDate=false;
		System.out.println("date: "+nextDate);
//		if the date is already triggered today
		if(today.equals(s_date))return today;
//		after e_date there is no next date
		if(today.after(e_date)){
			System.out.println("date already elapsed");
			return null;
		}
		
		// Next month also once the run time of the day itself has come.
		if(today.getDate()>date || (today.getDate()==date && today.getHours()*3600+today.getMinutes()*60+today.getSeconds()
				>= hourOfDay*3600+minute*60+second)){
			// Month index 11 plus one gives 12, which Date rolls into January of the next year. The
			// first of the month is set before, so a day the next month lacks does not roll over.
			int month = today.getMonth()+1;
			nextDate.setDate(1);
			nextDate.setMonth(month);
		}
		
//		for day 29 or later in February (month index 1), use 28 or 29 depending on the leap year
		if(date>=29 && nextDate.getMonth()==1){
			// getYear() is the year minus 1900, which keeps divisibility by 4: 2012 gives 112.
			if(!isLeapYear(today.getYear())){
				nextDate.setDate(28);
				setDate=true;
			} else if (isLeapYear(today.getYear())){
				nextDate.setDate(29);
				setDate=true;
			}
		}
		
//		If the date is 31, but the month has fewer days.
		if(date==31 && (nextDate.getMonth()==3 ||
				nextDate.getMonth()==5 ||
				nextDate.getMonth()==8 ||
				nextDate.getMonth()==10
			)){
			// Month indices 3, 5, 8 and 10 are Apr, Jun, Sep and Nov.
			nextDate.setDate(30);
			setDate=true;
		}
		if(!setDate){
			nextDate.setDate(date);
		}
		nextDate.setHours(hourOfDay);
		nextDate.setMinutes(minute);
		nextDate.setSeconds(second);
		System.out.println("the next date will be "+nextDate);
		// Kept so that a call at exactly this instant matches the equality check above and returns
		// today.
		s_date = nextDate;
		
		return nextDate;
	}

	/**
	 * Tests divisibility by 4 alone.
	 */
	public boolean isLeapYear(int year){
		if(year%4==0){
			return true;
		} else{
			return false;
		}
	}

	public static void main(String[] args) throws ParseException {
		ConSecureMonthbyDateRepeater1 test = new ConSecureMonthbyDateRepeater1(10, 0, 0,"2010-5-31","2013-04-26",31);
 		test.next();
 		test.next();
 	}

}
