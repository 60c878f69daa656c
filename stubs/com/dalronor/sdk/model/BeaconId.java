// Stand-in for the beacon SDK's beacon identity (SDK not available): proximity uuid, major and minor.
package com.dalronor.sdk.model;

import java.util.UUID;

public class BeaconId {

    private final UUID uuid;
    private final int majorId;
    private final int minorId;

    public BeaconId(UUID uuid, int majorId, int minorId) {
        this.uuid = uuid;
        this.majorId = majorId;
        this.minorId = minorId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getMinorId() {
        return minorId;
    }

    /**
     * The usual "uuid/major/minor" notation.
     */
    public String toTraditionalString() {
        return uuid + "/" + majorId + "/" + minorId;
    }
}
