package com.meldavo.listview;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.EntityUtils;
import com.meldavo.favorites.ExportFavoritesTask;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Base Fragment for all list type components. Listens for changes on text and lauches the composite operation for loading the list
 */
public class ListViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener {

    /**
     * Tag set on the time spinner of the KM header; onItemSelected returns early for an adapter
     * view carrying this tag, so picking a time never reaches the track or location filter logic.
     */
    public static final String LIST_HEADER_RIGHT_SPINNER_TAG = "km_session_time_filter_tag";
    /**
     * Used to decide if the list is filtered. Can be null of no filtering is needed
     */
    private String filter;
    /**
     * vector of adapters (simple cursor adapters) for current list
     */
    private Vector<CustomSimpleCursorAdapter> queryProviderVector = new Vector<>();
    /**
     * Search queries.
     */
    private String[] searchQueriesArray;
    /**
     * Main adapter
     */
    private MultiAdapter adapter = new MultiAdapter();
    /**
     * Main layout for screen
     */
    private int listLayout = R.layout.list_view_fragment;

    /**
     * Assigned in onCreateView; its header count is subtracted from clicked positions in
     * onItemClick, and onLoadFinished and scrollToTimePosition move its selection.
     */
    ListView listView;
    /**
     * Default empty message shown over screen
     */
    private TextView emptyTextView;
    /**
     * Listener for handling a list item click
     */
    private ListViewItemClickListener onItemClickListener = new ListViewItemClickListenerImpl();
    /**
     * Applied to searchBoxLayout by setShowSearchBox, and applied again in onActivityCreated
     * because the layout does not exist when the constructors set it.
     */
    private boolean showSearchBox = true;

    /**
     * Kept with topListViewText so onActivityCreated can apply both once the view exists, since
     * setShowTopListViewText only touches views that are already inflated.
     */
    private boolean showTopListViewText = false;

    private String topListViewText = null;

    /**
     * Read with isListEmpty in onCreateOptionsMenu: the toolbar search view is added only when
     * this is true and the last load did not mark the list empty.
     */
    private boolean showToolbarSearch = true;

    /**
     * Entity type filter
     */
    private DatabaseEntityAliases entity;

    /**
     * Filter adapter for dropdown
     */
    private MultiAdapter filterAdapter;

    /**
     * Only set through addListViewHeader; when it is non-null the KM header shows the time spinner
     * bound to it.
     */
    private MultiAdapter timesAdapter;

    /**
     * Built by getTracksAdapter. When non-null, restartLoaders starts the track loader, and a
     * cursor row chosen in handleSpinnerItemSelected filters by track uuid; every check tests it
     * before locationsAdapter, so the track filter wins if both exist.
     */
    private CustomSimpleCursorAdapter tracksAdapter;

    /**
     * Built by getBoothLocationsAdapter; drives the location loader and the location-title filter
     * only when tracksAdapter is null.
     */
    private CustomSimpleCursorAdapter locationsAdapter;

    /**
     * flag to mark the list as being a favorites list
     */
    boolean isFavoritesList = false;

    /**
     * When true, onActivityCreated keeps the action bar in standard mode and
     * canDisplayKMListHeader returns false, so neither filter surface appears.
     */
    boolean disableFilterList = false;

    /**
     * flag to mark the list as allowing scroll to current time
     */
    boolean isScrollToTimeEnabled = false;
    /**
     * used to store the selected filter
     */
    FavoritesFilterItem.FavoritesFilterType filterType = null;

    /**
     * Set after a restore. While true, a spinner callback at a different position does not
     * overwrite the restored spinnerItemSelected, though the filter for that position is still
     * applied; once the spinner reports the restored index the flag clears and normal tracking
     * resumes.
     */
    private boolean applyLastSelectedItem;

    /**
     * Cached footer returned by getKMListFooterView and replaced only when the cached view still
     * has a parent.
     */
    View footerView;

    /**
     * Both spinners are assigned inside getKMListHeaderView and stay null until a KM header is
     * built; the right one only exists when timesAdapter was supplied.
     */
    Spinner listHeaderLeftSpinner;
    Spinner listHeaderRightSpinner;

    /**
     * default selected item in dropdown
     */
    private int spinnerItemSelected;

    /**
     * Clicked position after header rows are subtracted; on session lists outside the KM app each
     * finished load scrolls back to it.
     */
    private int listItemSelectedPosition;

    /**
     * Written by onLoadFinished: set true only in the search or KM favorites empty branch and
     * false whenever rows exist, so a plain empty list leaves it unchanged. onCreateOptionsMenu
     * hides search and the favorites actions while it is true.
     */
    private boolean isListEmpty;

    /**
     * Kept so restoreInstanceState can pass it to ListViewFragmentFactory when rebuilding
     * providers.
     */
    private String meglink;

    /**
     * Controls favorites_navigation_layout visibility in configureMapFavoritesNavigationButton, so
     * it must be set before onCreateView runs.
     */
    private boolean showMapFavoritesNavigationButton = false;

    /**
     * The framework recreates fragments through the public no-argument constructor; such an
     * instance starts with no providers, and restoreInstanceState rebuilds them from the saved
     * entity and query.
     */
    public ListViewFragment() {
    }

    /**
     * Ties the fragment to a meglink and turns off the search box and top text; onActivityCreated
     * later applies these flags to the views.
     */
    public ListViewFragment(String meglink) {
        this.meglink = meglink;
        setFragmentMegLink(meglink);
        this.showSearchBox = false;
        this.showTopListViewText = false;
    }

    /**
     * Builds a meglink-bound fragment with the search box and top text turned off, setting the
     * same fields the constructor sets.
     */
    public static ListViewFragment newInstance(String meglink) {
        ListViewFragment listViewFragment = new ListViewFragment(meglink);
        listViewFragment.meglink = meglink;
        listViewFragment.setFragmentMegLink(meglink);
        listViewFragment.showSearchBox = false;
        listViewFragment.showTopListViewText = false;
        return listViewFragment;
    }

    /**
     * Adds the other fragment's CustomSimpleCursorAdapter objects to this vector in the same
     * order, so loader ids here follow that fragment's provider indices; also copies its display
     * adapters, hint, title, banner flag, entity and visibility flags.
     */
    protected void selfInit(ListViewFragment fragment) {
        queryProviderVector.addAll(fragment.queryProviderVector);
        for (MEGAdapter adapter : fragment.adapter.getAdapters()) {
            this.adapter.addAdapter(adapter);
        }
        setSearchBoxHint(fragment.getSearchBoxHint());
        setTitle(fragment.getTitle());
        setBottomAdViewEnabled(fragment.bottomAdViewEnabled);
        this.entity = fragment.entity;
        this.showSearchBox = fragment.showSearchBox;
        this.showTopListViewText = fragment.showTopListViewText;
    }

