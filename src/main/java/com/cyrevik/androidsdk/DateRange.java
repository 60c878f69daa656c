/*
 * Plain holder for a service's date window, set by Config.parseServices: start and end dates as
 * unparsed strings, start and end minutes, and a per-day weekday flag array. Getters return the
 * stored values directly, including the weekdays array itself, so a caller that modifies that
 * array changes this DateRange.
 */
package com.cyrevik.androidsdk;

public class DateRange {
    private String endDate;
    private int startMinute;
    private int endMinute;
    final Config owner;
    private boolean[] weekdays;
    private String startDate;

    public DateRange(Config owner) {
        this.owner = owner;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setWeekdays(boolean[] weekdays) {
        this.weekdays = weekdays;
    }

    public int getStartMinute() {
        return this.startMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getEndMinute() {
        return this.endMinute;
    }

    public boolean[] getWeekdays() {
        return this.weekdays;
    }

    public String getStartDate() {
        return this.startDate;
    }
}
