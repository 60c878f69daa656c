/*
 * Callbacks for setting up a bottom bar and handling its item clicks and spinner selections.
 */
package com.meldavo.main;

import android.view.View;

public interface OnCreateBottomBarListener {

    boolean onCreateBottomBar(View bottomBar);

    boolean onBottomBarItemClick(int id);

    boolean onBottomBarSpinnerItemSelected(int position);

}
