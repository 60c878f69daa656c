/*
 * Shows the halls of a map as tabs, one per location row loaded by a cursor loader, each tab
 * holding a booth list restricted to that hall. The tab adapter binds each location's ROW_TOP to a
 * tab button. getFragment builds the booth list for a tab and rewrites its joins with that
 * location's uuid. The floor adapter must be set before the loader starts, since onCreateLoader
 * reads it.
 */
package com.meldavo.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.meldavo.R;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.OnCreateBottomBarListener;
import com.meldavo.utils.MeglinkUtils;

public class MapHallsTabsViewFragment extends TabsViewFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		OnCreateBottomBarListener {

	private SimpleCursorAdapter adapter;
	private String title;
	private CustomSimpleCursorAdapter floorAdapter;
	private static String MEGLINK_BUNDLE = "meglink";
	private String meglink;
	String query = null;
	
	/**
	 * The meglink is stored both on the instance and in the arguments bundle; getFragment reads it
	 * back from the arguments, which the framework keeps when it recreates the fragment.
	 */
	public static MapHallsTabsViewFragment newInstance(String megLink){
		MapHallsTabsViewFragment fragment = new MapHallsTabsViewFragment();
		fragment.setFragmentMegLink(megLink);
		
		//save megLink in arguments
		Bundle arguments = fragment.getArguments();
		if(arguments == null){
			arguments = new Bundle();
		}
		arguments.putString(MEGLINK_BUNDLE, megLink);
		fragment.setArguments(arguments);
		
		return fragment;
	}
	

	public void setFloorAdapter(CustomSimpleCursorAdapter floorAdapter) {
		this.floorAdapter = floorAdapter;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.detail_view_tab_button, null, new String[] { ((EntityColumns.LOCATION) null).ROW_TOP },
				new int[] { R.id.radio }, 0);

		setTabsAdapter(adapter);
		
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting on every resume reloads the halls; id 3 is the same one destroyed in
		// onDestroyView.
		getLoaderManager().restartLoader(3, null, this);
		getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, title));
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onDestroyView() {
		getLoaderManager().destroyLoader(3);
		super.onDestroyView();
	}

	@Override
	protected Fragment getFragment(int position) {
		// The adapter row at this position is the hall whose uuid filters the booth list.
		Cursor cursor = (Cursor) adapter.getItem(position);

		//read the megLink saved in the arguments
		if(getArguments() != null){
			meglink = getArguments().getString(MEGLINK_BUNDLE);
		}
		ListViewFragment fragment = (ListViewFragment) ListViewFragmentFactory.getListViewFragment(getActivity(),
				DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, null, true, meglink);

		fragment.setDisableFilterList(true);

		String boothLocation = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
		String booth = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
		String locationUuid = cursor.getString(cursor.getColumnIndex(((EntityColumns.LOCATION) null).UUID));
		String track = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.TRACK);

		// Every query provider of the list gets the same join. Booths are left-joined to their
		// track, so booths without a track stay. They are inner-joined to booth_location rows for
		// this hall only, which drops booths located elsewhere. Quotes in the uuid are doubled, so
		// a'b becomes 'a''b'.
		for (CustomSimpleCursorAdapter adapter : fragment.getQueryProviderVector()) {
			adapter.getQueryProvider().join = " left join " + track + " on " + booth + "." + ((EntityColumns.BOOTH) null).TRACK_UUID + "="
					+ track + "." + EntityColumns.TRACK.UUID + "  join " + boothLocation + " on " + boothLocation + "."
					+ EntityColumns.BOOTH_LOCATION.BOOTH + " = " + booth + "." + ((EntityColumns.BOOTH) null).UUID + " and " + boothLocation + "."
					+ EntityColumns.BOOTH_LOCATION.LOCATION + "='" + String.valueOf(locationUuid).replace("'", "''") + "'";
		}

		return fragment;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// setFloorAdapter must have been called before the loader starts; when the floor adapter
		// has no rows, no loader is returned.
		return floorAdapter.getCount() > 0 ? DBQueriesProvider.getMapHallsQuery().toCursorLoader(getActivity()) : null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor before the base class is notified of the new
		// rows.
		adapter.changeCursor(cursor);
		notifyDatasetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public boolean onCreateBottomBar(View bottomBarView) {
		ImageButton buttonLeft, buttonRight;
		buttonLeft = (ImageButton) bottomBarView.findViewById(R.id.bottomActionLeftIcon);
		buttonRight = (ImageButton) bottomBarView.findViewById(R.id.bottomActionRightIcon);
		// Resource 0 clears the left icon; the spinner is shown but disabled, so it cannot change
		// the selection.
		buttonLeft.setImageResource(0);
		buttonRight.setImageResource(R.drawable.action_location);
		buttonRight.setEnabled(true);

		Spinner spinner = (Spinner) bottomBarView.findViewById(R.id.bottomActionBarSpinner);
		spinner.setVisibility(View.VISIBLE);
		spinner.setEnabled(false);

		return true;
	}

	@Override
	public boolean onBottomBarItemClick(int buttonId) {
		return false;
	}

	@Override
	public boolean onBottomBarSpinnerItemSelected(int position) {
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public void setTitle(String title) {
		// Stored already formatted; onResume uses it when setting the activity title.
		this.title = MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, title);
	}

}
