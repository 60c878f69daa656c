/*
 * Shows the attendees list as sections that are loaded from the local database and refreshed from
 * the server. Loader 0 reads the section rows, and each section label then gets its own content
 * loader keyed by the label's hash code; that loader's SQL filter is read from the shared query
 * field when it is created. Server refreshes are Volley requests tracked per label by an in-flight
 * set and a failed-etag map, and failed ones are resent when the network returns. Search text, the
 * tag spinner and favorites broadcasts all rewrite the query and then restart every section loader
 * started so far. The tag list arrives by broadcast and switches the action bar between plain
 * title and list navigation.
 */
package com.meldavo.nativenetworking.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.tags.FetchTagsFromServerTask;
import com.meldavo.nativenetworking.tags.Tag;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeesListFragment extends NetworkingBaseFragment
        implements AttendeeSectionAdapter.OnSectionRefreshRequiredObserver, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        ActionBar.OnNavigationListener, AbsListView.OnScrollListener {

    /**
     * Localized title applied to the activity on every resume; setTitle treats its argument as a
     * localization key.
     */
    private String title;

    /**
     * Built in onCreate with no cursor and this fragment as its refresh observer; it gets one
     * cursor for all sections and one cursor per section label.
     */
    private AttendeeSectionAdapter sectionAdapter;

    /**
     * Null until a non-empty tag list is received; handleNavigationMode only uses it once
     * tagsFilterEnabled is true, and both are set together in the receiver.
     */
    private MultiAdapter tagsAdapter;

    private int spinnerItemSelected;

    /**
     * First visible list row saved in onDestroyView and restored once in onResume; -1 means
     * nothing to restore.
     */
    private int firstVisiblePosition = -1;

    /**
     * Ensures the section info load starts content loaders only once per created view;
     * onViewCreated sets it back to true.
     */
    private boolean fetchSectionsFromDB = true;

    boolean tagsFilterEnabled;

    boolean hideActionBarList = false;

    boolean isFavoritesList = false;

    /**
     * Cached SQL condition passed to section content loaders. Null or empty means getSearchQuery
     * rebuilds it from searchQueriesArray.
     */
    private String query;

    private TextView emptyAttendeesListText;

    /**
     * Per-column SQL tails such as " like '%ab%'" that getSearchQuery appends to each searchable
     * column name; null when no search text is entered.
     */
    private String[] searchQueriesArray;

    /**
     * Adapts Volley's typed callback for section content requests to the shared onResponse
     * handler.
     */
    private Response.Listener<JSONObject> jsonObjectVolleyListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(Request<JSONObject> request, JSONObject responseObject, Response<JSONObject> response) {
            AttendeesListFragment.this.onResponse(request, responseObject, response);
        }
    };

    /**
     * Typed callback for the section info request, also routed to onResponse, which acts only on
     * section content requests.
     */
    private Response.Listener<JSONArray> jsonArrayVolleyListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(Request<JSONArray> request, JSONArray responseObject, Response<JSONArray> response) {
            AttendeesListFragment.this.onResponse(request, responseObject, response);
        }
    };


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-empty tag list switches the action bar to the tag spinner. An empty list, a
            // failed parse, or a failure broadcast falls back to the plain title bar. A reply that
            // arrives after the screen was removed (a logout) finds no activity and is dropped.
            if (getActivity() == null) {
                return;
            }
            if (intent.getAction().equals("BROADCAST_TAGS_FETCHED_FROM_SERVER")) {
                String fetchedTagsJson = intent.getStringExtra("BROADCAST_PARAM_RESULT");

                ArrayList<Tag> tagsArray = TagsManager.retrieveAvailableTagsListFromJsonString(fetchedTagsJson);

                if (tagsArray != null && tagsArray.size() > 0) {
                    createTagsAdapter(tagsArray);
                    setTagsFilterEnabled(true);
                } else {
                    setTagsFilterEnabled(false);
                }
                handleNavigationMode();

            } else if (intent.getAction().equals("BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE")) {
                setTagsFilterEnabled(false);
            }
        }
    };

    /**
     * Only a favorites list reacts: the query becomes the favorites UUID condition alone, which
     * drops any search terms, and the section loaders are restarted.
     */
    private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED")) {
                if (isFavoritesList) {
                    setSearchQuery(FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES));
                    restartSearchQuery();
                }
            }
        }
    };

    /**
     * Labels with a section refresh request sent and not yet answered, or failed while offline;
     * blocks duplicate requests for the same label.
     */
    private Set<String> sectionNetworkRequestSet = new HashSet<String>();
    /**
     * Labels whose content loader has been started; restartSearchQuery restarts exactly these.
     */
    private Set<String> sectionContentLoaderSet = new HashSet<String>();
    /**
     * Label to etag for section requests that failed, so they can be resent with the same etag
     * when connectivity returns. Entries are removed only on success.
     */
    private Map<String, String> sectionNetworkRequestFailedEtagMap = new HashMap<String, String>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts in plain title mode; the tag spinner is enabled only after the tags broadcast
        // arrives.
        setStandardNavigationMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cursor starts null; cursors are supplied later through changeAllSectionsCursor and
        // changeSectionCursor.
        sectionAdapter = new AttendeeSectionAdapter(getActivity(), null, R.layout.nn_list_item_attendees_group, R.layout.nn_list_item_attendees_child, this);
        sectionAdapter.setImageLoader(getVolley().getImageLoader());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nn_attendees_list_fragment, container, false);
        emptyAttendeesListText = (TextView) view.findViewById(R.id.no_attendees);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set again so a recreated view starts a content loader for every section.
        fetchSectionsFromDB = true;

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        // Applies the empty-state layout before any data is loaded, from the current online state.
        handleViewLayout(currentNetworkState == NetworkStateManager.NetworkState.Online);

        // Id 0 is the section info loader; per-section loaders use the label's hash code as their
        // id.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        // Receivers are registered before the fetches below start; while paused they are
        // unregistered, so broadcasts sent then are not received.
        registerBroadcastReceivers();
        getActivity().setTitle(title);
        ListView listView = (ListView) getView().findViewById(R.id.listView);
        // Position 0 needs no scrolling, so only positive values are applied; resetting to -1
        // keeps the restore to one use.
        if (firstVisiblePosition > 0) {
            listView.setSelectionFromTop(firstVisiblePosition, 0);
            firstVisiblePosition = -1;
        }
        // Sends the section info request only when the adapter has no sections yet.
        fetchSectionsFromServer();
        fetchTagsFromServer();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Collapsing the search view here stops it from staying expanded when the screen returns.
        if (searchMenuItem != null) searchMenuItem.collapseActionView();
        // Leaves the action bar in standard mode with the title shown; handleNavigationMode
        // switches back to the tag list when tags arrive again.
        setStandardNavigationMode();
        // Also called from onDestroy; the second call unregisters receivers that are no longer
        // registered, which Android reports as an exception that is caught there.
        unregisterBroadcastReceivers();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cleared so a new view restarts every section loader and can send fresh refresh requests.
        sectionContentLoaderSet.clear();
        sectionNetworkRequestSet.clear();
        sectionNetworkRequestFailedEtagMap.clear();
        ListView lv = (ListView) getView().findViewById(R.id.listView);
        // Saved here and applied in the next onResume.
        firstVisiblePosition = lv.getFirstVisiblePosition();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceivers();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        AsyncTaskLoader<Cursor> loader = null;
        // getSearchQuery is read when each section loader is created, so a changed query only
        // takes effect after the loader is restarted.
        if (id == 0) {
            // Load all of the sections
            loader = new SectionInfoCursorLoader(getActivity());
        } else {
            // Load the attendees of a single section
            String label = bundle.getString("label");
            String query = getSearchQuery();
            // Tells the adapter whether a filter is active; handleViewLayout and onItemClick read
            // this flag.
            sectionAdapter.setSearchOn(!TextUtils.isEmpty(query));
            sectionAdapter.setIsFavoritesList(isFavoritesList);

            loader = new SectionContentCursorLoader(getActivity(), label, query);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader instanceof SectionContentCursorLoader) {
            String sectionLabel = ((SectionContentCursorLoader) loader).getSectionLabel();
            // Gives the adapter the new cursor for the one section this loader served.
            sectionAdapter.changeSectionCursor(sectionLabel, cursor);
        } else if (loader instanceof SectionInfoCursorLoader && !cursor.isClosed()) {
            sectionAdapter.changeAllSectionsCursor(cursor);
            // Starts one content loader per section row the first time rows are delivered; later
            // deliveries only replace the section cursor.
            if (fetchSectionsFromDB && cursor.moveToFirst()) {
                fetchSectionsFromDB = false;
                do {
                    // onSectionRequired skips labels already in sectionContentLoaderSet, so
                    // repeated labels start a single loader.
                    onSectionRequired(cursor.getString(cursor.getColumnIndex("LABEL")));
                } while (cursor.moveToNext());
            }
        }
        notifyDataUpdated();

        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        boolean isOnline = currentNetworkState == NetworkStateManager.NetworkState.Online;

        // Rechecks the empty-state layout because the section count may have changed.
        handleViewLayout(isOnline);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onSectionRequired(String sectionLabel) {
        // Each label gets one content loader; later query changes go through restartSearchQuery
        // instead.
        if (!sectionContentLoaderSet.contains(sectionLabel)) {
            sectionContentLoaderSet.add(sectionLabel);
            // Start loading the content of this section
            Bundle bundle = new Bundle();
            bundle.putString("label", sectionLabel);
            // The hash code gives each label a stable loader id, so restarting the same label
            // replaces its loader.
            getLoaderManager().restartLoader(sectionLabel.hashCode(), bundle, this);
        }
    }

    @Override
    public boolean onSectionRefreshRequired(String sectionLabel, String etag) {
        boolean networkRequestInProcess = true;
        // First call for a label sends the request and makes sure the section has a content loader
        // to show the result.
        if (!sectionNetworkRequestSet.contains(sectionLabel)) {
            sectionNetworkRequestSet.add(sectionLabel);
            AttendeeSectionContentRequest attendeeRequest = AttendeeSectionContentRequest.newRequest(getActivity(),
                    sectionLabel, etag, this.jsonObjectVolleyListener, this);
            getVolley().sendJSONRequest(attendeeRequest);
            onSectionRequired(sectionLabel);
            networkRequestInProcess = true;
        } else if (sectionNetworkRequestFailedEtagMap.containsKey(sectionLabel)) {
            networkRequestInProcess = false;
            if (NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {
                // Once the label is removed, the recursive call takes the first branch, sends a
                // new request and returns true.
                sectionNetworkRequestSet.remove(sectionLabel); // Allows for another section refresh query call
                networkRequestInProcess = onSectionRefreshRequired(sectionLabel, etag); // Recall the same function that failed
            }
        }
        return networkRequestInProcess;
    }

    @Override
    public void onResponse(Request request, Object responseObject, Response response) {
        if (request instanceof AttendeeSectionContentRequest) {
            // This is the response for the section table
            AttendeeSectionContentRequest sectionRequest = (AttendeeSectionContentRequest) request;
            // The label identifies the section whose request finished.
            String sectionLabel = sectionRequest.getSectionLabel();

            // The section succeeded, so it no longer needs a retry
            sectionNetworkRequestFailedEtagMap.remove(sectionLabel);
            // Remove this request so we can retry again
            sectionNetworkRequestSet.remove(sectionLabel);
            // Only the in-flight tracking is updated here; the adapter is asked to redraw
            // afterwards.
            notifyDataUpdated();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        // The base class handles the error first.
        super.onErrorResponse(request, error);
        if (request instanceof AttendeeSectionContentRequest) {
            // This is the response for the section table
            AttendeeSectionContentRequest sectionRequest = (AttendeeSectionContentRequest) request;
            String sectionLabel = sectionRequest.getSectionLabel();

            // So we can try to fetch it again when the network state changes
            sectionNetworkRequestFailedEtagMap.put(sectionLabel, ((AttendeeSectionContentRequest) request).getEtag());
            // Remove this request so we can retry again
            if (getActivity() != null && NetworkStateManager.getInstance().isConnectedToNetwork(getActivity())) {
                sectionNetworkRequestSet.remove(sectionLabel);
                notifyDataUpdated();
            }
        } else if (request instanceof AttendeeInfoRequest) {
            if (getView() == null) {
                return;
            }
            ListView lv = (ListView) getView().findViewById(R.id.listView);
            if (lv != null) {
                // Dropping the empty view keeps the default empty placeholder from showing
                // alongside the not-connected layout.
                lv.setEmptyView(null);
                // Show the not-connected view when there is nothing to show
                if (sectionAdapter.getCount() == 0) {
                    getView().findViewById(R.id.layout_not_connected).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns the cached query if one is set; otherwise builds an OR over every search column and
     * term. With terms " like '%ab%'" and " like '%AB%'" the result is "(FULL_NAME like '%ab%' or
     * FULL_NAME like '%AB%' or LAST_NAME like '%ab%' or ... TAGS like '%AB%')". With no query and
     * no terms it returns the null or empty query unchanged.
     */
    private String getSearchQuery() {
        if (TextUtils.isEmpty(query)) {
            if (searchQueriesArray != null && searchQueriesArray.length > 0) {
                // Starts from an empty string so the concatenation below never begins with "null".
                setSearchQuery("");
            } else {
                return query;
            }
            String[] columns = getAttendeesSearchFilterColumns();
            if (columns.length > 0) {
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i];
                    if (i > 0) {
                        query += " or ";
                    }
                    for (int k = 0; k < searchQueriesArray.length; k++) {
                        // Each term already begins with " like", so the column name and term make
                        // a complete condition.
                        query += column + searchQueriesArray[k] + " or ";
                    }
                    // Removes the trailing " or " (four characters) left after the last term of
                    // each column.
                    if (query != null && query.length() > 3) {
                        query = query.substring(0, query.length() - 4);
                    }
                }
                query = "(".concat(query).concat(")");
            }
        }
        // Caches the built condition so later loaders reuse it until something resets the query.
        setSearchQuery(query);
        return query;
    }

    /**
     * These columns are searched, in this order, by getSearchQuery.
     */
    private String[] getAttendeesSearchFilterColumns() {
        List<String> filterColumnsList = new ArrayList<>();
        filterColumnsList.add("FULL_NAME");
        filterColumnsList.add("LAST_NAME");
        filterColumnsList.add("FIRST_NAME");
        filterColumnsList.add("POSITION");
        filterColumnsList.add("COMPANY");
        filterColumnsList.add("TITLE");
        filterColumnsList.add("TAGS");

        String[] filterColumns = new String[filterColumnsList.size()];
        filterColumnsList.toArray(filterColumns);
        return filterColumns;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only an attendee row has a child cursor; a click on a row without one does nothing.
        AttendeeSectionInfo item = sectionAdapter.getItem(position);
        Cursor childCursor = item.getChildCursor();
        if (childCursor != null) {
            if (sectionAdapter != null && sectionAdapter.isSearchOn()) {
                // Search expansion made the icon transparent, so opening a result from a search
                // puts the event icon back.
                if (CurrentEventConfigurationProvider.isActionBarIconEnabled()) {
                    getActionBar(getActivity()).setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
                }
            }
            String attendeeUuid = childCursor.getString(childCursor.getColumnIndex("UUID"));
            // Builds an internal deep link from the attendee UUID for the detail screen.
            String meglink = "meglink://attendees/" + attendeeUuid;
            FragmentUtils.openAttendeesDetailViewScreen(getActivity(), meglink);
        }
    }

    @Override
    protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
        super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
        if (getView() == null) {
            return;
        }
        ListView lv = (ListView) getView().findViewById(R.id.listView);
        if (lv != null) {
            // Reapplies the offline or empty layout for the new state.
            handleViewLayout(currentStateOnline);

            // With no sections yet, the section info request is sent again.
            if (sectionAdapter.getCount() == 0) {
                fetchSectionsFromServer();
            }
            if (sectionNetworkRequestFailedEtagMap.size() > 0) {
                // We need to queue the old sections again that failed
                sectionNetworkRequestSet.removeAll(sectionNetworkRequestFailedEtagMap.keySet());
                // This will kick off another refresh
                for (Map.Entry<String, String> entry : sectionNetworkRequestFailedEtagMap.entrySet()) {
                    // Each label was just removed from the in-flight set, so this sends a new
                    // request with the stored etag. The map is not changed inside this loop.
                    onSectionRefreshRequired(entry.getKey(), entry.getValue());
                }
                // We need to notify that things have changed
                sectionAdapter.shouldNotifyDataSetChanged(lv);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The navigation mode comes from the base fragment; handleNavigationMode sets it to list
        // mode once tags are available.
        getActionBar(getActivity()).setNavigationMode(getNavigationMode());
        addSearchView(menu);
        if (!EventsManager.getInstance().isKMApp())
            addHomeMenuItem(menu);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (CurrentEventConfigurationProvider.isActionBarIconEnabled()) {
            getActionBar(getActivity()).setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
        }
        // Brings back the tag spinner or plain title that search expansion replaced.
        handleNavigationMode();

        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());

        // reset the search query
        searchQueriesArray = null;
        setSearchQuery(null);
        // A favorites list keeps its favorites-only condition after search is cleared.
        if (isFavoritesList) {
            setSearchQuery(FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES));
        }
        restartSearchQuery();

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        super.onMenuItemActionExpand(item);
        // Hides the icon while the search field is expanded; it is put back on collapse or when a
        // result is opened.
        getActionBar(getActivity()).setIcon(android.R.color.transparent);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        // Empties the search field and returns false, so the search view's own handling also runs.
        searchView.setQuery("", true);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Typing keeps the search view expanded.
            searchMenuItem.expandActionView();
            // Quotes are doubled so the text stays inside the SQL literal
            String escapedText = text.replace("'", "''");
            // Lower and upper case patterns are both used because each column is matched with
            // both. For "O'Neil" the terms are " like '%o''neil%'" and " like '%O''NEIL%'".
            searchQueriesArray = new String[] { " like '%" + escapedText.toLowerCase() + "%'", " like '%" + escapedText.toUpperCase() + "%'" };
        } else {
            searchQueriesArray = null;
        }
        // Clearing the cached query makes getSearchQuery rebuild it from the new terms. A favorites
        // list keeps its favorites condition and combines it with the search terms.
        setSearchQuery(null);
        if (isFavoritesList) {
            String searchQuery = getSearchQuery();
            String favoritesQuery = FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES);
            // With no search text the favorites condition is used alone; otherwise both must
            // match, for example "(favorites) and (FULL_NAME like ...)".
            setSearchQuery(TextUtils.isEmpty(searchQuery) ? favoritesQuery : "(" + favoritesQuery + ") and " + searchQuery);
        }
        restartSearchQuery();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long id) {
        if (itemPosition == spinnerItemSelected) {
            spinnerItemSelected = itemPosition;
        }
        // The first adapter in tagsAdapter holds a String title item; a String selection leaves
        // the query null, so all attendees are shown.
        Object tag = tagsAdapter.getItem(itemPosition);
        // A tag choice replaces any search condition rather than adding to it.
        setSearchQuery(null);
        if (!(tag instanceof String)) {
            if (tag instanceof Tag) {
                if (isTagsFilterEnabled()) {
                    // Matches the tag title as a substring of the TAGS column, with quotes
                    // doubled. For "Women's Tech" this gives "TAGS like '%Women''s Tech%'".
                    String tagQuery = "TAGS" + " like " + "'%" + ((Tag) tag).getTitle().replace("'", "''") + "%'";
                    setSearchQuery(tagQuery);
                }
            }
        }
        restartSearchQuery();
        return true;
    }

    private void createTagsAdapter(ArrayList<Tag> tagsArray) {
        // A new adapter is built for each tags broadcast, so the spinner always reflects the
        // latest list.
        tagsAdapter = new MultiAdapter();
        tagsAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(getActivity(),
                R.layout.action_bar_spinner_item, new String[]{LocalizationManager.getString("all_tags")}));
        tagsAdapter.addAdapter(TagsManager.getTagsArrayAdapter(getActivity(), tagsArray));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll events are forwarded only in that app mode and only when a title bar listener
        // exists.
        if (EventsManager.getInstance().isKMApp() && getAdsTitleBarListener() != null) {
            onDetectedListScroll(view, firstVisibleItem);
        }
    }

    public boolean isTagsFilterEnabled() {
        return tagsFilterEnabled;
    }

    public void setTagsFilterEnabled(boolean tagsFilterEnabled) {
        this.tagsFilterEnabled = tagsFilterEnabled;
    }

    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            // An empty title falls back to the default localized attendees title.
            this.title = LocalizationManager.getString("menu_section_networking_attendees");
        } else {
            this.title = LocalizationManager.getString(title);
        }
    }

    public AttendeeSectionAdapter getSectionAdapter() {
        return sectionAdapter;
    }

    /**
     * When true, handleNavigationMode keeps the plain title even if tags are available.
     */
    public void enableHideDisableActionBarList(boolean hideActionBarList) {
        this.hideActionBarList = hideActionBarList;
    }

    /**
     * Restarts each section loader started so far, so each one reads the current query in
     * onCreateLoader. Does nothing while the fragment is hidden or before any section loader
     * exists.
     */
    public void restartSearchQuery() {
        if (sectionContentLoaderSet != null && sectionContentLoaderSet.size() > 0 && !isHidden()) {
            for (String sectionLabel : sectionContentLoaderSet) {
                Bundle bundle = new Bundle();
                bundle.putString("label", sectionLabel);
                getLoaderManager().restartLoader(sectionLabel.hashCode(), bundle, this);
            }
        }
    }

    /**
     * Only stores the value; loaders see it after restartSearchQuery runs.
     */
    public void setSearchQuery(String query) {
        this.query = query;
    }

    public void setIsFavoritesList(boolean isFavoritesList) {
        this.isFavoritesList = isFavoritesList;
    }

    /**
     * Skipped when the view is gone, because the adapter needs the list view.
     */
    private void notifyDataUpdated() {
        if (getView() == null) {
            return;
        }
        ListView lv = (ListView) getView().findViewById(R.id.listView);
        sectionAdapter.shouldNotifyDataSetChanged(lv);
    }

    /**
     * Needs an existing view. With no sections, and either offline or searching, the list is
     * replaced by this fragment's own message text. The search message overrides the offline
     * message when both apply.
     */
    private void handleViewLayout(boolean currentStateOnline) {
        ListView listView = (ListView) getView().findViewById(R.id.listView);
        if (sectionAdapter != null && sectionAdapter.getCount() == 0 && (!currentStateOnline || sectionAdapter.isSearchOn())) {

            listView.setVisibility(View.GONE);
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            listView.setEmptyView(null);
            emptyAttendeesListText.setVisibility(View.VISIBLE);
            if (!currentStateOnline) {
                emptyAttendeesListText.setText(LocalizationManager.getString("attendees_list_empty_text"));
            }

            if (sectionAdapter.isSearchOn()) {
                emptyAttendeesListText.setText(LocalizationManager.getString("empty_search_text"));
            }

        } else {
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(getView().findViewById(android.R.id.empty));
            emptyAttendeesListText.setVisibility(View.GONE);
        }
    }

    private void fetchSectionsFromServer() {
        // Only an empty adapter triggers the section info request, so resumes with data send
        // nothing.
        if (sectionAdapter.getCount() == 0) {
            AttendeeInfoRequest infoRequest = AttendeeInfoRequest.newRequest(getActivity(),
                    this.jsonArrayVolleyListener, this);
            getVolley().sendJSONRequest(infoRequest);
        }
    }

    private void fetchTagsFromServer() {
        // A new task is created on each resume; its outcome is handled by broadcastReceiver.
        FetchTagsFromServerTask task = new FetchTagsFromServerTask(getActivity());
        task.execute();
    }

    private void setStandardNavigationMode() {
        ActionBar actionBar = getActionBar(getActivity());
        if (actionBar != null) {
            getActionBar(getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getActionBar(getActivity()).setDisplayShowTitleEnabled(true);
        }
    }

    private void handleNavigationMode() {
        ActionBar actionBar = getActionBar(getActivity());
        if (actionBar != null) {
            // List navigation with the tags adapter is used only when tags are available and the
            // list is not disabled.
            if (isTagsFilterEnabled() && !isHideActionBarListEnabled()) {
                setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

                // The base fragment stores the mode first so that onCreateOptionsMenu applies the
                // same mode later.
                actionBar.setNavigationMode(getNavigationMode());

                actionBar.setListNavigationCallbacks(tagsAdapter, this);
            } else {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }

    private boolean isHideActionBarListEnabled() {
        return hideActionBarList;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putInt("spinnerItemSelected", spinnerItemSelected);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);

        // The saved spinner index is read back only when the view already exists.
        if (savedInstanceState != null && getView() != null) {
            spinnerItemSelected = savedInstanceState.getInt("spinnerItemSelected");
        }
    }

    private void registerBroadcastReceivers() {
        // One receiver handles both the success and the failure actions for tags.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_TAGS_FETCHED_FROM_SERVER"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_TAGS_FETCHED_FROM_SERVER_FAILURE"));
        getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
    }

    private void unregisterBroadcastReceivers() {
        // The exception is caught so that the second call, from onDestroy after onPause, does not
        // crash; it is only logged.
        try {
            if (favoritesBroadcastReceiver != null) {
                getActivity().unregisterReceiver(favoritesBroadcastReceiver);
            }
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
    }
}
