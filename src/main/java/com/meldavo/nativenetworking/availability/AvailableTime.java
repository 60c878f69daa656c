/*
 * Holds one meeting time slot as start and end instants in milliseconds plus an interval, and
 * formats them for display through DateTimeUtils with the stored context.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;

import com.meldavo.utils.DateTimeUtils;

public class AvailableTime {
	
	private Context context;
	private long startTime;
	private long endTime;
	private int interval;
	
	public AvailableTime(Context context, long startTime, long endTime, int interval) {
		super();
		this.context = context;
		this.startTime = startTime;
		this.endTime = endTime;
		this.interval = interval;
	}
	
	public long getStartTimeMillis() {
		return this.startTime;
	}
	
	public long getEndTimeMillis() {
		return this.endTime;
	}
	
	public int getIntervalInSeconds() {
		return this.interval;
	}
	
	public String getDisplayTime(){
		return DateTimeUtils.getFormattedTimeWithoutSeconds(context, startTime).concat(" - ").concat(
				DateTimeUtils.getFormattedTimeWithoutSeconds(context, endTime));
	}
	
	public String getDisplayDay() {
		return DateTimeUtils.getFormattedDate(context, startTime);
	}
	
	/**
	 * Derives the day by formatting the start as a date string and parsing that string back, so
	 * two times that show the same day give the same value.
	 */
	public long getDayInMillis() {
		return DateTimeUtils.getFormattedDateInMillis(context, getDisplayDay());
	}
}
