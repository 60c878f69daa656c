/*
 * Holds a service's date range, platform flags and repeat interval, with a back-reference to its
 * Config.
 */
package com.cyrevik.androidsdk;

public class Criteria {
    private DateRange dateRange;
    long interval;
    final Config owner;
    private PlatformCriteria platform;

    public Criteria(Config owner) {
        this.owner = owner;
    }

    public DateRange getDateRange() {
        return this.dateRange;
    }

    /**
     * Widened to long so that ServiceRule.updateExpiry multiplies it by 60000 in long arithmetic
     * without int overflow.
     */
    public void setInterval(int interval) {
        this.interval = (long) interval;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    public void setPlatform(PlatformCriteria platform) {
        this.platform = platform;
    }
}
