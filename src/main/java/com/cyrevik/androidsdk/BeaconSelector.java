/*
 * Chooses the beacon a trigger should follow. The trigger's current beacon is kept if usable, and
 * each matching usable beacon in the map replaces the choice only when clearly stronger, so the
 * result can depend on map iteration order. A beacon is usable when its range is within the
 * trigger's level and its missCount is at most 3.
 */
package com.cyrevik.androidsdk;

import java.util.Collection;
import java.util.Map;

public class BeaconSelector {
    static Beacon selectBeacon(Trigger trigger, @SuppressWarnings("rawtypes") Map beaconList) {
        Beacon beacon = null;
        if (!(trigger == null || beaconList == null)) {
            Beacon currentBeacon = trigger.getBeacon();
            int rangeLevel = trigger.getRangeLevel();
            if (currentBeacon == null || isUsable(currentBeacon, rangeLevel)) {
                beacon = currentBeacon;
            }
            for (Beacon newBeacon : (Collection<Beacon>) beaconList.values()) {
                if (trigger.matches(newBeacon) && isUsable(newBeacon, rangeLevel)) {
                    // Only switch when the new beacon is at least 5 dB stronger
                    if (beacon == null || beacon.getRssi() - newBeacon.getRssi() <= -5) {
                        beacon = newBeacon;
                    }
                }
            }
        }
        return beacon;
    }

    private static boolean isUsable(Beacon beacon, int rangeLevel) {
        return beacon.getRange() <= rangeLevel && beacon.missCount <= 3;
    }
}
