/*
 * Mutable per-beacon record of filtered distance, zone and signal value, kept by BeaconTracker,
 * which creates and updates one per beacon key.
 */
package com.cyrevik.androidsdk.utils;

class BeaconState {
	/**
	 * Holds what the tracker passes in: power minus rssi, so larger means weaker, not a raw rssi.
	 */
	private int rssi;
	private int zone;
	private double distance;
	final BeaconTracker owner;
    
	public BeaconState(BeaconTracker tracker, int rssi, int zone, double distance) {
        this.owner = tracker;
        this.rssi = rssi;
        this.zone = zone;
        this.distance = distance;
    }
	
    public int getZone() {
        return this.zone;
    }
    
    public void setDistance(double distance) {
        this.distance = distance;
    }
    
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    
    public double getDistance() {
        return this.distance;
    }
    
    public void setZone(int zone) {
        this.zone = zone;
    }
}
