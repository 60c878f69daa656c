/*
 * Pairs a trigger's actions with its Trigger region, both filled in by Config.parseServices, and
 * keeps a back-reference to the owning Config.
 */
package com.cyrevik.androidsdk;

public class TriggerRule {
    private ActionPayload[] actions;
    private Trigger region;
    final Config owner;

    public TriggerRule(Config owner) {
        this.owner = owner;
    }

    public void setRegion(Trigger region) {
        this.region = region;
    }

    public void setActions(ActionPayload[] actions) {
        this.actions = actions;
    }

    public ActionPayload[] getActions() {
        return this.actions;
    }

    public Trigger getRegion() {
        return this.region;
    }
}
