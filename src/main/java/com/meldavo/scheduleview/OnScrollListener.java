package com.meldavo.scheduleview;

import android.view.View;

/**
 * Told whenever an ObservableScrollView changes its scroll position.
 */
public interface OnScrollListener {

    /**
     * Called on every scroll change, including each fling frame; v is the view that scrolled.
     */
    void onScrollChanged(View v);
}
