/*
 * Builds the event home screen: branding (logo, background colours, and a gradient in KM mode), a
 * centred horizontal shortcut gallery outside KM mode, and an omni-search whose results fill an
 * expandable list. onCreateView inflates the layout. onActivityCreated wires the search list, and
 * each onResume refreshes the title, receiver and views. Text from the in-layout box or, in KM
 * mode, the action-bar SearchView is debounced for 100 ms. It then becomes a pair of LIKE
 * fragments and starts loader 0. Each finished load adds or removes that adapter's group and
 * restarts the next loader id, so loader ids walk searchResultOrder in index order.
 */
package com.meldavo.homescreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.HomeScreenConfiguration;
import com.meldavo.fragments.SettingsFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseActivity;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.OmniSearchUtils;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.CenterLockHorizontalScrollview;
import com.meldavo.widget.MegEditText;

import java.util.ArrayList;

public class HomeScreenFragment extends BaseFragment implements
        TextWatcher,
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        AbsListView.OnScrollListener,
        ExpandableListView.OnChildClickListener,
        View.OnLongClickListener {
    /**
     * Root of the inflated layout. It is nulled in onDestroyView, so code that can run afterwards,
     * such as the posted search runnable or the KM text path, checks it first.
     */
    View view;
    /**
     * Search adapters in the order their loaders run. A loader id is used directly as an index
     * into this list by onCreateLoader and onLoadFinished.
     */
    private ArrayList<CustomSimpleCursorAdapter> searchResultOrder;
    /**
     * Feeds the expandable result list and holds only the groups whose last load returned rows.
     */
    private SearchAdapter searchListAdapter;
    TextView txtSearchResultsTextView;
    /**
     * Counts beforeTextChanged calls, so the omni-search analytics fire on the first keystroke
     * only. Nothing in this class resets it.
     */
    int counter = 0;
    HomeScreenAdapter adapter;
    /**
     * Created in onCreateView, so the posted search runnable runs on that thread, where views may
     * be touched.
     */
    private Handler mHandler;

    /**
     * The pending delayed search. Each text change removes it from the handler before posting a
     * new one.
     */
    private Runnable searchQueryRunnable;
    /**
     * SQL condition fragments handed to the query provider. It stays null until the first search
     * or the first onCreateLoader, which fills in a placeholder.
     */
    String[] searchQuery;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated follows onCreateView, so addOmniSearch can rely on view already being
        // inflated.
        super.onActivityCreated(savedInstanceState);

        addOmniSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, so returning to this screen counts as another view.
        LoggingUtils.logViewInGA("Home screen");
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_screen_fragment, container, false);
        // The handler is recreated with each new view hierarchy, alongside the view it will
        // update.
        mHandler = new Handler();
        // Rebuilds the action bar so onCreateOptionsMenu adds the KM search view or the settings,
        // update and events items.
        this.getActivity().supportInvalidateOptionsMenu();

        // KM layout shows the gradient overlay and gives the spaces above and below the logo
        // weights of 16.67 and 50, which set their share of the LinearLayout height.
        if (EventsManager.getInstance().isKMApp()) {
            view.findViewById(R.id.home_screen_gradient_layout).setVisibility(View.VISIBLE);
            setGradientAlpha();
            configureLogoSpace(view.findViewById(R.id.homeScreenEventLogoTopSpace), 16.67f);
            configureLogoSpace(view.findViewById(R.id.homeScreenEventLogoBottomSpace), 50f);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops references to the old hierarchy and search objects. A fragment kept on the back
        // stack without a view then does not hold them, and a later onCreateView and
        // onActivityCreated rebuild them.
        view = null;
        this.searchResultOrder = null;
        this.searchListAdapter = null;
        adapter = null;
        searchQueryRunnable = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();

        // Read on each resume so the title follows the current event's configuration.
        getActivity().setTitle(CurrentEventConfigurationProvider.getEventDisplayName());

        // The receiver is registered on the first resume and unregistered only in onDestroy. The
        // try/catch there absorbs the exception thrown when it is not registered.
        registerBroadcastReceivers();

        // Colours, logo, hint texts and gallery are reapplied from configuration on each resume,
        // and the search list and empty-result text are hidden again.
        createOrUpdateViews();

        // Before any typing searchQuery is null, so this load runs with the placeholder condition
        // set in onCreateLoader.
        this.getLoaderManager().restartLoader(1, null, this);

        if (EventsManager.getInstance().isKMApp() && getAdsTitleBarListener() != null) {
            getAdsTitleBarListener().hideAdsTitleBar();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcastReceivers from onResume and also clears the registration
        // flag.
        unregisterBroadcastReceivers();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The two branches are exclusive: KM mode gets only the action-bar search, and other apps
        // get settings, update and, when the events list is enabled, all events.
        if (EventsManager.getInstance().isKMApp()) {
            addKMSearch(menu);
        }

        if (!EventsManager.getInstance().isKMApp()) {
            MenuItem settingsMenuItem = menu.add(Menu.FIRST, R.id.menu_section_general_settings, Menu.NONE,
                    LocalizationManager.getString("menu_section_general_settings"));
            settingsMenuItem.setIcon(R.drawable.menu_icons_settings_normal).setTitle(
                    LocalizationManager.getString("menu_section_general_settings"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            MenuItem updateMenuItem = menu.add(Menu.FIRST, R.id.updateOnWifiButton, Menu.NONE,
                    LocalizationManager.getString("update"));
            updateMenuItem.setIcon(R.drawable.menu_icons_update_normal).setTitle(
                    LocalizationManager.getString("update"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            if (EventsManager.getInstance().isEventsListEnabled()) {
                MenuItem allEventsMenuItem = menu.add(Menu.FIRST, R.id.all_events, Menu.NONE,
                        LocalizationManager.getString("all_events"));
                allEventsMenuItem.setTitle(LocalizationManager.getString("all_events")).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the three ids added in onCreateOptionsMenu are handled here; any other item goes to
        // the superclass, whose result is returned.
        boolean itemActionPerformed = false;

        if (item.getItemId() == R.id.updateOnWifiButton){
            LoggingUtils.logEventInGA("Home screen", "Update", null);
    		LoggingUtils.logInAnalytics("switched_to_screen|meglink://home_screen/update/");
            Toast.makeText(this.getActivity(), LocalizationManager.getString("looking_for_updates"), Toast.LENGTH_SHORT).show();
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            // The content check needs a current event, but the app configuration update below runs
            // even when there is none.
            if (currentEvent != null) {
                currentEvent.checkForContentUpdates(getActivity(), true);
            }
            ((BaseActivity) getActivity()).performAppConfigurationUpdate(true, false);
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.menu_section_general_settings){
            LoggingUtils.logEventInGA("Home screen", "Settings", null);
    		LoggingUtils.logInAnalytics("switched_to_screen|meglink://home_screen/settings/");
            BaseFragment.pushFragmentToBackStack(this.getActivity().getSupportFragmentManager(), new SettingsFragment(), "meglink://general/settings", this.getActivity());
            itemActionPerformed = true;
        } else if (item.getItemId() == R.id.all_events){
            LoggingUtils.logEventInGA("Home screen", "All Events", null);
    		LoggingUtils.logInAnalytics("switched_to_screen|All Events");
            FragmentLauncher.handleMeglink(this.getActivity(), null, "meglink://events", 0, null);
            itemActionPerformed = true;
        } else {
            itemActionPerformed = super.onOptionsItemSelected(item);
        }

        return itemActionPerformed;
    }

    @Override
    public boolean onLongClick(View v) {
        // Wired to the event logo in createOrUpdateViews. It returns true so the long press is
        // consumed even when no version is available and no toast is shown.
        String version  = Event.getVersion(this.getActivity());
        if (version != null){
            Toast.makeText(this.getActivity(), "Database Version: " + version, Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    @Override
    public void updateFragment(){
        // Run by the broadcast receiver after a package update. The home screen configuration is
        // reloaded first so that createOrUpdateViews reads the new values. The cast assumes the
        // "android_home_screen" configuration is a HomeScreenConfiguration.
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            ((HomeScreenConfiguration) currentEvent.getConfiguration("android_home_screen")).update();
            createOrUpdateViews();
        }
    }

    private void createOrUpdateViews(){

        // Colours are read before the null check, but nothing is applied when the view has already
        // been destroyed.
        int home_screen_background_color = CurrentEventConfigurationProvider.getHomeScreenBackgroundColor();
        int home_screen_shortcuts_background_color = CurrentEventConfigurationProvider.getHomeScreenShortcutsBackgroundColor();

        if (view != null){
            view.findViewById(R.id.home_screen).setBackgroundColor(home_screen_background_color);
            view.findViewById(R.id.gallery_layout).setBackgroundColor(home_screen_shortcuts_background_color);

            ImageView homeScreenEventLogo = (ImageView) view.findViewById(R.id.homeScreenEventLogo);
            homeScreenEventLogo.setImageBitmap(CurrentEventConfigurationProvider.getHomeScreenEventImage());
            homeScreenEventLogo.setOnLongClickListener(this);

            // KM mode searches from the action bar, so the in-layout search box is hidden.
            if (EventsManager.getInstance().isKMApp()) {
                view.findViewById(R.id.search).setVisibility(View.GONE);
            }
            // Each refresh resets the search UI to its idle state, with the result list hidden
            // until a query produces hits.
            view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);

            MegEditText searchLeftBox = (MegEditText) view.findViewById(R.id.searchLeftBox);
            searchLeftBox.setHint(LocalizationManager.getString("search_hint_home_screen"));

            this.txtSearchResultsTextView = (TextView)view.findViewById(R.id.txtEmptySearchResults);
            txtSearchResultsTextView.setText(LocalizationManager.getString("empty_search_text"));
            // The text colour is derived from the background colour string so the empty-result
            // message stays readable on it.
            txtSearchResultsTextView.setTextColor(
                    Utils.getMatchingForegroundColorForBackgroundColor(
                            CurrentEventConfigurationProvider.getHomeScreenBackgroundColorString()));
            txtSearchResultsTextView.setVisibility(View.GONE);

            // A failure while building the gallery is printed and swallowed, so the rest of the
            // refreshed screen still shows.
            try {
                if (!EventsManager.getInstance().isKMApp()){
                    addGalleryLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Anchors the search box above the gallery with 10 px margins, then builds the shortcut
     * adapter from the home configuration items. The scroll view is centred on the middle item by
     * integer division: 7 items centre on index 3, and 6 items also on index 3.
     */
    private void addGalleryLayout() throws Exception{

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,0,10,10);
        params.addRule(RelativeLayout.ABOVE, R.id.gallery_layout);
        view.findViewById(R.id.search_layout).setLayoutParams(params);
        view.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);

        ArrayList<MenuShortcutItem> homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
        adapter = new HomeScreenAdapter(this.getActivity(), homeScreenMenuItems,true);

        View galleryLayout = view.findViewById(R.id.gallery_layout);
        galleryLayout.setVisibility(View.VISIBLE);

        CenterLockHorizontalScrollview centerLockHorizontalScrollview = (CenterLockHorizontalScrollview)view.findViewById(R.id.scrollView);
        centerLockHorizontalScrollview.setAdapter(adapter);
        centerLockHorizontalScrollview.setCenter(adapter.getCount()/2);
    }


    private void addOmniSearch(){
        // The adapter list comes from OmniSearchUtils, and its order fixes both the loader chain
        // order and the group order in the result list.
        this.searchResultOrder = OmniSearchUtils.getOmniSearchAdaptersList(getActivity());

        this.searchListAdapter = new SearchAdapter(this.searchResultOrder);

        ExpandableListView searchListView = (ExpandableListView)view.findViewById(R.id.omniSearchList);
        // A cache colour hint of 0 is transparent, so the home screen background shows through the
        // list while it scrolls.
        searchListView.setCacheColorHint(0);
        searchListView.setAdapter(this.searchListAdapter);
        searchListView.setOnChildClickListener(this);
        searchListView.setOnScrollListener(this);
        searchListView.setFastScrollEnabled(true);

        ImageView cancel_button = (ImageView)view.findViewById(R.id.cancel_button);
        cancel_button.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        // The cancel button stays hidden until changeSearchBoxPosition(0) moves the box to the
        // top.
        cancel_button.setVisibility(View.GONE);
        ImageView search_icon = (ImageView)view.findViewById(R.id.search_icon);
        search_icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        // Draws a 1 px outline around the search box in a darker shade of the home background,
        // produced by ColorUtils.darkerColor with factor 0.7.
        ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape());

        // Get a reference to the Paint object associated with this ShapeDrawable
        Paint paint = rectShapeDrawable.getPaint();

        paint.setColor(ColorUtils.darkerColor(CurrentEventConfigurationProvider.getHomeScreenBackgroundColor(), 0.7f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        view.findViewById(R.id.search).setBackgroundDrawable(rectShapeDrawable);

        // Only the in-layout box drives searches through this TextWatcher. In KM mode, addKMSearch
        // forwards SearchView text to onTextChanged instead.
        if (!EventsManager.getInstance().isKMApp()) {
            ((TextView) view.findViewById(R.id.searchLeftBox)).addTextChangedListener(this);
        }

        // Starts loader 1 here as well, so a fresh view performs the same placeholder load as
        // onResume.
        this.getLoaderManager().restartLoader(1, null, this);
    }

    /**
     *
     * @param position = (0,1)=(TOP,MIDDLE)
     */
    public void changeSearchBoxPosition(int position) {
        // Position 0 hides the logo and gallery, shows the cancel button, pins the box to the top
        // and opens the keyboard. Position 1 restores the logo, centres the box below it and hides
        // the keyboard. Any other value applies the new layout params with no rules and no
        // margins.
        RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        View gallery = view.findViewById(R.id.gallery_layout);

        if(position == 0){
            view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.GONE);
            gallery.setVisibility(View.GONE);
            view.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
            searchParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            searchParams.setMargins(10, 10, 10, 0);
            ((EditText)view.findViewById(R.id.searchLeftBox)).requestFocus();
            Utils.showKeyBoard(getActivity(), view.findViewById(R.id.searchLeftBox));
        } else if(position == 1) {
            view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.VISIBLE);
            // Outside KM mode, search_layout is re-anchored above the gallery. In KM mode, which
            // has no gallery, the box itself gets the bottom margin.
            if (!EventsManager.getInstance().isKMApp()) {

                gallery.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10,0,10,10);
                params.addRule(RelativeLayout.ABOVE, R.id.gallery_layout);
                view.findViewById(R.id.search_layout).setLayoutParams(params);
            } else {
                searchParams.setMargins(10,0,10,10);
            }
            searchParams.addRule(RelativeLayout.CENTER_VERTICAL);
            searchParams.addRule(RelativeLayout.BELOW, R.id.home_screen_logo_layout);
            Utils.hideKeyBoard(getActivity(), ((EditText)view.findViewById(R.id.searchLeftBox)).getWindowToken());
        }

        // Both branches finish by giving the R.id.search view the params built above.
        view.findViewById(R.id.search).setLayoutParams(searchParams);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener. Clearing the text also triggers
        // onTextChanged's empty branch, and the scroll call hides the keyboard.
        changeSearchBoxPosition(1);
        ((EditText)view.findViewById(R.id.searchLeftBox)).setText("");
        onScrollStateChanged(null,AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
        // Hides the keyboard before OmniSearchUtils handles the tapped result using the current
        // searchQuery.
        onScrollStateChanged(null,AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        OmniSearchUtils.handleSearchOnClick(getActivity(), searchListAdapter, searchQuery, groupPosition, childPosition);
        return true;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(this.counter == 0){
        	LoggingUtils.logInAnalytics("omni_search|");
            LoggingUtils.logEventInGA("Home screen", "Omni search", null);
        }
        counter++;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        final String text = charSequence.toString();
        // Removing the pending runnable is the debounce. If "a" and then "ab" arrive within 100
        // ms, only the search for "ab" runs.
        this.mHandler.removeCallbacks(searchQueryRunnable);

        // Layout changes (box position, or logo visibility in KM mode) happen at once. Only the
        // database query waits for the delay.
        if (TextUtils.isEmpty(text)) {
            if (this.txtSearchResultsTextView != null) {
                this.txtSearchResultsTextView.setVisibility(View.GONE);
            }

            if(!EventsManager.getInstance().isKMApp()){
                changeSearchBoxPosition(1);
            } else {
                if(view != null && view.findViewById(R.id.home_screen_logo_layout) != null) {
                    view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.VISIBLE);
                }
            }
        } else {
            if(!EventsManager.getInstance().isKMApp()){
                changeSearchBoxPosition(0);
            } else {
                if(view != null && view.findViewById(R.id.home_screen_logo_layout) != null) {
                    view.findViewById(R.id.home_screen_logo_layout).setVisibility(View.GONE);
                }
            }
        }

        // The runnable captures this edit's text. If the view is gone when it runs, it does
        // nothing.
        searchQueryRunnable = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    if (TextUtils.isEmpty(text)) {
                        view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.omniSearchList).setVisibility(View.VISIBLE);
                        // escape single quotes so the text stays inside the SQL string literal
                        String escapedText = text.replace("'", "''");
                        // Two fragments are built, one lower-case and one upper-case. For example,
                        // "O'Ne" becomes " like '%o''ne%'" and " like '%O''NE%'".
                        searchQuery = new String[] {" like '%" + escapedText.toLowerCase() + "%'",
                                " like '%" + escapedText.toUpperCase() + "%'"};

                        // Starts the loader chain at index 0. It is skipped when there are no
                        // adapters or the fragment is no longer added to its activity.
                        if (searchResultOrder.size() > 0 && HomeScreenFragment.this.isAdded()) {
                            HomeScreenFragment.this.getLoaderManager().restartLoader(0, null, HomeScreenFragment.this);
                        }
                    }
                }    
            }
        };
        mHandler.postDelayed(searchQueryRunnable, 100);
    }

    public void afterTextChanged(Editable s) {
    }




    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Before the first real search, the placeholder condition is used.
        if(this.searchQuery == null) {
            this.searchQuery = new String[] { " = '---'" };
        }

        // The loader id picks the adapter, and its query provider combined with searchQuery is
        // turned into a cursor loader.
        CustomSimpleCursorAdapter adapter = this.searchResultOrder.get(id);
        ListQueryProvider queryProvider = adapter.getQueryProvider();
        return DBQueriesProvider.getQueryForListQueryProvider(getActivity(), queryProvider, searchQuery, null).toCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (this.txtSearchResultsTextView != null) {
            this.txtSearchResultsTextView.setVisibility(View.GONE);
        }

        ExpandableListView searchListView = (ExpandableListView)view.findViewById(R.id.omniSearchList);
        int loaderId = loader.getId();

        CustomSimpleCursorAdapter adapter = this.searchResultOrder.get(loader.getId());

        // A group is shown only when its cursor has rows, and it makes the list visible again. An
        // empty or null result removes the adapter's group, so groupCount reflects only the
        // adapters that have hits.
        if (data != null && data.getCount() > 0) {
            searchListView.setVisibility(View.VISIBLE);
            adapter.changeCursor(data);
            int index = this.searchListAdapter.addGroup(adapter);
            // The group is expanded only when its index is within the list's current row count.
            if (searchListView.getCount() > index) {
                if (!searchListView.isGroupExpanded(index)) {
                    searchListView.expandGroup(index);
                }
            }
        } else {
            this.searchListAdapter.removeGroup(adapter);
        }

        // For example, loader 2 with adapter 0 holding 3 rows and adapter 1 holding 0 gives count
        // 4 (3 rows plus one header). The adapter then receives 5, adding its own group header.
        int count = 0;

        // add here the positive results count to notify in the image service on the previous elements in the list
        for (int i = 0; i < loaderId; i++) {
            int size = this.searchResultOrder.get(i).getCount();
            if (size > 0) {
                count = count + size + 1;
            }
        }

        adapter.setImageServiceComponents((ExpandableListView)view.findViewById(R.id.omniSearchList), this.activityComponent,
                count + 1); // add the group after

        this.searchListAdapter.notifyDataSetChanged();

        // The next loader starts only after this one has finished, so adapters fill in list order
        // and the last index ends the chain.
        if (this.searchResultOrder.size() > loader.getId() + 1) {
            this.getLoaderManager().restartLoader(loader.getId() + 1, null, this);
        }

        // With no group left, the list is hidden. The empty-result text appears only if the
        // current query, read from the SearchView in KM mode or the edit box otherwise, is
        // non-empty.
        if (this.searchListAdapter.getGroupCount() == 0) {
            searchListView.setVisibility(View.GONE);

            String query = null;

            if (EventsManager.getInstance().isKMApp()) {
                if (this.searchView != null) {
                    query = this.searchView.getQuery().toString();
                }
            } else {
                EditText searchBox = (EditText)view.findViewById(R.id.searchLeftBox);
                query = searchBox.getText().toString();
            }

            if (this.txtSearchResultsTextView != null && !TextUtils.isEmpty(query)) {
                this.txtSearchResultsTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any scroll state change, including the direct calls with a null list, hides the keyboard
        // attached to the search box.
        final InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.findViewById(R.id.searchLeftBox).getWindowToken(), 0);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // Tells whether the receivers are currently registered with the activity
    private boolean receiversRegistered = false;

    /**
     * Refreshes the screen when an installed package update is for translations, home screen
     * configuration or data.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
                if (packageName.equals("android_i18n") || packageName.equals("android_home_screen") 
                		|| packageName.equals("android_data")) {
                	updateFragment();
                }
            }
        }
    };

    private void registerBroadcastReceivers() {
        // onResume runs on every return to the screen, and the flag keeps the receiver from being
        // registered twice.
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
    }

    private void unregisterBroadcastReceivers() {
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
        // The flag is cleared even when unregistering threw, so the next
        // registerBroadcastReceivers call registers again.
        receiversRegistered = false;
    }

    private void addKMSearch(ActionBarMenu menu) {
        // addSearchView sets the inherited searchView and searchMenuItem that the listeners below
        // use.
        addSearchView(menu);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                if (!hasFocus) {
                    // Collapses the action view when the search field loses focus.
                    searchMenuItem.collapseActionView();
                } 
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves query submission to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Routes SearchView text through the same debounce and loader chain as the
                // in-layout box. The index arguments are unused there, so zeros are passed.
                onTextChanged(newText, 0, 0, 0);
                return true;
            }
        });
    }

    private void setGradientAlpha() {
        // The gradient alpha is derived from the home background colour. The background of
        // R.id.homeScreenGradient must be a GradientDrawable for the cast to hold.
        int gradientAlpha = calcGradientAlpha(CurrentEventConfigurationProvider.getHomeScreenBackgroundColor());
        GradientDrawable gradientDrawable = (GradientDrawable)view.findViewById(R.id.homeScreenGradient).getBackground();
        gradientDrawable.setAlpha(gradientAlpha);
    }

    private int calcGradientAlpha(int bgColor) {
        // One minus the mean channel brightness, plus 0.3, capped at 1. Black gives 1.3, capped to
        // 1, for alpha 255. White gives about 0.3, which rounds to an alpha near 76, so lighter
        // backgrounds get a fainter gradient.
        float percentage = (float)1.3 - (float)(Color.red(bgColor) + Color.green(bgColor) + Color.blue(bgColor)) / (float)(255 * 3);
        percentage = percentage > 1 ? 1 : percentage;
        return Math.round(255 * percentage);
    }

    private void configureLogoSpace(View view, float weight) {
        view.setVisibility(View.VISIBLE);
        // The cast requires the space view to sit in a LinearLayout. The weight sets its share of
        // the leftover height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }
}
