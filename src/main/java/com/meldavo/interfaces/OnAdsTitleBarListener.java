/*
 * Callbacks for scroll direction changes and for hiding or showing the ads title bar.
 */
package com.meldavo.interfaces;

public interface OnAdsTitleBarListener {

	void onDownScrolling();
	void onUpScrolling();
	void hideAdsTitleBar();
	void showAdsTitleBar();
	
}
