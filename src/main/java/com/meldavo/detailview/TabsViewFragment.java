package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.OnNavigationListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.listview.ListViewFragmentUtils;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * <b>TabsViewFragment</b>
 * <p/>
 * This is the fragment in charge of paging and showing the different content
 * tabs
 */
public abstract class TabsViewFragment extends BaseFragment implements OnItemSelectedListener, OnPageChangeListener,
        OnNavigationListener {

    private ContentAdapter contentAdapter;
    // Tells whether the receivers are currently registered with the activity
    private boolean receiversRegistered = false;

    /**
     * Broadcast receiver to update resources
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only package updates named android_i18n or android_data refresh the tabs and pages.
            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
                if (packageName.equals("android_i18n") || packageName.equals("android_data")) {
                    updateFragment();
                }
            }
        }
    };

    // Random id assigned to the view pager
    private int viewPagerId = (new Random()).nextInt(Integer.MAX_VALUE);

    /**
     * Sets the layout containing the detail view tabs
     */
    public TabsViewFragment() {
        setLayout(R.layout.detail_view_tabs_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        if (pager != null) {
            // The pager's id is random per fragment instance, so a pager left in the activity from
            // an earlier view of this fragment would share it. Detaching its adapter and removing
            // it first means findViewById(viewPagerId) only finds the new pager.
            ViewPager oldPager = (ViewPager) getActivity().findViewById(viewPagerId);
            if (oldPager != null) {
                oldPager.setAdapter(null);
                ViewGroup parent = (ViewGroup) oldPager.getParent();
                if (parent != null) {
                    parent.removeView(oldPager);
                }
            }
            // This must be set before getViewPager() is used, because that method looks the pager
            // up by viewPagerId, not by R.id.viewPager.
            pager.setId(viewPagerId);
            // One page is kept alive on each side of the current tab. Pages further away are
            // destroyed, and their state is saved by the FragmentStatePagerAdapter.
            pager.setOffscreenPageLimit(1);
        }
        setFragmentMegLink(getFragmentMegLink());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HorizontalListView tabsView = getHorizontalListView();
        // The adapter can be set to null here, for example after onDestroy cleared tabsAdapter.
        // The notify below is guarded for that case.
        tabsView.setAdapter(tabsAdapter);
        if (tabsAdapter != null) {
            tabsAdapter.notifyDataSetChanged();
        }
        tabsView.setOnItemSelectedListener(this);

        ViewPager pager = getViewPager();
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        } else {
            // The child fragment manager is used because the pages are nested inside this
            // fragment. A new adapter is only created when the pager has none.
            contentAdapter = new ContentAdapter(getChildFragmentManager());
            pager.setAdapter(contentAdapter);
        }
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadcastReceivers();
        // When the fragment comes back, the tab radios and the list selection are synced to the
        // stored page.
        tabsAdapter.setSelectedIndex(getPageSelected());
        setFragmentMegLink(getFragmentMegLink());
    }

    @Override
    public void onDestroyView() {
        // This removes the pager carrying the random id when the view goes away, so a later
        // onCreateView never finds a stale one with the same id.
        ViewPager oldPager = (ViewPager) getActivity().findViewById(viewPagerId);
        if (oldPager != null) {
            ViewGroup parent = (ViewGroup) oldPager.getParent();
            if (parent != null) {
                parent.removeView(oldPager);
            }
        }
        super.onDestroyView();
    }

    /**
     * Destroy current adapter and unregister broadcasts
     */
    @Override
    public void onDestroy() {
        tabsAdapter = null;
        // The selection is reset so that a new instance of this state starts on the first tab.
        pageSelected = 0;
        selectedFragment = null;
        super.onDestroy();
        unregisterBroadcastReceivers();
    }

    /**
     * Resets the selected page and the action bar navigation mode
     */
    @Override
    public void onPause() {
        // Leaving the fragment resets the page to the first one and restores standard navigation
        // with a title. This undoes the list mode the favorites filter may have set.
        pageSelected = 0;
        if (getActionBar(getActivity()) != null) {
            getActionBar(getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getActionBar(getActivity()).setDisplayShowTitleEnabled(true);
        }
        super.onPause();
    }

    /**
     * Saves page currently selected in order to retrieve back when fragment is
     * re-created
     */
    @Override
    public void saveInstanceState(Bundle outState) {
        // The key "pageSelected" must match the one read in restoreInstanceState.
        outState.putInt("pageSelected", pageSelected);
        super.saveInstanceState(outState);
    }

    /**
     * Restores the page that was selected earlier
     */
    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // With no saved state, pageSelected keeps its current value.
        if (savedInstanceState != null) {
            // getInt returns 0 if the key is absent, which selects the first tab.
            pageSelected = savedInstanceState.getInt("pageSelected");
        }
    }

    /**
     * This is not used but we need it to be able to implement
     * OnPageChangeListener
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * This is not used but we need it to be able to implement
     * OnPageChangeListener
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Triggers changes in the adapter when the page changes
     */
    @Override
    public void onPageSelected(int position) {
        tabsAdapter.setSelectedIndex(position);
        setPageSelected(position);
        // This builds a fresh tab view for the position only to read the entity in its tag. No
        // convert view or parent is passed.
        View view = tabsAdapter.getView(position, null, null);
        if (view != null) {
            DatabaseEntityAliases entity = (DatabaseEntityAliases) view.getTag();
            setFavoritesFilterAdapter(entity);
        }
    }

    public ViewPager getViewPager() {
        // The pager is found by the random id, not the layout id, because onCreateView renumbers
        // it.
        return getView() != null ? (ViewPager) getView().findViewById(viewPagerId) : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean action = false;

        // or else, use default action
        if (!action) {
            action = super.onOptionsItemSelected(item);
        }
        return action;
    }

    public BaseFragment getCachedFragment(int position) {
        // This returns the last fragment created for the position, or null if none was created.
        return (BaseFragment) selectedFragment.get(position);
    }

    /**
     * Returns an instance of the horizontal list view in charge of showing the
     * tabs
     *
     * @return horizontal list view
     */
    HorizontalListView getHorizontalListView() {
        return getView() != null ? (HorizontalListView) getView().findViewById(R.id.horizontalListView) : null;
    }

    /**
     * Moves the pager to the selected position in the horizontal list view
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a tab animates the pager to that page and updates the favorites filter for the
        // tab's entity.
        getViewPager().setCurrentItem(position, true);
        DatabaseEntityAliases tag = (DatabaseEntityAliases) view.getTag();
        setFavoritesFilterAdapter(tag);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Notify adapter that dataset has changed and update resources
     */
    @Override
    public void updateFragment() {
        notifyDatasetChanged();
    }

    /**
     * Sets the selected page on which we are
     *
     * @param pageSelected - index of the selected page
     */
    public void setPageSelected(int pageSelected) {
        this.pageSelected = pageSelected;
    }

    /**
     * Returns the index of the selected page
     *
     * @return page selected
     */
    public int getPageSelected() {
        return pageSelected;
    }

    /**
     * Notifies the adapter that it should refresh the information that is
     * showing
     */
    protected final void notifyDatasetChanged() {
        ViewPager viewPager = getViewPager();
        if (getHorizontalListView() != null && getHorizontalListView().getAdapter() != null) {
            ((BaseAdapter) getHorizontalListView().getAdapter()).notifyDataSetChanged();
        }
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            // After a refresh, the pager is moved back to the stored page, because the adapter may
            // have recreated all pages.
            viewPager.setCurrentItem(getPageSelected());
            if (getView() != null && getHorizontalListView() != null) {
                tabsAdapter.setSelectedIndex(getPageSelected());
            }
        }
    }

    /**
     * Setup tabs adapter. The list adapter will be used to generate the view
     * that is used by the tabs adapter
     *
     * @param listAdapter - listAdapter to be used as the base for the tab buttons
     */
    public void setTabsAdapter(BaseAdapter listAdapter) {
        // This reuses the existing tabs adapter, so the list keeps the same instance and its
        // checkedPosition.
        if (tabsAdapter == null) {
            tabsAdapter = new TabsAdapter();
        }
        tabsAdapter.setTabsAdapter(listAdapter);
        notifyDatasetChanged();
    }

    /**
     * Sets the favorites filter option as enabled or disabled
     *
     * @param favoritesFilterEnabled - true if filter shall be enabled false if it should be
     *                               disabled
     */
    public void setFavoritesFilterEnabled(boolean favoritesFilterEnabled) {
        try {
            // The flag is true only when the caller asks for it and the event configuration also
            // allows it.
            boolean isFavoritesFilterEnabled = CurrentEventConfigurationProvider.isFavoritesFilterEnabled();
            this.favoritesFilterEnabled = favoritesFilterEnabled && isFavoritesFilterEnabled;
        } catch (Exception e) {
            // If the configuration cannot be read, the caller's value is used on its own.
            this.favoritesFilterEnabled = favoritesFilterEnabled;
        }
    }

    /**
     * True if favorites filter is enabled, false if not
     *
     * @return true if favorites filter is enabled, false otherwise
     */
    public boolean isFavoritesFilterEnabled() {
        return favoritesFilterEnabled;
    }

    /**
     * Setup favorites filter adapter
     *
     * @param alias - entity of the tab, or null to use the currently checked tab
     */
    private void setFavoritesFilterAdapter(DatabaseEntityAliases alias) {
        if (alias == null) {
            alias = tabsAdapter.getCurrentEntity();
        }
        if (alias != null) {
            // When the filter is disabled, the action bar's navigation mode is left as it is.
            if (isFavoritesFilterEnabled()) {
                List<FavoritesFilterItem> favoritesFilterList = ListViewFragmentUtils.getFavoritesFilterListForEntity(
                        getActivity(), alias);
                // With at least one filter item, the action bar switches to list navigation backed
                // by these items. With none, it returns to standard navigation.
                if (favoritesFilterList.size() > 0) {
                    favoritesFilterAdapter = new ArrayAdapter<FavoritesFilterItem>(getActivity(),
                            R.layout.favorite_filter_spinner_item, favoritesFilterList) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Each row reuses the default view, then applies the event font colour
                            // and centres the text.
                            View v = super.getView(position, convertView, parent);
                            ((TextView) v).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
                            ((TextView) v).setGravity(Gravity.CENTER);
                            return v;
                        }

                    };
                    ActionBar actionBar = getActionBar(getActivity());
                    if (actionBar != null) {
                        // The mode is stored on the fragment first, and the action bar is then set
                        // from getNavigationMode(), so both hold the same value.
                        setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                        actionBar.setNavigationMode(getNavigationMode());
                        actionBar.setListNavigationCallbacks(favoritesFilterAdapter, this);
                    }
                } else {
                    ActionBar actionBar = getActionBar(getActivity());
                    if (actionBar != null) {
                        setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                        actionBar.setNavigationMode(getNavigationMode());
                    }
                }
            }
        }
    }

    /**
     * Gets the current favorites filter adapter
     *
     * @return the adapter
     */
    protected ArrayAdapter<FavoritesFilterItem> getFavoritesFilterAdapter() {
        return favoritesFilterAdapter;
    }

    /**
     * Sets the selector to be used for radio button
     */
    @SuppressWarnings("deprecation")
    private Drawable setRadioButtonSelector() {

        // This converts 41dp into pixels for the current display density. For example, at density
        // 2.0 it gives 82 pixels.
        int dotHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources()
                .getDisplayMetrics());
        ShapeDrawable shapeCheckedDot = new ShapeDrawable(new RectShape());
        shapeCheckedDot.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());

        Drawable[] layers = new Drawable[1];
        layers[0] = shapeCheckedDot;
        LayerDrawable checkedLayerList = new LayerDrawable(layers);
        // The top inset is 41dp, so in the checked state the primary colour fills only the part of
        // the background below 41dp.
        checkedLayerList.setLayerInset(0, 0, dotHeight, 0, 0);

        ShapeDrawable shapeNormalDot = new ShapeDrawable(new RectShape());
        shapeNormalDot.getPaint().setColor(Color.parseColor("#e1e1e1"));

        StateListDrawable selector = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The empty state matches
        // everything, so it must be added after the checked state.
        selector.addState(new int[] { android.R.attr.state_checked }, checkedLayerList);
        selector.addState(new int[] {}, shapeNormalDot);

        return selector;

    }

    /**
     * Registers the broadcast receiver
     */
    private void registerBroadcastReceivers() {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        // This is registered in onResume and unregistered only in onDestroy. While the fragment
        // exists, it can receive updates even when it is paused.
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
    }

    /**
     * Unregister the broadcasts receiver if one exists
     */
    private void unregisterBroadcastReceivers() {
        // unregisterReceiver throws if the receiver is not registered, for example when onResume
        // never ran. That case is logged instead of crashing.
        try {
            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
        receiversRegistered = false;
    }

    /**
     * Returns the fragment to show at the given tab position
     *
     * @param position - tab position
     * @return fragment for the tab
     */
    protected abstract Fragment getFragment(int position);

    /**
     * This class contains an array of Fragment objects that are populated by
     * the return of getFragment(int) which is a method implemented in
     * the derived classes.
     */
    class ContentAdapter extends FragmentStatePagerAdapter {

        private Vector<Fragment> fragmentVector = new Vector<Fragment>();

        /**
         * Creates a new content adapter
         *
         * @param fm - fragment manager
         */
        public ContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count always follows the tab list's adapter, so tabs and pages stay one to
            // one. If there is no list or no adapter yet, the pager is empty.
            HorizontalListView hlv = getHorizontalListView();
            return hlv != null && hlv.getAdapter() != null ? hlv.getAdapter().getCount() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = getFragment(position);
            // Each new fragment replaces the cached entry for its position. getCachedFragment
            // reads from this map.
            selectedFragment.put(position, fragment);
            fragmentVector.add(fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // The vector holds only fragments created since the last notifyDataSetChanged. Once it
            // is cleared, every fragment still attached reports POSITION_NONE. The pager then
            // drops it and calls getItem again, so a refresh rebuilds every page instead of
            // reusing the old ones.
            return fragmentVector.contains(object) ? super.getItemPosition(object) : POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // This clears the vector before the base call. The base call queries getItemPosition,
            // which must already see the vector empty.
            fragmentVector.clear();
            super.notifyDataSetChanged();
        }
    }

    /**
     * <b>TabsAdapter</b>
     * <p/>
     * This is the adapter that creates the horizontal tabs buttons
     */
    public class TabsAdapter extends BaseAdapter {

        /**
         * Tabs adapter
         */
        private BaseAdapter adapter;

        /**
         * The checkedPosition is to control what radio button is checked after
         * list is created
         */
        private int checkedPosition;

        /**
         * Get current tab
         *
         * @return current tab
         */
        public DatabaseEntityAliases getCurrentEntity() {
            // checkedPosition is used as a child index of the list. The result is null whenever no
            // child exists at that index.
            int i = checkedPosition;
            View childAt = getHorizontalListView().getChildAt(i);
            return childAt != null ? (DatabaseEntityAliases) childAt.getTag() : null;
        }

        /**
         * Get how many tabs
         */
        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        /**
         * This listener is to trigger a change in the selected file and it
         * controls the fact that only one radio remains checked
         */
        private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // checkedPosition is only taken from a button that became checked. Unchecks
                    // keep the previous value, and so does the call from setSelectedIndex, which
                    // passes a null button with false.
                    checkedPosition = (Integer) buttonView.getTag();
                }
                HorizontalListView hlv = getHorizontalListView();
                // The loop visits only the children currently laid out in the list. It leaves
                // exactly one visible radio checked, the one whose tag equals checkedPosition.
                for (int i = 0, count = getHorizontalListView().getChildCount(); i < count; ++i) {
                    final View childAt = hlv.getChildAt(i);
                    RadioButton radioButton = (RadioButton) childAt.findViewById(R.id.radio);
                    int position = (Integer) radioButton.getTag();
                    if (position != checkedPosition) {
                        if (radioButton.isChecked()) {
                            // The listener is removed while the state is changed programmatically.
                            // Otherwise setChecked would re-enter this callback for every button
                            // it touches.
                            radioButton.setOnCheckedChangeListener(null);
                            radioButton.setChecked(false);
                            radioButton.setOnCheckedChangeListener(checkedChangeListener);
                        }
                    } else {
                        radioButton.setOnCheckedChangeListener(null);
                        radioButton.setChecked(true);
                        radioButton.setOnCheckedChangeListener(checkedChangeListener);
                        ViewPager pager = getViewPager();
                        if (pager.getCurrentItem() != position) {
                            pager.setCurrentItem(position, true);
                        }
                        hlv.setSelection(checkedPosition);
                    }
                }
            }
        };

        /**
         * This method forces a listener to be triggered to avoid having 2 radio
         * buttons checked at the same time scenario. It also selects the given
         * position in the horizontal list view and updates the favorites filter
         *
         * @param index - position of the tab to select
         */
        public void setSelectedIndex(int index) {
            checkedPosition = index;
            // This runs the listener by hand with a null button. isChecked is false, so the tag is
            // never read, and the visible radios are synced to index.
            checkedChangeListener.onCheckedChanged(null, false);
            HorizontalListView horizontalListView = getHorizontalListView();
            horizontalListView.setSelection(index);
            View childAt = horizontalListView.getChildAt(index);
            if (childAt != null) {
                DatabaseEntityAliases entity = (DatabaseEntityAliases) childAt.getTag();
                if (entity != null) {
                    setFavoritesFilterAdapter(entity);
                }
            }
        }

        /**
         * Set adapter that is used to fill data on tabs view
         *
         * @param adapter - adapter providing the tab views
         */
        public void setTabsAdapter(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Gets the item from the internal adapter
         */
        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        /**
         * Gets the item id from the internal adapter
         */
        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        /**
         * Get the view from the internal adapter and sets up its radio button
         * that is used to show what tab is selected.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = adapter.getView(position, convertView, parent);
            RadioButton radio = (RadioButton) view.findViewById(R.id.radio);
            radio.setBackgroundDrawable(setRadioButtonSelector());
            // Set the tag with the position of the radio
            radio.setTag(position);
            // Convert views are recycled, so the listener is detached before the checked state is
            // restored. This keeps the old listener from firing for a stale position.
            radio.setOnCheckedChangeListener(null);
            radio.setChecked(checkedPosition == position);
            radio.setOnCheckedChangeListener(checkedChangeListener);
            // Drawing the checked tab also refreshes the favorites filter for that tab's entity.
            // The entity is taken from the tag on the row view.
            if (radio.isChecked()) {
                DatabaseEntityAliases entity = (DatabaseEntityAliases) view.getTag();
                if (entity != null) {
                    setFavoritesFilterAdapter(entity);
                }
            }
            return view;
        }
    }

    /**
     * Used to keep track of the current selected page
     */
    private int pageSelected;

    /**
     * Used to keep track of the selected fragment in each of the tab positions
     */
    LinkedHashMap<Integer, Fragment> selectedFragment = new LinkedHashMap<Integer, Fragment>();

    /**
     * indicates from the filter is enabled or not
     */
    private boolean favoritesFilterEnabled;

    /**
     * Adapter that contains the favorites filter items
     */
    private ArrayAdapter<FavoritesFilterItem> favoritesFilterAdapter;

    /**
     * Used to adapt the tabs view
     */
    private TabsAdapter tabsAdapter = new TabsAdapter();
}
