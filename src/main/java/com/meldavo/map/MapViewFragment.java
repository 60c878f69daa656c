/*
 * Shows a venue map PDF through a MuPDF viewer, layers overlays on it (tapped-booth markers, booth
 * titles, booth logos, favorites, venue tours and a navigation route) and switches into a
 * route-planning navigation mode. Picking a floor leads to showMap, which places the reader view,
 * re-attaches every layer and restarts cursor loaders; onLoadFinished then hands each result to
 * the layer for that loader id. Navigation state is kept in two places: the route view's start and
 * end vertices, and the parameters bundle keys (navigationEnabled, favoritesNavigation and the
 * start/end node and booth-location UUIDs). getStartNodeUuid and getEndNodeUuid combine the two,
 * and enableNavigation and disableNavigation write them. A route is computed by
 * CalculateNavigationTask, whose callback focuses the route; the step buttons then walk its edges.
 * A booth focus request waits in focusingAnnotation/focusingLocation until the PDF reports it has
 * loaded, and displayMap then applies it.
 */
package com.meldavo.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.OnClickHotspots;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.actionbar.ActionBarMenuItem;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.fragments.DocumentDownloadProgressFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewItemClickListener;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.MainActivity;
import com.meldavo.main.OnCreateBottomBarListener;
import com.meldavo.map.logos.MapBoothLogosLayer;
import com.meldavo.map.navigation.CalculateNavigationTask;
import com.meldavo.map.navigation.MapNavigationManager;
import com.meldavo.map.navigation.MapNavigationRouteView;
import com.meldavo.map.navigation.NavigationStep;
import com.meldavo.map.navigation.NavigationUtils;
import com.meldavo.map.navigation.favorites.FavoriteNavigationPath;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Serves as the listener for hotspot taps, button clicks, touches on the navigation button, loader
 * callbacks, search-list scrolling, bottom-bar events and spinner selection. All of these lead
 * into the same floor, focus and navigation handling below.
 */
