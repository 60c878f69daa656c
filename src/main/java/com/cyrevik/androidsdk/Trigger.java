/*
 * Holds one trigger's region settings from Config and the beacon it currently follows. matches
 * tests a beacon against the uuid to major to minors map, and getRangeLevel gives the level that
 * BeaconSelector compares with Beacon.getRange. updateBeacon stores the selected beacon and
 * reports how the state changed.
 */
package com.cyrevik.androidsdk;

import java.util.Map;

public class Trigger {
    private boolean enter;
    private boolean exit;
    private Map ids;
    private int range;
    private Beacon beacon;
    private int delay;
    final Config owner;

    public Trigger(Config owner) {
        this.owner = owner;
    }

    public int getRangeLevel() {
        // Range 1 maps to level 0 and 5 to level 1; any other value, including 0, gives level 2,
        // which admits the most beacons.
        switch (this.range) {
            case 1:
                return 0;
            case 5:
                return 1;
            default:
                return 2;
        }
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public void setIds(Map ids) {
        this.ids = ids;
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }

    public Beacon getBeacon() {
        return this.beacon;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public boolean matches(Beacon beacon) {
        if (this.ids == null || !this.ids.containsKey(beacon.uuid.toString())) {
            return false;
        }
        Map map = (Map) this.ids.get(beacon.uuid.toString());
        // A null or empty major map, or a null or empty minors array, accepts the beacon. For
        // example, {3: [7]} accepts major 3 with minor 7 and rejects minor 8.
        if (map != null && !map.isEmpty()) {
            // A major or minor of 0 matches any value
            if (map.containsKey(Integer.valueOf(0))) {
                return true;
            }
            if (!map.containsKey(Integer.valueOf(beacon.major))) {
                return false;
            }
            Integer[] minors = (Integer[]) map.get(Integer.valueOf(beacon.major));
            if (!(minors == null || minors.length == 0)) {
                for (Integer minor : minors) {
                    if (minor.equals(Integer.valueOf(beacon.minor)) || minor.equals(Integer.valueOf(0))) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 2 when a beacon appears where none was held, and 1 while one is still held, whether
     * the same or replaced. Returns 3 when the held beacon is lost and cleared, and 0 when there
     * was none before or now.
     */
    public int updateBeacon(Beacon beacon) {
        if (beacon != null) {
            if (this.beacon == null) {
                this.beacon = beacon;
                return 2;
            } else if (!beacon.isSameBeacon(this.beacon)) {
                this.beacon = beacon;
                return 1;
            } else {
                return 1;
            }
        } else if (this.beacon == null) {
            return 0;
        } else {
            this.beacon = null;
            return 3;
        }
    }
}
