/*
 * Tracks beacons by key, smoothing each one's rssi, deriving distance and zone through SignalMath,
 * and picking one visible beacon with hysteresis. updateBeacon does the work and reports when the
 * visible beacon changes; getZone and getDistance read the per-key BeaconState it keeps, and zone
 * changes are held back by margins around the 0.5 m and 2 m cutoffs.
 */
package com.cyrevik.androidsdk.utils;

import java.util.HashMap;
import java.util.Map;

public class BeaconTracker {
	private Map filters = new HashMap();
	private Map states = new HashMap();


		private String lastKey;
		private Integer lastRssi;

		/**
		 * A new beacon replaces the visible one only when its power minus rssi is more than this
		 * many units below the current one's.
		 */
		private Integer hysteresisMargin = 5;


		private Integer lowerMargin = 3;
		private Integer upperMargin = 2;

		private Integer sampleCount = 3;
		private Integer outerMargin = 2;

		private boolean enabled = false;


		private double smoothingFactor = 0.5;

		private int smoothRssi(String key, int rawRssi) {
			if (filters.get(key) == null) {
				filters.put(key, new SmoothingFilter(smoothingFactor));
			}
			return (int)((SmoothingFilter)filters.get(key)).update(rawRssi);
		}

		public int getZone(String key) {
			if (states.containsKey(key))
				return ((BeaconState)states.get(key)).getZone();
			else
				return 2;
		}

		// Zones: 0 immediate, 1 near, 2 far
		public boolean updateBeacon(String key, int rssi, int power) {
			String oldKey = lastKey;
			BeaconState state;

			int oldZone;
			boolean ret = false;

			int newRssi;
				double newDistance;
				int newZone;

				int diff = SignalMath.rssiDifference(rssi, power);
				double dist = SignalMath.distanceFromRssi(rssi, power);
				int zone = SignalMath.getProximity(dist);
				// Raw readings under 1 m bypass the filter so close approaches show at once; the
				// filter is still fed every reading.
				boolean immediate = dist < 1.0;
				int smoothRssi = smoothRssi(key, rssi);
				newRssi = immediate ? diff : SignalMath.rssiDifference(smoothRssi, power);
				newDistance = immediate ? dist : SignalMath.distanceFromRssi(smoothRssi, power);
				newZone = immediate ? zone : SignalMath.getProximity(newDistance);

			// Determine new visible beacon
			if (!key.equals(oldKey)) {
				if (zone == 0 &&
						(lastKey == null || diff < (lastRssi - hysteresisMargin))) {
					ret = true;
					lastKey = key;
					lastRssi = diff;
				}

			} else {
				// The visible beacon is dropped as soon as its raw zone leaves 0; no replacement
				// is picked in the same call.
				if (zone != 0) {
					lastKey = null;
					lastRssi = 0;
					ret = true;
				} else {
					lastRssi = diff;
				}
			}

			// Update proximity state (with filtered values)
			if (!states.containsKey(key)) {
				states.put(key, new BeaconState(this, newRssi, newZone, newDistance));
			} else {
				state = (BeaconState)states.get(key);
				oldZone = state.getZone();

				state.setRssi(newRssi);
				state.setDistance(newDistance);

				// With power -59 the cutoffs come to 34 and 47, so leaving zone 0 needs newRssi
				// above 36 and leaving zone 1 needs below 31 or above 49.
				double nearCutoffRssi = SignalMath.rssiDifference(SignalMath.rssiAtDistance(0.5, power), power);
				double farCutoffRssi = SignalMath.rssiDifference(SignalMath.rssiAtDistance(2.0, power), power);

				if (newZone != oldZone) {
					switch (oldZone) {
					case 0:
						if (!(newRssi > nearCutoffRssi + upperMargin))
							break;
						state.setZone(newZone);
						break;

					case 1:
						if ((!(newRssi < nearCutoffRssi - lowerMargin))
								&& (!(newRssi > farCutoffRssi + outerMargin)))
							break;
						state.setZone(newZone);
						break;

					case 2:
						state.setZone(newZone);
						break;
					}
				}

			}

			return ret;
		}

		public double getDistance(String key) {
			if (states.containsKey(key))
				return ((BeaconState)states.get(key)).getDistance();
			else
				return 0.0;
		}
	}
