/*
 * Decides whether a ServiceRule is active now: today must lie in its date range, then the minute
 * of day must fall in its daily window on a flagged weekday, with overnight windows using the
 * previous day's flag.
 */
package com.cyrevik.androidsdk.utils;

import com.cyrevik.androidsdk.DateRange;
import com.cyrevik.androidsdk.ServiceRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActiveTimeChecker {
	
	private static DateRange config;
	
	/**
	 * Overnight example: start 1320, stop 360, now 120 is active when yesterday is flagged; a
	 * same-day window needs start < now <= stop.
	 */
	private static boolean inActiveWindow(int start, int stop, int now, boolean[] days, int today, int yesterday) {
		return 
		(((stop < start) && (now < stop) && days[yesterday])		
		|| 
		((now > start) && days[today]))
		&& 
		((stop <= start) || (now <= stop))
		;
	}
	
	public static boolean isActive(ServiceRule sr) {
		// Minutes since midnight

		Calendar cal = Calendar.getInstance();
		int now = cal.get(Calendar.HOUR_OF_DAY);
		now = (now * 60) + cal.get(Calendar.MINUTE);
		
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			config = sr.getCriteria().getDateRange();
			// Outside the date range means inactive; the end date counts as a whole day.
			if((sdf.parse(config.getStartDate())).compareTo(cal.getTime()) == 1 || 
			   sdf.format(sdf.parse(sr.getCriteria().getDateRange().getEndDate())).compareTo(sdf.format(cal.getTime())) < 0 ){
			return false;
			}
		} catch (ParseException e) {
		
			e.printStackTrace();
		}
		

		// Maps Calendar's Sunday-first numbering to Monday 0 through Sunday 6.
		int today = cal.get(Calendar.DAY_OF_WEEK) - 2;
		if (today == -1) today = 6;

		int yesterday = today == 0 ? 6 : today - 1;
		
		return inActiveWindow(config.getStartMinute(),config.getEndMinute(),now, config.getWeekdays() , today, yesterday);
	}
}
