/*
 * Parses the JSON configuration into an object graph. Config holds ServiceRule entries, each with
 * TriggerRules (actions plus a Trigger built from beacon_regions) and Criteria (a DateRange and
 * PlatformCriteria), plus a top-level beacon region map. parse drives parseServices, which reads
 * required fields with the throwing JSON getters, so one missing key fails the whole parse. Every
 * object created here is given this Config as its owner.
 */
package com.cyrevik.androidsdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    private ServiceRule[] services;
    private Map beaconRegions;

    /**
     * Returns null rather than a partial config when any JSONException occurs, so callers must
     * handle null.
     */
    public static Config parse(String content) {
        Config config = new Config();
        try {
            config.parseServices(new JSONObject(content));
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void parseServices(JSONObject json) throws JSONException {
        JSONArray servicesArray = json.getJSONArray("services");
        // Arrays are sized from the JSON lengths and filled by index, so entries keep the order of
        // the input.
        ServiceRule[] serviceRules = new ServiceRule[servicesArray.length()];
        for (int i = 0; i < servicesArray.length(); i++) {
            JSONObject serviceJson = servicesArray.getJSONObject(i);
            ServiceRule serviceRule = new ServiceRule(this);
            JSONArray triggersArray = serviceJson.getJSONArray("triggers");
            TriggerRule[] triggerRules = new TriggerRule[triggersArray.length()];
            for (int triggerIndex = 0; triggerIndex < triggersArray.length(); triggerIndex++) {
                JSONObject triggerJson = triggersArray.getJSONObject(triggerIndex);
                TriggerRule triggerRule = new TriggerRule(this);
                JSONArray actionsArray = triggerJson.getJSONArray("actions");
                ActionPayload[] actions = new ActionPayload[actionsArray.length()];
                for (int actionIndex = 0; actionIndex < actionsArray.length(); actionIndex++) {
                    // Each action object is converted by ActionPayload.fromJson; an empty actions
                    // array yields an empty array, not null.
                    actions[actionIndex] = ActionPayload.fromJson(actionsArray.getJSONObject(actionIndex));
                }
                triggerRule.setActions(actions);
                JSONObject regionJson = triggerJson.getJSONObject("beacon_regions");
                Trigger trigger = new Trigger(this);
                trigger.setEnter(regionJson.getBoolean("enter"));
                trigger.setExit(regionJson.getBoolean("exit"));
                trigger.setRange(regionJson.getInt("range"));
                // Per-trigger ids use the same uuid to major to minors shape as the top-level
                // regions, and Trigger.matches reads them.
                trigger.setIds(parseRegions(regionJson.getJSONObject("ids")));
                trigger.setDelay(regionJson.getInt("delay"));
                triggerRule.setRegion(trigger);
                triggerRules[triggerIndex] = triggerRule;
            }
            serviceRule.setTriggers(triggerRules);
            serviceRule.setId(serviceJson.getString("id"));
            JSONObject criteriaJson = serviceJson.getJSONObject("criteria");
            Criteria criteria = new Criteria(this);
            JSONObject dateJson = criteriaJson.getJSONObject("date");
            DateRange dateRange = new DateRange(this);
            // Dates are kept as raw strings and minutes as ints; nothing here checks their format
            // or that start precedes end.
            dateRange.setEndDate(dateJson.getString("end_date"));
            dateRange.setStartMinute(dateJson.getInt("start_minute"));
            dateRange.setEndMinute(dateJson.getInt("end_minute"));
            JSONArray weekdaysArray = dateJson.getJSONArray("weekdays");
            // The weekdays array takes whatever length the JSON gives, and nothing enforces seven
            // entries.
            boolean[] weekdays = new boolean[weekdaysArray.length()];
            for (int day = 0; day < weekdaysArray.length(); day++) {
                weekdays[day] = weekdaysArray.getBoolean(day);
            }
            dateRange.setWeekdays(weekdays);
            dateRange.setStartDate(dateJson.getString("start_date"));
            criteria.setDateRange(dateRange);
            JSONObject platformJson = criteriaJson.getJSONObject("platform");
            PlatformCriteria platformCriteria = new PlatformCriteria(this);
            platformCriteria.setIos(platformJson.getBoolean("ios"));
            platformCriteria.setAndroid(platformJson.getBoolean("android"));
            criteria.setPlatform(platformCriteria);
            // Criteria stores the interval as a long, and ServiceRule.updateExpiry treats it as
            // minutes.
            criteria.setInterval(criteriaJson.getInt("interval"));
            serviceRule.setCriteria(criteria);
            serviceRules[i] = serviceRule;
        }
        setServices(serviceRules);
        // The top-level beacon_regions is parsed only after every service has parsed without
        // error.
        setBeaconRegions(parseRegions(json.getJSONObject("beacon_regions")));
    }

    // Maps lower-cased UUID -> (major -> minors)
    private Map parseRegions(JSONObject json) throws JSONException {
        Map regions = new HashMap();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String uuidKey = (String) keys.next();
            Map majors = new HashMap();
            // optJSONObject yields null when a UUID's value is not an object. That UUID then maps
            // to an empty major map, which Trigger.matches accepts for any major and minor.
            JSONObject majorsJson = json.optJSONObject(uuidKey);
            if (majorsJson != null) {
                Iterator majorKeys = majorsJson.keys();
                while (majorKeys.hasNext()) {
                    String majorKey = (String) majorKeys.next();
                    JSONArray minorsArray = majorsJson.getJSONArray(majorKey);
                    int length = minorsArray.length();
                    Integer[] minors = new Integer[length];
                    for (int i = 0; i < length; i++) {
                        minors[i] = Integer.valueOf(minorsArray.getInt(i));
                    }
                    // Major keys arrive as JSON strings and are converted to Integer, so "258"
                    // becomes 258 and matches the Integer.valueOf(beacon.major) lookups in
                    // Trigger.matches.
                    majors.put(Integer.valueOf(majorKey), minors);
                }
            }
            // Lower-casing matches the lower-case form that UUID.toString produces for parsed
            // beacons.
            regions.put(uuidKey.toLowerCase(), majors);
        }
        return regions;
    }

    public void setBeaconRegions(Map beaconMap) {
        this.beaconRegions = beaconMap;
    }

    public void setServices(ServiceRule[] serviceRules) {
        this.services = serviceRules;
    }

    public ServiceRule[] getServices() {
        return this.services;
    }

    public Map getBeaconRegions() {
        return this.beaconRegions;
    }
}
