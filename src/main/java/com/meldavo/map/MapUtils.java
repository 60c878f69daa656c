/*
 * Static helpers and shared state for the map screens: bundle key names used by
 * MapParentViewFragment and its children, lookups of a location's floor label and map image URL, a
 * solid-colour background drawable, and launchers that open the halls list or focus an annotation
 * on the map. The public static fields comingFromProduct, myQuery, myTitle and highlightMaps are
 * process-wide state read by displayHallsListView and by MapParentViewFragment's map-view setup;
 * highlightMaps equal to 1 makes both use the stored query and title. getTitleForEntranceNode
 * picks one language's part of a pipe-delimited label.
 */
package com.meldavo.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;

import java.util.HashMap;
import java.util.regex.Pattern;

public class MapUtils {    
    public static boolean comingFromProduct;
    public static String myQuery;
    public static String myTitle;
    public static int highlightMaps;
    /**
     * Keys into a fragment's parameters bundle, shared by the launchers in MapParentViewFragment
     * and the fragments that read them.
     */
    public static String KEY_MAP_MODE = "KEY_MAP_MODE";
    public static String KEY_SELECTED_FLOOR_INDEX = "KEY_SELECTED_FLOOR_INDEX";
    public static String KEY_FOCUSING_ANNOTATION = "KEY_FOCUSING_ANNOTATION";
    public static String KEY_FOCUSING_LOCATION = "KEY_FOCUSING_LOCATION";
    public static String KEY_START_NODE_UUID = "KEY_START_NODE_UUID";
    public static String KEY_END_NODE_UUID = "KEY_END_NODE_UUID";
    public static String KEY_START_BOOTH_LOCATION_UUID = "KEY_START_BOOTH_LOCATION_UUID";
    public static String KEY_END_BOOTH_LOCATION_UUID = "KEY_END_BOOTH_LOCATION_UUID";
    public static final String KEY_ENABLE_NAVIGATION = "navigationEnabled";
    public static final String KEY_FAVORITES_NAVIGATION = "favoritesNavigation";
    public static final String KEY_FAVORITES_NAVIGATION_LIST = "favoritesNavigationList";
    public static final String NAVIGATION_NODE_NOT_SET = "none";

