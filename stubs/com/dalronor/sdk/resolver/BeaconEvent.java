// Stand-in for the beacon SDK's resolved beacon event (SDK not available): the beacon seen and the
// action configured for it.
package com.dalronor.sdk.resolver;

import com.dalronor.sdk.action.Action;
import com.dalronor.sdk.model.BeaconId;

public class BeaconEvent {

    private final BeaconId beaconId;
    private final Action action;

    public BeaconEvent(BeaconId beaconId, Action action) {
        this.beaconId = beaconId;
        this.action = action;
    }

    public BeaconId getBeaconId() {
        return beaconId;
    }

    public Action getAction() {
        return action;
    }
}
