/*
 * Produces monthly run times on one day of the month at a fixed hour and minute, from a start to
 * an end date, with a past start replaced by the current clock. For days 29 to 31 a shorter month
 * runs on its last day, and the next longer month restores the day. The constructor parks
 * s_calendar one month before the first run; each next() steps it forward through
 * getNextMonth(int) and returns it, or null once past the end.
 */
package com.ibm.tspm_filenet.consecure.scheduler.repeaters;

import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduleRepeater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConSecureMonthbyDateRepeater implements ConSecureScheduleRepeater {
	private final int hourOfDay;
	private final int minute;
	private final int second;
	private final int date;
	private final Calendar s_calendar;
	private final Calendar e_calendar;

	public ConSecureMonthbyDateRepeater(int hourOfDay, int minute, int second,String start_date,String end_date,int date) throws ParseException {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.second = second;
		this.date = date;
		Date s_date = convertDate(start_date);
		if(s_date.getTime()<new Date().getTime()){
			s_date = new Date();
		}
		// Moves the start forward to the first day matching date, possibly in the following month.
		// s_date stays the start, which the first run is checked against below.
		Calendar temp_cal = getNextMonth(s_date, date);
		
		Date e_date =convertDate(end_date);
		s_calendar = setTime(temp_cal.getTime());
		e_calendar = setTime(e_date);
		if(s_date.getTime()<new Date().getTime()){
			s_date = new Date();
		}

		// Example: starting on the 5th with day 10 at 10:00 gives the 10th, which is not before
		// the 5th, so s_calendar steps back a month and the first next() returns the 10th; had
		// that run already passed, the first run would be next month.
		if(!s_calendar.getTime().before(s_date)){
			getPreviousMonth(date);	
		}
	}
	
	/**
	 * Each call moves s_calendar on from the previous result; a run on the end day still counts.
	 */
	public Date next() {
		getNextMonth(date);
		if(s_calendar.getTime().after(e_calendar.getTime())) {
			return null;
		}
		
		System.out.println(s_calendar.getTime());
		return s_calendar.getTime();
	}
	
	
	/**
	 * Steps s_calendar back one month, mirroring getNextMonth(int) so that clamped days come out
	 * right. With date 31: May 31 goes to Apr 30, Mar 31 to Feb 28 or 29, and Apr 30 to Mar 31.
	 */
	private void getPreviousMonth(int date){
		int day = s_calendar.get(Calendar.DAY_OF_MONTH);
		int mon =s_calendar.get(Calendar.MONTH);
		if(date==day){
			if(date==31){
				// The months before May, July, October and December have 30 days, so step to the
				// 30th first.
				if(mon==Calendar.MAY||mon==Calendar.JULY||mon==Calendar.OCTOBER||mon==Calendar.DECEMBER){
					s_calendar.add(Calendar.DATE, -1);
					s_calendar.add(Calendar.MONTH, -1);
				}else if (mon==Calendar.JANUARY||mon==Calendar.AUGUST){
					s_calendar.add(Calendar.MONTH, -1);
				}else if(mon==Calendar.MARCH){
					if(isLeapYear(s_calendar.get(Calendar.YEAR))){
						s_calendar.add(Calendar.DATE, -2);
					}else{
						s_calendar.add(Calendar.DATE, -3);
					}
					s_calendar.add(Calendar.MONTH, -1);
				}
			}else if (date==30){
				if(mon==Calendar.MARCH){
					if(isLeapYear(s_calendar.get(Calendar.YEAR))){
						s_calendar.add(Calendar.DATE, -1);
					}else{
						s_calendar.add(Calendar.DATE, -2);
					}
				}
				s_calendar.add(Calendar.MONTH, -1);
			}else if (date==29){
				if(mon==Calendar.MARCH){
					// Mar 29 lands on Feb 29 (leap year) or, from Mar 28, on Feb 28.
					if(isLeapYear(s_calendar.get(Calendar.YEAR))){
						s_calendar.add(Calendar.DATE, 0);
					}else{
						s_calendar.add(Calendar.DATE, -1);
					}
				}
				s_calendar.add(Calendar.MONTH, -1);
			}else{
				s_calendar.add(Calendar.MONTH, -1);
			}
		}else if(date==31&&day==30){
			if(mon==Calendar.APRIL||mon==Calendar.JUNE||mon==Calendar.SEPTEMBER||mon==Calendar.NOVEMBER){
				s_calendar.add(Calendar.MONTH, -1);
				s_calendar.add(Calendar.DATE, 1);
			}
		}else if(date==31&&day==29){
			s_calendar.add(Calendar.MONTH, -1);
			s_calendar.add(Calendar.DATE, 2);
		}else if(date==31&&day==28){
			s_calendar.add(Calendar.MONTH, -1);
			s_calendar.add(Calendar.DATE, 3);
		}else if(date==30&&day==29){
			s_calendar.add(Calendar.MONTH, -1);
			s_calendar.add(Calendar.DATE, 1);
		}else if(date==30&&day==28){
			s_calendar.add(Calendar.MONTH, -1);
			s_calendar.add(Calendar.DATE, 2);
		}else if(date==29&&day==28){
			s_calendar.add(Calendar.MONTH, -1);
			s_calendar.add(Calendar.DATE, 1);
		}else{
			s_calendar.add(Calendar.MONTH, -1);
		}
		
	}
	
	/**
	 * Steps s_calendar forward one month, keeping date where the month has it and clamping to the
	 * last day where it does not. With date 31: Jan 31, Feb 28, Mar 31, Apr 30, May 31.
	 */
	private void getNextMonth(int date){
		int day = s_calendar.get(Calendar.DAY_OF_MONTH);
		int mon =s_calendar.get(Calendar.MONTH);
		if(date==day){
			if(date==31){
				if(mon==Calendar.JANUARY){
					if(isLeapYear(s_calendar.get(Calendar.YEAR))){
						s_calendar.add(Calendar.DATE, -2);
					}else{
						s_calendar.add(Calendar.DATE, -3);
					}
					s_calendar.add(Calendar.MONTH, 1);
				}else if (mon==Calendar.MARCH||mon==Calendar.MAY||mon==Calendar.AUGUST||mon==Calendar.OCTOBER){
					s_calendar.add(Calendar.DATE, -1);
					s_calendar.add(Calendar.MONTH, 1);
				}else if(mon==Calendar.JULY){
					s_calendar.add(Calendar.MONTH, 1);
				}else if(mon==Calendar.DECEMBER){
					s_calendar.add(Calendar.MONTH, 1);
				}
			}else if (date==30){
				if(mon==Calendar.JANUARY){
					if(isLeapYear(s_calendar.get(Calendar.YEAR))){
						s_calendar.add(Calendar.DATE, -1);
					}else{
						s_calendar.add(Calendar.DATE, -2);
					}
					s_calendar.add(Calendar.MONTH, 1);
				}else{
					s_calendar.add(Calendar.MONTH, 1);
				}
			}else if (date==29){
				if(mon==Calendar.JANUARY){
					if(isLeapYear(s_calendar.get(Calendar.YEAR))){
						s_calendar.add(Calendar.DATE, 0);
					}else{
						s_calendar.add(Calendar.DATE, -1);
					}
					s_calendar.add(Calendar.MONTH, 1);
				}else{
					s_calendar.add(Calendar.MONTH, 1);
				}
			}else{
				s_calendar.add(Calendar.MONTH, 1);
			}
		}else if(date==31&&day==30){
			if(mon==Calendar.APRIL||mon==Calendar.JUNE||mon==Calendar.SEPTEMBER||mon==Calendar.NOVEMBER){
				s_calendar.add(Calendar.MONTH, 1);
				s_calendar.add(Calendar.DATE, 1);
			}else{
				s_calendar.add(Calendar.MONTH, 1);
			}
		}else if(date==31&&day==29){
			s_calendar.add(Calendar.MONTH, 1);
			s_calendar.add(Calendar.DATE, 2);
		}else if(date==31&&day==28){
			s_calendar.add(Calendar.MONTH, 1);
			s_calendar.add(Calendar.DATE, 3);
		}else if(date==30&&day==29){
			s_calendar.add(Calendar.MONTH, 1);
			s_calendar.add(Calendar.DATE, 1);
		}else if(date==30&&day==28){
			s_calendar.add(Calendar.MONTH, 1);
			s_calendar.add(Calendar.DATE, 2);
		}else if(date==29&&day==28){
			s_calendar.add(Calendar.MONTH, 1);
			s_calendar.add(Calendar.DATE, 1);
		}else{
			s_calendar.add(Calendar.MONTH, 1);
		}
		
	}
	
	/**
	 * Moves a copy of start_date onto date, clamped to the month's last day, keeping its time of
	 * day: an earlier day moves forward within the month, a later day moves into next month, and
	 * an equal day stays.
	 */
	private Calendar getNextMonth(Date start_date, int date){
		Calendar temp_cal = Calendar.getInstance();
		temp_cal.setTime(start_date);
		
		if((temp_cal.get(Calendar.DATE)-date)<0){
			int mon = temp_cal.get(Calendar.MONTH);
			if(date==31){
				if(mon==Calendar.JANUARY||mon==Calendar.MARCH||mon==Calendar.MAY||mon==Calendar.JULY||mon==Calendar.AUGUST||mon==Calendar.OCTOBER||mon==Calendar.DECEMBER){
					temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
				}else if(mon==Calendar.FEBRUARY){
					if(isLeapYear(temp_cal.get(Calendar.YEAR))){
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-2);
					}else{
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-3);
					}
				}else{
					// 30-day months stop on the 30th: Apr 10 plus (31-10)-1 = 20 days is Apr 30.
					temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-1);
				}
			}else if(date==30){
				if(mon==Calendar.FEBRUARY){
					if(isLeapYear(temp_cal.get(Calendar.YEAR))){
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-1);
					}else{
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-2);
					}
				}else{
					temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
				}
			}else if(date==29){
				if(mon==Calendar.FEBRUARY){
					if(isLeapYear(temp_cal.get(Calendar.YEAR))){
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
					}else{
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-1);
					}
				}else{
					temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
				}
			}else{
				temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
			}
		}else if((temp_cal.get(Calendar.DATE)-date)>0){
			int mon = temp_cal.get(Calendar.MONTH);
			if(date==29){
				// A January day after 29 goes to February's last day; in a common year the month
				// is added first, Jan 30 to Feb 28, which makes the day shift 0.
				if(mon==Calendar.JANUARY){
					if(isLeapYear(temp_cal.get(Calendar.YEAR))){
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
						temp_cal.add(Calendar.MONTH, 1);
					}else{
						temp_cal.add(Calendar.MONTH, 1);
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-1);
					}
				}else{
					temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
					temp_cal.add(Calendar.MONTH, 1);
				}
			}else if(date==30){
				if(mon==Calendar.JANUARY){
					if(isLeapYear(temp_cal.get(Calendar.YEAR))){
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-1);
					}else{
						temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date)-2);
					}
					temp_cal.add(Calendar.MONTH, 1);
				}else{
					temp_cal.add(Calendar.DATE, -(temp_cal.get(Calendar.DATE)-date));
					temp_cal.add(Calendar.MONTH, 1);
				}
			}else{
				// Back to date in this month, then one month on: Mar 15 with date 10 gives Mar 10,
				// then Apr 10.
				temp_cal.add(Calendar.DATE,  -(temp_cal.get(Calendar.DATE)-date));
				temp_cal.add(Calendar.MONTH, 1);
			}
		}
		return temp_cal;
	}
	
	/**
	 * Gregorian rule: divisible by 4, except years divisible by 100 that are not divisible by 400.
	 */
	private boolean isLeapYear(int year){
		if(year%4==0){
			if (year%100!=0){
				return true;
			}else {
				if(year%400==0){
					return true;
				}else{
					return false;
				}
			}
		}else{
			return false;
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
	
	/**
	 * Demo: twelve next() calls for day 29 at 10:00; each in-range result is printed, and a call
	 * past the end date returns null without printing.
	 */
	public static void main(String[] args) throws ParseException {
		ConSecureMonthbyDateRepeater test = new ConSecureMonthbyDateRepeater(10, 0, 0,"2011-1-30","2014-04-26",29);
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
		test.next();
 	}
}
