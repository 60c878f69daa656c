package com.meldavo.utils;

/**
 * Common constants for meglink values
 */
public class Meglink {

	// Meglink actions constants
	public interface MeglinkActions {
		/**
		 * Matched without case against the action part of a meglink.
		 */
		public static final String GENERAL = "general";
		public static final String COLLECTION = "collection";
	}
	
}
