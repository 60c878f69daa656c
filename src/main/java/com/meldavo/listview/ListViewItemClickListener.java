/*
 * Callback run when a list row is tapped, with the active filter strings passed along.
 */
package com.meldavo.listview;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

public interface ListViewItemClickListener {
	public abstract void onItemClick(FragmentActivity activity, AdapterView<?> parent, View view, int position, String[] filterString);
}