public class MapViewFragment extends BaseFragment implements OnClickHotspots, View.OnClickListener,
		View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener,
		OnCreateBottomBarListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Handed to CalculateNavigationTask by calculateNavigation. Its single method is where the
	 * fragment refreshes the navigation UI once a route has been computed.
	 */
	public interface CalculateNavigationTaskResponse {
		void onCalculateNavigationTaskResponseCompleted();
	}

	/**
	 * Passed to the MuPDFActivity built in showMap. The implementation there asks the booth logos
	 * layer to lay itself out again after a touch on the reader view, so the logos follow pan and
	 * zoom.
	 */
	public interface OnReaderViewOnTouchFinished {
		void readerViewOnTouchFinished();
	}

	/**
	 * Loader ids shared by restartLoaders, onCreateLoader and onLoadFinished. Each id chooses a
	 * query and the layer that receives its cursor. The ids only need to differ from one another.
	 */
	private int BOOTH_ICONS_CURSOR = 7;
	private int BOOTH_NAMES_CURSOR = 6;
	private int FAVORITES_CURSOR = 4;
	private int SEARCH_CURSOR = 3;
	private int MAP_CURSOR = 2;
	private int TOURS_CURSOR = 10;
	
	/**
	 * A focus request waiting to be applied. setFocusOnResume and the marker-click path in onClick
	 * set it. The runnable posted by setFocusOnResume clears it after adding the marker.
	 * saveInstanceState stores the UUIDs of both fields.
	 */
	AnnotationWrapper focusingAnnotation;
	ContentValues focusingLocation;
	
	/**
	 * Debounce for search typing. Each text change removes the previously posted runnable before
	 * posting a new one, so only the text that stays unchanged for 100 ms restarts the search
	 * loader.
	 */
	private Runnable searchQueryRunnable;
	private Handler handler;
	
	/**
	 * Booth-list adapter shared by the search result list. It is created once in setSearchAdapter
	 * and receives each search cursor in onLoadFinished.
	 */
	private CustomSimpleCursorAdapter searchAdapter;
	private ActionBarMenuItem searchMenuItem;
	
	private String title;

	// Views and layers
	private Spinner mapFloorSpinner;
	/**
	 * Spinner used in place of mapFloorSpinner while navigating in the isKMApp layout;
	 * getMapFloorSpinner chooses between the two.
	 */
	private Spinner mapNavigationFloorSpinner;
	// Map View
	private MapVenueView mapVenueView;
	/**
	 * Created only when map favorites are enabled; each use below also checks it for null.
	 */
	private MapFavoriteView mapFavoriteView;
	/**
	 * Static, so these two layers outlive a single fragment. initializeMapLayers creates them only
	 * when they are null, which lets a later instance reuse the earlier one's layers until
	 * onDestroy nulls them.
	 */
	private static MapBoothTitlesLayer mapBoothTitlesLayer;
	private static MapBoothLogosLayer mapBoothLogosLayer;
	private MapMarkerLayer markerLayer;
	private MapNavigationRouteView mapNavigationRouteView;

	/**
	 * Created lazily by showMap and torn down in onDestroyView. A null value means there is no
	 * viewer, and most paths that touch hotspots or centring check for it.
	 */
	MuPDFActivity muPDFActivity;

	// Navigation Section
	private boolean navigationEnabled;

	/**
	 * Floor rows injected through setMapFloorAdapter; a row's position is the floor spinner index.
	 * onCreateBottomBar, updateNavigationSection and focusNavigationRoute call getCount on it
	 * without a null check, so it has to be set before those run.
	 */
	private CustomSimpleCursorAdapter mapFloorAdapter;
	
	/**
	 * Set through setRightButtonVisibility and read only when onCreateBottomBar builds the
	 * non-isKMApp bottom bar.
	 */
	private boolean visibleRightButton = false;
	/**
	 * Route edge focused last. A null value marks the start state for the step buttons (see
	 * focusNavigationRoute). displayMap refocuses this edge after a floor's map reloads, and
	 * disableNavigation clears it.
	 */
	private Edge currentNavigationEdge;

	/**
	 * Registered by showMap when the viewer reports that the PDF is not loaded yet. It waits for
	 * the "pdf_loaded" action and then finishes what showMap deferred.
	 */
	BroadcastReceiver mapPDFLoadedBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while the fragment still has a view. displayMap is posted so that it runs
			// on the view's thread after the current work, and the receiver unregisters itself so
			// that each registration fires once.
			if (getView() != null) {
				getView().post(new Runnable() {
					@Override
					public void run() {
						displayMap();
					}
				});
				if (muPDFActivity != null) {
					muPDFActivity.setPDFLoaded(true);
				}
				if (getActivity() != null) {
					getActivity().unregisterReceiver(this);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Main-thread handler that the search debounce posts to. It is created here, before the
		// menu's query listener can use it.
		handler = new Handler();

		// The layers are built in onCreate rather than onCreateView, so they already exist when
		// the view is inflated and survive a view rebuilt from the back stack.
		initializeMapLayers();
		
		// The search adapter has to exist before onCreateView attaches it to the result list.
		setSearchAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The origin/destination screen is wired up first, because
		// updateNavigationSection later relies on its buttons.
		View v = View.inflate(getActivity(), R.layout.map_view_fragment, null);
		configureNavigationScreen(v);
		
		// The result list stays hidden until the search loader returns at least one row.
		ListView listView = (ListView)v.findViewById(R.id.searchResultList);
		listView.setAdapter(searchAdapter);
		listView.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		
		configureFloorSpinner(v);
		configureNavigationStepsView(v);
		configureNavigationFloorSpinner(v);

		// The isKMApp layout carries its own floor spinner, navigation button, compass and halls
		// button. Without isKMApp, the floor spinner comes from the bottom action bar instead (see
		// configureFloorSpinner).
		if(EventsManager.getInstance().isKMApp())
		{
			configureNavigationButton(v);
			showFloorSpinner(v);
			showNavigationButton(v);
			showCompass(v);
			configureFloorSpinnerButton(v);
			configureNavigationStepsView(v);
			configureNavigationFloorSpinner(v);
		}
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The title is set again on each resume, because navigation mode replaces it with the
		// navigation title.
		getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, title));
		
		KMShortcutsManager.getInstance(getActivity()).setShortcutSelected("meglink://maps/collection");
		
        // When the bundle says navigation was on, the origin/destination buttons are refreshed
        // from the route view.
        if (getParameters().getBoolean("navigationEnabled")) {
        	updateNavigationSection();
        }
        
        // The bottom bar is used only outside isKMApp, which matches onCreateBottomBar.
        if(!EventsManager.getInstance().isKMApp())
        {
        	getBottomActionBar().setVisibility(View.VISIBLE);
        }
        
        // Rebuilds the options menu, so that either the search item or the navigation title
        // matches the current mode.
        getActivity().supportInvalidateOptionsMenu();
    }

	@Override
	public void onDestroyView() {
		
		// The viewer belongs to the view; the layers stay for the view shown again from the back
		// stack and are dropped with the fragment.
		if (muPDFActivity != null) {
			muPDFActivity.onDestroyPdfViewer();
			muPDFActivity = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The static layers are shared, so clearing them here also clears them for any other instance.
		handler = null;
		mapNavigationRouteView = null;
		markerLayer = null;
		mapFavoriteView = null;
		mapVenueView = null;
		mapBoothTitlesLayer = null;
		mapBoothLogosLayer = null;

		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Releasing Back while navigating leaves navigation mode and consumes the key. Otherwise
		// the event goes to the base handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) { 
			if(getView() != null) {
				if (navigationEnabled) {
					disableNavigation();
					return true;	
				}
			}
		} 
		return super.onKey(v, keyCode, event);
	}

	
	/*
	 * The action bar is always displayed in the KM app.
	 */
	@Override
	public boolean shouldDisplayActionBar() {
		// The action bar is hidden only when the app is not isKMApp and the bundle says navigation
		// is on.
		return EventsManager.getInstance().isKMApp() || !getParameters().getBoolean("navigationEnabled");
	}

	/**
	 * Writes the pending focus UUIDs and the current route endpoints, under the keys read by
	 * restoreInstanceState and by getStartNodeUuid/getEndNodeUuid. An endpoint that resolves to
	 * null or empty, including "none", is left out.
	 */
	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		
		if (focusingLocation != null) {
			outState.putString(MapUtils.KEY_FOCUSING_LOCATION, focusingLocation.getAsString(EntityColumns.UUID));
		}
		if (focusingAnnotation != null) {
			outState.putString(MapUtils.KEY_FOCUSING_ANNOTATION, focusingAnnotation.getUuid());
		}
		// add startNodeUuid
		String startNodeUuid = getStartNodeUuid();
		if (!TextUtils.isEmpty(startNodeUuid)) {
			outState.putString(MapUtils.KEY_START_NODE_UUID, startNodeUuid);
		}
		// add endNodeUuid
		String endNodeUuid = getEndNodeUuid();
		if (!TextUtils.isEmpty(endNodeUuid)) {
			outState.putString(MapUtils.KEY_END_NODE_UUID, endNodeUuid);
		}
		
	}
	
	/**
	 * Reads only the parameters bundle. Unlike the node getters, the route view never overrides
	 * this value.
	 */
	public String getStartBoothLocationUuid() {
		String boothLocationUuid = null;
		if (getParameters() != null) {
			boothLocationUuid = getParameters().getString(MapUtils.KEY_START_BOOTH_LOCATION_UUID);
		}
		return boothLocationUuid;
	}
	
	/**
	 * Resolves the origin node in order: the bundle value, then the route view's start vertex if
	 * one is set, and finally a case-insensitive "none" turns into null. Examples: a bundle value
	 * of "A" with a start vertex "B" gives "B"; a bundle value of "NONE" with no vertex gives
	 * null.
	 */
	public String getStartNodeUuid() {
		String startNodeUuid = null;
		if (getParameters() != null) {
			startNodeUuid = getParameters().getString(MapUtils.KEY_START_NODE_UUID);
		}
		if (mapNavigationRouteView != null && mapNavigationRouteView.getStartVertex() != null) {
			startNodeUuid = mapNavigationRouteView.getStartVertex().getUuid();
		}
		if (startNodeUuid != null && startNodeUuid.equalsIgnoreCase("none")) {
			startNodeUuid = null;
		}
		return startNodeUuid;
	}
	
	/**
	 * Same as getStartBoothLocationUuid, but for the destination key.
	 */
	public String getEndBoothLocationUuid() {
		String boothLocationUuid = null;
		if (getParameters() != null) {
			boothLocationUuid = getParameters().getString(MapUtils.KEY_END_BOOTH_LOCATION_UUID);
		}
		return boothLocationUuid;
	}

	/**
	 * Same precedence as getStartNodeUuid, using the end vertex. The result also decides
	 * bothNodesSet and whether the empty navigation layout is shown.
	 */
	public String getEndNodeUuid() {
		String endNodeUuid = null;
		if (getParameters() != null) {
			endNodeUuid = getParameters().getString(MapUtils.KEY_END_NODE_UUID);
		}
		if (mapNavigationRouteView != null && mapNavigationRouteView.getEndVertex() != null) {
			endNodeUuid = mapNavigationRouteView.getEndVertex().getUuid();
		}
		if (endNodeUuid != null && endNodeUuid.equalsIgnoreCase("none")) {
			endNodeUuid = null;
		}		
		return endNodeUuid;
	}

	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);

		// On a fresh start there is no saved state, so the caller's parameters are used instead;
		// this lets a caller open the map focused on a booth.
		if (savedInstanceState == null) {
			// Restore focus to annotation and location, if specified
			savedInstanceState = getParameters();
		}
		// Focus is not restored when navigation was on, because applying a focus leaves navigation
		// mode (see setFocusOnResume).
		if (savedInstanceState != null && !savedInstanceState.getBoolean("navigationEnabled")) {

			String location = savedInstanceState.getString(MapUtils.KEY_FOCUSING_LOCATION);
			String annotation = savedInstanceState.getString(MapUtils.KEY_FOCUSING_ANNOTATION);
			// The focus is stored only when both the location and the annotation rows resolve. If
			// either one is missing, the map opens with no focus.
			if (!TextUtils.isEmpty(location)) {
				ContentValues contentsLocation = DBQueriesProvider.getLocationFirstRowQuery(
						getActivity(), location, EntityColumns.UUID, true).toContentValues(getActivity());
				if (contentsLocation != null && !TextUtils.isEmpty(annotation)) {
					ContentValues contentValues = DBQueriesProvider.getAnnotationQuery(
							getActivity(), annotation, EntityColumns.UUID, true).toContentValues(getActivity());
					if (contentValues != null) {
						AnnotationWrapper annotationWrapper = new AnnotationWrapper(contentValues);
						setFocusOnResume(annotationWrapper, contentsLocation);
					}
				}
			}
		}

	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		
		// Enables a custom action-bar view in both modes, since the search item supplies one.
		ActionBar actionBar = this.getActionBar(getActivity());
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
		}
		
        // Navigation mode adds no search item; it hides the drawer indicator and shows the
        // navigation title instead.
        if (navigationEnabled) {
        	configureDrawerIndicatorVisibility(false);
            getActivity().setTitle(LocalizationManager.getString("map_navigation_title"));
        } else {
    		// Built fresh on each menu creation, so the listeners below always belong to the
    		// current search view.
    		final SearchView searchView = getCustomizedSearchView(LocalizationManager.getString("search_hint_maps"));
    		// Configure the search info and add any event listeners...

    		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

    			// Hides the keyboard and clears the query. The cleared text passes through
    			// onQueryTextChange, so the search loader is restarted with an empty query.
    			public boolean onQueryTextSubmit(String query) {
    				Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
    				searchView.setQuery("", true);
    				return false;
    			}
    			
    			// Debounces the search. For example, when "a" and then "ab" are typed within 100
    			// ms, the runnable for "a" is removed before it runs and only "ab" is searched.
    			public boolean onQueryTextChange(final String newText) {

    				handler.removeCallbacks(searchQueryRunnable);
    				searchQueryRunnable = (new Runnable() {
    					@Override
    					public void run() {
    						Bundle b = new Bundle();
    						b.putString("searchQuery", newText);
    						restartLoaders(b, true);
    					}
    				});
    				handler.postDelayed(searchQueryRunnable, 100);

    				return true;
    			}

    		});
    		
    		// Group 1, order 1. The id R.id.search_icon is what onOptionsItemSelected recognises.
    		searchMenuItem = menu
					.add(1, R.id.search_icon, 1,
							LocalizationManager.getString("search"));
    		
    		searchMenuItem.setIcon(R.drawable.action_search)
    				 .setTitle(LocalizationManager.getString("search"))
    				 .setActionView(searchView);
    		
    		// Expanding the search blanks the action-bar icon. Collapsing it restores the event
    		// icon when that is configured, hides the results, shows the compass again and
    		// restarts the search loader with an empty bundle, so the query is null.
    		searchMenuItem.setOnActionExpandListenerCompact(new MenuItemCompat.OnActionExpandListener() {
    			
    			@Override
    			public boolean onMenuItemActionExpand(MenuItem item) {
    				getActionBar(getActivity()).setIcon(android.R.color.transparent);
    				return true;
    			}
    			
    			@Override
    			public boolean onMenuItemActionCollapse(MenuItem item) {
    				
    			    if(CurrentEventConfigurationProvider.isActionBarIconEnabled())
        				getActionBar(getActivity()).setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
    				
    				getView().findViewById(R.id.searchResultList).setVisibility(View.GONE);
    				
    				showCompass(getView());
    				
    				restartLoaders(new Bundle(), true);
    				return true;
    			}
    		});    		
    					
    		// The item collapses to its icon when it is closed, and onItemClick relies on that
    		// collapse to close the search.
    		searchMenuItem.setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		// Home is always consumed. It only leaves navigation mode; it never pops the fragment.
		if(item.getItemId() == android.R.id.home)
		{
			if(navigationEnabled)
			{
				disableNavigation();
			}
			handled = true;
			return handled;
		}else if(item.getItemId() == R.id.search_icon)
		{
			// The search item is marked handled so its action view can expand.
			handled = true;
		}else return super.onOptionsItemSelected(item);
		
		return handled;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Navigation mode resumes with the saved endpoints (see the comment below). Otherwise the
		// requested floor index is applied, and an index past the loaded floors, such as 3 when
		// there are two floors, is ignored.
		if (getParameters().getBoolean("navigationEnabled")) {
			// The nodes are set before a favorites route starts calculating in the background,
			// which setting them again would clear.
			setNodes();
			startNavigation();
		} else {
			if (getMapFloorAdapter() != null) {
				int selectedFloorIndex = getParameters()
						.getInt(MapUtils.KEY_SELECTED_FLOOR_INDEX, 0);
				if (selectedFloorIndex < getMapFloorAdapter().getCount()) {
					onBottomBarSpinnerItemSelected(selectedFloorIndex);
				}
			} 
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Each id turns its argument into a query; an id with no branch returns null. MAP_LOCATION
		// arguments carry the column=quoted-UUID selection that showMap builds, while
		// LOCATION_UUID carries the bare UUID.
		if (id == MAP_CURSOR) {
			String mapID = args.getString(EntityColumns.MAP_LOCATION);
			loader = DBQueriesProvider.getAnnotationQuery(this.getActivity(), null,
					mapID, true).toCursorLoader(getActivity());
		} else if (id == SEARCH_CURSOR) {
			String searchQuery = args.getString("searchQuery");
			loader = DBQueriesProvider.getSearchInMapQuery(this.getActivity(), searchQuery)
					.toCursorLoader(getActivity());
		} else if (id == FAVORITES_CURSOR) {
			String locationUuid = args.getString(EntityColumns.MAP_LOCATION);
			loader = DBQueriesProvider.getFavoriteBoothsInMapQuery(getActivity(), locationUuid)
					.toCursorLoader(getActivity());
		} else if (id == BOOTH_NAMES_CURSOR) {
			String locationUUID = args.getString(EntityColumns.LOCATION_UUID);
			loader = DBQueriesProvider.getAnnotationQuery(this.getActivity(), locationUUID,
					EntityColumns.MAP_LOCATION, true).toCursorLoader(getActivity());
		} else if (id == BOOTH_ICONS_CURSOR) {
			String locationUUID = args.getString(EntityColumns.MAP_LOCATION);
			loader = DBQueriesProvider.getBoothsWithLogosInMapQuery(locationUUID).toCursorLoader(getActivity());
		} else if (id == TOURS_CURSOR ) {
			String locationUUID = args.getString(EntityColumns.MAP_LOCATION);
			loader = DBQueriesProvider.getBoothsInMapQuery4Venues(getActivity(), locationUUID).toCursorLoader(getActivity());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// MAP_CURSOR replaces all hotspots with one per annotation row; without a viewer the
		// cursor is ignored.
		if (loader.getId() == MAP_CURSOR) {
			if (muPDFActivity != null) {
				muPDFActivity.clearAllHotSpots();
				if (cursor != null && cursor.getCount() > 0) {
					// The count check above guarantees a first row, so the do-while visits each
					// row exactly once.
					cursor.moveToFirst();
					do {
						ContentValues annotationCv = new ContentValues();
						DatabaseUtils.copyCursorToContentValues(cursor, annotationCv);
						AnnotationWrapper annotation = new AnnotationWrapper(annotationCv);
						HotSpot hotspot = new HotSpot(annotation);
						muPDFActivity.addHotSpot(hotspot);
					} while (cursor.moveToNext());
				}
			}
		} else if (loader.getId() == SEARCH_CURSOR) {
			// While results exist, the map controls are hidden so they do not cover the list. An
			// empty or null cursor restores the controls and hides the list.
			if (getView() != null && getView().findViewById(R.id.searchResultList) != null) {
				ListView lv = (ListView)getView().findViewById(R.id.searchResultList);
				if (cursor != null && cursor.getCount() > 0) {
					lv.setVisibility(View.VISIBLE);
					
					hideCompass(getView());
					hideNavigationFloorSpinner(getView());
					hideNavigationButton(getView());
					hideFloorSpinner(getView());
				} else {
					lv.setVisibility(View.GONE);
					
					showCompass(getView());
					showNavigationButton(getView());
					showFloorSpinner(getView());
					hideNavigationFloorSpinner(getView());
				}
				
				// Image loading for the adapter is bound to the list that shows the results.
				if (searchAdapter != null) {
					searchAdapter.setImageServiceComponents(lv, this.activityComponent, 0);
				}
				
			}

			// A null cursor leaves the adapter's previous rows in place.
			if (cursor != null && searchAdapter != null) {
				searchAdapter.changeCursor(cursor);
				searchAdapter.notifyDataSetChanged();
			}
		} else if (loader.getId() == TOURS_CURSOR) {
			// Each layer loader feeds its layer only if that layer exists, because it is created
			// only when its feature flag is on.
			if (mapVenueView != null) {
				mapVenueView.setupVenueToursInMapFromCursor(cursor);
			}
		} else if (loader.getId() == FAVORITES_CURSOR) {
			if (mapFavoriteView != null) {
				mapFavoriteView.setupFavoritesInMapFromCursor(cursor);
			}
		} else if (loader.getId() == BOOTH_NAMES_CURSOR) {
			// The titles and logos layers are emptied before being rebuilt, since they are static
			// and reused across floors and instances.
			if (mapBoothTitlesLayer != null) {
				mapBoothTitlesLayer.removeAllViews();
				mapBoothTitlesLayer.setupFromCursor(cursor);				
			}
		} else if (loader.getId() == BOOTH_ICONS_CURSOR) {
			if (mapBoothLogosLayer != null) {
				mapBoothLogosLayer.removeAllViews();
				mapBoothLogosLayer.setupBoothLogosFromCursor(cursor);
			}
		} else if (loader.getId() == TOURS_CURSOR) {
			if (mapVenueView != null) {
				mapVenueView.setupVenueToursInMapFromCursor(cursor);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		// A search row is a booth. The click follows booth, then the booth location whose number
		// matches the row, then the annotation, then its map location, and finally focuses there.
		Cursor cursor = (Cursor)adapterView.getItemAtPosition(position);
		
		if( cursor != null ) {
			// Get the Booth ID
			String boothId = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
			// Column read by name because the search query supplies "boothNumber" in addition to
			// the booth columns.
			String boothNumber = cursor.getString(cursor.getColumnIndex("boothNumber"));
			
			if (!TextUtils.isEmpty(boothId)) {
				// Get the Booth Location for this Booth ID.
				Cursor boothLocationCursor = DBQueriesProvider.getBoothLocationQuery(
						getActivity(), boothId, EntityColumns.BOOTH, null).toCursor(getActivity());
				// The booth location is the one of the row's stand (a booth may have several). A
				// booth with no location row makes the click do nothing except collapse the search.
				if (boothLocationCursor != null && boothLocationCursor.moveToFirst() && boothLocationCursor.getCount() > 0) {
					// Scans forward until the booth number matches or the last row is reached. For
					// rows A1, B2, C3 and a booth number of B2, the cursor stops on the second
					// row; for Z9 it stops on C3, the last row.
					while (!boothLocationCursor.isLast() && !TextUtils.equals(boothNumber, boothLocationCursor.getString(
							boothLocationCursor.getColumnIndex(EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER)))) {
						boothLocationCursor.moveToNext();
					}
					// Get the Location for this Booth Location.
					ContentValues boothLocationContentValues = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(boothLocationCursor, boothLocationContentValues);
					// The booth location row points at the annotation that draws this stand on the
					// map.
					String annotationUUID = boothLocationContentValues.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION);
					
					Cursor possibleCursor = DBQueriesProvider.getAnnotationQuery(getActivity(), 
											annotationUUID, EntityColumns.UUID, true).toCursor(getActivity());
					
					if (possibleCursor != null && possibleCursor.moveToFirst()) {
						// Get the Annotation for this Location
						ContentValues annotationCv = new ContentValues();
						DatabaseUtils.copyCursorToContentValues(possibleCursor, annotationCv);
						AnnotationWrapper annotation = new AnnotationWrapper(annotationCv);
						
						// The annotation's map location identifies the floor row, which
						// setFocusOnResume uses to pick the spinner position.
						String mapLocation = annotation.getMapLocation();
						
						ContentValues locationContentValues = DBQueriesProvider.getLocationFirstRowQuery(getActivity(),
								mapLocation, EntityColumns.UUID, true).toContentValues(getActivity());

						// If the map is ready this focuses right away; otherwise the focus stays
						// pending for displayMap.
						setFocusOnResume(annotation, locationContentValues);
						possibleCursor.close();
					}
					boothLocationCursor.close();
				}
			}
		}
		
		// Collapsing the search runs the collapse listener, which hides the result list and
		// restores the map controls.
		searchMenuItem.collapseActionView();
	}
	
	@Override
	public void onClickHotSpots(Vector<HotSpot> hotspots) {
		
		// Outside navigation, a tap replaces all markers with the tapped hotspots. During
		// navigation taps are ignored, so the route markers stay.
		if (!navigationEnabled) {
			// remove all previous annotations
			markerLayer.removeAllViews();	
			// removeAllViews on the preceding line runs first, so only the hotspots of the latest
			// tap are shown.
			markerLayer.addAnnotationFromHotSpots(getActivity(), hotspots);
		}
		 
	}

	@Override
	public void onLongPressHotSpots(Vector<HotSpot> hotspots) {}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change on the result list hides the soft keyboard.
		if (getView() != null)
			Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
		
	/* **************************************
	 * ***** OnItemSelectedListener methods
	 ****************************************/
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Handles the in-layout spinners; the bound check drops positions beyond the loaded
		// floors.
		if (getMapFloorAdapter() != null && getMapFloorAdapter().getCount() > position) {
			handleFloorSpinnerItemSelected(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/* **********************************
	 * ***** OnClickListener methods
	 ************************************/

	
	@Override
	public void onClick(View view) {
		// Dispatches by view id. Views with no matching id are taken to be marker views from
		// MapMarkerLayer, whose tags carry the annotation and booth query.
		final int id = view.getId();
		
		if (id == R.id.open_map_halls_layout) 
		{
			MapUtils.displayHallsListView(getActivity());
		} else if (id == R.id.swapNavigationButton) {
			switchNavigationNodes();
		} else if (id == R.id.originButton) {
			showExhibitorsListViewFragment(R.id.origin_selection);
		} else if (id == R.id.destinationButton) { 
			showExhibitorsListViewFragment(R.id.destination_selection);
		} else if (id == R.id.navigation_button) {
			startNavigation();
		} else if (id == R.id.navigatePreviousLayout ||
						id == R.id.navigateNextLayout) {
			// setNavigationRightButtonText stores the isStart tag. An untagged view counts as not
			// being the start button.
			boolean isStart = false;
			if(view.getTag(R.id.isStartButton) != null)
				isStart = (Boolean)view.getTag(R.id.isStartButton);
			
			// When the next button shows "start", the route is calculated. Favorites navigation
			// skips this because its route was already calculated in
			// setNodesUpdateAndCalculateNavigation, so its next button steps instead.
			if (id == R.id.navigateNextLayout && isStart && !isMapFavoritesNavigationEnabled()) {
				calculateNavigation(false);
			} else {
				handleOnClickNavigationSteps(id);
			}
		} else {
			// Get the booths query for this view
			String mapLocation = (String) view.getTag(MapMarkerLayer.MAP_ANNOTATION_MULTIPLE_BOOTHS_QUERY);
			
			// The current floor row is kept as the pending focus location.
			this.focusingLocation = getFloorAdapterContentValuesForPosition(getSelectedFloor());
			
			// Get the annotation
			this.focusingAnnotation = (AnnotationWrapper) view.getTag(MapMarkerLayer.MAP_ANNOTATION);

			if (this.focusingAnnotation != null) {
				// Casting null to EntityColumns.LOCATION only serves to reach its static column
				// names; no instance is involved.
				String annotationUUID = this.focusingAnnotation.getUuid();

				// Get the first location for this annotation
				ContentValues styleLocation = DBQueriesProvider.getLocationFirstRowQuery(
						this.getActivity(), annotationUUID, ((EntityColumns.LOCATION) null).ANNOTATION, true)
				.toContentValues(getActivity());
				
				// A location tied to this annotation opens that location's detail screen. Without
				// one, the annotation is treated as a multi-booth area and its booths are queried
				// through the marker's query tag.
				if(styleLocation != null) {
					// Location found for the annotation
					String vuuid = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.LOCATION.name() + "/" + styleLocation.getAsString(((EntityColumns.LOCATION) null).UUID);
					
					BaseFragment detailViewFragment = DetailViewWithSectionsFragment.getInstance(vuuid);
					
					BaseFragment.pushFragmentToBackStack(this.getActivity().getSupportFragmentManager(), detailViewFragment, null, getActivity());
				} else {
					// Multiple Booths in the Location
					Cursor boothList = DBQueriesProvider.getBoothQuery(
							MapViewFragment.this.getActivity(), null,
							mapLocation).toCursor(getActivity());
					if (boothList != null) {
						// A single booth opens its detail directly. Otherwise the booths are
						// listed in a cancellable dialog.
						if (boothList.getCount() == 1 && boothList.moveToFirst()) {
							String boothUUID = boothList.getString(boothList.getColumnIndex(EntityColumns.UUID));
							String vuuid = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name() + "/" + boothUUID;
							
							BaseFragment detailViewFragment = DetailViewWithSectionsFragment.getInstance(vuuid);
							
							BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), detailViewFragment, vuuid, getActivity());
						} else {
							// A fresh booth adapter is made for each dialog and takes the cursor
							// from the query above.
							final CustomSimpleCursorAdapter exhibitorAdapter = 
								AdapterFactory.adapterForId(this.getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
							
							exhibitorAdapter.changeCursor(boothList);
							
							Dialog dialog = new AlertDialog.Builder(getActivity())
								.setAdapter(exhibitorAdapter, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The adapter's item is its cursor already positioned at
										// the tapped row.
										Cursor selectedBooth = (Cursor)exhibitorAdapter.getItem(which);
										String boothUUID = selectedBooth.getString(selectedBooth.getColumnIndex(EntityColumns.UUID));
										String vuuid = "meglink://" + DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.toString().toLowerCase() + "/" + boothUUID;
										
										BaseFragment detailViewFragment = DetailViewWithSectionsFragment.getInstance(vuuid);
										
										BaseFragment.pushFragmentToBackStack(MapViewFragment.this.getActivity().getSupportFragmentManager(), detailViewFragment, vuuid, getActivity());
									}
								})
								.setCancelable(true)
								.create();

							// Image loading is bound to the dialog's own list, which exists once
							// create() has run.
							exhibitorAdapter.setImageServiceComponents(((AlertDialog) dialog).getListView(), this.activityComponent, 0);
							
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					}
				}
			}
		}
	}

	/* **************************
	 * ***** OnTouch methods
	 ***************************/
	/*
	 * used for setting the colored overlay when the navigation
	 * button is pressed and released
	 * 
	 */
	@Override
    public boolean onTouch(View view, MotionEvent event) {

		ImageButton imgNavigationBackgroundOverlay = null;
		// Looked up on every touch; this assumes the isKMApp layout in which
		// configureNavigationButton registered this listener.
		imgNavigationBackgroundOverlay = (ImageButton)getView().findViewById(R.id.btnNavigationBackgroundOverlay);

		if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.navigation_button) {
			// if touch down event and the view is navigation button
			float[] hsv = new float[3];
			// Darkens the primary colour by scaling its HSV value by 0.9. For example, a value of
			// 0.8 becomes 0.72 while hue and saturation are kept.
			Color.colorToHSV(CurrentEventConfigurationProvider.getEventPrimaryColor(), hsv);
			hsv[2] *= 0.9; // value component
			int color = Color.HSVToColor(hsv);
			imgNavigationBackgroundOverlay.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		} else {
			// otherwise set the primary color
		   	imgNavigationBackgroundOverlay.getBackground().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		}
	    // Returning false leaves the event unconsumed, so the click listener still starts
	    // navigation.
	    return false;
    }
	
	/* **********************************
	 * ***** Interface implementation
	 **********************************/
	
	@Override
	public void setTitle(String title) {
		// Stored already formatted for the map entity; onResume and disableNavigation reapply it.
		this.title = MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, title);
	}
	
	@Override
	public boolean onCreateBottomBar(View view) {
		// Only the non-isKMApp layout uses the bottom bar. Returning true tells the caller that
		// the buttons were configured.
		boolean buttonsAreEnabled = false;
		if(!EventsManager.getInstance().isKMApp())
		{
			ImageButton leftButton = (ImageButton) view.findViewById(R.id.bottomActionLeftIcon);
			ImageButton rightButton = (ImageButton) view.findViewById(R.id.bottomActionRightIcon);

			leftButton.setEnabled(true);
			rightButton.setEnabled(true);

			// In map mode, the left button starts navigation when map navigation is enabled, and
			// the right button follows visibleRightButton.
			if (!getParameters().getBoolean("navigationEnabled")) {
				if (CurrentEventConfigurationProvider.isMapNavigationEnabled()) {
					leftButton.setImageResource(R.drawable.action_navigation);
				}
				leftButton.setVisibility(CurrentEventConfigurationProvider.isMapNavigationEnabled() ? View.VISIBLE : View.GONE);
				rightButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.menu_icons_map_list));
				rightButton.setVisibility((this.visibleRightButton) ? View.VISIBLE : View.GONE);
				
				// Reapplying the selected floor makes the map load for the current position; an
				// invalid position becomes 0 (see getSelectedFloor).
				getMapFloorSpinner().setVisibility(View.VISIBLE);
				if (getMapFloorAdapter().getCount() > 0) {
					int position = getSelectedFloor();
					
					onBottomBarSpinnerItemSelected(position);
				}
				// With a single floor, the spinner stays visible only as a label.
				if (getMapFloorAdapter().getCount() == 1) {
					getMapFloorSpinner().setEnabled(false);
				}
			} else {
				// In navigation mode both arrows are hidden, because step navigation uses the
				// in-layout previous/next layouts, and the floor spinner is disabled.
				leftButton.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);				
				leftButton.setImageResource(R.drawable.sessions_left_arrow);
				rightButton.setImageResource(R.drawable.sessions_right_arrow);
				getMapFloorSpinner().setVisibility(View.VISIBLE);
				getMapFloorSpinner().setEnabled(false);
			}
			buttonsAreEnabled = true;			
		}
		return buttonsAreEnabled;
	}
			
	@Override
	public boolean onBottomBarItemClick(int viewId) {
		boolean buttonWasIdentified = true;
		// While navigating, any bottom-bar id is passed to step handling, which ignores ids it
		// does not know, and the click is reported as handled.
		if(navigationEnabled) {
			handleOnClickNavigationSteps(viewId);
		} else {
			// In map mode only the left icon is handled; for any other id the method returns false
			// so the caller can handle it.
			if (viewId == R.id.bottomActionLeftIcon) {
				LoggingUtils.logInAnalytics("tapped_map_navigation_button|");
				startNavigation();
			}
			else
				buttonWasIdentified = false;
		}
		return buttonWasIdentified;
	}
	
	@Override
	public boolean onBottomBarSpinnerItemSelected(int position) {
		boolean handledEvent = false;
		// Same bound check as onItemSelected; returns true only when a floor was applied.
		if (getMapFloorAdapter() != null && getMapFloorAdapter().getCount() > position) {
			handleFloorSpinnerItemSelected(position);
			handledEvent = true;
		}
		
		return handledEvent;
	}
	

	
	/* ********************************
	 * ***** Private methods
	 **********************************/
	private void initializeMapLayers() {
		// The viewer is always rebuilt by showMap; the marker layer and the route view are new for
		// each fragment.
		muPDFActivity = null;
		markerLayer = new MapMarkerLayer(getActivity());
		markerLayer.setOnAnnotationClickListener(this);
		mapNavigationRouteView = new MapNavigationRouteView(getActivity());
		
		// The favorites tour list, if any, comes from the parameters and is kept by the route view
		// for FavoriteNavigationPath.
		if (CurrentEventConfigurationProvider.isFavoritesNavigationEnabled() && getParameters() != null) {
			ArrayList<String> favoritesNavigationBoothLocations = getParameters().getStringArrayList("favoritesNavigationList");
			mapNavigationRouteView.setFavoritesNavigationBoothLocations(favoritesNavigationBoothLocations);
		}
		
		// The venue tours layer exists only when highlightMaps is 1, matching the TOURS_CURSOR
		// condition in restartLoaders.
		if(MapUtils.highlightMaps == 1)
		{
			mapVenueView = new MapVenueView(getActivity());
		}
		
		if(FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled())
		{
			mapFavoriteView = new MapFavoriteView(getActivity());
		}
		
		// The static layers are created only when missing, so an existing instance is reused.
		if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled() && mapBoothTitlesLayer == null) {
			mapBoothTitlesLayer = new MapBoothTitlesLayer(getActivity());
		}
		
		if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled() && mapBoothLogosLayer == null) {
			mapBoothLogosLayer = new MapBoothLogosLayer(getActivity());
		}		
	}
	
	public void setMapFloorAdapter(CustomSimpleCursorAdapter mapFloorAdapter) {
		this.mapFloorAdapter = mapFloorAdapter;
	}
	
	public CustomSimpleCursorAdapter getMapFloorAdapter() {
		return this.mapFloorAdapter;
	}
	
	/**
	 * Without isKMApp, the bottom bar's spinner is taken and no listener is set here; with
	 * isKMApp, the in-layout spinner reports to onItemSelected and its arrow is tinted.
	 */
	private void configureFloorSpinner(View view) {
		
		Spinner floorsSpinner = null;
		
		if(!EventsManager.getInstance().isKMApp())
		{
			floorsSpinner = (Spinner) getBottomActionBar().findViewById(R.id.bottomActionBarSpinner);
		}else{
			floorsSpinner = (Spinner) view.findViewById(R.id.mapFloorSpinner);
			floorsSpinner.setOnItemSelectedListener(this);
			
			final ImageView imageView = (ImageView) view.findViewById(R.id.map_floor_spinner_arrow);
			imageView.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		}
		mapFloorSpinner = floorsSpinner;
	}
	
	private void configureNavigationFloorSpinner(View view) {
		Spinner navigationFloorsSpinner = (Spinner) view.findViewById(R.id.mapNavigationFloorSpinner);

		if(navigationFloorsSpinner != null)
		{
			// Shares the floor adapter, so positions match the main spinner. It starts disabled
			// and only shows the floor during navigation.
			navigationFloorsSpinner.setAdapter(this.getMapFloorAdapter());
			navigationFloorsSpinner.setOnItemSelectedListener(this);
			navigationFloorsSpinner.setEnabled(false);

			mapNavigationFloorSpinner = navigationFloorsSpinner; 
		}
	}
	
	private Spinner getMapFloorSpinner() {
		// During isKMApp navigation, floor reads and writes go to the navigation spinner; in every
		// other case they go to the main spinner.
		Spinner spinner = navigationEnabled && EventsManager.getInstance().isKMApp() ? mapNavigationFloorSpinner : mapFloorSpinner ;
		return spinner;
	}
	
	private int getSelectedFloor() {
		Spinner spinner = getMapFloorSpinner();
		
		// INVALID_POSITION, meaning nothing is selected yet, is changed to 0 and written back, so
		// callers always get a usable index.
		int selected = spinner.getSelectedItemPosition();
		
		if (selected == AdapterView.INVALID_POSITION) {
			spinner.setSelection(0);
			selected = 0;
		}
		
		return selected;
	}
	
	private void handleFloorSpinnerItemSelected(int position) {
		ContentValues mapRow = getFloorAdapterContentValuesForPosition(position);
		
		// The floor label is used only for the analytics event.
		String selectedMapName = mapRow.getAsString(EntityColumns.FLOOR_LABEL);
		
		// Logging
		LoggingUtils.logInAnalytics("screen_maps_switched_to_floor|" + selectedMapName);
		
		// Loading the map restarts every layer loader for the new floor.
		showMap(mapRow);

		// Checks the bundle rather than the in-memory flag, so a floor change during restored
		// navigation also refreshes the endpoint buttons.
		if(getParameters().getBoolean("navigationEnabled"))
			updateNavigationSection();
	}
	
	private boolean setAppropriatePositionInFloorAdapter(ContentValues location, String annotation)  {
		boolean floorAlreadySelected = true;
		
		// The floor defaults to 0 when neither the location nor the annotation's map location has
		// a MAPFLOOR. MAPFLOOR is used directly as a spinner position.
		int mapFloor = 0;
		// If the given location has no floor, it is looked up through the annotation's own map
		// location.
		if (location.getAsInteger(EntityColumns.MAPFLOOR) == null) {
			ContentValues annotationCv = DBQueriesProvider.getAnnotationQuery(
					getActivity(), annotation, EntityColumns.UUID, false).toContentValues(getActivity());
			if (annotationCv != null) {
				String locationUUID = annotationCv.getAsString(EntityColumns.MAP_LOCATION);
				if (!TextUtils.isEmpty(locationUUID)) {
					ContentValues locationCv = DBQueriesProvider.getLocationFirstRowQuery(
							getActivity(), locationUUID, EntityColumns.UUID, true).toContentValues(getActivity());
					if (locationCv != null && locationCv.getAsInteger(EntityColumns.MAPFLOOR) != null) {
						mapFloor = locationCv.getAsInteger(EntityColumns.MAPFLOOR);
					}
				}
			}
		} else {
			mapFloor = location.getAsInteger(EntityColumns.MAPFLOOR);
		}
		
		int selectedFloor = getSelectedFloor();
		
		// Returns true when the floor is already shown. Otherwise it selects the floor and returns
		// false, and setFocusOnResume then keeps the focus pending. Example: MAPFLOOR 2 with the
		// spinner at 0 selects position 2 and returns false.
		if (mapFloor != selectedFloor) {
			floorAlreadySelected = false;
		}
		
		if (!floorAlreadySelected) {
			setPositionInFloorSpinner(mapFloor);
		}
		
		return floorAlreadySelected;
	}
	
	/**
	 * Tolerates a missing spinner; setting the selection is what leads to the floor's map being
	 * loaded.
	 */
	private void setPositionInFloorSpinner(int selectedItemPosition) {
		Spinner spinner = getMapFloorSpinner();
		if(spinner != null)
			spinner.setSelection(selectedItemPosition);
	}

	public void setRightButtonVisibility(boolean visible) {
		this.visibleRightButton = visible;
	}
	
	/**
	 * Shows the halls-list entry with its divider, and tints the label and icon with the event
	 * colour. The layout and divider are optional, but the label and image must exist.
	 */
	private void configureFloorSpinnerButton(View view) {
		
		// open halls list view layout
		View floorsButtonLayout = view.findViewById(R.id.open_map_halls_layout);
		
		if (floorsButtonLayout != null) {
			floorsButtonLayout.setOnClickListener(this);
			floorsButtonLayout.setVisibility(View.VISIBLE);
		}
		
		// divider
		View dividerView = view.findViewById(R.id.divider);
		if (dividerView != null) {
			dividerView.setVisibility(View.VISIBLE);
		}
		
		TextView halls_button_title = (TextView)view.findViewById(R.id.map_button_text);
		halls_button_title.setText(LocalizationManager.getString("map_action_show_halls_list"));
		halls_button_title.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		
		ImageView halls_button_image = (ImageView)view.findViewById(R.id.map_button_image);
		halls_button_image.setImageResource(R.drawable.km_menu_icons_map_list);
		halls_button_image.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * Each show/hide helper below does nothing outside isKMApp or when the view is null.
	 */
	private void showFloorSpinner(View view) {
		if(EventsManager.getInstance().isKMApp() && view != null)
		{
			View floorSpinner = view.findViewById(R.id.mapFloorSpinnerLayout);
			floorSpinner.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hiding the floor spinner and hiding or showing the navigation button also require map
	 * navigation to be enabled, so without it they stay as the layout set them.
	 */
	private void hideFloorSpinner(View view) {
		if(CurrentEventConfigurationProvider.isMapNavigationEnabled() && EventsManager.getInstance().isKMApp() && view != null)
		{
			View floorSpinner = view.findViewById(R.id.mapFloorSpinnerLayout);
			floorSpinner.setVisibility(View.GONE);
		}
	}
	
	private void hideCompass(View view) {
		if(EventsManager.getInstance().isKMApp() && view != null)
		{
			view.findViewById(R.id.imgCompass).setVisibility(View.GONE);
		}
	}
	
	private void showCompass(View view) {
		if(EventsManager.getInstance().isKMApp() && view != null)
		{
			view.findViewById(R.id.imgCompass).setVisibility(View.VISIBLE);
		}
	}
	
	private void hideNavigationFloorSpinner(View view) {
		if(EventsManager.getInstance().isKMApp() && view != null)
		{
			view.findViewById(R.id.mapNavigationFloorSpinner).setVisibility(View.GONE);
			view.findViewById(R.id.mapNavigationFloorSpinnerLayout).setVisibility(View.GONE);
		}
	}
	
	private void showNavigationFloorSpinner(View view) {
		if(EventsManager.getInstance().isKMApp() && view != null)
		{
			view.findViewById(R.id.mapNavigationFloorSpinnerLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.mapNavigationFloorSpinner).setVisibility(View.VISIBLE);
		}
	}
	
	private void hideNavigationButton(View view) {
		if(CurrentEventConfigurationProvider.isMapNavigationEnabled() && EventsManager.getInstance().isKMApp() && view != null)
		{
			view.findViewById(R.id.navigation_button).setVisibility(View.GONE);
		}
	}
	
	private void showNavigationButton(View view) {
		if(CurrentEventConfigurationProvider.isMapNavigationEnabled() && EventsManager.getInstance().isKMApp() && view != null)
		{
			view.findViewById(R.id.navigation_button).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The icon is forced to white over a primary-coloured overlay. The button starts navigation on
	 * click, and onTouch darkens the overlay while it is pressed.
	 */
	private void configureNavigationButton(View view) {
		final ImageButton imgNavigation = (ImageButton) view.findViewById(R.id.btnNavigationIcon);
		imgNavigation.getDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
		
		final ImageButton imgNavigationBackgroundOverlay = (ImageButton) view.findViewById(R.id.btnNavigationBackgroundOverlay);
		imgNavigationBackgroundOverlay.getBackground().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
		view.findViewById(R.id.navigation_button).setOnClickListener(this);
		view.findViewById(R.id.navigation_button).setOnTouchListener(this);
	}
	
	private void setSearchAdapter() {
		// Created once. The row hook shows the booth number in the bottom row of each result, so
		// several stands of one booth can be told apart.
		if (searchAdapter == null) {
			searchAdapter = 
				AdapterFactory.adapterForId(this.getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
			searchAdapter.setOnViewListener(new CustomSimpleCursorAdapter.OnViewListener() {
				@Override
				public void onGetView(int position, View view) {
					
					Cursor cursor = (Cursor)searchAdapter.getItem(position);
					TextView rowBottom = (TextView) view.findViewById(R.id.rowBottom);
					rowBottom.setVisibility(View.VISIBLE);
					rowBottom.setText(cursor.getString(cursor.getColumnIndex("boothNumber")));
				}
			});
		}
	}	
	
	private void restartLoaders (Bundle bundle, boolean onlySearchLoader ) {
		// Map mode restarts the annotation loader plus the loader of each layer whose feature is
		// on; search mode restarts only the search loader. restartLoader drops any earlier loader
		// with the same id.
		if (!onlySearchLoader) {
			getLoaderManager().restartLoader(MAP_CURSOR, bundle, this);
			if (FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled()) {
				getLoaderManager().restartLoader(FAVORITES_CURSOR, bundle, this);
			}
			if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
				getLoaderManager().restartLoader(BOOTH_NAMES_CURSOR, bundle, this);
			}
			if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
				getLoaderManager().restartLoader(BOOTH_ICONS_CURSOR, bundle, this);
			}
			if (MapUtils.highlightMaps == 1)
				getLoaderManager().restartLoader(TOURS_CURSOR, bundle, this);
		} else {
			getLoaderManager().restartLoader(SEARCH_CURSOR, bundle, this);
		}
	}
	
	/* *****************************************
	 * ***** Layer specific configuration
	 ********************************************/
	private void clearMapBoothLogosLayout() {
		// The clear* helpers hide and empty a layer while a new PDF loads; the show* helpers
		// reveal it again from displayMap.
		if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled() && mapBoothLogosLayer != null) {
			mapBoothLogosLayer.setVisibility(View.INVISIBLE);
			mapBoothLogosLayer.removeAllViews();
		}
	}

	private void showMapBoothLogosLayer() {
		if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled() && mapBoothLogosLayer != null) {
			mapBoothLogosLayer.setVisibility(View.VISIBLE);
		}
	}
	
	private void removeMapBoothLogosView() {
		// The remove* helpers detach a layer from its old reader group. Android rejects addView
		// for a view that still has a parent, so this must happen before setLayersInMapPDFView.
		if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled() && mapBoothLogosLayer != null && mapBoothLogosLayer.getParent() != null) {
			ViewGroup vg = (ViewGroup) mapBoothLogosLayer.getParent();
			vg.removeView(mapBoothLogosLayer);
		}
	}
	
	private void clearMapBoothTitlesLayout() {
		if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled() && mapBoothTitlesLayer != null) {
			mapBoothTitlesLayer.setVisibility(View.INVISIBLE);
			mapBoothTitlesLayer.removeAllViews();
			mapBoothTitlesLayer.requestLayout();
		}
	}

	private void showMapBoothTitlesLayer() {
		if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled() && mapBoothTitlesLayer != null) {
			mapBoothTitlesLayer.setVisibility(View.VISIBLE);
		}
	}
	
	private void removeMapBoothTitlesView() {
		if (CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled() && mapBoothTitlesLayer != null && mapBoothTitlesLayer.getParent() != null) {
			ViewGroup vg = (ViewGroup) mapBoothTitlesLayer.getParent();
			vg.removeView(mapBoothTitlesLayer);
		}
	}
	
	
	private void clearMarkerLayer() {
		if (markerLayer != null) {
			markerLayer.removeAllViews();
			markerLayer.setVisibility(View.INVISIBLE);
		}
	}

	private void showMarkerLayer() {
		if (markerLayer != null) {
			markerLayer.setVisibility(View.VISIBLE);
		}
	}	
	
	private void removeMapLayerView() {
		if (markerLayer != null && markerLayer.getParent() != null) {
			ViewGroup vg = (ViewGroup) markerLayer.getParent();
			vg.removeView(markerLayer);
		}
	}
	
	/**
	 * Only hides the route; the computed edges stay in the route view.
	 */
	private void clearMapNavigationRouteView() {
		if (mapNavigationRouteView != null) {
			mapNavigationRouteView.setVisibility(View.INVISIBLE);
		}
	}

	private void showMapNavigationRouteView() {
		if (mapNavigationRouteView != null) {
			mapNavigationRouteView.setVisibility(View.VISIBLE);
		}
	}	
	
	private void removeMapNavigationRoutView() {
		if (mapNavigationRouteView != null && mapNavigationRouteView.getParent() != null) {
			ViewGroup vg = (ViewGroup) mapNavigationRouteView.getParent();
			vg.removeView(mapNavigationRouteView);
		}
	}
	
	private void removeMapFavoriteView() {
		if(FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled() && mapFavoriteView != null && mapFavoriteView.getParent() != null) {
			ViewGroup vg = (ViewGroup)mapFavoriteView.getParent();
			vg.removeView(mapFavoriteView);
		}
	}
	
	private void removeMapVenueView() {
		if(mapVenueView != null && mapVenueView.getParent() != null) {
			ViewGroup vg = (ViewGroup)mapVenueView.getParent();
			vg.removeView(mapVenueView);
		}
	}
	
	/**
	 * Detaches the reader view from its previous container so it can be added to the fresh one.
	 */
	private void removePdfReaderView(View v) {
		if (v != null) {
			ViewGroup parent = (ViewGroup)v.getParent();
			if (parent != null)
				parent.removeView(v);
		}
	}
	
    /**
     * Downloads the location map and shows it once downloaded
     * @param location
     * @param mapOriginalPath
     */
	private void downloadMap(final ContentValues location, String mapOriginalPath) {
		
		// The location's ROW_TOP value serves as the title of the download progress.
		String locationUuid = location.getAsString(EntityColumns.UUID);
		String title = location.getAsString(EntityColumns.ROW_TOP);
		DocumentDownloadProgressFragment.downloadMap(
				locationUuid, 
				getActivity(), 
				title, 
				mapOriginalPath, 
				new DocumentDownloadProgressFragment.OnAssetDownloadListener() {
			
			@Override
			public void onAssetDownloaded(String server, String callingId, String localAssetPath) {
			
				MapViewFragment.this.showMap(location);
				
			}
		});
		
	}

	/**
	 * Retrieves the map PDF and displays it.
	 * 
	 * @param locationContentValues
	 */
	private void showMap(ContentValues locationContentValues) {
		// Without a view there is nothing to attach to, and the call has no effect.
		if (this.getView() != null) {
			ViewGroup layout = (ViewGroup)this.getView().findViewById(R.id.mapViewContainer);
			// The container is emptied before the reader view is added again.
			layout.removeAllViews();
			
			// The viewer is reused across floor changes; it is rebuilt only after onDestroyView
			// has nulled it.
			if (muPDFActivity == null) {
				muPDFActivity = new MuPDFActivity(this.getActivity(), new OnReaderViewOnTouchFinished() {
					
					@Override
					public void readerViewOnTouchFinished() {
						if (mapBoothLogosLayer != null) {
							mapBoothLogosLayer.requestLayout();
						}						
					}
				});
				muPDFActivity.setHotspotClickListener(this);
			}

            // A null reader view with a path means the PDF is not on the device yet, so it is
            // downloaded and this method runs again afterwards. When both are null, nothing is
            // shown.
            String mapLocation = MapUtils.getMapLocationPath(locationContentValues);
			View readerView = muPDFActivity.getView(mapLocation);
			if (readerView == null && mapLocation != null) {
				downloadMap(locationContentValues, mapLocation);
			} else if (readerView != null) {
				removePdfReaderView(readerView);
				layout.addView(readerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				
				// The logos and route layers need the reader view to follow its page transform.
				if (CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled() && mapBoothLogosLayer != null) {
					mapBoothLogosLayer.setReaderView(muPDFActivity.getPdfReaderView());
				}
				
				if (mapNavigationRouteView != null) {
					mapNavigationRouteView.setReaderView(muPDFActivity.getPdfReaderView());
				}
				
				// Clear all hotspots
				muPDFActivity.clearAllHotSpots();
				
				// An already loaded PDF is displayed now. Otherwise the layers are hidden and
				// emptied, and mapPDFLoadedBroadcast calls displayMap when the viewer broadcasts
				// "pdf_loaded".
				if(muPDFActivity.isPDFLoaded()) {
					displayMap();
				} else {
					clearMarkerLayer();
					clearMapNavigationRouteView();
					clearMapBoothTitlesLayout();
					clearMapBoothLogosLayout();
					this.getActivity().registerReceiver(mapPDFLoadedBroadcast, new IntentFilter("pdf_loaded"));
				}
				
				// remove layers from parent
				removeMapLayerView();
				// The layers are detached before setLayersInMapPDFView re-adds them.
				removeMapNavigationRoutView();
				removeMapFavoriteView();
				removeMapVenueView();
				removeMapBoothTitlesView();
				removeMapBoothLogosView();
				
				setLayersInMapPDFView();
				
				Bundle bund = new Bundle();
				// For a location UUID u, MAP_LOCATION holds the column name, "=", and u in single
				// quotes, which the annotation, favorites, logos and tours queries take as a
				// selection. LOCATION_UUID holds the bare u.
				bund.putString(EntityColumns.MAP_LOCATION, new StringBuilder().append(EntityColumns.MAP_LOCATION).append("='").append(locationContentValues.getAsString(EntityColumns.UUID)).append("'").toString());
				bund.putString(EntityColumns.LOCATION_UUID, locationContentValues.getAsString(EntityColumns.UUID));
				
				restartLoaders(bund, false);
				
				// While navigating, this call leaves the mode on; because enableNavigation is
				// guarded by navigationEnabled, it only logs and sets the bundle flag again.
				if(navigationEnabled)
					startNavigation();
			}
		}		
	}
	
	private void setLayersInMapPDFView()
	{
		// Assumes the viewer exists, which showMap guarantees. The marker layer is added last,
		// after the optional layers.
		muPDFActivity.getAdapter().setNavigationView(mapNavigationRouteView);
		
		if (mapBoothLogosLayer != null && CurrentEventConfigurationProvider.isMapExhibitorLogosEnabled()) {
			muPDFActivity.getAdapter().addBoothLogosToGroupView(mapBoothLogosLayer);
		}
		if (mapBoothTitlesLayer != null && CurrentEventConfigurationProvider.isMapExhibitorInfoEnabled()) {
			muPDFActivity.getAdapter().addBoothTitlesToGroupView(mapBoothTitlesLayer);
		}
		if (mapFavoriteView != null && FavoritesManager.getInstance(getActivity()).isMapFavoritesEnabled()) {
			muPDFActivity.getAdapter().addFavoriteBoothsToGroupView(mapFavoriteView);
		}
		if(mapVenueView != null) {
			muPDFActivity.getAdapter().addVenueBoothsToGroupView(mapVenueView);
		}
		muPDFActivity.getAdapter().addMarkerLayerToGroupView(markerLayer);
	}
	
	private void displayMap() {
		// Applies a pending focus first; if the floor still has to change, that focus keeps
		// waiting.
		if (focusingAnnotation != null || focusingLocation != null) {
			setFocusOnResume(focusingAnnotation, focusingLocation);
		}
		
		// Refocuses the remembered route edge, for example after focusNavigationRoute switched
		// floors; a null edge only updates the step buttons.
		focusNavigationRoute(currentNavigationEdge);
		
		showMapNavigationRouteView();
		showMapBoothLogosLayer();
		showMapBoothTitlesLayer();
		showMarkerLayer();
	}
	
	/**
	 * Sets the annotation focus for the MuPDF view to FocusingAnnotation
	 */
	private void setFocusOnResume(AnnotationWrapper annotation, ContentValues location) {
		
		// The request is stored before checking the viewer, so it survives until displayMap when
		// the map is not ready yet.
		focusingAnnotation = annotation;
		focusingLocation = location;
		
		if (muPDFActivity != null && this.getView() != null && (focusingAnnotation != null || focusingLocation != null)) {
			if (focusingLocation != null && focusingAnnotation != null) {

				// If the floor has to change first, the method returns with the focus still
				// pending. The reload of that floor's map then calls displayMap, which tries
				// again.
				if (!setAppropriatePositionInFloorAdapter(location, annotation.getUuid())) {
					// the floor doesn't match the annotation yet
					return;
				}
				
				// A copy taken now, so the centring uses this annotation even if the field is
				// replaced before the runnable runs.
				final AnnotationWrapper annotationToFocus = focusingAnnotation;
				getView().post(new Runnable() {
					public void run() {
						if (muPDFActivity != null && annotationToFocus != null && annotationToFocus.getBoundingBoxNormalizedRect() != null) {
							muPDFActivity.setCenterAndScale(annotationToFocus.getBoundingBoxNormalizedRect());
						}
					}
				});
			}

			// Posted after the centring. With only a location, nothing happens and the location
			// stays pending.
			this.getView().post(new Runnable() {
				public void run() {
					if (focusingAnnotation != null) {
						
						if (mapNavigationRouteView != null)
							mapNavigationRouteView.reset();
						
						// Focusing a booth always leaves navigation mode. This is why
						// calculateNavigation clears any pending focus first.
						disableNavigation();
						
						if (markerLayer != null) {
							markerLayer.addAnnotationFromAnnotation(getActivity(), focusingAnnotation);
						}
						// Clearing the fields makes a later displayMap skip this focus.
						focusingAnnotation = null;
						focusingLocation = null;
					}
				}
			});
		}

	}
	
	/* **********************************************
	 * ***** Navigation Section
	 ***********************************************/
	
	private void setNodes() {
		
		// Each endpoint is loaded from the node table and paired with its booth location; an empty
		// or "none" endpoint is skipped and left as it is.
		String startVertexUuid = getStartNodeUuid();
		if (!TextUtils.isEmpty(startVertexUuid)) {
			setNavigationNodeFromUuid(R.id.origin_selection, startVertexUuid, getStartBoothLocationUuid());
		}
	
		String endVertexUuid = getEndNodeUuid();
		if (!TextUtils.isEmpty(endVertexUuid)) {
			setNavigationNodeFromUuid(R.id.destination_selection, endVertexUuid, getEndBoothLocationUuid());
		}
		
	}
	
	/**
	 * Starts the navigation mode if the graph has been created
	 */
	private void startNavigation() {
		
		// Without the event graph no route can be computed, so the mode is refused and a toast is
		// shown instead.
		boolean graphCreated = MapNavigationManager.getInstance(getActivity()).isEventGraphCreated();
			
		if (graphCreated) {
			
			enableNavigation();
		}
		else {
			Toast.makeText(getActivity(), LocalizationManager.getString("navigation_not_ready"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Enables the navigation mode
	 */
	private void enableNavigation() {
		
		// The bundle flag on the next line is written even when the mode is already on; the setup
		// below runs only on the first entry.
		LoggingUtils.logInAnalytics("tapped_map_navigation_button|");
		// Save user is using navigation
		getParameters().putBoolean("navigationEnabled", true);
		
		if (!navigationEnabled) {
			if (mapBoothLogosLayer != null) {
				mapBoothLogosLayer.showMapBoothLogos(false);
			}
			
			// Ads, shortcuts and the map controls are hidden to make room for the route-plan
			// section.
			enableTitleBarAds(false);
			((MainActivity)getActivity()).hideAdsTitleBar();
			
			KMShortcutsManager.getInstance(getActivity()).hideShortcutsBar();
			
			hideNavigationButton(getView());
			hideCompass(getView());
			hideFloorSpinner(getView());
			
			navigationEnabled = true;
			// Tapped-booth markers are cleared so only route markers appear.
			markerLayer.removeAllViews();
			
			// The map container is hidden until there is a route; the origin and destination
			// buttons go back to their prompts.
			this.getView().findViewById(R.id.mapViewContainer).setVisibility(View.GONE);
			this.getView().findViewById(R.id.navigationRoutePlanSection).setVisibility(View.VISIBLE);
			
			configureOriginDestinationButtons(getView(), R.id.originButton, null);
	        configureOriginDestinationButtons(getView(), R.id.destinationButton, null);
	        
			switchBetweenMapAndNavigationViews();
			getActivity().supportInvalidateOptionsMenu();
			
			// On first entry the route starts at its first step.
			boolean focusOnLastEdge = false;
	        setNodesUpdateAndCalculateNavigation(focusOnLastEdge);
		}
	}
	
	private void setNodesUpdateAndCalculateNavigation(boolean focusOnLastEdge) {
		// Regular navigation waits for the user to press start; a favorites leg is calculated
		// right away and the map is shown again for it.
		setNodes();

	    updateNavigationSection();
        if (isMapFavoritesNavigationEnabled()) {
        	calculateNavigation(focusOnLastEdge);
        	getView().findViewById(R.id.mapViewContainer).setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Disables the navigation mode
	 */
	private void disableNavigation() {
		// The bundle is reset even when the mode was not on, so restored state cannot re-enter
		// navigation. The rest runs only when the mode was on.
		getParameters().putBoolean("navigationEnabled", false);
		getParameters().putBoolean("favoritesNavigation", false);
		getParameters().putStringArrayList("favoritesNavigationList", null);
		if (navigationEnabled){
			if (mapBoothLogosLayer != null) {
				mapBoothLogosLayer.showMapBoothLogos(true);
			}
			configureDrawerIndicatorVisibility(true);
			getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.MAP, title));
			
			// The stored endpoints are dropped, so the next navigation session starts empty.
			getParameters().remove(MapUtils.KEY_START_NODE_UUID);
			getParameters().remove(MapUtils.KEY_END_NODE_UUID);
			getParameters().remove(MapUtils.KEY_START_BOOTH_LOCATION_UUID);
			getParameters().remove(MapUtils.KEY_END_BOOTH_LOCATION_UUID);
			
			enableTitleBarAds(true);
			((MainActivity)getActivity()).showAdsTitleBar();
			
			KMShortcutsManager.getInstance(getActivity()).showShortcutsBar();
			
			showNavigationButton(getView());
			showCompass(getView());
			showFloorSpinner(getView());
			hideNavigationFloorSpinner(getView());
			
			// The flag must be false before switchBetweenMapAndNavigationViews, which then shows
			// the map side.
			navigationEnabled = false;
			markerLayer.removeAllViews();
			mapNavigationRouteView.reset();
			// With the edge cleared, displayMap no longer refocuses an old route.
			currentNavigationEdge = null;
			displayMapNavigationStepsInfo(false);
			displayMapNavigationStepsView(false);
			
			this.getView().findViewById(R.id.navigationRoutePlanSection).setVisibility(View.GONE);
			this.getView().findViewById(R.id.mapViewContainer).setVisibility(View.VISIBLE);
			switchBetweenMapAndNavigationViews();
			updateNavigationSection();
			getActivity().supportInvalidateOptionsMenu();
		}
	}
	

	
	/*
	 * Shows a ListViewFragment with all of the exhibitors for the origin/destination selections.
	 * 
	 * @param selectionType origin or destination selection
	 */
	private void showExhibitorsListViewFragment(final int selectionType) 
	{
		// A null list means nothing is shown for this selection.
		final ListViewFragment list = NavigationUtils.getMapNavigationExhibitorsListFragment(this.getActivity(), selectionType);
		
		if (list != null)
		{
			list.setOnItemOnClickListener(new ListViewItemClickListener() 
			{
				@Override
				public void onItemClick(FragmentActivity activity,
						AdapterView<?> parent, View view, int position,
						String[] filterCriteriaValues) 
				{
					// The dialog is dismissed before the node is resolved.
					list.dismiss();
					
					Cursor cursor = (Cursor)parent.getItemAtPosition(position);
					
					ContentValues cv = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cursor, cv);
					
					// A booth row carries the booth location of its stand.
					String boothLocationUuid = cv.getAsString(FavoritesNavigationUtils.BOOTH_LOCATION_UUID_COLUMN);
					if(!TextUtils.isEmpty(boothLocationUuid)) {
						setNavigationNodeFromBoothLocationUuid(selectionType, boothLocationUuid);
					} else {
						// A row with no booth location (an entrance) is used directly as the node
						// values, with no booth location.
						setNavigationNodeFromBoothLocationUuid(selectionType, cv, null);
					}
				}
			});
		
			list.show(this.getFragmentManager(), "boothSelect");
		}
	}
	
	
	/**
	 * The first node row matching the UUID, in label order, becomes the vertex; if no row is
	 * found, the endpoint is left unchanged.
	 */
	private void setNavigationNodeFromUuid(int selectionType, String nodeUuid, String boothLocationUuid) {
		Cursor cursor = DBQueriesProvider.getNodeQuery(this.getActivity(), EntityColumns.NODE.UUID, nodeUuid, EntityColumns.LABEL + " ASC" ).toCursor(getActivity());
		
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ) {
			ContentValues cv = new ContentValues();
			DatabaseUtils.copyCursorToContentValues(cursor, cv);
			setNavigationNodeFromBoothLocationUuid(selectionType, cv, boothLocationUuid);
			cursor.close();
		}
	
	}
	
	private void setNavigationNodeFromBoothLocationUuid(int selectionType,
			ContentValues cv, String boothLocationUuid) {
		// The vertex is built straight from the row values, so an entrance row works without a
		// booth location.
		final Vertex node = new Vertex(cv);
		
		if (mapNavigationRouteView != null) {
			// Any selection id other than origin or destination leaves both endpoints unchanged.
			mapNavigationRouteView.setIsSwitching(false);
			if (selectionType == R.id.origin_selection) {
				mapNavigationRouteView.setStartNode(node, boothLocationUuid);
			} else if (selectionType == R.id.destination_selection) {
				mapNavigationRouteView.setEndNode(node, boothLocationUuid);
			}
		}
		
		// Refreshes the buttons and, once both endpoints exist, puts the steps bar in its start
		// state.
		showStartButton();
	}
			
	/*
	 * Sets either the origin or the destination vertex to the navigationRouteView.
	 * This is used when changing the origin and destination nodes.
	 */
	private void setNavigationNodeFromBoothLocationUuid(int selectionType, String boothLocationUuid) {

		// The chain is booth location, then annotation, then the graph node attached to that
		// annotation. A missing link leaves the endpoint unchanged, but the UI is still refreshed.
		ContentValues boothLocationContentValues = DBQueriesProvider.getBoothLocationQuery(
				this.getActivity(), boothLocationUuid, EntityColumns.UUID, null).toContentValues(getActivity());
		
		//if booth location found
		if (boothLocationContentValues != null) {
			String annotationUuid = boothLocationContentValues.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION);
			
			if (!TextUtils.isEmpty(annotationUuid)) {
				ContentValues annotationContentValues = DBQueriesProvider.getAnnotationQuery(
						this.getActivity(), annotationUuid, EntityColumns.UUID, true).toContentValues(getActivity());

				if (annotationContentValues != null) {
					AnnotationWrapper annotationWrapper = new AnnotationWrapper(annotationContentValues);
					
					// The node comes from the navigation graph itself, so the route task can
					// search from it.
					Vertex node =  MapNavigationManager.getInstance(getActivity()).getNodeForAnnotation(annotationWrapper.getUuid());
					
					mapNavigationRouteView.setIsSwitching(false);
					
					if (selectionType == R.id.origin_selection) {
						mapNavigationRouteView.setStartNode(node, boothLocationUuid);
					} else if (selectionType == R.id.destination_selection) {
						mapNavigationRouteView.setEndNode(node, boothLocationUuid);
					}			
				}
			}
		}
		
		showStartButton();
	}
	
	
	/**
	 * Updates the navigation view according to if one or both nodes are specified.  
	 * If a node is missing while navigating we show an empty state message.
	 */
	private void switchBetweenMapAndNavigationViews() {
		// The switcher is taken to hold two children, the map container and the empty-navigation
		// layout, and showNext/showPrevious move between them.
		ViewSwitcher vs = (ViewSwitcher)this.getView().findViewById(R.id.mapViewSwitcher);
		
		int currentViewId = vs.getCurrentView().getId();
		
		boolean navigationEndEmptyNode = false;
		
		// Outside navigation the map side is always chosen. In navigation, a missing origin or
		// destination shows the empty layout; for example, with only an origin the switcher moves
		// to emptyNavigationLayout.
		if (navigationEnabled)
			navigationEndEmptyNode = (getStartNodeUuid() == null || getEndNodeUuid() == null);
		if (navigationEndEmptyNode) {
			if (currentViewId != R.id.emptyNavigationLayout) {
				vs.showNext();
				// The posted refresh calls back into this method, but by then the current view
				// already matches, so no further switch or post happens.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						updateNavigationSection();				
					}
				});
			}
		} else {
			if (currentViewId != R.id.mapViewContainer) {
				vs.showPrevious();
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						updateNavigationSection();				
					}
				});
			} 
		}
	}
	
	/**
	 * Updates the navigation section with the start and end node strings.
	 * 
	 */
	private void updateNavigationSection() {
		// Does nothing until floors are loaded, because the navigation views depend on a floor
		// being shown.
		if(mapNavigationRouteView != null && getMapFloorAdapter().getCount() != 0) {
			switchBetweenMapAndNavigationViews();
			
			Vertex startVertex = mapNavigationRouteView.getStartVertex();
			Vertex endVertex = mapNavigationRouteView.getEndVertex();
			
			String startNodeText = getNavigationNodeText(startVertex);
			String endNodeText = getNavigationNodeText(endVertex);
			
			// The swap button is coloured as active when either endpoint has a name;
			// configureOriginDestinationButtons falls back to the prompt when a name is null.
			configureSwapNavigationButton(this.getView(), !TextUtils.isEmpty(startNodeText) || !TextUtils.isEmpty(endNodeText));
			configureOriginDestinationButtons(this.getView(), R.id.originButton, (TextUtils.isEmpty(startNodeText) ? null : startNodeText));
			configureOriginDestinationButtons(this.getView(), R.id.destinationButton, (TextUtils.isEmpty(endNodeText) ? null : endNodeText));
		}
	}
	
	private String getNavigationNodeText( Vertex navNode) {
		String rowTopText = null;
		// A node's own label wins. Otherwise the booth title is reached through annotation, then
		// booth location, then booth. When neither exists the result is null and the button shows
		// its prompt.
		if( navNode != null && !TextUtils.isEmpty(navNode.getLabel())) {
			rowTopText = navNode.getLabel();
		} else if( navNode != null && !TextUtils.isEmpty(navNode.getAnnotationUuid())) {
			String annotationUuid = navNode.getAnnotationUuid();
			ContentValues boothLocationContentValues = DBQueriesProvider.getBoothLocationQuery(getActivity(), 
											annotationUuid, EntityColumns.ANNOTATION, null).toContentValues(getActivity());
			
			if (boothLocationContentValues != null) {
				String boothUuid = boothLocationContentValues.getAsString(EntityColumns.BOOTH_LOCATION.BOOTH);
				if (!TextUtils.isEmpty(boothUuid)) {
					ContentValues boothContentValues = DBQueriesProvider.getBoothQuery(
							getActivity(), boothUuid, EntityColumns.UUID).toContentValues(getActivity());
					if (boothContentValues != null) {
						rowTopText = boothContentValues.getAsString(EntityColumns.TITLE);
					}
				}
			}
		}
		return rowTopText;
	}
	
	
	/**
	 * Switches the origin and destination nodes 	
	 */
	private void switchNavigationNodes() {
		
		// Both vertices and booth locations are read before reset, which clears the route.
		Vertex startVertex = mapNavigationRouteView.getStartVertex();
		Vertex endVertex = mapNavigationRouteView.getEndVertex();
		
		String startBoothLocation = mapNavigationRouteView.getStartBoothLocation();
		String endBoothLocation = mapNavigationRouteView.getEndBoothLocation();
		
		// The switching flag tells the route view that these setStartNode/setEndNode calls come
		// from a swap.
		mapNavigationRouteView.setIsSwitching(true);
		mapNavigationRouteView.reset();
		
		mapNavigationRouteView.setStartNode(endVertex, endBoothLocation);
		mapNavigationRouteView.setEndNode(startVertex, startBoothLocation);
		
		// The route is not recalculated here; with both endpoints set, the steps bar returns to
		// its start state.
		showStartButton();
	}
	
	
	/*
	 * Focuses the navigation route on the given edge.
	 */
	private void focusNavigationRoute(final Edge focusingEdge) {
    	// Without the route view or a fragment view there is nothing to focus.
    	if(mapNavigationRouteView != null && getView() != null) {
    		// The buttons are in their start state until an edge has been focused.
    		this.updateNavigationStepsVisibility( currentNavigationEdge == null );
    		// If there is an edge set?
    		if (focusingEdge != null) {
    			this.currentNavigationEdge = focusingEdge;
    			
    			// Look for the selected position and the new position
    			boolean switchMap = false;
    			// Finds the floor row whose UUID equals the location of the edge's destination.
    			int currentSpinnerPosition = getSelectedFloor();
    			for(int position = 0; position < getMapFloorAdapter().getCount(); position++ ) {
    				
    				ContentValues rowValues = getFloorAdapterContentValuesForPosition(position);
    				
    				if(focusingEdge.getDestination().getLocationUuid().equals(rowValues.getAsString(EntityColumns.UUID))) {
    					
    					// The edge lies on another floor, so the layers are hidden and the spinner
    					// moves. The reload of that floor then calls displayMap, which comes back
    					// here with currentNavigationEdge and centres it.
    					if( currentSpinnerPosition != position ) {
    						// Clear Layers
    						clearMarkerLayer();
    						clearMapNavigationRouteView();
    						clearMapBoothTitlesLayout();
    						clearMapBoothLogosLayout();
    						setPositionInFloorSpinner(position);
    						switchMap = true;
    					}
    					
    					break;
    				}
    			}
    			
    			// Centres only when the floor is already shown; after a floor switch the centring
    			// waits for the reload.
    			if( !switchMap )
    				centerAndScalePDFView( currentNavigationEdge );
    			
    			// Until the floors have loaded there is no map to mark; displayMap refocuses the
    			// route once it has.
    			if (getMapFloorAdapter().getCount() != 0) {
    				ContentValues spinnerItem = getFloorAdapterContentValuesForPosition(getSelectedFloor());
    				String locationUuid = spinnerItem.getAsString(EntityColumns.UUID);
    				
    				// Marks the route annotations that belong to the floor currently selected.
    				markerLayer.setNavigationRouteAnnotations(locationUuid, mapNavigationRouteView);
    			}
    		}
    	}
    }
	
	/**
	 * Copies the floor row at the given position; the position has to be below the adapter count.
	 */
	private ContentValues getFloorAdapterContentValuesForPosition(int position) {
		ContentValues cv = new ContentValues();
		Cursor item = (Cursor)getMapFloorAdapter().getItem(position);
		DatabaseUtils.copyCursorToContentValues(item, cv);
	
		return cv;
	}
    
    /*
     * Sets the initial scale and focus
     */
	private void centerAndScalePDFView(Edge focusingEdge) {
		
		// Builds a normalised rectangle (left x, top y, right w, bottom h, each in 0 to 1) for
		// setCenterAndScale. Coordinates arrive as strings, and parseFloat throws if one is not
		// numeric.
		float x, y, w, h, pX, pY;
		float deltaX = 0.0f, deltaY = 0.0f;
		
		pX = x = Float.parseFloat(focusingEdge.getDestination().getXNormalized());
		pY = y = Float.parseFloat(focusingEdge.getDestination().getYNormalized());
		w = 0.0f;
		h = 0.0f;
		
		// In the point case a square has a side of 1/30 of the page.
		float scaleFactor = 30;
		
		// For a route edge, the box covers every route edge that starts or ends on the
		// destination's floor, beginning from an inverted box (x = y = 1, w = h = 0) that the
		// min/max calls grow.
		if( focusingEdge.getShowRoute() ) {
			float currentX;
			float currentY;
			String currentLocation;
			
			currentX = 0.0f;
			currentY = 0.0f;
			x = 1.0f;
			y = 1.0f;
			
			currentLocation = focusingEdge.getDestination().getLocationUuid();
			
			for (Edge navigationEdge : this.mapNavigationRouteView.getNavigationEdges()) {
				boolean isDestination = currentLocation.equals(navigationEdge.getDestination().getLocationUuid());
				boolean isSource = currentLocation.equals(navigationEdge.getSource().getLocationUuid());

				if (isDestination || isSource) {

					if(isDestination) {
						currentX = Float.parseFloat(navigationEdge.getDestination().getXNormalized());
						currentY = Float.parseFloat(navigationEdge.getDestination().getYNormalized());
					}
					
					if( isSource ) {
						pX = Float.parseFloat(navigationEdge.getSource().getXNormalized());
						pY = Float.parseFloat(navigationEdge.getSource().getYNormalized());
					}
					
					// Each matching edge widens the box with the latest source point (pX, pY) and
					// the latest destination point (currentX, currentY).
					x = Math.min(Math.min(pX, currentX), x );
					w = Math.max(Math.max(pX, currentX), w );
					y = Math.min(Math.min(pY, currentY), y );
					h = Math.max(Math.max(pY, currentY), h );
				}
			}

			// The left and top edges move toward 0 by 2% and 3% of themselves, and the right and
			// bottom edges grow by 2%. Example: x 0.2 to 0.6 and y 0.3 to 0.5 give 0.196, 0.291,
			// 0.612 and 0.51.
			deltaX = 0.02f * x;
			deltaY = 0.03f * y;
			
			x -= deltaX;
			y -= deltaY;
			w += 0.02f * w;
			h += 0.02f * h;
			
		} else if( focusingEdge.isPoint() ) {
			// Square around the point, sized by the scale factor
			w = x + (1 / scaleFactor);
			h = y + (1 / scaleFactor);

			// Centres the square on the point. At (0.5, 0.5) the side is about 0.0333 and the
			// rectangle runs from about 0.4833 to 0.5167 on both axes.
			deltaX = (w - x) / 2;
			deltaY = (h - y) / 2;

			x -= deltaX;
			y -= deltaY;
			w -= deltaX;
			h -= deltaY;
			
		} else {

			// For a plain edge, the box spans the source and the destination, with only y padded
			// by 2%. Example: a source at (0.1, 0.4) and a destination at (0.3, 0.2) give x 0.1 to
			// 0.3 and y 0.196 to 0.408.
			float sourceX = Float.parseFloat(focusingEdge.getSource().getXNormalized());
			float sourceY = Float.parseFloat(focusingEdge.getSource().getYNormalized());

			float minX = Math.min(pX, sourceX);
			float maxX = Math.max(pX, sourceX);
			float minY = Math.min(pY, sourceY);
			float maxY = Math.max(pY, sourceY);

			x = minX;
			y = minY - 0.02f * minY;
			w = maxX;
			h = maxY + 0.02f * maxY;
		}	
		
		// Without a viewer the rectangle is computed but not applied.
		if (muPDFActivity != null)
			muPDFActivity.setCenterAndScale(new RectF(x, y, w, h));
    }
	
	
	/**
	 * Both endpoints have to resolve to a UUID that is not "none" (see getStartNodeUuid).
	 */
	private boolean bothNodesSet() {
		return  (getStartNodeUuid() != null && getEndNodeUuid() != null);
	}
	
	private void showStartButton() {
		if(bothNodesSet()) {
			updateNavigationStepsVisibility( true );
		}
		updateNavigationSection();
	}
	
    /**
     * Starts the route task only when both endpoints are set. updateNavigationSection runs
     * straight after starting it, without waiting; the callback refreshes the UI again once the
     * route is ready.
     */
    private void calculateNavigation(final boolean focusOnLastEdge) {
		
		boolean bothNodesSet = bothNodesSet();
		if (bothNodesSet) {
			// Recalculate Navigation
			CalculateNavigationTask navigationTask = new CalculateNavigationTask(getActivity(), 
																		mapNavigationRouteView, 
																		new CalculateNavigationTaskResponse() {
					
					@Override
					public void onCalculateNavigationTaskResponseCompleted() {
						
						updateNavigationSection();
						
						
						// keep when kmapp
						if(EventsManager.getInstance().isKMApp())
						{
							 // show the maps floor selector
							showNavigationFloorSpinner(getView());
						}
						
						// Ads are hidden again, because the route screen may have been rebuilt
						// since navigation began.
						enableTitleBarAds(false);
						((MainActivity)getActivity()).hideAdsTitleBar();
						
						// Set Focus to null, just in case
						setFocusOnResume(null, null);
						
						// The route can be ready before the floors have loaded; displayMap marks it
						// through focusNavigationRoute once they have.
						if (getMapFloorAdapter().getCount() != 0) {
							// Marks the route on the floor now shown, if floors are loaded;
							// otherwise displayMap does it later.
							ContentValues currentVersions = getFloorAdapterContentValuesForPosition(getSelectedFloor());
							markerLayer.setNavigationRouteAnnotations(currentVersions.getAsString(EntityColumns.UUID), mapNavigationRouteView);
						}
						
						// Focuses the current step edge, which may switch floors (see
						// focusNavigationRoute).
						focusNavigationRoute(mapNavigationRouteView.getCurrentStepEdge());
						
						
						// Both vertices were set when the task started, and an empty UUID is
						// logged as null.
						String startNode = (!TextUtils.isEmpty(mapNavigationRouteView.getStartVertex().getUuid()) ? mapNavigationRouteView.getStartVertex().getUuid() : null);
						String endNode = (!TextUtils.isEmpty(mapNavigationRouteView.getEndVertex().getUuid()) ? mapNavigationRouteView.getEndVertex().getUuid() : null);
						
						String deepLink = "used_navigation|meglink://navigation?origin=" + startNode + "&destination=" + endNode;
					
						LoggingUtils.logInAnalytics(deepLink);
						
						// Swaps the origin/destination selector for the step info panel.
						displayMapNavigationStepsInfo(true);
						
						// Used when stepping back into the previous favorites leg, so the user
						// lands on that leg's final step rather than its first.
						if(focusOnLastEdge) {
							Edge currentEdge = mapNavigationRouteView.moveToLastStep();
							focusNavigationRoute(currentEdge);
						}
						updateStepInfo();
					}
				});
				
				navigationTask.execute();
		}
		
		updateNavigationSection();
	}
    
    /**
     * Shows or hides the previous/next bar as a whole.
     */
    private void displayMapNavigationStepsView( boolean value ) {
    	getView().findViewById(R.id.km_maps_navigation_steps).setVisibility( value ? View.VISIBLE : View.GONE );
    }
    
	/**
	 * Shows either the origin/destination selector or the step info, never both.
	 */
	private void displayMapNavigationStepsInfo(boolean value) {
		if(getView() != null) {
			getView().findViewById(R.id.km_navigation_selector).setVisibility( value ? View.GONE : View.VISIBLE );
			getView().findViewById(R.id.km_maps_step_info).setVisibility( value ? View.VISIBLE : View.GONE  );
		}
	}
		
	/**
	 * Both layouts report to onClick; the bottom-action icons here are only tinted. The next
	 * button starts as "next", and updateNavigationStepsVisibility switches it to "start".
	 */
	private void configureNavigationStepsView(View view) {
		View leftButton = view.findViewById(R.id.navigatePreviousLayout);
		View rightButton = view.findViewById(R.id.navigateNextLayout);
		
		if (leftButton != null) leftButton.setOnClickListener(this);
		if (rightButton != null) rightButton.setOnClickListener(this);
		
		ImageView leftActionButton = (ImageView)view.findViewById(R.id.bottomActionLeftIcon);
		ImageView rightActionButton = (ImageView)view.findViewById(R.id.bottomActionRightIcon);
		
		TextView leftActionView = (TextView)view.findViewById(R.id.left_button_text);
		TextView rightActionView = (TextView)view.findViewById(R.id.right_button_text);
		
		if (leftActionView != null) {
			leftActionView.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			leftActionView.setText(LocalizationManager.getString("map_navigate_previous_text"));
		}
		if (rightActionView != null) {
			rightActionView.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			setNavigationRightButtonText(view, false);
		}
		
		if (leftActionButton != null) {
			leftActionButton.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		}
		if (rightActionButton != null) {
			rightActionButton.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		}
	}
	
	private void setNavigationRightButtonText(View view,  boolean isStartButton) {
		View rightView = view.findViewById(R.id.navigateNextLayout);
		// The tag is what onClick reads to tell "start" from "next".
		rightView.setTag(R.id.isStartButton, isStartButton);
		TextView rightActionView = (TextView)view.findViewById(R.id.right_button_text);
		if(isStartButton)
			rightActionView.setText(LocalizationManager.getString("map_navigate_start_text"));
		else
			rightActionView.setText(LocalizationManager.getString("map_navigate_next_text"));
	}
	
	/**
	 * Wires the origin, destination and swap buttons to onClick, and starts the swap button in its
	 * inactive colour.
	 */
	private void configureNavigationScreen(View view) {
		
		MegButton btnOrigin = (MegButton) view.findViewById(R.id.originButton);
		btnOrigin.setOnClickListener(this);
		MegButton btnDestination = (MegButton) view.findViewById(R.id.destinationButton);
		btnDestination.setOnClickListener(this);
		
		MegTextView txtVwNavigationPrompt = (MegTextView) view.findViewById(R.id.emptyNavigationText);
		txtVwNavigationPrompt.setText(LocalizationManager.getString("map_navigation_empty_placeholder"));
		
		// Swap
		view.findViewById(R.id.swapNavigationButton).setOnClickListener(this);
		configureSwapNavigationButton(view, false);
		
		// Set Colors for Icons
		ImageView originIcon = (ImageView) view.findViewById(R.id.originIcon);
		originIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
		
		ImageView destinationIcon = (ImageView) view.findViewById(R.id.destinationIcon);
		destinationIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
	}
	
	private void configureSwapNavigationButton(View view, boolean active) {
		int buttonColor;
		
		if(active)
			buttonColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
		else
			buttonColor = getActivity().getResources().getColor(R.color.km_navigation_inactive_button_color);
		
		ImageButton swapNavigationButton = (ImageButton) view.findViewById(R.id.swapNavigationButton);
		swapNavigationButton.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
	}
	
	private void configureOriginDestinationButtons(View view, int buttonId, String buttonText) {
		MegButton btn = (MegButton) view.findViewById(buttonId);
		// The prompt text is set in the hint colour; when a name is given, the prompt is replaced
		// by the direction prefix and the name.
		btn.setTextColor(getActivity().getResources().getColor(R.color.km_navigation_text_hint_color));
		
		int buttonTextColor = getActivity().getResources().getColor(R.color.km_navigation_text_color);
		int length = 0;
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		if(buttonId == R.id.originButton) {
			btn.setText(LocalizationManager.getString("map_navigation_prompt_select_origin"));
			
			if (!TextUtils.isEmpty(buttonText)) {
				String from = LocalizationManager.getString("map_navigation_prompt_from");
				length = from.length();
				ssb.append(from);
			}
			
		} else if(buttonId == R.id.destinationButton) {
			btn.setText(LocalizationManager.getString("map_navigation_prompt_select_destination"));
			
			if (!TextUtils.isEmpty(buttonText)) {
				String to = LocalizationManager.getString("map_navigation_prompt_to");
				length = to.length();
				ssb.append(to);
			}
			
		}

		// The span runs from the end of the prefix to the end of the text. With a four-letter
		// prefix and the name "Hall A", the text is the prefix, two spaces and "Hall A", and
		// positions 4 to 12 take the name colour.
		if(!TextUtils.isEmpty(buttonText)){
			
			ssb.append("  ").append(buttonText);
			
			int end = ssb.length();

			ssb.setSpan(new ForegroundColorSpan(buttonTextColor), length, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Set the text away.
			btn.setText(ssb);
		}
	}
	
	private View getNextLayout( ) {
		return getView().findViewById(R.id.navigateNextLayout);
	}
	
	private View getPreviousLayout( ) {
		return getView().findViewById(R.id.navigatePreviousLayout);
	}
	
	private View getDividerLayout() {
		return getView().findViewById(R.id.navigateStepsDividerLayout);
	}
	
	/**
	 * Shows the correct action buttons to move forward and back through the steps of the navigation.
	 */
	private void updateNavigationStepsVisibility( boolean start ) {
		
		// The bottom-bar icons are made invisible, not gone, keeping their space while the
		// in-layout buttons are used.
		View leftButton = getBottomActionBar().findViewById(R.id.bottomActionLeftIcon);
		View rightButton = getBottomActionBar().findViewById(R.id.bottomActionRightIcon);

		// Outside navigation nothing changes.
		if( navigationEnabled ) {
			leftButton.setVisibility( View.INVISIBLE );
			rightButton.setVisibility( View.INVISIBLE );
			
			displayMapNavigationStepsView( true );
			
			setNavigationRightButtonText(getView(), start);
			
			// In the start state only the next button shows, and it is labelled "start".
			if ( start ) {
				getNextLayout().setVisibility(View.VISIBLE);
				getPreviousLayout().setVisibility(View.GONE);
				getDividerLayout().setVisibility(View.GONE);
			} else {
				
				// Hide the previous/next buttons on the first and last steps
				if (!mapNavigationRouteView.hasPreviousStep()) {
					// The divider shows only when both buttons do. Example: on the first of three
					// steps, previous and the divider are hidden and next is visible; on the last
					// step next is hidden, and that also hides the divider.
					getPreviousLayout().setVisibility(View.GONE);
					getDividerLayout().setVisibility(View.GONE);
				} else {
					getPreviousLayout().setVisibility(View.VISIBLE);
					getDividerLayout().setVisibility(View.VISIBLE);
				}
				if(!mapNavigationRouteView.hasNextStep()) {
					getNextLayout().setVisibility(View.GONE);
					getDividerLayout().setVisibility(View.GONE);
				} else {
					getNextLayout().setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Both the bottom-bar icons and the in-layout layouts map to the same previous/next moves; any
	 * other id is ignored.
	 */
	private void handleOnClickNavigationSteps( int viewId ) {
		if (viewId == R.id.bottomActionLeftIcon ||
				viewId == R.id.navigatePreviousLayout) {
			navigateToPreviousStep();
		} else if (viewId == R.id.bottomActionRightIcon ||
				viewId == R.id.navigateNextLayout) {
			navigateToNextStep();	
		}	
	}
	
	/**
	 * False when there are no parameters or the flag was never set.
	 */
	private boolean isMapFavoritesNavigationEnabled() {
		boolean favoritesNavigationEnabled = false;
		if (getParameters() != null) {
			favoritesNavigationEnabled = getParameters().getBoolean("favoritesNavigation");
		}
		return favoritesNavigationEnabled;
	}
	
	private boolean navigateToNextStep() {
		try {
			// Example: with 4 step edges, a current step of 3 is the last one.
			boolean lastStep = mapNavigationRouteView.getCurrentStep() == mapNavigationRouteView.getStepEdges().size() - 1;
			
			// On a favorites tour, moving past the last step advances to the next leg; otherwise
			// the route moves on one step and is refocused.
			if (isMapFavoritesNavigationEnabled() && lastStep) {
				mapNavigationRouteView.setCurrentFavoriteNavigationPosition(mapNavigationRouteView.getCurrentFavoriteNavigationPosition()+1);
				moveToFavoriteNavigationPath(false);
			} else {
				Edge currentEdge = mapNavigationRouteView.moveToNextStep();
				focusNavigationRoute( currentEdge );
				updateStepInfo();
			}
		} catch (Exception e) {
			// Any failure while stepping is printed and swallowed, and the click still counts as
			// handled.
			e.printStackTrace();
		}
		return true;
	}
	
	private boolean navigateToPreviousStep() {
		try {
			boolean firstStep = mapNavigationRouteView.getCurrentStep() == 0;

			if (isMapFavoritesNavigationEnabled() && firstStep) {
				// Stepping back from the first step of a favorites leg loads the previous leg,
				// ending on its last edge.
				mapNavigationRouteView.setCurrentFavoriteNavigationPosition(mapNavigationRouteView.getCurrentFavoriteNavigationPosition()-1);
				moveToFavoriteNavigationPath(true);
			} else {
				Edge currentEdge = mapNavigationRouteView.moveToPreviousStep();
				focusNavigationRoute( currentEdge );
				updateStepInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	private void moveToFavoriteNavigationPath(boolean focusOnLastEdge) {
		
		// Clears the current leg before the next one is built from the favorites list at the
		// updated position.
		mapNavigationRouteView.reset();
		
		FavoriteNavigationPath path = new FavoriteNavigationPath(getActivity(), mapNavigationRouteView.getFavoriteNavigationBoothLocations(), mapNavigationRouteView.getCurrentFavoriteNavigationPosition());
		
		// The new endpoints go into the bundle, where getStartNodeUuid and getEndNodeUuid can read
		// them when the route view has no vertex; setNodes then resolves them and, because this is
		// a favorites tour, the leg is calculated right away.
		getParameters().putString(MapUtils.KEY_START_NODE_UUID, path.getStartNodeUuid());
		getParameters().putString(MapUtils.KEY_END_NODE_UUID, path.getEndNodeUuid());
		getParameters().putString(MapUtils.KEY_START_BOOTH_LOCATION_UUID, path.getStartBoothLocationUuid());
		getParameters().putString(MapUtils.KEY_END_BOOTH_LOCATION_UUID, path.getEndBoothLocationUuid());
		
	
	    setNodesUpdateAndCalculateNavigation(focusOnLastEdge);
	    
	}
	
	private void updateStepInfo() {
		View view = getView();
		if(view != null) {
			TextView stepProgress = (TextView) view.findViewById(R.id.step_progress);
			TextView stepInstruction = (TextView) view.findViewById(R.id.step_instruction);
			ImageView stepInfoIcon = (ImageView) view.findViewById(R.id.step_info_icon);
			
			// Both text views must exist; the icon view is assumed to be present as well.
			if(stepProgress != null && stepInstruction != null) {
				boolean firstStep = mapNavigationRouteView.getCurrentStep() == 0;
				
				// The first step of a favorites leg shows the next stop's exhibitor name, or empty
				// text when it has none, and no icon.
				if (isMapFavoritesNavigationEnabled() && firstStep) {
					stepProgress.setText(LocalizationManager.getString("map_step_next_stop"));
					
					String exhibitorName = NavigationUtils.getExhibitorTitleFromBoothLocationUuid(getActivity(), mapNavigationRouteView.getEndBoothLocation());
					if (exhibitorName == null)
						exhibitorName = "";
					
					stepInstruction.setText(exhibitorName);
					
					stepInfoIcon.setVisibility(View.GONE);
				} else {
					// The step shown is 1-based. With 5 edges, a current step of 2 shows the
					// progress text filled with 3 and 5, and a current step of 4 (shown as 5)
					// shows the destination text instead.
					int currentStep = mapNavigationRouteView.getCurrentStep() + 1;
					String stepProgressText = LocalizationManager.getString("map_step_progress");
					
					String currentStepText = "";
					
					if(currentStep == mapNavigationRouteView.getStepEdges().size())
						currentStepText = LocalizationManager.getString("map_step_destination");
					else
						currentStepText = String.format(stepProgressText, currentStep, mapNavigationRouteView.getStepEdges().size());
					
					stepProgress.setText(currentStepText);
					
					// The instruction text and the icon come from the route view's current step,
					// and the icon is tinted with the step-info colour.
					NavigationStep currentNavigationStep = mapNavigationRouteView.getNavigationStep();
					
					stepInstruction.setText(currentNavigationStep.getStepText());
					
					stepInfoIcon.setVisibility(View.VISIBLE);
					stepInfoIcon.setImageDrawable(currentNavigationStep.getDrawableIcon());
					stepInfoIcon.getDrawable().setColorFilter(getActivity().getResources().getColor(R.color.km_navigation_step_info_icon_color), PorterDuff.Mode.SRC_IN);
				}
			}
		}
	}
}
