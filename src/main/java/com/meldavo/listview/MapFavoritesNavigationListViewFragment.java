/*
 * Lets the user pick a start point from a list of favourite booths and launches route building
 * from it. A click on a row with a non-empty booth location UUID puts up a blocking progress
 * dialog and hands the UUID to a background job. That job calls executeTSPTask, then switches back
 * to the main thread to close the dialog. It then shows an updated favourites list on success, or
 * a toast on failure. Finally it dismisses this fragment.
 */
package com.meldavo.listview;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;

public class MapFavoritesNavigationListViewFragment extends ListViewFragmentWithFakeActionBar{

	ProgressDialog dialog;
	
	public MapFavoritesNavigationListViewFragment() {
		super();
	}

	public MapFavoritesNavigationListViewFragment(String meglink) {
		super();
		setFragmentMegLink(meglink);
	}
	
	/**
	 * Builds a non-cancelable-title dialog fragment with the search box hidden and an optional
	 * prompt line shown above the list.
	 */
	public static MapFavoritesNavigationListViewFragment newInstance(String meglink, boolean showTopListViewText) {
		MapFavoritesNavigationListViewFragment listViewFragment = new MapFavoritesNavigationListViewFragment(meglink);
		listViewFragment.title = LocalizationManager.getString("favorites_navigation_screen_title");
		listViewFragment.setFragmentMegLink(meglink);
		listViewFragment.setCancelable(true);
		listViewFragment.setStyle(STYLE_NO_TITLE,0);
		listViewFragment.setShowSearchBox(false);
		listViewFragment.setShowTopListViewText(showTopListViewText, LocalizationManager.getString("favorites_navigation_select_start_point"));
		
		return listViewFragment;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View listItemView,int position, long arg3) {
		Cursor cursor = (Cursor)adapterView.getItemAtPosition(position);
		if (cursor != null)
		{
			ContentValues cv = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, cv);
			
			final String boothLocationUuid = cursor.getString(cursor.getColumnIndex(FavoritesNavigationUtils.BOOTH_LOCATION_UUID_COLUMN));
			if (!TextUtils.isEmpty(boothLocationUuid))
			{
				showLoadingDialog();
				startTSPExecutionTask(boothLocationUuid);
			}
		}
	}
	
	private void showLoadingDialog()
	{
		// Wrapping the activity gives the progress dialog the Holo dialog theme.
		dialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user, so it stays up until the background job
		// ends.
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setMessage(LocalizationManager.getString("favorites_navigation_loading"));
		dialog.show();
	}
	
	private void cancelLoadingDialog()
	{
		// Guards against a dialog that was never created or is already gone.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	private void startTSPExecutionTask(final String boothLocationUuid)
	{
		AsyncJob.OnBackgroundJob job = new AsyncJob.OnBackgroundJob()
		{
			@Override
			public void doOnBackground()
			{	
				// Runs on the executor thread; the result is final so the main-thread job can read
				// it.
				final boolean success = MapFavoritesNavigationManager.getInstance(getActivity()).executeTSPTask(boothLocationUuid);
				AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob()
				{
					@Override
					public void doInUIThread()
					{
						// Closed before the attachment check so the spinner never outlives the
						// job.
						cancelLoadingDialog();
						if (getActivity() == null)
						{
							// Detached while the route was worked out: nothing is left to show.
							return;
						}
						
						if (success)
						{
							ListViewFragment mapFavoriteBoothsListFragment = FavoritesNavigationUtils.getMapNavigationFavoritesListFragment(getActivity(), true, false ,true);
							mapFavoriteBoothsListFragment.setShowMapFavoritesNavigationButton(true);
				        	mapFavoriteBoothsListFragment.show(getFragmentManager(), "mapFavoriteBoothSelectUpdated");
						}
						else if (getActivity() != null)
						{
							Toast.makeText(getActivity(), LocalizationManager.getString("favorites_navigation_route_not_found"), Toast.LENGTH_SHORT).show();
						}
						
						// Reached after both success and failure, closing this picker either way.
						dismiss();
					}
				});
			}
		};
		
		// Work goes to the application's shared map-navigation executor rather than a new thread.
		AsyncJob.doInBackground(job, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
	}
}
