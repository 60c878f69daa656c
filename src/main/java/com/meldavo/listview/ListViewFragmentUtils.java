/*
 * Builds the options for the favorites filter spinner shown above list views and wraps them in an
 * adapter. getFavoritesFilterListForEntity picks the options from the entity, whether this is a KM
 * app, and per-column enabled flags. Its result is meant to be passed to
 * getListViewHeaderAdapterForFavoriteEntity, which copies it into an array-backed adapter held by
 * a MultiAdapter. getSpinnerLayout chooses that adapter's row layout, so the KM check is also made
 * there.
 */
package com.meldavo.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem;

import java.util.ArrayList;
import java.util.List;

public class ListViewFragmentUtils {

    /**
     * This method returns the list of Filters to display in the dropdown list
     * of the spinner in the listviews.
     */
    public static List<FavoritesFilterItem> getFavoritesFilterListForEntity(
            Context context, DatabaseEntityHelper.DatabaseEntityAliases entity) {

        List<FavoritesFilterItem> favoritesFilterList = new ArrayList<FavoritesFilterItem>();

        // Switching on a null entity throws NullPointerException. Any entity without a case below
        // returns the empty list.
        switch (entity) {

            // The number passed is fixed per option, not the option's position in the list: with
            // location disabled and track enabled, the list holds BY_DATE with 0 and BY_TRACK with
            // 2.
            case SESSION:
                // by date is always shown
                favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                        .getString("by_date"), 0,
                        FavoritesFilterItem.FavoritesFilterType.BY_DATE));

                // by location
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity,
                        EntityColumns.LOCATION_TITLE)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                            .getString("by_location"), 1,
                            FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                }

                // by track
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity,
                        EntityColumns.TRACK_TITLE)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                            .getString("by_track"), 2,
                            FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
                }
                break;

            // Booths start with alphabetical order and can show up to four options, numbered 0 to
            // 3.
            case BOOTH:
                // alphabetically is always shown
                favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                        .getString("alphabetically"), 0,
                        FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));

                // by location
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity,
                        EntityColumns.LOCATION_TITLE)) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                            .getString("by_location"), 1,
                            FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                }

                // by category (not for KM apps)
                if (!EventsManager.getInstance().isKMApp()) {
                    // Only reached outside KM apps, so a KM app never gets BY_CATEGORY even when
                    // its column is enabled.
                    if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity,
                            EntityColumns.FIRST_PRODUCT_CATEGORY)) {
                        favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                                .getString("by_category"), 2,
                                FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY));
                    }
                }

                // by track
                if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity,
                        EntityColumns.TRACK_TITLE)) {
                    // Numbered 3 because category holds 2, even when category was skipped.
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                            .getString("by_track"), 3,
                            FavoritesFilterItem.FavoritesFilterType.BY_TRACK));
                }
                break;

            // Outside KM apps no option is added for products, so the caller gets an empty list.
            case PRODUCT:
                // Process only if we are KM
                if (EventsManager.getInstance().isKMApp()) {
                    favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                            .getString("alphabetically"), 0,
                            FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY));

                    // by location
                    if (DatabaseUtils.isFavoritesFilterForEntityEnabled(context, entity,
                            EntityColumns.LOCATION_TITLE)) {
                        favoritesFilterList.add(new FavoritesFilterItem(LocalizationManager
                                .getString("by_location"), 1,
                                FavoritesFilterItem.FavoritesFilterType.BY_LOCATION));
                    }
                }
                break;
            default:
                break;
        }
        // A new list is built on each call, so the caller may change it freely.
        return favoritesFilterList;
    }

    /**
     * This method gets the filter list and creates adapters
     * for these list and return the adapter.
     */
    public static MultiAdapter getListViewHeaderAdapterForFavoriteEntity(
            Context context, List<FavoritesFilterItem> filterSpinnerList) {

        // Because the array is sized to the list, toArray fills it in place. An empty list yields
        // an adapter with no rows.
        FavoritesFilterItem[] filterOptions = new FavoritesFilterItem[filterSpinnerList.size()];
        filterSpinnerList.toArray(filterOptions);
        MultiAdapter filterAdapter = new MultiAdapter();

        // create filter adapter
        MEGArrayAdapter adapter = new MEGArrayAdapter(context,
                getSpinnerLayout(), android.R.id.text1, filterOptions) {
            // Each row is drawn by the superclass and then has spinnerColor hidden. Layouts
            // without that view are left unchanged.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Hide the coloured view on the left
                View spinnerColor = view.findViewById(R.id.spinnerColor);
                if (spinnerColor != null) {
                    spinnerColor.setVisibility(View.GONE);
                }
                return view;
            }
        };

        // Add filter adapters to MultiAdapter
        filterAdapter.addAdapter(adapter);

        // The returned MultiAdapter holds only this one adapter.
        return filterAdapter;
    }

    /**
     * Returns the KM spinner row layout in KM apps and the action bar spinner row otherwise. The
     * filter adapter above is built with it.
     */
    public static int getSpinnerLayout() {
        int spinnerLayout = R.layout.action_bar_spinner_item;
        if (EventsManager.getInstance().isKMApp()) {
            spinnerLayout = R.layout.km_spinner_item;
        }
        return spinnerLayout;

    }
}