    /**
     * Order matters: the hint and view flags are applied first, then the navigation mode is
     * chosen, then loaders start. The action bar list navigation is used only outside the KM app
     * and only when a track or location filter applies; the KM app shows its filter in the header
     * spinner instead.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing hint defaults to the localized "search" text; the base setter stores it, and
        // the setSearchBoxHint call below pushes it into the edit box now that the view exists.
        if (TextUtils.isEmpty(getSearchBoxHint())) {
            super.setSearchBoxHint(LocalizationManager.getString("search"));
        }

        setShowSearchBox(showSearchBox);
        setSearchBoxHint(getSearchBoxHint());
        setShowTopListViewText(showTopListViewText, topListViewText);
        setTitle(getTitle());

        ActionBar actionBar = getActionBar(getActivity());

        if (actionBar != null) {
            if (disableFilterList || EventsManager.getInstance().isKMApp()) {
                setStandardNavigationMode();
            } else if (isTrackFilterEnabled(getListQueryProviderQuery()) || isBoothLocationFilterEnabled()) {
                setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setNavigationMode(getNavigationMode());
                actionBar.setListNavigationCallbacks(filterAdapter, this);
            }
        }

        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        //recalculate favorites if needed
        if (isFavoritesList && EventsManager.getInstance().isKMApp()) {
            updateFavoritesListQueryProviders();
        }

        // Loaders start only here, after the view exists, because onLoadFinished looks up the
        // progress bar and list through getView().
        restartLoaders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate; the scroll callbacks and the banner animation post
        // unhideRunnable on it.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
        // Unless the caller set one, the filter adapter is built here so that onCreateView can pass
        // it to the KM list header, and onActivityCreated can pass it to the action bar list navigation.
        if (filterAdapter == null && isTrackFilterEnabled(getListQueryProviderQuery())) {
            // When a track filter applies, the location filter adapter is never built, even if the
            // location filter is also enabled.
            filterAdapter = getTracksAdapter();
        } else if (filterAdapter == null && isBoothLocationFilterEnabled()) {
            filterAdapter = getBoothLocationsAdapter(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates listLayout, which setListLayout can change beforehand; the layout must contain
        // searchEditBox, the list, searchIcon, searchCancelButton, emptyText and
        // favorites_navigation_layout, because these are used without null checks.
        View root = View.inflate(getActivity(), listLayout, null);

        View listViewLayout = root.findViewById(R.id.list_view_layout);

        EditText editText = (EditText) root.findViewById(R.id.searchEditBox);
        // Each edit in the box reaches onTextChanged, which rebuilds the search fragments and
        // restarts every list loader.
        editText.addTextChangedListener(this);

        listView = (ListView) root.findViewById(android.R.id.list);
        // A zero cache hint and a fully transparent selector mean rows show no pressed or
        // scrolling backdrop of their own.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0x00000000));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        if (EventsManager.getInstance().isKMApp()) {
            // Header and footer are added before setAdapter, which older platform versions of
            // ListView require; the header reuses the filter and times adapters already stored on
            // the fragment.
            if (canDisplayKMListHeader()) {
                addListViewHeader(filterAdapter, timesAdapter);
            }
            // The footer view is reused while it has no parent; a recreated list view gets a new
            // footer instance if the old one is still attached.
            listView.addFooterView(getKMListFooterView());
        }

        // The MultiAdapter shows the rows of every added adapter in one list.
        listView.setAdapter(getAdapter());

        if (listViewLayout != null && EventsManager.getInstance().isKMApp()) {
            root.setBackgroundColor(getActivity().getResources().getColor(R.color.km_background_color));
            listView.setBackgroundColor(getActivity().getResources().getColor(R.color.km_background_color));
        }

        //bottom ad view
        View adview = root.findViewById(R.id.adViewBottom);
        // The banner appears only when enabled and present in the layout; a tap reaches onClick,
        // which opens the configured banner link if it is not empty.
        if (adview != null && bottomAdViewEnabled) {
            adview.setVisibility(View.VISIBLE);
            ((ImageView) adview.findViewById(R.id.adViewBottomImage)).setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
            adview.setOnClickListener(this);
        }

        ImageView searchIcon = (ImageView) root.findViewById(R.id.searchIcon);
        searchIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

        ImageView searchCancelButton = (ImageView) root.findViewById(R.id.searchCancelButton);
        searchCancelButton.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        searchCancelButton.setOnClickListener(this);

        emptyTextView = (TextView) root.findViewById(R.id.emptyText);
        emptyTextView.setText(getEmptyListText());
        configureMapFavoritesNavigationButton(root);

        return root;
    }

    /**
     * The navigation layout must exist in every layout used, since it is not null-checked; its
     * click reaches onClick, which dismisses this fragment and opens favorites navigation.
     */
    private void configureMapFavoritesNavigationButton(View parent) {
        View navigateLayout = parent.findViewById(R.id.favorites_navigation_layout);
        navigateLayout.setVisibility(showMapFavoritesNavigationButton ? View.VISIBLE : View.GONE);
        navigateLayout.setOnClickListener(this);

        TextView navigateText = (TextView) parent.findViewById(R.id.favorites_navigation_text);
        if (navigateText != null) {
            navigateText.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }

        final ImageView navigationIcon = (ImageView) parent.findViewById(R.id.favorites_navigation_icon);
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    @Override
    public void onResume() {
        // registerBroadcastReceivers returns early once registered, so repeated resumes register
        // the receivers once; they are removed only in onDestroy and stay active while the
        // fragment is paused.
        registerBroadcastReceivers();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Providers are cleared and the main adapter dropped; afterwards getAdapter returns null
        // and updateFragment skips the main adapter.
        if (queryProviderVector != null) {
            queryProviderVector.clear();
        }
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
        unregisterBroadcastReceivers();
    }

    @Override
    public void onPause() {
        // Collapsing the search view on pause restores the action bar; favorites lists keep their
        // navigation mode, all others drop back to standard mode.
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        if (!isFavoritesList) {
            setStandardNavigationMode();
        }
        super.onPause();
    }

    /**
     * Save the state for the current fragment
     */
    @Override
    public void saveInstanceState(Bundle bundle) {
        // Saves the entity name, the spinner index and, only with exactly one provider, that
        // provider's query under filterApplied; with zero or several providers the filterApplied
        // key is neither written nor removed.
        if (entity != null) {
            bundle.putString("entity", entity.toString());
        }

        bundle.putInt("spinnerItemSelected", getSpinnerItemSelected());

        if (queryProviderVector.size() == 1) {
            String query = queryProviderVector.firstElement().getQueryProvider().query;
            if (!TextUtils.isEmpty(query)) {
                bundle.putString("filterApplied", query);
            } else {
                bundle.remove("filterApplied");
            }
        }

        super.saveInstanceState(bundle);
    }

    /**
     * Restore previous state of the current fragment
     */
    @Override
    protected void restoreInstanceState(Bundle bundle) {
        super.restoreInstanceState(bundle);
        //Restore underlying query
        if (bundle != null) {
            String entityString = bundle.getString("entity");
            String query = bundle.getString("filterApplied");
            if (!TextUtils.isEmpty(entityString) && queryProviderVector.isEmpty()) {
                DatabaseEntityAliases entity = DatabaseEntityAliases.valueOf(entityString);
                // Only a fragment without providers (one the system rebuilt) is restored: a fresh
                // fragment is built from the saved entity and query, and its providers and
                // adapters are copied into this one by selfInit. Entities the factory shows in
                // other screens (sessions, favorites tabs) are not restored here.
                BaseFragment listFragment = ListViewFragmentFactory.getListViewFragment(
                        getActivity(), entity, query, true, meglink);
                if (listFragment instanceof ListViewFragment) {
                    selfInit((ListViewFragment) listFragment);
                }
            }
            // A bundle without the key yields 0, the "all" row; applyLastSelectedItem then keeps
            // this index from being overwritten by the spinner's first automatic callback.
            setSpinnerItemSelected(bundle.getInt("spinnerItemSelected"));
            applyLastSelectedItem = true;
        }
    }

    /**
     * Stores the title in the base fragment and copies it to the activity only when the base class
     * allows title updates.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (isTitleUpdateAllowed()) {
            getActivity().setTitle("" + title);
        }
    }

    /**
     * Builds the menu from list state: search only when the list is not empty, then on non-empty
     * KM favorites lists an export item, an add-to-calendar item for sessions and a navigation
     * item for booths; outside the KM app a home item is added.
     */
    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setTitle(getTitle());
        getActionBar(getActivity()).setNavigationMode(getNavigationMode());

        if (showToolbarSearch && !isListEmpty) {
            addSearchView(menu);
        }

        if (isFavoritesList && EventsManager.getInstance().isKMApp() && !isListEmpty) {
            menu.add(1, R.id.share, 1, LocalizationManager.getString("export_text")).setIcon(R.drawable.action_email)
                    .setTitle(LocalizationManager.getString("export_text"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // On KM favorites lists getEntity() must be non-null, because equals is called on it here
        // and below.
        if (isFavoritesList && EventsManager.getInstance().isKMApp() && !isListEmpty && getEntity().equals(DatabaseEntityAliases.SESSION)) {
            menu.add(1, R.id.add_to_calendar, 2, LocalizationManager.getString("add_to_calendar")).setIcon(R.drawable.icon_calendar)
                    .setTitle(LocalizationManager.getString("add_to_calendar"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (isFavoritesList && EventsManager.getInstance().isKMApp() && !isListEmpty && getEntity().equals(DatabaseEntityAliases.BOOTH)
                && CurrentEventConfigurationProvider.isFavoritesNavigationEnabled()) {
            List<String> selectedFavoritesUuidList = MapFavoritesNavigationManager.getInstance(getActivity()).getFavoriteBoothUuidsList();
            // At least two favorite booths are needed, so one favorite booth shows no navigation
            // item.
            if (selectedFavoritesUuidList.size() > 1) {
                menu.add(1, R.id.favorites_navigation, 2, LocalizationManager.getString("favorites_navigation"))
                        .setIcon(R.drawable.action_navigation)
                        .setTitle(LocalizationManager.getString("favorites_navigation"))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        if (!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Export runs ExportFavoritesTask for this list's entity; the other two items act on
        // favorites regardless of the current search or filter.
        if (item.getItemId() == R.id.share) {
            LoggingUtils.logEventInGA("Favorites screen", "Export all", null);
            new ExportFavoritesTask(getActivity(), entity).execute();
            return true;
        }


        if (item.getItemId() == R.id.add_to_calendar) {
            // Reads every favorited session, not just the rows shown, copies each row into
            // ContentValues and adds them to the calendar in one call; with no rows it returns
            // false so the item counts as unhandled.
            Cursor cursor = DBQueriesProvider.getFavoritesQueryForEntity(getActivity(), DatabaseEntityAliases.SESSION).toCursor(getActivity());

            if (cursor == null || cursor.getCount() < 1) {
                return false;
            }

            List<ContentValues> contentValuesList = new ArrayList<>();
            // The count check above guarantees at least one row, so the do-while copies the first
            // row before advancing.
            cursor.moveToFirst();

            do {
                ContentValues cv = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(cursor, cv);
                contentValuesList.add(cv);
            } while (cursor.moveToNext());

            cursor.close();

            DateTimeUtils.bulkAddToCalendar(getActivity(), contentValuesList);
            return true;
        }

        if (item.getItemId() == R.id.favorites_navigation) {
            // Shows a list of favorite booths as a dialog fragment from which navigation can
            // start.
            ListViewFragment mapFavoriteBoothsListFragment = FavoritesNavigationUtils.getMapNavigationFavoritesListFragment(getActivity(), false, true, false);
            mapFavoriteBoothsListFragment.show(getFragmentManager(), "mapFavoriteBoothSelect");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateFragment() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
        if (timesAdapter != null) {
            timesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSearchBoxHint(String searchBoxHint) {
        super.setSearchBoxHint(searchBoxHint);
        //if method is called from restoreState, searchBox might not be created yet
        if (getView() != null && getView().findViewById(R.id.searchEditBox) != null) {
            EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
            et.setHint(searchBoxHint);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        if (searchView != null) {
            searchView.setQuery("", true);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        boolean isSearchStringEmpty = TextUtils.isEmpty(newText);
        if (!isSearchStringEmpty) {
            searchMenuItem.expandActionView();
            searchQueriesArray = new String[]{" like '%" + escapeSqlValue(newText.toLowerCase()) + "%'",
                    " like '%" + escapeSqlValue(newText.toUpperCase()) + "%'"};

        } else {
            searchQueriesArray = null;
        }

        restartListLoaders();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        if (CurrentEventConfigurationProvider.isActionBarIconEnabled()) {
            // bring back icon
            getActionBar(getActivity()).setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
        }
        getActionBar(getActivity()).setNavigationMode(getNavigationMode());
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());

        // if collapsing, reset search array
        searchQueriesArray = null;

        restartListLoaders();
        return true;  // Return true to collapse action view
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        super.onMenuItemActionExpand(item);
        return true;
    }

    /**
     * Allow KM to add the tracks and sessions time list headers
     *
     * @param filterAdapter
     * @param timesAdapter
     */
    public void addListViewHeader(MultiAdapter filterAdapter, MultiAdapter timesAdapter) {
        this.filterAdapter = filterAdapter;
        this.timesAdapter = timesAdapter;

        if (listView != null && listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(getKMListHeaderView());
        }

    }

    /**
     * A filter adapter set before onCreate stops onCreate from building a track or location
     * adapter of its own.
     */
    public void setFilterAdapter(MultiAdapter filterAdapter) {
        this.filterAdapter = filterAdapter;
    }

    /**
     * Switches the action bar back to standard navigation with the title shown; nothing happens
     * when there is no action bar.
     */
    private void setStandardNavigationMode() {
        ActionBar actionBar = getActionBar(getActivity());
        if (actionBar != null) {
            getActionBar(getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getActionBar(getActivity()).setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * True for booth or product lists when the event enables the exhibitor location filter and the
     * list is not a favorites list; for example PRODUCT with the option on and isFavoritesList
     * false gives true.
     */
    private boolean isBoothLocationFilterEnabled() {
        if (entity != null) {
            boolean isBoothLocationFilter = entity.name().equalsIgnoreCase(DatabaseEntityAliases.BOOTH.name())
                    && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled();
            if ((isBoothLocationFilter && !isFavoritesList)
                    || (entity.name().equalsIgnoreCase(DatabaseEntityAliases.PRODUCT.name()) && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled() && !isFavoritesList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The KM header shows unless filters are disabled, and only if a track filter, a location
     * filter, a favorites list with a filter adapter, or MapUtils.highlightMaps equal to 1
     * applies.
     */
    private boolean canDisplayKMListHeader() {
        if (!disableFilterList && (isTrackFilterEnabled(getListQueryProviderQuery()) || isBoothLocationFilterEnabled() || (isFavoritesList && filterAdapter != null) || (MapUtils.highlightMaps == 1))) {
            return true;
        }

        return false;
    }

    /**
     * Builds a dropdown whose first row is a fixed "all locations" string followed by location
     * cursor rows; the cursor is null until the location loader finishes. Row 0 is a String, which
     * handleSpinnerItemSelected treats as no filter. Reading the column constant through a
     * null-typed reference is legal Java for a static field and dereferences nothing.
     */
    public MultiAdapter getBoothLocationsAdapter(Context context) {
        MultiAdapter filterAdapter = new MultiAdapter();

        filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(
                context, ListViewFragmentUtils.getSpinnerLayout(), new String[]{LocalizationManager.getString("all_locations")}));

        locationsAdapter = new CustomSimpleCursorAdapter(context,
                ListViewFragmentUtils.getSpinnerLayout(), null, new String[]{((EntityColumns.BOOTH) null).LOCATION_TITLE}, new int[]{android.R.id.text1}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Outside the KM app rows take the event colors; the color swatch is hidden
                // because location rows carry no color.
                View view = super.getView(position, convertView, parent);
                if (!EventsManager.getInstance().isKMApp()) {
                    view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    ((TextView) view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                }

                View colorView = view.findViewById(R.id.spinnerColor);
                if (colorView != null) {
                    colorView.setVisibility(View.GONE);
                }

                return view;
            }
        };
        filterAdapter.addAdapter(locationsAdapter);

        return filterAdapter;
    }

    /**
     * Same structure as the location dropdown but with "all tracks" first and track cursor rows
     * after it, each able to show its track color.
     */
    private MultiAdapter getTracksAdapter() {
        MultiAdapter filterAdapter = new MultiAdapter();

        filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(
                getActivity(), ListViewFragmentUtils.getSpinnerLayout(), new String[]{LocalizationManager.getString("all_tracks")}));

        tracksAdapter = new CustomSimpleCursorAdapter(getActivity(),
                ListViewFragmentUtils.getSpinnerLayout(), null, new String[]{EntityColumns.TRACK.TITLE}, new int[]{android.R.id.text1}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (!EventsManager.getInstance().isKMApp()) {
                    view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                    ((TextView) view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                }

                // The item is the adapter's cursor at this row; its color column must hold a
                // decimal integer string, for example "-65536" parses to 0xFFFF0000, or parseInt
                // throws. An empty color hides the swatch.
                Cursor item = (Cursor) getItem(position);
                String trackColor = item.getString(item.getColumnIndex(EntityColumns.TRACK.COLOR));
                View trackColorView = view.findViewById(R.id.spinnerColor);
                if (!TextUtils.isEmpty(trackColor)) {
                    trackColorView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.spinnerColorContainer).setVisibility(View.VISIBLE);
                    trackColorView.setBackgroundColor(Integer.parseInt(trackColor));
                } else {
                    trackColorView.setVisibility(View.GONE);
                }

                return view;
            }
        };
        filterAdapter.addAdapter(tracksAdapter);

        return filterAdapter;
    }

    private void restartLoaders() {
        // The filter that onCreate or the caller (the halls list) set is loaded.
        if (tracksAdapter != null) {
            getLoaderManager().restartLoader(TRACK_FILTER_QUERY_ID, null, this);
        } else if (locationsAdapter != null) {
            getLoaderManager().restartLoader(LOCATION_FILTER_QUERY_ID, null, this);
        }
        // The list loaders restart after the filter loader is requested, so the dropdown and the
        // list load side by side.
        restartListLoaders();
    }

    /**
     * Provider loaders use ids 0 to size-1, so these two ids stay apart from them while fewer than
     * 999 providers are added.
     */
    private static final int TRACK_FILTER_QUERY_ID = 999;

    private static final int LOCATION_FILTER_QUERY_ID = 1000;

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        CursorLoader loader;
        if (i == TRACK_FILTER_QUERY_ID) {
            loader = DBQueriesProvider.getTracksQueryForEntity(getActivity(), getEntity(), getListQueryProviderQuery()).toCursorLoader(getActivity());
        } else if (i == LOCATION_FILTER_QUERY_ID) {
            loader = DBQueriesProvider.getBoothLocationFilterQuery(getActivity(), getListQueryProviderQuery()).toCursorLoader(getActivity());
        } else {
            ListQueryProvider provider = queryProviderVector.get(i).getQueryProvider();
            loader = DBQueriesProvider.getQueryForListQueryProvider(
                    getActivity(), provider, searchQueriesArray, filter).toCursorLoader(getActivity());
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == TRACK_FILTER_QUERY_ID) {
            if (tracksAdapter != null) {
                tracksAdapter.changeCursor(cursor);

                refreshFilterAdapterAndActionBar();
            }
        } else if (cursorLoader.getId() == LOCATION_FILTER_QUERY_ID) {
            if (locationsAdapter != null) {
                locationsAdapter.changeCursor(cursor);
                refreshFilterAdapterAndActionBar();
            }
        } else {

            CustomSimpleCursorAdapter cursorAdapter = queryProviderVector.get(cursorLoader.getId());
            cursorAdapter.changeCursor(cursor);
            updateTopViewsImageServiceInAdapters();
            adapter.notifyDataSetChanged();

            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);

            if (cursor != null) {

                // Only a search with no hits or an empty KM favorites list swaps the list for the
                // empty text; other empty lists stay visible with no message change.
                if (isCursorAdaptersEmpty()) {

                    if ((emptyTextView != null && searchQueriesArray != null)
                            || (isFavoritesList && EventsManager.getInstance().isKMApp())) {
                        getView().findViewById(android.R.id.list).setVisibility(View.GONE);

                        emptyTextView.setVisibility(View.VISIBLE);

                        // KM favorites show the fragment's own empty text, while a search with no
                        // hits shows the localized empty_search_text.
                        if (isFavoritesList && EventsManager.getInstance().isKMApp()) {
                            emptyTextView.setText(getEmptyListText());
                        } else {
                            emptyTextView.setText(LocalizationManager.getString("empty_search_text"));
                        }
                        isListEmpty = true;
                    }
                } else {
                    getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
                    if (emptyTextView != null) {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    isListEmpty = false;
                }

                // Session lists outside the KM app first return to the last clicked row; if
                // scroll-to-time is on, scrollToTimePosition then moves the selection again, so
                // the time position wins.
                if (entity != null && entity.name().equalsIgnoreCase(DatabaseEntityAliases.SESSION.name()) && !EventsManager.getInstance().isKMApp()) {
                    listView.setSelection(listItemSelectedPosition);
                    if (isScrollToTimeEnabled) {
                        scrollToTimePosition(cursorAdapter);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * The post runs after the adapter change has been processed on the main thread, so reselecting
     * a stored index such as 3 happens once the cursor rows exist beside the single "all" row,
     * which alone offers no index 3.
     */
    private void refreshFilterAdapterAndActionBar() {
        filterAdapter.notifyDataSetChanged();
        // Do it delayed, after the filter adapter has been updated.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // we know this is being called from async code, so it is possible that the action bar is no longer present or even that the fragment lost its view.
                if (getView() != null && getActionBar(getActivity()) != null
                        && getActionBar(getActivity()).getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
                    getActionBar(getActivity()).setSelectedNavigationItem(getSpinnerItemSelected());
                }
            }
        });
    }

    /**
     * Sums the row counts of all providers; counts 0 and 4 give 4, not empty, and an empty vector
     * counts as empty.
     */
    private boolean isCursorAdaptersEmpty() {
        int count = 0;
        if (queryProviderVector != null) {
            for (CustomSimpleCursorAdapter adapter : queryProviderVector) {
                count += adapter.getCount();
            }
        }

        return count == 0;
    }

    public void setShowMapFavoritesNavigationButton(boolean showNavigationButton) {
        this.showMapFavoritesNavigationButton = showNavigationButton;
    }

    /**
     * Maps a section time in milliseconds to the list position where it was found; a TreeMap copy
     * sorts it before use.
     */
    Map<Long, Integer> sectionPositions = new HashMap<>();

    /**
     * Scroll to current time depending on if the event has sessions under the time interval
     *
     * @param cursorAdapter
     */
    private void scrollToTimePosition(CustomSimpleCursorAdapter cursorAdapter) {
        if (listView != null) {
            int cursorCount = cursorAdapter.getCursor().getCount();

            for (int i = 0; i < cursorCount; i++) {
                View view = getAdapter().getView(i, null, listView);
                if (view != null) {
                    String sectionValue = cursorAdapter.getSectionValue();
                    if (!TextUtils.isEmpty(sectionValue)
                            && EventsManager.getInstance().isCurrentDay(Long.parseLong(sectionValue))) {
                        sectionPositions.put(Long.parseLong(sectionValue), i);
                    }
                }
            }

            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (sectionPositions.size() > 0 && currentEvent != null) {
                Calendar currentTimeCalendar = Calendar.getInstance(currentEvent.getTimeZone());
                long currentMillis = currentTimeCalendar.getTimeInMillis();

                // put items in a TreeMap so they will be autosorted (they are not sorted by default)
                Map<Long, Integer> sortedSectionPositions = new TreeMap<Long, Integer>(sectionPositions);

                for (Map.Entry<Long, Integer> entry : sortedSectionPositions.entrySet()) {

                    Long sectionValueMillis = entry.getKey();
                    int position = entry.getValue();
                    String sectionValueConverted = cursorAdapter.convertSectionValue(Long.toString(sectionValueMillis));
                    String currentMillisConverted = cursorAdapter.convertSectionValue(Long.toString(currentMillis));


                    if (sectionValueConverted.equalsIgnoreCase(currentMillisConverted) || currentMillis <= sectionValueMillis) {
                        listView.setSelection(position);
                        cursorAdapter.setScrollSectionInMillis(sectionValueMillis);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Hands the list view and activity component to the merged adapter so its adapters can load
     * images for visible rows.
     */
    protected void updateTopViewsImageServiceInAdapters() {
        ListView lv = (ListView) getView().findViewById(android.R.id.list);
        adapter.setImageServiceComponents(lv, activityComponent, 0);
    }

    public void setIsScrollToTimeEnabled(boolean isScrollToTimeEnabled) {
        this.isScrollToTimeEnabled = isScrollToTimeEnabled;
    }

    public void setListItemSelectedPosition(int listItemSelectedPosition) {
        this.listItemSelectedPosition = listItemSelectedPosition;
    }

    /**
     * Must be set before onCreateView, which inflates this layout.
     */
    public void setListLayout(int listLayout) {
        this.listLayout = listLayout;
    }

    public DatabaseEntityAliases getEntity() {
        return entity;
    }

    /**
     * Should be set before onCreate, because the choice between track and location filter depends
     * on the entity.
     */
    public void setEntity(DatabaseEntityAliases entity) {
        this.entity = entity;
    }

    /**
     * Check if a Filter list should be enabled or not
     *
     * @param query
     * @return flag true or false
     */
    public boolean isTrackFilterEnabled(String query) {
        boolean isTrackFilterEnabled = false;
        if (!isFavoritesList && entity != null) {
            switch (entity) {
                case BOOTH:
                    isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(
                            getActivity(), query, DatabaseEntityAliases.BOOTH);
                    break;
                case SESSION:
                    if (EventsManager.getInstance().isKMApp()) {
                        break;
                    }
                    isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(
                            getActivity(), query, DatabaseEntityAliases.SESSION);
                    break;
            }
        }
        return isTrackFilterEnabled;
    }

    /**
     * @return the query of the list query provider; when several providers exist, the second one is used.
     */
    private String getListQueryProviderQuery() {
        ListQueryProvider provider = null;

        if (queryProviderVector != null && queryProviderVector.size() > 0) {
            if (queryProviderVector.size() <= 1) {
                provider = queryProviderVector.get(0).getQueryProvider();
            } else {
                provider = queryProviderVector.get(1).getQueryProvider();
            }
        }
        // With no providers, or a provider missing its ListQueryProvider, the result is null.
        return provider != null ? provider.query : null;
    }

    /**
     * Add a general adapter
     *
     * @param adapter
     */
    public void addAdapter(MEGAdapter adapter) {
        this.adapter.addAdapter(adapter);
    }

    /**
     * @return Main adapter
     */
    public MultiAdapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter's index in the vector becomes its loader id. While detached no loader starts
     * here; onActivityCreated starts it through restartLoaders.
     */
    public void addListQueryProvider(CustomSimpleCursorAdapter cursorAdapter) {
        queryProviderVector.add(cursorAdapter);
        int position = queryProviderVector.indexOf(cursorAdapter);
        if (isAdded()) {
            getLoaderManager().restartLoader(position, null, this);
        }
    }

    public Vector<CustomSimpleCursorAdapter> getQueryProviderVector() {
        return queryProviderVector;
    }

    /**
     * Affects filter availability, the header icon and title, the empty-state handling and which
     * favorites receivers act.
     */
    public void setIsFavoritesList(boolean isFavoritesList) {
        this.isFavoritesList = isFavoritesList;
    }

    /**
     * Passed to EntityUtils.getListQuery whenever updateFavoritesListQueryProviders rebuilds the
     * provider queries.
     */
    private DatabaseEntityAliases favoriteListType;

    public void setFavoriteListType(DatabaseEntityAliases listType) {
        this.favoriteListType = listType;
    }

    /**
     * Must be set before onCreateView and onActivityCreated, which read it to hide the header and
     * keep standard navigation.
     */
    public void setDisableFilterList(boolean disableFilterList) {
        this.disableFilterList = disableFilterList;
    }

    public int getSpinnerItemSelected() {
        return spinnerItemSelected;
    }

    public void setSpinnerItemSelected(int spinnerItemSelected) {
        this.spinnerItemSelected = spinnerItemSelected;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.favorites_navigation_layout) {
            dismiss();
            ArrayList<String> favoritesBoothsUuidList = MapFavoritesNavigationManager.getInstance(getActivity()).getFavoritesBoothLocationUuidList();
            final String navigationMeglink = "meglink://favorites_navigation|" + Utils.getCommaSeparatedListString(favoritesBoothsUuidList);
            FragmentLauncher.handleMeglink(getActivity(), null, navigationMeglink, 0, null);
            return;
        }

        if (v.getId() == R.id.searchCancelButton) {
            EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
            et.setText(null);
            Utils.hideKeyBoard(getActivity(), et.getWindowToken());
        } else if (v.getId() == R.id.adViewBottom) {
            if (!TextUtils.isEmpty(CurrentEventConfigurationProvider.getBottomBannerAdsLink())) {
                FragmentLauncher.handleMeglink(getActivity(), null, CurrentEventConfigurationProvider.getBottomBannerAdsLink(), 0, null);
            }
        } else if (v.getId() == R.id.open_map_halls_layout) {
            FragmentLauncher.handleMeglink(getActivity(), MeglinkUtils.getTitleForEntity(DatabaseEntityAliases.MAP, null),
                    "meglink://maps/collection", 0, null);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (LIST_HEADER_RIGHT_SPINNER_TAG.equals(adapterView.getTag())) {
            return;
        }
        handleSpinnerItemSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return handleSpinnerItemSelected(itemPosition);
    }

    /**
     * Handle filter logic
     *
     * @param position
     * @return
     */
    private boolean handleSpinnerItemSelected(int position) {
        if (!applyLastSelectedItem || position == getSpinnerItemSelected()) {
            applyLastSelectedItem = false;
            setSpinnerItemSelected(position);
        }

        Object item = filterAdapter.getItem(position);
        // The filter is cleared before the type check, so a favorites sort choice also drops any
        // track or location filter.
        filter = null;
        if (item instanceof String) {
            // Do nothing, default selected item
        } else if (item instanceof Cursor) {
            if (tracksAdapter != null) {
                String trackUuid = ((Cursor) item).getString(((Cursor) item).getColumnIndex(EntityColumns.TRACK.UUID));
                filter = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.TRACK_UUID + "='"
                        + escapeSqlValue(trackUuid) + "'";
            } else if (locationsAdapter != null) {
                String locationTitle = ((Cursor) item).getString(((Cursor) item).getColumnIndex(((EntityColumns.BOOTH) null).LOCATION_TITLE));
                filter = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.LOCATION_TITLE + "='"
                        + escapeSqlValue(locationTitle) + "'";
            }
        } else if (item instanceof FavoritesFilterItem) {
            filterType = ((FavoritesFilterItem) item).getFilterType();
        } else {
            // stop on unknown item
            return false;
        }
        // KM favorites lists rebuild provider queries, sections and sort order from the new
        // filterType before the loaders restart.
        if (isFavoritesList && EventsManager.getInstance().isKMApp()) {
            updateFavoritesListQueryProviders();
        }
        restartListLoaders();
        return true;
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL literal.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Replaces the default ListViewItemClickListenerImpl created with the field.
     */
    public void setOnItemOnClickListener(ListViewItemClickListener listViewItemClickListener) {
        this.onItemClickListener = listViewItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View listItemView, int selectedPosition, long id) {
        // hide keyboard
        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());

            if (CurrentEventConfigurationProvider.isActionBarIconEnabled() && getActivity() != null && getActivity().getActionBar() != null) {
                // bring back icon
                getActionBar(getActivity()).setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
            }
        }

        if (onItemClickListener != null) {
            int headerViewCount = listView.getHeaderViewsCount();
            selectedPosition = selectedPosition - headerViewCount;

            this.setListItemSelectedPosition(selectedPosition);
            onItemClickListener.onItemClick(getActivity(), adapterView, listItemView, selectedPosition, searchQueriesArray);
        }

    }

    /**
     * Set the view ads in list items on/off
     *
     * @param enabled parameter
     */
    public void setAdViewInListItemsEnabled(boolean enabled) {
        this.adapter.setAdViewEnabled(enabled);
    }

    /**
     * Controls the bottom banner in onCreateView and every banner step in the scroll callbacks;
     * selfInit copies it from the rebuilt fragment.
     */
    private boolean bottomAdViewEnabled;

    public void setBottomAdViewEnabled(boolean bottomAdViewEnabled) {
        this.bottomAdViewEnabled = bottomAdViewEnabled;
    }


    /**
     * KM List Header
     * * ****************************************************************
     */

    private boolean displayHeaderRightButton = false;
    /**
     * The right header button is drawn only when displayHeaderRightButton is true and this text is
     * not empty; these must be set before the KM header is built.
     */
    private String headerButtonText = null;
    private int headerButtonIcon = 0;

    public void setListHeaderRightButtonParameters(boolean displayHeaderRightButton, String buttonText, int icon) {
        this.displayHeaderRightButton = displayHeaderRightButton;
        this.headerButtonText = buttonText;
        this.headerButtonIcon = icon;
    }

    /**
     * Bottom ad view
     * *******************************************/
    private Handler mHandler;
    /**
     * True once the slide-out has finished; while true, each scroll event pushes the slide-in 200
     * ms later, so the banner returns 200 ms after scrolling stops.
     */
    boolean unhideAllowed;
    /**
     * Guards against starting a second slide-out while one is running.
     */
    boolean outAnimRunning = false;

    /**
     * Slides the banner image back to y 0 over 500 ms with a refreshed bitmap and clears
     * unhideAllowed, so no further slide-in is scheduled until the next slide-out finishes.
     */
    private Runnable unhideRunnable = new Runnable() {
        public void run() {
            if (getView() == null || getView().findViewById(R.id.adViewBottom) == null) {
                return;
            }
            unhideAllowed = false;
            View banner = getView().findViewById(R.id.adViewBottom);
            ImageView adVIewImage = (ImageView) banner.findViewById(R.id.adViewBottomImage);
            adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());

            ViewPropertyAnimator.animate(adVIewImage).y(0).setDuration(500);
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getView() != null) {
            View v = getView().findViewById(R.id.searchEditBox);
            if (v != null) {
                Utils.hideKeyBoard(getActivity(), v.getWindowToken());
            }
        }

        if (!bottomAdViewEnabled) {
            return;
        } // no further processing is needed

        if (scrollState != 0) {
            if (getView() == null || getView().findViewById(R.id.adViewBottom) == null) {
                return;
            }
            mHandler.removeCallbacks(unhideRunnable);

            final View adView = getView().findViewById(R.id.adViewBottom);
            if (!outAnimRunning) {
                ImageView adVIewImage = (ImageView) adView.findViewById(R.id.adViewBottomImage);
                adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
                outAnimRunning = true;
                unhideAllowed = false;
                final ViewPropertyAnimator animator = ViewPropertyAnimator.animate(adVIewImage);
                animator.y(adView.getHeight()).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared when the animation ends so later animations on
                        // the same animator do not call back into this one.
                        animator.setListener(null);
                        // A cancel clears outAnimRunning before the end callback, so a cancelled
                        // slide-out schedules no slide-in.
                        if (outAnimRunning) {
                            outAnimRunning = false;
                            unhideAllowed = true;
                            mHandler.postDelayed(unhideRunnable, 200);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        outAnimRunning = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }

            // When the slide-out has already finished, continued scrolling reschedules the
            // slide-in 200 ms out.
            if (unhideAllowed) {
                mHandler.postDelayed(unhideRunnable, 200);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (bottomAdViewEnabled) {
            if (getView() != null && getView().findViewById(R.id.adViewBottom) != null) {
                mHandler.removeCallbacks(unhideRunnable);

                if (unhideAllowed) {
                    mHandler.postDelayed(unhideRunnable, 200);
                }
            }
        }

        if (EventsManager.getInstance().isKMApp() && getAdsTitleBarListener() != null) {
            onDetectedListScroll(view, firstVisibleItem);
        }
    }

    /**
     * Stores the flag and applies it at once when the view exists; onActivityCreated applies it
     * again after inflation.
     */
    public void setShowSearchBox(boolean showSearchBox) {
        this.showSearchBox = showSearchBox;
        if (getView() != null && getView().findViewById(R.id.searchBoxLayout) != null) {
            getView().findViewById(R.id.searchBoxLayout).setVisibility(this.showSearchBox ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Stores both values but updates the view only for non-empty text; with null or empty text the
     * view keeps its state even when the flag is false.
     */
    public void setShowTopListViewText(boolean showTopListViewText, String text) {
        this.showTopListViewText = showTopListViewText;
        this.topListViewText = text;
        if (getView() != null && getView().findViewById(R.id.list_view_top_text) != null && text != null && !TextUtils.isEmpty(text)) {
            getView().findViewById(R.id.list_view_top_text).setVisibility(this.showTopListViewText ? View.VISIBLE : View.GONE);
            ((TextView) getView().findViewById(R.id.list_view_top_text)).setText(text);
        }
    }

    /**
     * Read in onCreateOptionsMenu, so it affects the menu built after it is set.
     */
    public void setShowToolbarSearch(boolean showSearch) {
        this.showToolbarSearch = showSearch;
    }

    /**
     * Restarts the loader of every provider by its index, skipping all of them while the fragment
     * is hidden; an exception is printed and the lists keep their current cursors.
     */
    public void restartListLoaders() {
        try {
            if (getQueryProviderVector() != null) {
                final int size = getQueryProviderVector().size();
                for (int i = 0; i < size; i++) {
                    if (!isHidden()) {
                        getLoaderManager().restartLoader(i, null, this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String text = ((EditText) getView().findViewById(R.id.searchEditBox)).getText().toString();
        boolean isSearchStringEmpty = TextUtils.isEmpty(text);
        if (!isSearchStringEmpty) {
            searchQueriesArray = new String[]{" like '%" + escapeSqlValue(text.toLowerCase()) + "%'",
                    " like '%" + escapeSqlValue(text.toUpperCase()) + "%'"};

        } else {
            searchQueriesArray = null;
        }

        restartListLoaders();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Tells whether the receivers are currently registered with the activity
    private boolean receiversRegistered = false;

    /**
     * Installing the i18n, table banner, bottom banner or data package redraws the adapters
     * through updateFragment without reloading queries.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {

                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");

                if (packageName.equals("android_i18n")
                        || packageName.equals("android_table_banner_ads")
                        || packageName.equals("android_bottom_banner_ads")
                        || packageName.equals("android_data")) {
                    updateFragment();
                }
            }
        }
    };

    /**
     * Only KM favorites lists react: provider queries are rebuilt, the loaders restart and the
     * adapters redraw.
     */
    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED") && isFavoritesList && EventsManager.getInstance().isKMApp()) {
                updateFavoritesListQueryProviders();

                restartListLoaders();

                updateFragment();
            }

        }
    };


    /**
     * Both receivers are registered on the activity, each for its single action.
     */
    private void registerBroadcastReceivers() {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
    }

    /**
     * Unregistering a receiver that is not registered throws, so failures are only logged; the
     * flag is reset in every case.
     */
    private void unregisterBroadcastReceivers() {

        try {
            if (favoritesBroadcastReceiver != null) {
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }

            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception ex) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
        receiversRegistered = false;
    }

    /**
     * Gives every provider the favorites query for its own entity and favoriteListType. On
     * favorites lists each provider also gets its section column, sort order and filter column
     * from the chosen filterType, and its adapter shows sections by that column.
     */
    private void updateFavoritesListQueryProviders() {
        if (getQueryProviderVector() != null) {
            for (CustomSimpleCursorAdapter cursorAdapter : getQueryProviderVector()) {
                ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();

                queryProvider.query = EntityUtils.getListQuery(getActivity(), queryProvider.entity, favoriteListType);

                if (isFavoritesList) {
                    queryProvider.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entity, filterType);
                    queryProvider.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(entity, filterType);
                    queryProvider.filterColumn = DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(entity, filterType);

                    cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFavoriteFilterType(queryProvider.entity, filterType));
                }

                cursorAdapter.notifyDataSetChanged();

            }
        }

    }

    // KM Layout
    private View getKMListFooterView() {
        // Inflated lazily and cached, and inflated again if the cached one still has a parent.
        if (footerView == null || footerView.getParent() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.km_list_footer, null, false);
        }
        return footerView;
    }

    /**
     * Builds a new header on each call: the left spinner shows the filter adapter, the time
     * spinner and its divider appear only with a times adapter, and the right button appears only
     * when configured. Both spinners report to this fragment, and the time spinner carries the tag
     * that onItemSelected ignores.
     */
    private View getKMListHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.km_list_header, null, false);

        configureSpinnerHeaderView(headerView);

        listHeaderLeftSpinner = (Spinner) headerView.findViewById(R.id.tracks_or_location_spinner);
        if (listHeaderLeftSpinner != null) {
            listHeaderLeftSpinner.setOnItemSelectedListener(this);
            listHeaderLeftSpinner.setAdapter(filterAdapter);
        }

        ImageView imageView = (ImageView) headerView.findViewById(R.id.tracks_or_location_spinner_arrow);
        imageView.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);

        if (timesAdapter != null) {
            View lay = headerView.findViewById(R.id.time_spinner_layout);
            if (lay != null) {
                lay.setVisibility(View.VISIBLE);
            }


            View divider = headerView.findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }

            listHeaderRightSpinner = (Spinner) headerView.findViewById(R.id.time_spinner);
            if (listHeaderRightSpinner != null) {
                listHeaderRightSpinner.setOnItemSelectedListener(this);
                listHeaderRightSpinner.setTag(LIST_HEADER_RIGHT_SPINNER_TAG);
                listHeaderRightSpinner.setAdapter(timesAdapter);
            }
        }

        if (displayHeaderRightButton && !TextUtils.isEmpty(headerButtonText)) {
            View lay = headerView.findViewById(R.id.open_map_halls_layout);
            if (lay != null) {
                lay.setOnClickListener(this);
                lay.setVisibility(View.VISIBLE);
            }

            View divider = headerView.findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }

            TextView text = (TextView) headerView.findViewById(R.id.map_button_text);
            text.setText(headerButtonText);
            text.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

            ImageView img = (ImageView) headerView.findViewById(R.id.map_button_image);
            img.setImageResource(headerButtonIcon);
            img.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
        }

        return headerView;
    }

    /**
     * Null until a KM header has been built.
     */
    public Spinner getListHeaderLeftSpinner() {
        return listHeaderLeftSpinner;
    }

    public Spinner getListHeaderRightSpinner() {
        return listHeaderRightSpinner;
    }

    /**
     * Styles the header group: white title from getHeaderViewTitle, hidden separator, background
     * drawable, and a white-tinted icon taken from the app list theme.
     */
    private void configureSpinnerHeaderView(View headerScrollUpView) {
        RelativeLayout layoutGroup = (RelativeLayout) headerScrollUpView.findViewById(R.id.layoutGroup);
        MegTextView txtVwGroupTitle = (MegTextView) headerScrollUpView.findViewById(R.id.txtVwGroupTitle);
        ImageView imgVwGroupSeparator = (ImageView) headerScrollUpView.findViewById(R.id.imgVwGroupSeparator);
        ImageView imgVwHeaderIcon = (ImageView) headerScrollUpView.findViewById(R.id.detail_view_header_image);
        txtVwGroupTitle.setText(getHeaderViewTitle());
        txtVwGroupTitle.setTextColor(getActivity().getResources().getColor(android.R.color.white));

        if (imgVwGroupSeparator != null) {
            imgVwGroupSeparator.setVisibility(View.GONE);
        }

        Drawable headerIcon = null;

        // A zero id means the theme gives no icon for this attribute, and the icon view is then
        // hidden.
        int headerIconID = StylesAndThemesUtils.getAppListResourceId(getActivity(), getHeaderViewIcon());
        if (headerIconID != 0) {
            headerIcon = MultiEventsApplication.getAppContext().getResources().getDrawable(headerIconID);
            headerIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        }

        if (headerIcon != null) {
            imgVwHeaderIcon.setBackgroundDrawable(headerIcon);
        } else {
            imgVwHeaderIcon.setVisibility(View.GONE);
        }

        Drawable background = getActivity().getResources().getDrawable(R.drawable.km_detail_section_header_background);
        layoutGroup.setBackgroundDrawable(background);

    }

    /**
     * Favorites lists use the sort section icon attribute and all other lists the filter section
     * icon attribute.
     */
    private int getHeaderViewIcon() {
        int icon;
        if (isFavoritesList) {
            icon = R.styleable.MEGAppList_sortListSectionIcon;
        } else {
            icon = R.styleable.MEGAppList_filterListSectionIcon;
        }
        return icon;
    }

    /**
     * Favorites lists get the sort title; booth lists get the track or location title by the
     * adapter that exists; session lists get the date title. Other entities, or no entity, give an
     * empty string.
     */
    private String getHeaderViewTitle() {
        String title = "";
        if (isFavoritesList) {
            // sort list header title
            title = LocalizationManager.getString("sort_list");
        } else if (entity != null) {
            switch (entity) {
                case BOOTH:
                    if (tracksAdapter != null) {
                        title = LocalizationManager.getString("track_select_title_caption_booth");
                    } else if (locationsAdapter != null) {
                        title = LocalizationManager.getString("location_filter_title");
                    }
                    break;
                case SESSION:
                    title = LocalizationManager.getString("date_filter_title");
                    break;
            }
        }
        return title;
    }

}
