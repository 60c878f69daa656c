/*
 * Hosts one of three map modes inside a child container and forwards key, menu, action-bar and
 * bottom-bar callbacks to whichever child fragment sits there. Its parameters bundle carries the
 * mode, the selected floor index and the navigation or focus keys, and the static launchers fill
 * that bundle. On activity creation it checks whether any halls exist, reads the mode from the
 * bundle, commits the matching child, hands it the shared floor adapter and restarts a floor
 * loader. When that loader finishes, its cursor fills the adapter and the floor spinner, and the
 * stored floor index is replayed to the child.
 */
package com.meldavo.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.OnCreateBottomBarListener;
import com.meldavo.map.navigation.favorites.FavoriteNavigationPath;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

public class MapParentViewFragment extends BaseFragment implements OnCreateBottomBarListener, LoaderManager.LoaderCallbacks<Cursor>{
	
    /*package*/ boolean isHallsListButtonVisible = false;
	/**
	 * Handed to the halls tabs child in switchToMode.
	 */
	String query = null;
	
	/**
	 * Builds a map-view instance whose bundle names an annotation and a location to focus, and
	 * pushes it onto the back stack at once under the maps collection meglink; unlike the
	 * navigation launchers it returns nothing.
	 */
	public static void openMapAndFocusAnnotation (FragmentActivity activity, String annotationUuid, String location) {
		MapParentViewFragment mapViewParent = new MapParentViewFragment ();
		Bundle b = new Bundle ();
		b.putString(MapUtils.KEY_MAP_MODE, MapMode.MAP_VIEW.name());
		b.putString(MapUtils.KEY_FOCUSING_ANNOTATION, annotationUuid);
		b.putString(MapUtils.KEY_FOCUSING_LOCATION, location);
		mapViewParent.setParameters(b);
		FragmentLauncher.addFragmentToBackStack( activity, mapViewParent, "meglink://maps/collection");
	}
	
	/**
	 * Returns a map-view instance set up for navigation between two nodes without launching it, so
	 * the caller must add it to the activity; the favorites flag is explicitly false.
	 */
	public static MapParentViewFragment openMapAndStartNavigation (final String fromBoothLocation, final String toBoothLocation) {
		MapParentViewFragment mapViewParent = new MapParentViewFragment ();
		Bundle b = new Bundle ();
		b.putString(MapUtils.KEY_MAP_MODE, MapMode.MAP_VIEW.name());
        b.putString(MapUtils.KEY_START_NODE_UUID, fromBoothLocation);
        b.putString(MapUtils.KEY_END_NODE_UUID, toBoothLocation);
		b.putBoolean(MapUtils.KEY_ENABLE_NAVIGATION, true);
		b.putBoolean(MapUtils.KEY_FAVORITES_NAVIGATION, false);
        mapViewParent.setParameters(b);
		return mapViewParent;
	}
	
	/**
	 * The comma separated string becomes an ordered list of booth location UUIDs, and the path
	 * built from it at index 0 supplies the start and end node and booth location UUIDs. The full
	 * ordered list also goes into the bundle under the favorites list key.
	 */
	public static MapParentViewFragment openMapAndStartFavoritesNavigation (FragmentActivity activity, String commaSeparated) {
		ArrayList<String> orderedFavoritesBoothLocationUuidList = Utils.getArrayListFromString(commaSeparated);
		FavoriteNavigationPath favoriteNavigationPath = new FavoriteNavigationPath(activity, orderedFavoritesBoothLocationUuidList, 0);
		MapParentViewFragment mapViewParent = new MapParentViewFragment ();
		Bundle b = new Bundle ();
		b.putString(MapUtils.KEY_MAP_MODE, MapMode.MAP_VIEW.name());
        b.putString(MapUtils.KEY_START_NODE_UUID, favoriteNavigationPath.getStartNodeUuid());
        b.putString(MapUtils.KEY_END_NODE_UUID, favoriteNavigationPath.getEndNodeUuid());
        b.putString(MapUtils.KEY_START_BOOTH_LOCATION_UUID, favoriteNavigationPath.getStartBoothLocationUuid());
        b.putString(MapUtils.KEY_END_BOOTH_LOCATION_UUID, favoriteNavigationPath.getEndBoothLocationUuid());
		b.putBoolean(MapUtils.KEY_ENABLE_NAVIGATION, true);
		b.putBoolean(MapUtils.KEY_FAVORITES_NAVIGATION, true);
        b.putStringArrayList(MapUtils.KEY_FAVORITES_NAVIGATION_LIST, orderedFavoritesBoothLocationUuidList);
		mapViewParent.setParameters(b);
		return mapViewParent;
	}
	