	public static String getFloorLabel(Context context, String locationUuid) {
        // Reads the first location row with this UUID and returns its ROW_TOP value as the label.
        ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true).toContentValues(context);
        String locationTitle = location.getAsString(EntityColumns.ROW_TOP);
        return locationTitle;
    }
    
     public static LayerDrawable getLayoutBackgroundColor (int color) {
		// Builds a one-layer LayerDrawable wrapping a rectangle filled with the given colour.
		ShapeDrawable eventColorBackground = new ShapeDrawable (new RectShape());
		eventColorBackground.getPaint().setColor(color);
		LayerDrawable layoutBackgroundColor = new LayerDrawable(new Drawable [] {eventColorBackground});
		return layoutBackgroundColor;
	}
    
	 public static void displayHallsListView(FragmentActivity activity) {
		    ListViewFragment mapsHallsListViewFragment;
			// With highlightMaps at 1, the list is built from myQuery and titled myTitle: it lists
			// products when comingFromProduct is set and booths otherwise. The default branch
			// lists booths with a null query, true as the boolean argument and the localized
			// exhibitors title.
			if (highlightMaps == 1 && comingFromProduct) {
				mapsHallsListViewFragment = (ListViewFragment) ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT, myQuery, false, "meglink://booth/collection");
				mapsHallsListViewFragment.setTitle(myTitle);
	    	} else if(highlightMaps ==1){
	    		mapsHallsListViewFragment = (ListViewFragment) ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, myQuery, false,"meglink://booth/collection");
	    		mapsHallsListViewFragment.setTitle(myTitle);
	    	} else {
	    		mapsHallsListViewFragment = (ListViewFragment) ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, null, true,"meglink://booth/collection");
	    		mapsHallsListViewFragment.setTitle(LocalizationManager.getString("menu_section_your_event_exhibitors"));
	    	}         
	        // All three branches then get the booth locations filter adapter and a header button
	        // labelled to show the map before the list is pushed onto the back stack.
	        mapsHallsListViewFragment.setFilterAdapter(mapsHallsListViewFragment.getBoothLocationsAdapter(activity));		
			mapsHallsListViewFragment.setListHeaderRightButtonParameters(true, LocalizationManager.getString("map_action_show_map"), R.drawable.km_menu_icons_maps_normal);
	    	FragmentLauncher.addFragmentToBackStack(activity, mapsHallsListViewFragment, "meglink://maps/halls_list/");
    }
	
    
    public static boolean isMapFragment(Fragment fragment) {
		boolean isAMapFragment = false;
		// Recognises the three map fragment classes of this package, including the parent
		// container.
		if (fragment instanceof MapHallsTabsViewFragment  
			|| fragment instanceof MapParentViewFragment
			|| fragment instanceof MapViewFragment) {
			isAMapFragment = true;
		}
		return isAMapFragment;
	}
    
    public static String getMapLocationPath(ContentValues location) {
		String mapPath = null;
		// Chooses the same image column that the floor loader projects for the current
		// showMapsImages setting; a null location gives null.
		if (location != null) {			
			if (Utils.showMapsImages()) {
				mapPath = location.getAsString(EntityColumns.MEG_BB10_IMAGE_FULL_URL);
			} else {
				mapPath = location.getAsString(EntityColumns.MAP_ORIGINAL_FULL_URL);
			} 
		}
		return mapPath;
	}
    
    public static void showInMap(FragmentActivity activity, ContentValues boothLocation, String annotationUuid) {
		String annotationUuidString = annotationUuid;
		
		// An explicit annotation UUID takes precedence; the booth location's annotation column is
		// used only when it is null or empty.
		if (TextUtils.isEmpty(annotationUuid) && boothLocation != null) {
			annotationUuidString = boothLocation.getAsString(EntityColumns.BOOTH_LOCATION.ANNOTATION);
		}
		Cursor c = DBQueriesProvider.getAnnotationQuery(activity, annotationUuidString, EntityColumns.UUID, true).toCursor(activity);

		AnnotationWrapper annotation = null;
		if (c != null) {
			// Only the first matching row is copied into an AnnotationWrapper, and the cursor is
			// closed whether or not a row was found.
			if (c.moveToFirst()) {
				ContentValues annotationValues = new ContentValues();
				DatabaseUtils.copyCursorToContentValues(c, annotationValues);
				annotation = new AnnotationWrapper(annotationValues);
			}
			c.close();
		}
		
		// Focusing needs the centroid, bounding box and SVG path all present. Otherwise, or when
		// no annotation row was found, the plain maps collection is opened through its meglink.
		if (annotation != null && annotation.getCentroidNormalized() != null &&
				annotation.getBoundingBoxNormalized() != null && annotation.getSvgPathNormalized() != null) {
			MapParentViewFragment.openMapAndFocusAnnotation(activity, annotation.getUuid(), annotation.getMapLocation());
    	} else {
    	    FragmentLauncher.handleMeglink(activity, "menu_section_your_event_maps", "meglink://maps/collection", 0, null);
    	}
	}
    
    public static String getTitleForEntranceNode(String label) {
        // The label holds up to three pipe-separated parts in the fixed order de, en, fr, and any
        // further parts are ignored. Pattern.quote is needed because a bare pipe is regex
        // alternation. For example, "Eingang|Entrance" with language en returns "Entrance"; with
        // fr it falls back to the part for the event's default language id, or null if that part
        // is absent.
        String[] localizedLabels = label.split(Pattern.quote("|"));
        HashMap<String, String> hashMapLabel = new HashMap<String, String>();
        if (localizedLabels.length > 0) {
            hashMapLabel.put("de", localizedLabels[0]);
        }
        if (localizedLabels.length > 1) {
            hashMapLabel.put("en", localizedLabels[1]);
        }
        if (localizedLabels.length > 2) {
            hashMapLabel.put("fr", localizedLabels[2]);
        }
        // The app's language resource is lower-cased before the lookup, while the default language
        // id is used exactly as returned.
        String currentLanguage = MultiEventsApplication.getAppContext().getResources().getString(R.string.language).toLowerCase();
        if (hashMapLabel.containsKey(currentLanguage))
            return hashMapLabel.get(currentLanguage);
        else if (hashMapLabel.containsKey(CurrentEventConfigurationProvider.getDefaultLanguageId()))
            return hashMapLabel.get(CurrentEventConfigurationProvider.getDefaultLanguageId());
        return null;
    }
}
