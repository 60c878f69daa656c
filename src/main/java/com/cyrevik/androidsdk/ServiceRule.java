/*
 * Groups a service's id, criteria and trigger rules, and tracks through expiryTime when the rule
 * may fire again.
 */
package com.cyrevik.androidsdk;

public class ServiceRule {
    private TriggerRule[] triggers;
    private String id;
    private Criteria criteria;
    private long expiryTime;
    final Config owner;

    public ServiceRule(Config owner) {
        this.owner = owner;
    }

    /**
     * Requires criteria to be set first; e.g. an interval of 30 puts the expiry 1800000 ms after
     * timestamp.
     */
    public void updateExpiry(long timestamp) {
        // The interval is given in minutes
        this.expiryTime = this.criteria.interval * 60000 + timestamp;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTriggers(TriggerRule[] triggers) {
        this.triggers = triggers;
    }

    public TriggerRule[] getTriggers() {
        return this.triggers;
    }

    public String getId() {
        return this.id;
    }

    public Criteria getCriteria() {
        return this.criteria;
    }

    /**
     * expiryTime starts at 0, so a new rule reads as expired until updateExpiry is called.
     */
    public boolean isExpired() {
        return this.expiryTime <= System.currentTimeMillis();
    }
}