	/**
	 * HALLS_LIST_VIEW is not placed in this fragment's container: switchToMode pushes a separate
	 * list fragment for it, while the other two modes replace the child.
	 */
	enum MapMode { 
		MAP_VIEW,
		HALLS_TABS_VIEW,
		HALLS_LIST_VIEW
	}
	
	/**
	 * Kept in step with the KEY_MAP_MODE bundle entry by setMapMode.
	 */
	private MapMode mapMode;
	/**
	 * One adapter shared with whichever child is shown; its cursor starts null and is supplied in
	 * onLoadFinished.
	 */
	private CustomSimpleCursorAdapter floorAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getMapMode also writes MAP_VIEW into the bundle when the mode entry is empty, so the
		// valueOf in onActivityCreated does not receive null.
		mapMode = getMapMode();
		floorAdapter = getFloorAdapter();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// Child fragments go into R.id.mapModeContainer in this layout, and on KM builds the floor
		// spinner is looked up here too.
		return View.inflate(getActivity(), R.layout.map_view_parent, null);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Set the selected state for shortcuts
        KMShortcutsManager.getInstance(getActivity()).setShortcutSelected("meglink://maps/collection");
        // Rebuilds the options menu so onCreateOptionsMenu asks the current child for its items
        // again.
        getActivity().supportInvalidateOptionsMenu();
    }
	
	/**
	 * Forwards to the child when one is present. Before the first switchToMode commits,
	 * findFragmentById gives null and the key is left unhandled.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if (fragment == null) {
			return false;
		}
		return fragment.onKey(v, keyCode, event);
	}
	
	@Override
	public boolean shouldDisplayActionBar() {
		// Lets the current mode decide about the action bar; before any child exists the base
		// behaviour applies.
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if (fragment != null) {
		    return fragment.shouldDisplayActionBar();
		} else {
		    return super.shouldDisplayActionBar();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if(fragment != null) {
		    fragment.onCreateOptionsMenu(menu, inflater);
		}
		// Non-KM builds add a home item after the child's own items.
		if (!(EventsManager.getInstance().isKMApp())) {
		    this.addHomeMenuItem(menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a child in the container only this fragment handles the item.
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		boolean itemSelected = fragment != null && fragment.onOptionsItemSelected(item);
		if (!itemSelected) {
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHallsListButtonVisibility();
		MapMode mapmode = MapMode.valueOf(getParameters().getString(MapUtils.KEY_MAP_MODE)); 
		this.switchToMode(mapmode);
		// Hands the shared floor adapter to the child according to its concrete type; any other
		// child type receives none.
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);		
		if (fragment instanceof MapViewFragment) {
			((MapViewFragment) fragment).setMapFloorAdapter(floorAdapter);
		} else if (fragment instanceof MapHallsTabsViewFragment) {
			((MapHallsTabsViewFragment)fragment).setFloorAdapter(floorAdapter);
		}
		
		// restartLoader discards any earlier result for this id, so the floor query runs again on
		// every activity creation.
		getLoaderManager().restartLoader(FLOOR_ADAPTER_LOADER, null, this);
	}

	@Override
	public boolean onCreateBottomBar(View bottomBar) {
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if (fragment instanceof OnCreateBottomBarListener) {
		    // The stored floor index is applied to the spinner before the child builds the bar;
		    // when no child implements the listener nothing happens and false is returned.
		    setPositionInFloorSpinner();
			return ((OnCreateBottomBarListener) fragment).onCreateBottomBar(bottomBar);
		}
		return false;
	}

	@Override
	public boolean onBottomBarItemClick(int buttonId) {
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if (!(fragment instanceof OnCreateBottomBarListener)) {
			return false;
		}
		// The child handles the click first. Only an unhandled right icon toggles the mode: from
		// map view or list mode it opens the halls list, from tabs mode it returns to the map
		// view.
		if (((OnCreateBottomBarListener) fragment).onBottomBarItemClick(buttonId)) {
			return true;
		} else {
			if(buttonId == R.id.bottomActionRightIcon) {
				if (mapMode != MapMode.HALLS_TABS_VIEW) {
					displayHallsList();
				} else {
					switchToMode(MapMode.MAP_VIEW);
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean onBottomBarSpinnerItemSelected(int position) {
		// The position is stored in the bundle before forwarding, so a later floor reload or a
		// newly built bottom bar restores it.
		setFloorSelectedPosition(position);
		BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
		if (fragment instanceof OnCreateBottomBarListener) {
			return ((OnCreateBottomBarListener) fragment).onBottomBarSpinnerItemSelected(position);
		} else {
			return false;
		}
	}

	/**
	 * Non-KM builds use the spinner in the bottom action bar, KM builds one in this fragment's own
	 * layout; the lookup can give null, which setPositionInFloorSpinner checks.
	 */
	private Spinner getFloorSpinner() {
		Spinner spinner;
		if (!EventsManager.getInstance().isKMApp()) {
			spinner = (Spinner) getBottomActionBar().findViewById(R.id.bottomActionBarSpinner);
		} else {
			spinner = (Spinner) getView().findViewById(R.id.mapFloorSpinner);
		}
		return spinner;
	}
	
	private void setAdapterInFloorSpinner() {
		getFloorSpinner().setAdapter(floorAdapter);
	}
	
	private void setPositionInFloorSpinner() {
		int selectedPosition = getFloorSelectedPosition(); 
		Spinner spinner = getFloorSpinner();
		// The count check skips a stored index past the end of the floors, for example index 3
		// with only 2 floors, leaving the spinner where it was.
		if (spinner != null && floorAdapter != null && floorAdapter.getCount() > selectedPosition) {
			spinner.setSelection(selectedPosition);	
		}
	}

	private MapMode getMapMode() {
		String mapMode = getParameters().getString(MapUtils.KEY_MAP_MODE);
		// Null or empty is replaced by MAP_VIEW in the bundle itself so later reads agree; a
		// non-empty unknown name still makes valueOf throw IllegalArgumentException.
		if (TextUtils.isEmpty(mapMode)) {
			getParameters().putString(MapUtils.KEY_MAP_MODE, MapMode.MAP_VIEW.name());
		}
		
		return MapMode.valueOf(getParameters().getString(MapUtils.KEY_MAP_MODE));
	}
	
	/**
	 * onBottomBarItemClick reads the field and onActivityCreated reads the bundle, so both are
	 * written together.
	 */
	private void setMapMode(MapMode mode) {
		mapMode = mode;
		getParameters().putString(MapUtils.KEY_MAP_MODE, mode.name());
	}
	
	private CustomSimpleCursorAdapter getFloorAdapter () {
		int layoutId = R.layout.maps_fragment_action_bar_botton_spinner_item;
		// KM builds take their spinner row layout from ListViewFragmentUtils; others use the
		// bottom bar spinner item.
		if (EventsManager.getInstance().isKMApp()) {
			layoutId = ListViewFragmentUtils.getSpinnerLayout();
		}
		// Only the floor label column is bound, into text1 of each row.
		String fromColumns[] = {EntityColumns.FLOOR_LABEL};
		int toViews[] = { android.R.id.text1 };

		CustomSimpleCursorAdapter cursorAdapter = new CustomSimpleCursorAdapter(
				this.getActivity(), 
				layoutId , 
				null,
				fromColumns, 
				toViews);		
		
		return cursorAdapter; 
	}
	
	private int getFloorSelectedPosition() {
		// Defaults to the first floor when no index has been stored.
		return getParameters().getInt(MapUtils.KEY_SELECTED_FLOOR_INDEX, 0);
	}
	
	private void setFloorSelectedPosition(int position) {
		getParameters().putInt(MapUtils.KEY_SELECTED_FLOOR_INDEX, position);
	}
	
	/**
	 * Loader id used both to create the floor query and to recognise its result.
	 */
	int FLOOR_ADAPTER_LOADER = 10;
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == FLOOR_ADAPTER_LOADER) {    
            String[] projection = null;            
    		// The image column follows Utils.showMapsImages, matching the column
    		// MapUtils.getMapLocationPath reads for the same setting; _id is included because
    		// CursorAdapter requires that column.
    		if (Utils.showMapsImages()) { 
    			 projection = new String[] { "_id", EntityColumns.UUID, EntityColumns.FLOOR_LABEL, EntityColumns.MEG_BB10_IMAGE_FULL_URL, EntityColumns.ROW_TOP };    		
    		} else {
    			 projection = new String[] { "_id", EntityColumns.UUID, EntityColumns.FLOOR_LABEL, EntityColumns.MAP_ORIGINAL_FULL_URL, EntityColumns.ROW_TOP };
    		}
    		
    		// Only locations flagged to display as a map become floors, listed in the location
    		// entity's standard sort order.
    		String query = EntityColumns.DISPLAY_AS_MAP + " = 1";
    		
    		String order = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
    		
    		return DBQueriesProvider.getLocationQuery(getActivity(), projection, query, order).toCursorLoader(getActivity());
        }
        // Any other id gets no loader.
        return null;
	}

	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor leaves the adapter as it was. Otherwise changeCursor swaps in the new
		// cursor and closes the old one; then the adapter is set on the spinner, the stored index
		// is reapplied, and that index is replayed to the child as a spinner selection.
		if (loader.getId() == FLOOR_ADAPTER_LOADER && cursor != null) {
			floorAdapter.changeCursor(cursor);
			floorAdapter.notifyDataSetChanged();
			setAdapterInFloorSpinner();
			setPositionInFloorSpinner();
			BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mapModeContainer);
			if (fragment instanceof OnCreateBottomBarListener) {
				((OnCreateBottomBarListener) fragment).onBottomBarSpinnerItemSelected(getFloorSelectedPosition());
			}
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

  	
	private void setHallsListButtonVisibility() {
		// Runs the halls query synchronously, only checks whether it has a row, and closes the
		// cursor afterwards.
		Cursor c = DBQueriesProvider.getMapHallsQuery().toCursor(getActivity());
		if (c != null) {
			if (c.moveToFirst() && c.getCount() > 0) {
				isHallsListButtonVisible = true;
			}
			c.close();			
		}
	}

	
	private void switchToMode(MapMode mode) {
		// Marks the maps shortcut as selected on every mode change, as onResume does.
		KMShortcutsManager.getInstance(getActivity()).setShortcutSelected("meglink://maps/collection");
		// A null mode falls back to MAP_VIEW, and the mode is saved before the switch so the field
		// and the bundle already reflect it.
		if (mode == null) {
			mode = MapMode.MAP_VIEW;
		}
		setMapMode(mode);
		switch (mode) {
		case HALLS_LIST_VIEW :
      		// MapUtils pushes a separate list fragment onto the activity back stack instead of
      		// replacing the child, while mapMode stays HALLS_LIST_VIEW.
      		MapUtils.displayHallsListView(this.getActivity());
			break;
		case HALLS_TABS_VIEW :
		    MapHallsTabsViewFragment mapHallsTabsViewFragment = MapHallsTabsViewFragment.newInstance("meglink://maps/collection");
		    mapHallsTabsViewFragment.setQuery(query);
		    mapHallsTabsViewFragment.setFloorAdapter(floorAdapter);

		    mapHallsTabsViewFragment.setTitle(LocalizationManager.getString("menu_section_your_event_maps"));
		    
		    handleBottomBarVisibility(View.VISIBLE);
		    
		    this.displayMapsFragment(mapHallsTabsViewFragment);
			break;
		case MAP_VIEW :
	        MapViewFragment mapViewFragment = new MapViewFragment();
	        // Passes this fragment's parameters bundle to the child, so the focus, navigation and
	        // floor keys set by the launchers reach it.
	        mapViewFragment.setParameters(getParameters());
	        mapViewFragment.setRightButtonVisibility(isHallsListButtonVisible);
	        // When MapUtils.highlightMaps is 1, the static title stored there replaces the
	        // localized maps title.
	        if(MapUtils.highlightMaps ==1 ){
		        mapViewFragment.setTitle(MapUtils.myTitle);
	        }else{
		        mapViewFragment.setTitle(LocalizationManager.getString("menu_section_your_event_maps"));
	        }
	        mapViewFragment.setMapFloorAdapter(floorAdapter);
	        // The bottom bar is hidden only in map view on KM builds; tabs view always shows it.
	        if (EventsManager.getInstance().isKMApp()) {
	        	handleBottomBarVisibility(View.GONE);
	        } else {
	        	handleBottomBarVisibility(View.VISIBLE);
	        }
	        
	        this.displayMapsFragment(mapViewFragment);
			break;
		default:
			break;
		}
		
	}
        
    
    private void handleBottomBarVisibility(int visibility) {
    	View bottomActionBar = getBottomActionBar();
        bottomActionBar.setVisibility(visibility);
    }
	
	
    private void displayHallsList() {
    	// Logs the switch to analytics before changing mode; KM builds get the pushed list, others
    	// the tabs child.
    	LoggingUtils.logInAnalytics("switched_to_screen|meglink://map_halls_list/");
    	LoggingUtils.logEventInGA("Map screen", "Halls list", null);
		if (EventsManager.getInstance().isKMApp()) {
			switchToMode(MapMode.HALLS_LIST_VIEW);			
		} else {			
			switchToMode(MapMode.HALLS_TABS_VIEW);
		}	
	}
	
	
	private void displayMapsFragment(BaseFragment fragment) {
  	    FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
  	    transaction.replace(R.id.mapModeContainer, fragment);
  	    // switchToMode sets mapMode before calling here, so the fade transition is applied.
  	    if (mapMode != null) {
  	        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
  	    }
        // commitAllowingStateLoss lets a mode switch proceed even after the activity state has
        // been saved, but that change is then lost if the state is restored.
        transaction.commitAllowingStateLoss();
     }
	
	
}
