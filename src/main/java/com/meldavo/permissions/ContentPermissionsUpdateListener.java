/*
 * Declares one no-argument callback, updateFragment, for implementers to supply.
 */
package com.meldavo.permissions;

public interface ContentPermissionsUpdateListener {
	public void updateFragment();
}
