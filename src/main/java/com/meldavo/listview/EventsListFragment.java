/*
 * Shows the app's events in a list, either all together or split into upcoming and past tabs, and
 * lets the user search, refresh, download or open events. onCreateView binds the views and calls
 * createEventsListLayout, which drops hidden events taken from the EventsManager singleton, builds
 * an adapter through configureListView, and then measures the list to decide whether the tab bar
 * is shown. Each tab button carries its own event list as its view tag, and currentTabSelectedView
 * points at the button whose list is on screen, so tab clicks, clearing a search and rebuilds all
 * reload the list from that tag. A broadcast receiver, registered on resume and unregistered on
 * destroy, turns download, extraction, configuration and permission broadcasts into row restyling,
 * stopping the refresh spinner or a full rebuild. Swipe-to-refresh and the refresh menu item both
 * start a configuration update and a permissions check.
 */
package com.meldavo.listview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.EventListItemAdapter;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseActivity;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;

public class EventsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
	ListView listView;
	View eventsListTabs;
	
	View pastEventsLayout, upcomingEventsLayout;
	TextView txtEmptyEventsTextView;
	SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Replaced by a new adapter on every configureListView call; updateViewAppearance uses
	 * whichever one is current to restyle a single row.
	 */
	private EventListItemAdapter eventListItemAdapter;
	
	/**
	 * The tab button whose tag holds the list currently shown, or null when tabs are off. It
	 * survives rebuilds so createEventsListLayout can highlight the same tab again.
	 */
	private View currentTabSelectedView;
	View bottomUpcomingTabLine, bottomPastTabLine;
	
	private RadioButton upcomingEventsButton, pastEventsButton;
	/**
	 * eventsListTabsEnabled is set by configureTabsVisibility and searchEventsList, passed into
	 * each new adapter, and decides whether onCreateOptionsMenu adds the search item.
	 * searchEventsListEnabled is true only while results for a non-empty query are shown.
	 */
	private boolean eventsListTabsEnabled, searchEventsListEnabled;
	
	/**
	 * Bound to the thread that constructs the fragment, then replaced by a main-looper handler
	 * each time updateViewAppearance runs.
	 */
	private Handler handler;
	
	public EventsListFragment() 
	{
		handler = new Handler();
	}
	
	@Override
    public void onStart() 
	{
        super.onStart();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.events_list_fragment, container, false);
		
		listView = (ListView)view.findViewById(android.R.id.list);
		eventsListTabs = view.findViewById(R.id.eventsListTabs);
		bottomUpcomingTabLine = view.findViewById(R.id.bottom_upcoming_tab_line);
		bottomPastTabLine = view.findViewById(R.id.bottom_past_tab_line);
		
		upcomingEventsButton = (RadioButton)view.findViewById(R.id.rdBtnUpcomingEvents);
		pastEventsButton = (RadioButton)view.findViewById(R.id.rdbPastEvents);
		pastEventsLayout = view.findViewById(R.id.pastEventsLayout);
		upcomingEventsLayout = view.findViewById(R.id.upcomingEventsLayout);
		
		txtEmptyEventsTextView = (TextView)view.findViewById(R.id.txtNoEvents);
        
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Takes four color resource ids that the spinner cycles through while refreshing.
        swipeRefreshLayout.setColorScheme(R.color.swip_refresh_layout_1, R.color.swip_refresh_layout_2, R.color.swip_refresh_layout_3, R.color.swip_refresh_layout_4);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Clears the current event held by EventsManager before the list is built.
        EventsManager.getInstance().setCurrentEvent(null);
        // Must run after every view field above is bound, because it reads the list, tab and
        // empty-text views.
        createEventsListLayout();
        return view;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	/**
	 * Receivers stay registered while the fragment is paused or stopped, so rows keep updating
	 * until the fragment is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterBroadcastReceivers();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Receivers are registered on the first resume and unregistered only in onDestroy. A
		// later resume finds them registered and does not register them again.
		registerBroadcastReceivers();
		// The spinner is shown on every resume and stops only when a configuration finished or
		// failed, prebundled copy failed or prebundled extraction failed broadcast arrives.
		startEventsListRefreshingAnimation();
		((BaseActivity)getActivity()).performAppConfigurationUpdate(false, false);
	}
	
	private void registerBroadcastReceivers()
	{
		if (receiversRegistered) {
			return;
		}
		receiversRegistered = true;
		// Any action handled in onReceive must also be added here; an action left out of the
		// filter never reaches the receiver.
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED");
        intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED");
        intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED");
        intentFilter.addAction("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO");
        intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED");
        intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED");
        intentFilter.addAction("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO");
        intentFilter.addAction("BROADCAST_EVENT_STATUS_UPDATED");
        intentFilter.addAction("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED");
        intentFilter.addAction("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED");
        intentFilter.addAction("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED");
        intentFilter.addAction("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED");
        intentFilter.addAction("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED");
    	intentFilter.addAction("BROADCAST_UPDATE_PERMISSIONS_FINISHED");
    	
        // Registered on the hosting activity, the same object unregisterBroadcastReceivers uses,
        // so both calls need the fragment to be attached.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void unregisterBroadcastReceivers()
	{
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any exception here is caught and logged so onDestroy finishes, and the flag
		// is cleared either way.
		try 
		{
			if(broadcastReceiver != null)
				getActivity().unregisterReceiver(broadcastReceiver);
		} 
		catch (Exception e)
		{
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
		receiversRegistered = false;
	}
	
	/**
	 * Builds a new adapter for the given list on each call, passing the current tab and search
	 * flags, so callers set those flags before calling this.
	 */
	private void configureListView(final ArrayList<Event> eventsList)
	{
        eventListItemAdapter = new EventListItemAdapter(getActivity(), R.layout.events_list_item, eventsList, isEventsListTabsEnabled(), isSearchEventsListEnabled());
        
        // The footer is added only once; the ListView keeps it across later setAdapter calls, so
        // rebuilding the adapter does not stack footers.
        if(listView.getFooterViewsCount() == 0)
        	listView.addFooterView(getListFooterView()); 
        
        listView.setAdapter(eventListItemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Rows carry their Event and content status as keyed tags; a clicked view with no
				// status tag is ignored.
				Event event = (Event)view.getTag(EventListItemAdapter.EVENT_TAG);
				Event.EventContentStatus eventContentStatus = (Event.EventContentStatus)view.getTag(EventListItemAdapter.EVENT_CONTENT_STATUS_TAG);
				if(eventContentStatus != null) {
					switch (eventContentStatus) {
						// Content that is not on the device, or whose state is Undefined, is
						// downloaded, but not while the activity reports a configuration update in
						// progress.
						case Undefined:case ContentNotOnDevice:
							EventsListActivity eventsListActivity = (EventsListActivity)getActivity();
							if(!eventsListActivity.isAppPerformingConfigurationUpdate())
								event.downloadContent(getActivity());
							
							break;
						case ContentOnDevice:
							// Content already on the device opens the event; every other status
							// falls to the default branch and does nothing.
							FragmentUtils.launchEvent(event, getActivity(), null);
							break;
						default:
							break;
					}
				}
			}
		});
	}
	
	private View getListFooterView()
	{
		View footerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.events_list_footer, null, false);

		return footerView;
	}
	
	/**
	 * Rebuilds the whole list from EventsManager: the list first shows all non-hidden events so
	 * its height can be measured, and then, if tabs are on, it is reloaded with the selected tab's
	 * events. Called from onCreateView, after a configuration update that reports changes, and
	 * after a permissions update finishes.
	 */
	public void createEventsListLayout() 
	{
		ArrayList<Event> events = EventsManager.getInstance().getUpcomingAndPastEvents();
		ArrayList<Event> nonHiddenEvents = EventsManager.getInstance().getNonHiddenEvents(events);
		if(nonHiddenEvents.size() > 0)
		{
			// The adapter must be set before configureTabsVisibility, which measures the list
			// through listView.getAdapter().
			configureListView(nonHiddenEvents);
			configureTabsVisibility();

			// A rebuild always leaves search mode; any text in the search view is not applied
			// again here.
			setSearchEventsListEnabled(false);
			txtEmptyEventsTextView.setVisibility(View.GONE);
			if(isEventsListTabsEnabled())
			{
				eventsListTabs.setVisibility(View.VISIBLE);
				bottomUpcomingTabLine.setBackgroundDrawable(new ColorDrawable(EventsManager.getInstance().getPrimaryColor()));
				bottomUpcomingTabLine.setVisibility(View.VISIBLE);
				bottomPastTabLine.setBackgroundDrawable(new ColorDrawable(EventsManager.getInstance().getPrimaryColor()));
				bottomPastTabLine.setVisibility(View.VISIBLE);
				ArrayList<Event> nonHiddenUpComingEvents = EventsManager.getInstance().getNonHiddenEvents(EventsManager.getInstance().getUpComingEvents());
				// Each tab button stores its filtered list as its plain tag; tab clicks and
				// clearing a search read the list back from this tag.
				upcomingEventsButton.setTag(EventsManager.getInstance().getNonHiddenEvents(nonHiddenUpComingEvents));
				upcomingEventsButton.setEnabled(true);
				upcomingEventsButton.setOnClickListener(selectEventTabListener);
				upcomingEventsButton.setText(LocalizationManager.getString("upcoming_events"));
				
				ArrayList<Event> nonHiddenPastEvents = EventsManager.getInstance().getNonHiddenEvents(EventsManager.getInstance().getPastEvents());
				pastEventsButton.setTag(nonHiddenPastEvents);
				pastEventsButton.setEnabled(true);
				pastEventsButton.setOnClickListener(selectEventTabListener);
				pastEventsButton.setText(LocalizationManager.getString("past_events"));
				
				// A tab chosen before a rebuild stays highlighted; on the first build the upcoming
				// tab is selected by default.
				if(currentTabSelectedView != null)
					currentTabSelectedView.setBackgroundDrawable(setRadioButtonSelected());
				else {
					upcomingEventsButton.setBackgroundDrawable(setRadioButtonSelected());
					currentTabSelectedView = upcomingEventsButton;
				}
				
				// A tab with no events is hidden together with its layout.
				if(nonHiddenPastEvents != null && nonHiddenPastEvents.size() == 0) {
					pastEventsLayout.setVisibility(View.GONE);
					pastEventsButton.setVisibility(View.GONE);
				} else {
					pastEventsLayout.setVisibility(View.VISIBLE);
					pastEventsButton.setVisibility(View.VISIBLE);
				}
				
				// With no upcoming events the past tab becomes the selection. The else branch
				// covers a rebuild where upcoming events return after that tab was hidden: it is
				// shown again, reselected, and the past tab is drawn unselected.
				if(nonHiddenUpComingEvents != null && nonHiddenUpComingEvents.size() == 0) {
					upcomingEventsLayout.setVisibility(View.GONE);
					upcomingEventsButton.setVisibility(View.GONE);
					currentTabSelectedView = pastEventsButton;
					pastEventsButton.setBackgroundDrawable(setRadioButtonSelected());
				} else if(upcomingEventsButton.getVisibility() == View.GONE) {
					upcomingEventsLayout.setVisibility(View.VISIBLE);
					upcomingEventsButton.setVisibility(View.VISIBLE);
					currentTabSelectedView = upcomingEventsButton;
					upcomingEventsButton.setBackgroundDrawable(setRadioButtonSelected());
					pastEventsButton.setBackgroundDrawable(setRadioButtonUnSelected());
				}
			}
			else
			{
				// Without tabs the list keeps all non-hidden events from the first
				// configureListView call above.
				eventsListTabs.setVisibility(View.GONE);
				currentTabSelectedView = null;
			}
			
			if(currentTabSelectedView != null) {
		        // Replaces the full list used for measuring with the selected tab's events.
		        configureListView((ArrayList<Event>) currentTabSelectedView.getTag());
			}
		}
		else
		{
			// Only the message changes here; the list view and its adapter are left as they were.
			txtEmptyEventsTextView.setText(LocalizationManager.getString("no_events"));
			txtEmptyEventsTextView.setVisibility(View.VISIBLE);
		}
	}

	// Tabs are only enabled when the list plus action bar does not fit on the screen
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) @SuppressWarnings("deprecation")
	private void configureTabsVisibility()
	{
		 // Display.getHeight is deprecated but still gives the display height in pixels, so all
		 // heights compared below are in pixels.
		 Display display = getActivity().getWindowManager().getDefaultDisplay();
		 int displayHeight = display.getHeight();
		 
		 int actionBarHeight = 0;
		 TypedValue typeValue = new TypedValue();
		 getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typeValue, true);
		 // actionBarSize is a theme dimension; complexToDimensionPixelSize converts it to pixels
		 // with the current display metrics.
		 actionBarHeight = TypedValue.complexToDimensionPixelSize(typeValue.data,getResources().getDisplayMetrics());  
		 
		 int listHeight = getTotalHeightofListView();
		 
		 int totalListSize = listHeight + actionBarHeight;
		 
		 // Example: a 1920 px display, a 168 px action bar and a 1500 px list give 1668, below
		 // 1920, so tabs are off; a 1800 px list gives 1968 and turns them on.
		 if(totalListSize < displayHeight)
			 setEventsListTabsEnabled(false);
		 else
			 setEventsListTabsEnabled(true);
	}
	
	/**
	 * Shared by both tab buttons: stores the clicked button as the selection, swaps the highlight
	 * backgrounds, and loads the list held in that button's tag.
	 */
	private View.OnClickListener selectEventTabListener = new View.OnClickListener()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) 
		{
			currentTabSelectedView = v;
			if(v.getId() == R.id.rdbPastEvents) 
			{
				pastEventsButton.setBackgroundDrawable(setRadioButtonSelected());
				upcomingEventsButton.setBackgroundDrawable(setRadioButtonUnSelected());
			}
			else if(v.getId() == R.id.rdBtnUpcomingEvents) 
			{
				upcomingEventsButton.setBackgroundDrawable(setRadioButtonSelected());
				pastEventsButton.setBackgroundDrawable(setRadioButtonUnSelected());
			}
			configureListView((ArrayList<Event>) currentTabSelectedView.getTag());
		}
	};
	
	/**
	 * Filters non-hidden upcoming and past events by a case-insensitive substring match on title,
	 * start date, end date and location, then shows the upcoming matches followed by the past ones
	 * in one list without tabs. The matches are also stored in EventsManager as temporary lists. A
	 * null or empty query leaves search mode and restores the selected tab's list.
	 */
	private void searchEventsList(String query)
	{
		// Hidden first so a message from an earlier search or an empty state does not remain; it
		// is shown again below only when nothing matches.
		txtEmptyEventsTextView.setVisibility(View.GONE);
		if(query != null && !TextUtils.isEmpty(query)) 
		{
			ArrayList<Event> upcomingEventsList =  EventsManager.getInstance().getUpComingEvents();
			ArrayList<Event> tempUpcomingEventsList = new ArrayList<Event>();
			
			ArrayList<Event> upcomingNonHiddenEventsList = EventsManager.getInstance().getNonHiddenEvents(upcomingEventsList);
			for (Event event : upcomingNonHiddenEventsList) 
			{
				// Example: the query "PAR" is lowered to "par" and matches an event whose location
				// text is "Paris".
				if(event.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) || event.getStartDate().toLowerCase().contains(query.toLowerCase()) || event.getEndDate().toLowerCase().contains(query.toLowerCase()) || event.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) || event.getListItemLocationText().toLowerCase().contains(query.toLowerCase())) 
				{
					tempUpcomingEventsList.add(event);
				}
			}

			
			ArrayList<Event> pastEventsList =  EventsManager.getInstance().getPastEvents();
			ArrayList<Event> tempPastEventsList = new ArrayList<Event>();
			
			ArrayList<Event> pastNonHiddenEventsList = EventsManager.getInstance().getNonHiddenEvents(pastEventsList);
			for (Event pastEvent : pastNonHiddenEventsList) 
			{
				if(pastEvent.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) || pastEvent.getStartDate().toLowerCase().contains(query.toLowerCase()) || pastEvent.getEndDate().toLowerCase().contains(query.toLowerCase()) || pastEvent.getListItemTitleText().toLowerCase().contains(query.toLowerCase()) || pastEvent.getListItemLocationText().toLowerCase().contains(query.toLowerCase())) 
				{
					tempPastEventsList.add(pastEvent);
				}
			}
			
			EventsManager.getInstance().setTempPastEvents(tempPastEventsList);
			EventsManager.getInstance().setTempUpComingEvents(tempUpcomingEventsList);
			ArrayList<Event> allQueriedEvents = new ArrayList<Event>(tempUpcomingEventsList);
			allQueriedEvents.addAll(tempPastEventsList);
			
			// Tabs are turned off and hidden while results are shown, and the search flag goes
			// into the new adapter.
			setEventsListTabsEnabled(false);
			eventsListTabs.setVisibility(View.GONE);
			setSearchEventsListEnabled(true);
			
			configureListView(allQueriedEvents);
			if(allQueriedEvents.size() == 0)
			{
				txtEmptyEventsTextView.setText(LocalizationManager.getString("empty_search_text"));
				txtEmptyEventsTextView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Clearing the query turns tabs back on without measuring the list again and reloads
			// the selected tab's list; with no tab selected the adapter is not replaced.
			setEventsListTabsEnabled(true);				
			eventsListTabs.setVisibility(View.VISIBLE);
			setSearchEventsListEnabled(false);
			
			if(currentTabSelectedView != null)
				configureListView((ArrayList<Event>) currentTabSelectedView.getTag());
		}
	}
	
	/**
	 * Estimates the list's full height in pixels: the ListView is measured without limits, that
	 * measured height is multiplied by the item count, one divider is added per item, and each
	 * footer adds 35 dp. Because a footer is added before setAdapter, getAdapter returns the
	 * wrapping header and footer adapter, whose count includes the footer row. Example: 5 events
	 * plus the footer give a count of 6; at 200 px measured and 2 px dividers that is 1200 + 12 =
	 * 1212, plus 105 px if Utils.dpToPx turns 35 dp into 105 px, for 1317.
	 */
	private int getTotalHeightofListView() 
	{
	    ListAdapter mAdapter = listView.getAdapter();
	    
	    listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int listviewHeight = (listView.getMeasuredHeight() * mAdapter.getCount()) + (mAdapter.getCount() * listView.getDividerHeight());
        
        return listviewHeight + (listView.getFooterViewsCount() * Utils.dpToPx(35, getActivity()));
	}
	
	/**
	 * Builds the unselected tab background: a primary-colored rectangle inset 51 dp from the top,
	 * so only a strip along the bottom is drawn. The empty state set matches every state, so the
	 * drawable is the same whether pressed or checked.
	 */
	@SuppressWarnings("deprecation")
	private Drawable setRadioButtonUnSelected()
	{
		int unCheckedPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, getResources().getDisplayMetrics());
		ShapeDrawable unCheckedShape = new ShapeDrawable(new RectShape());
		unCheckedShape.getPaint().setColor(EventsManager.getInstance().getPrimaryColor());
        LayerDrawable unCheckedLayerList = new LayerDrawable(new Drawable[]{unCheckedShape});
        unCheckedLayerList.setLayerInset(0, 0, unCheckedPadding, 0, 0);
        
        StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{}, unCheckedLayerList);

		return selector;
	}
	
	/**
	 * Same shape as the unselected background but inset 41 dp, so on the same button the selected
	 * strip is 10 dp taller; a new drawable is built on each call.
	 */
	@SuppressWarnings("deprecation")
	private Drawable setRadioButtonSelected()
	{
		int checkedPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources().getDisplayMetrics());
		ShapeDrawable checkedShape = new ShapeDrawable(new RectShape());
		checkedShape.getPaint().setColor(EventsManager.getInstance().getPrimaryColor());
		LayerDrawable checkedLayerList = new LayerDrawable(new Drawable[]{checkedShape});
		checkedLayerList.setLayerInset(0, 0, checkedPadding, 0, 0);
		
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{}, checkedLayerList);
		
		return selector;
	}
	
	/**
	 * The check runs only when PermissionsManager reports existing permissions; a permissions
	 * finished broadcast, from whatever source, rebuilds the list.
	 */
	private void performPermissionsUpdate()
	{
		if(PermissionsManager.getInstance(getActivity()).permissionsExist()) {
			PermissionsManager.getInstance(getActivity()).checkForPermissionsUpdates();
		}
	}
	
	public void startEventsListRefreshingAnimation() {
		// Requires swipeRefreshLayout, which is bound in onCreateView; the receiver and menu
		// handlers both call this pair.
		swipeRefreshLayout.setRefreshing(true);
	}
	
	public void stopEventsListRefreshingAnimation() {
		swipeRefreshLayout.setRefreshing(false);
	}
	
	public boolean isSearchEventsListEnabled() {
		return searchEventsListEnabled;
	}

	public void setSearchEventsListEnabled(boolean searchEventsListEnabled)
	{
		this.searchEventsListEnabled = searchEventsListEnabled;
	}

	private boolean isEventsListTabsEnabled() {
		return eventsListTabsEnabled;
	}
	
	private void setEventsListTabsEnabled(boolean isEventsListTabsEnabled) {
		this.eventsListTabsEnabled = isEventsListTabsEnabled;
	}

	/**
	 * Each keystroke reruns the search over the full event lists; returning false leaves the
	 * SearchView's default handling in place.
	 */
	@Override
	public boolean onQueryTextChange(String query) 
	{
		searchEventsList(query);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		// Submitting runs the same search; returning false lets the SearchView carry out its
		// default submit action.
		searchEventsList(query);
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) 
	{  
		super.onCreateOptionsMenu(menu, inflater);
		// The search item is added only when tabs are enabled at the moment the menu is built;
		// refresh and exit are always added and stay in the overflow.
		if(isEventsListTabsEnabled()) 
		{
			SearchView searchView = new SearchView(getActivity());
			searchView.setOnQueryTextListener(this);
			searchView.setQueryHint(LocalizationManager.getString("search"));
			
			menu.add(Menu.FIRST, R.id.search, 0, LocalizationManager.getString("search"))
			.setIcon(R.drawable.action_search)
			.setTitle(LocalizationManager.getString("search"))
			.setActionView(searchView)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		menu.add(Menu.FIRST, R.id.refresh, 1, LocalizationManager.getString("refresh"))
		.setTitle(LocalizationManager.getString("refresh"))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		menu.add(Menu.FIRST, R.id.exit, 1, LocalizationManager.getString("exit"))
		.setTitle(LocalizationManager.getString("exit"))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// A menu tap does not show the SwipeRefreshLayout's indicator on its own, unlike a pull
		// gesture, so refresh starts the spinner here; every selection is still passed to the
		// superclass, whose result is returned.
		if(item.getItemId() == R.id.refresh)
		{
			startEventsListRefreshingAnimation();
			((BaseActivity)getActivity()).performAppConfigurationUpdate(true, false);
			performPermissionsUpdate();
		}
		else if(item.getItemId() == R.id.exit) {
			
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called by SwipeRefreshLayout after a pull gesture, which already shows the spinner; the
	 * configuration result broadcasts stop it.
	 */
	@Override
	public void onRefresh() 
	{
		((BaseActivity)getActivity()).performAppConfigurationUpdate(true, false);
		performPermissionsUpdate();
	}
	
	/**
	 * Restyles the row of one event through the current adapter, posted to the main looper so the
	 * view work runs on the UI thread whichever thread calls it. Nothing happens while
	 * EventsManager reports the events list as disabled.
	 */
	private void updateViewAppearance(final String eventIdentifier)
	{
		if(EventsManager.getInstance().isEventsListEnabled())
		{
			handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					Event event = EventsManager.getInstance().getEventWithIdentifier(eventIdentifier);
					// findViewWithTag compares plain tags with equals, so a row is found only if
					// it is currently a child of the list and tagged with this Event.
					View viewWithTag = listView.findViewWithTag(event);
					if(viewWithTag != null)
						eventListItemAdapter.updateViewAppearanceAccordingToEventContentStatus(viewWithTag);
				}
			});
		}
	}
	
	// Tells whether the receivers are currently registered with the activity
	private boolean receiversRegistered = false;

	/**
	 * Branches on the action string; each action tested here is one that
	 * registerBroadcastReceivers adds to the filter.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
        	String action = intent.getAction();
        	
        	// Download and extraction broadcasts for one event only restyle that event's row, and
        	// are dropped when they carry no event identifier.
        	if(action.equals("BROADCAST_EXTRACT_EVENT_CONTENT_STARTED") ||
            		action.equals("BROADCAST_EXTRACT_EVENT_CONTENT_FINISHED") ||
            		action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_FAILED") ||
            		action.equals("BROADCAST_EXTRACT_EVENT_CONTENT_PROGRESS_INFO") ||
            		action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_STARTED") ||
            		action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_FINISHED") ||
            		action.equals("BROADCAST_DOWNLOAD_EVENT_CONTENT_PROGRESS_INFO"))
            {
        		String eventIdentifier = intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER");
                if(eventIdentifier != null)
                	updateViewAppearance(eventIdentifier);
            }
            else if(action.equals("BROADCAST_EVENT_STATUS_UPDATED"))
            {
            	String eventIdentifier = intent.getStringExtra("BROADCAST_PARAM_EVENT_IDENTIFIER");
                updateViewAppearance(eventIdentifier);
            }
            else if(action.equals("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FINISHED"))
        	{
            	// After prebundled events are extracted the spinner is shown, unless a
            	// configuration update or an event content download or extraction is already
            	// running.
            	if(EventsManager.getInstance().isEventsListEnabled())
            	{
            		// The receiving context is cast to EventsListActivity, so this branch needs
            		// that activity as the host.
            		EventsListActivity eventsListActivity = (EventsListActivity)context;
	            	if(!eventsListActivity.isAppPerformingConfigurationUpdate() && !EventsManager.getInstance().eventContentIsBeingDownloadedOrExtracted())
	            		startEventsListRefreshingAnimation();
            	}
        	}
            else if(action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED"))
            {	
            	// The list is rebuilt only when the broadcast reports an update; otherwise the
            	// spinner just stops.
            	boolean updateExists = intent.getBooleanExtra("BROADCAST_PARAM_ACTION_UPDATE_EXISTS", false);
            	stopEventsListRefreshingAnimation();
            	if(updateExists)
            		createEventsListLayout();
            }
            else if(action.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FAILED") ||
            		action.equals("BROADCAST_COPY_PREBUNDLED_EVENTS_BUNDLE_FAILED") ||
            		action.equals("BROADCAST_EXTRACT_PREBUNDLED_EVENTS_FAILED"))
            {
            	// On a configuration or prebundled failure the spinner stops and each event's row
            	// is restyled from that event's current state.
            	stopEventsListRefreshingAnimation();
            	ArrayList<Event> eventsList = EventsManager.getInstance().getEvents();
            	if(eventsList != null) {
	            	for (Event event : eventsList) {
	            		updateViewAppearance(event.getIdentifier());
					}
            	}
            }
            else if(action.equals("BROADCAST_UPDATE_PERMISSIONS_FINISHED"))
            {
            	// A finished permissions update rebuilds the whole list from EventsManager.
            	createEventsListLayout();
            }
        }
	};
}
