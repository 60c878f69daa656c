package com.cyrevik.androidsdk.utils;

public class SignalMath {
	
	// Zones: -1 unknown, 0 immediate, 1 near, 2 far
	public static int getProximity(double distance) {
		if (distance < 0.0) {
			return -1;
		} else if (distance <= 0.5) {
			return 0;
		} else if (distance <= 2.0) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * Log-distance model with path-loss exponent 2 and the offset of 41 of distanceFromRssi: at 10 m
	 * the rssi is power minus 61.
	 */
	public static int rssiAtDistance(double distance, int power) {
		return (int)(power - 41 - 10.0 * 2.0 * Math.log10(distance));
	}
	
	public static int rssiDifference(int rssi, int power) {
		return power - rssi;
	}
	
	/**
	 * Applies a fixed 41 offset to the power-minus-rssi gap. A gap of 41 gives 1 m, and a gap of
	 * 61 gives 10 m.
	 */
	public static double distanceFromRssi(int rssi, int power) {
		return Math.pow(10.0, (power - rssi - 41) / (10.0 * 2.0));
	}
}
