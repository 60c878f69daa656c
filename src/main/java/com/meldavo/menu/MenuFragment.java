package com.meldavo.menu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.SearchAdapter;
import com.meldavo.beacons.BeaconsManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.dialogs.MegDialogManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.news.NewsRSSDownloadManagerTask;
import com.meldavo.utils.ActionBarUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The fragment is itself every listener it registers, for both lists, the footer views and the
 * search box, so each callback tells its sources apart by view tag or view id.
 */
public class MenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener, TextWatcher, View.OnClickListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Tab items that should be excluded from the more tab.
	 */
	public static List<String> blackList = Arrays
			.asList(new String[] { "justbook", "hotels", "parking", "trains",
					"flights", "car_rental", "city_info", "matchmaking",
					"event_information", "information", "tickets",
					"travel_info", "imprint","news_feed" });

	/**
	 * Search loader ids double as indexes into searchResultOrder, so the fixed loaders use values
	 * far above that list's size to keep the two ranges apart.
	 */
	private int MORE_TAB_MENU_LOADER = 999;
	private int RSS_FEED_MENU_LOADER = 998;
	private int RSS_FEED_COUNTER_MENU_LOADER = 997;
	private int SEARCH_LIST_MENU_LOADER = 1;

	/**
	 * Set as tags on the menu list and the search list so onChildClick, which both lists share,
	 * can tell which one fired.
	 */
	private String SEARCH_LIST = "search_list";
	private String MENU_LIST = "menu_list";

	/**
	 * Static, so these are shared by every instance of the fragment; onCreateView replaces them
	 * each time a view is built.
	 */
	static ExpandableListView leftMenuList;
	private static MenuAdapter menuAdapter;

	/**
	 * SQL condition fragments such as " like '%abc%'" handed to DBQueriesProvider; null until text
	 * is typed or onCreateLoader sets a placeholder.
	 */
	String[] searchQuery;

	private SearchAdapter searchListAdapter;
	/**
	 * One adapter per searchable entity in the order addMenuSearchListView adds them; an adapter's
	 * index is also its loader id and its group order.
	 */
	private ArrayList<CustomSimpleCursorAdapter> searchResultOrder;

	/**
	 * Filled by configureMenuItems; it keeps its previous value, or stays null, when reading the
	 * configuration throws.
	 */
	private static List<MenuSection> menuItems;

	/**
	 * The section position where the adapter will place the items.
	 */
	int moreTabSectionPosition = -1;

	/**
	 * Root view from onCreateView; most methods look up children through it, so they need
	 * onCreateView to have run first.
	 */
	View view;

	@Override
	public void onStart() {
		super.onStart();
		// Logged on every start, so returning to the menu counts as another view.
		LoggingUtils.logViewInGA("Menu screen");
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView and before onResume, so menuItems and moreTabSectionPosition are
		// ready when restartLoaders checks them and when loader callbacks call updateMenuAdapter.
		configureMenuItems();
	}

	// Tells whether the receivers are currently registered with the activity
	private boolean receiversRegistered = false;

	/**
	 * A broadcast receiver for package update and configuration download actions
	 */
	private BroadcastReceiver updatesBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A package install triggers a full rebuild only for the three packages the menu reads
			// from. A finished configuration check triggers one only when the update flag is true,
			// which defaults to false when the extra is missing.
			if (intent.getAction().equals(
					"BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
				String packageName = intent
						.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
				if (packageName.equals("android_i18n")
						|| packageName.equals("android_menu")
						|| packageName.equals("android_data")) {
					updateFragment();
				}
			} else if (intent
					.getAction()
					.equals("BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED")) {
				boolean updateExists = intent.getBooleanExtra(
						"BROADCAST_PARAM_ACTION_UPDATE_EXISTS",
						false);
				if (updateExists) {
					updateFragment();
				}
			}
		}
	};

	/**
	 * UPDATE_MENU_ADAPTER only repopulates the adapter from the current menuItems, while a
	 * finished permissions update reloads the whole configuration through updateFragment.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"BROADCAST_UPDATE_MENU_ADAPTER")) {
				updateMenuAdapter();
			} else if (intent.getAction().equals(
					"BROADCAST_UPDATE_PERMISSIONS_FINISHED")) {
				updateFragment();
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = View.inflate(getActivity(), R.layout.menu_fragment, null);

		// Starts empty; sections arrive through updateMenuAdapter once configuration and loaders
		// are done.
		menuAdapter = new MenuAdapter(getActivity(), new Vector<MenuSection>());

		if (isSearchEnabled()) {
			view.findViewById(R.id.searchBox).setVisibility(View.VISIBLE);
			MegEditText searchLeftBox = (MegEditText) view
					.findViewById(R.id.searchLeftBox);
			searchLeftBox.setHint(LocalizationManager.getString("search"));
			searchLeftBox.setVisibility(View.VISIBLE);

			// setup the search items window
			addMenuSearchListView();
		} else {
			// Without the search box, the menu list is aligned to the parent's top so it takes the
			// space the box would use.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
					.findViewById(R.id.menuList).getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			view.findViewById(R.id.menuList).setLayoutParams(params);
		}

		leftMenuList = (ExpandableListView) view.findViewById(R.id.menuList);
		leftMenuList.setTag(MENU_LIST);

		leftMenuList.setVisibility(View.VISIBLE);

		// The header and footer are added before setAdapter, since older Android versions reject
		// addHeaderView or addFooterView on a list that already has an adapter.
		leftMenuList.addHeaderView(getMenuListHeaderView());
		// KM apps get no footer, so the version texts, license link and sign-in/out controls exist
		// only in other apps.
		if (!EventsManager.getInstance().isKMApp()) {
			leftMenuList.addFooterView(getMenuListFooterView());
		}
		leftMenuList.setAdapter(menuAdapter);
		leftMenuList.setOnChildClickListener(this);
		leftMenuList.setOnGroupClickListener(this);
		// A cache color hint of 0 keeps the list background transparent while scrolling; the null
		// group indicator below hides the default expand arrow.
		leftMenuList.setCacheColorHint(0);
		leftMenuList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		leftMenuList.setOnScrollListener(this);
		leftMenuList.setGroupIndicator(null);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// register the broadcast
		registerBroadcastReceivers();
		// Loaders restart on every resume to pick up database changes made while the fragment was
		// hidden.
		restartLoaders();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers are removed only here, not in onPause, so broadcasts still reach a paused
		// fragment.
		unregisterBroadcastReceivers();
	}

	/**
	 * Parses the json and saves the menu items in the menuItems list.
	 */
	private void configureMenuItems() {

		try {
			// Any failure is printed and ignored; menuItems then holds whatever it held before,
			// possibly null, and the loop below is skipped.
			menuItems = CurrentEventConfigurationProvider.getMenuJson();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (menuItems != null) {

			for (int i = 0; i < menuItems.size(); i++) {
				MenuSection menu = menuItems.get(i);
				// For a "more" section, a version-2 menu with no items drops the section;
				// otherwise its index is kept for addMoreTabItems. For example, sections [General,
				// More, Info] give moreTabSectionPosition = 1.
				if (menu.getTitle().equalsIgnoreCase("more")) {
					// when menu is new remove if there are no more items
					if(CurrentEventConfigurationProvider.getMenuVersion() == 2 && menu.getMenuItems().size() == 0 ){
						menuItems.remove(i);
					} else {
						moreTabSectionPosition = i;
					}
					
				} else {
					ArrayList<MenuShortcutItem> items = menu.getMenuItems();
					if (items != null) {
						MenuShortcutItem beaconsMenuItem = null;
						// Finds the first beacons-settings entry when the beacon service is
						// unavailable. The removal happens after the loop, because removing during
						// the for-each would throw ConcurrentModificationException, and at most
						// one entry per section is removed.
						for (MenuShortcutItem menuItem : items) {
							if (menuItem.getTitle().equals(
									"menu_section_general_ibeacons_settings")
									&& !BeaconsManager.getInstance(
											getActivity()
													.getApplicationContext())
											.isBeaconServiceAvailable()) {
								beaconsMenuItem = menuItem;
								break;
							}
						}
						if (beaconsMenuItem != null) {
							items.remove(beaconsMenuItem);
						}
					}
				}
			}
		}
	}


	/**
	 * Replaces the items of the more section with the loaded more tab items.
	 * 
	 * @param cur
	 *            - loaded data
	 */
	private void addMoreTabItems(Cursor cur) {
		List<MenuShortcutItem> menuListItem = new ArrayList<MenuShortcutItem>();
		if (cur != null) {
			try {
				while (cur.moveToNext()) {

					// Asks SQLite to free cached memory before each row is copied.
					SQLiteDatabase.releaseMemory();
					ContentValues cv = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cur, cv);
					String uuid = cv.getAsString(EntityColumns.UUID);
					String title = cv.getAsString(EntityColumns.TITLE);
					String icon = cv.getAsString(EntityColumns.MORE_TAB.ICON);

					if (!blackList.contains(title)) {
						MenuShortcutItem menuItem = new MenuShortcutItem(uuid,
								title, "meglink://more_tab_items/" + uuid,
								"standard", "menu_icons_" + icon
										+ "_normal.png", "menu_icons_" + icon
										+ "_normal.png");
						menuListItem.add(menuItem);
					}
				}

				cur.close();
			} catch (Exception exc) {
				exc.printStackTrace();
			}

		}

		// add the more items to the menu items.
		if (menuListItem.size() > 0) {
			// remove all old items from the sections
			
			MenuSection moreTabSection = menuItems.get(moreTabSectionPosition);
			// Reached only when at least one row survived; otherwise the section keeps its
			// configured items. The same section object is emptied, refilled and put back at its
			// old index, so the other sections keep their positions. This relies on
			// moreTabSectionPosition being set, which restartLoaders checks before starting this
			// loader.
			moreTabSection.getMenuItems().clear();
			// remove the old section
			menuItems.remove(moreTabSectionPosition);
			// add the new items
			for (MenuShortcutItem menuItem : menuListItem) {
				moreTabSection.addMenuItem(menuItem);
			}
			// place the more section at its position
			menuItems.add(moreTabSectionPosition, moreTabSection);
		}
	}

	/**
	 * Adds items to the menu adapter.
	 */
	private void updateMenuAdapter() {
		// add the menu items and sections.
		// keep this here so that we don't change the sections positions when
		// adding the more tab items.
		try{
			if (menuAdapter != null) {
				menuAdapter.clear();
				// Stores each group's target state by index: expandable sections keep their own
				// flag, and the rest are always expanded so their items stay visible.
				Hashtable<Integer, Boolean> expandedSectionPositions = new Hashtable<Integer, Boolean>();
				if (menuItems != null && menuItems.size() > 0) {
					MenuSection menuSection;
					for (int i = 0; i < menuItems.size(); i++) {
						menuSection = menuItems.get(i);
						menuAdapter.add(menuSection);
						if (menuSection.isExpandable()) {
							expandedSectionPositions.put(i,
									menuSection.isExpanded());
						} else {
							expandedSectionPositions.put(i, true);
						}
	
					}
				}
				// The adapter must know the groups before expandGroup and collapseGroup can
				// address them, so expansion is applied only after this call.
				menuAdapter.notifyDataSetChanged();
				// Hashtable key order is unspecified, but each group is handled on its own, so
				// order doesn't matter here.
				for (int position : expandedSectionPositions.keySet()) {
					boolean expandSection = expandedSectionPositions.get(position);
					if (expandSection) {
						leftMenuList.expandGroup(position);
					} else {
						leftMenuList.collapseGroup(position);
					}
				}
			}
		} catch (Exception e){
			// Any exception, for example from leftMenuList not being set yet, is printed and the
			// menu is left as it was.
			e.printStackTrace();
		}
	}

	private void setDatabaseVersion() {
		final String version = Event.getVersion(getActivity());
		// The version text is found through the list footer inside view, so nothing changes when
		// no footer was added.
		if (version != null && view.findViewById(R.id.lastKnownVersion) != null) {
			((TextView) view.findViewById(R.id.lastKnownVersion))
					.setText(version);
		}
	}

	/**
	 * 
	 * @return header view for the main menu list
	 */
	private View getMenuListHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.menu_fragment_header, null,
				false);
		
		// From API 19 on, the header is padded by the status bar height so its content starts
		// below the status bar.
		if(Build.VERSION.SDK_INT >= 19) {
			headerView.setPadding(0, ActionBarUtils.getStatusBarHeight(getActivity()), 0, 0);
		}
		
		final int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
		final String primaryColorString = CurrentEventConfigurationProvider.getEventPrimaryColorString();
		
		headerView.setBackgroundColor(primaryColor);
		
		TextView txtView = ((TextView) headerView.findViewById(R.id.menu_header_text));
		if(txtView != null) {
			txtView.setText(CurrentEventConfigurationProvider.getEventDisplayName());
			if(EventsManager.getInstance().isKMApp()) {
				txtView.setTextColor(getActivity().getResources().getColor(android.R.color.white));
			} else {
				// KM apps always use white text; others derive a contrasting text color from the
				// primary color string.
				txtView.setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(primaryColorString));
			}
		}
		
		return headerView;
	}

	/**
	 * 
	 * @return footer view for the main menu list
	 */
	private View getMenuListFooterView() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.menu_fragment_footer, null,
				false);
		
		// load version
		final String version = Event.getVersion(getActivity());
		if (version != null) {
			((TextView) footerView.findViewById(R.id.lastKnownVersion))
					.setText(version);
		}

		PackageInfo pkgInfo = null;
		try {
			// If the lookup for the app's own package throws, the error is printed and versionName
			// stays as laid out.
			pkgInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInfo != null) {
			((TextView) footerView.findViewById(R.id.versionName))
					.setText(pkgInfo.versionName);
		}

		String copyright = LocalizationManager.getString("copyright_by");
		if(!TextUtils.isEmpty(copyright)) {
			footerView.findViewById(R.id.meg_text).setVisibility(View.VISIBLE);
			// Meg printed text
			String date = new SimpleDateFormat("yyyy").format(Calendar
					.getInstance().getTime());
			final TextView megTextView = (TextView) footerView
					.findViewById(R.id.meg_text);
			megTextView.setText("(C) "+date +" " + copyright );
		}
		footerView.findViewById(R.id.meg_text).setOnClickListener(this);
		footerView.findViewById(R.id.licenses).setOnClickListener(this);

		setupSignInOutButton(footerView);

		return footerView;
	}
	
	@Override
	public void onClick(View clickedView) {
		// Clearing the box fires onTextChanged with empty text, which hides the results; the
		// onScrollStateChanged call is reused to hide the keyboard.
		if (clickedView.getId() == R.id.cancel_button) {
			view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
			((EditText) view.findViewById(R.id.searchLeftBox)).setText("");
			onScrollStateChanged(null, SCROLL_STATE_IDLE);
		} else if (clickedView.getId() == R.id.meg_text) {
			// Footer links go through handleMenuAction like menu entries, so they are logged and
			// routed by meglink.
			handleMenuAction(LocalizationManager.getString("menu_section_meg"),
					null, 0, "meglink://general/meg");
		} else if (clickedView.getId() == R.id.licenses) {
			handleMenuAction("Licenses", null, 0, "meglink://general/licenses");
		} else if (clickedView.getId() == R.id.sign_in_out_attendee_name) {
			//goto the my profile screen
			FragmentUtils.openMyProfileScreen(getActivity());
		} else if (clickedView.getId() == R.id.sign_in_out_text) {
			// setup the action
			Utils.closeNavigationDrawer(getActivity());
			// The drawer is closed first. A logged-in user gets the logout dialog; otherwise the
			// back stack is cleared and the attendees list opens for sign-in.
			if (NativeNetworkingManager.getInstance(getActivity())
					.userIsLogged()) {
				// Show Log out Alert Dialog
				MegDialogManager megDialogManager = new MegDialogManager(
						getActivity());
				megDialogManager.showLogoutDialog(getActivity());
			} else {

				FragmentUtils.clearFragmentBackStack(getActivity());
				FragmentUtils.openAttendeesListScreen(getActivity());
			}
		}

	}




	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Resets map highlighting before any navigation from the menu or search.
		MapUtils.highlightMaps = 0;
		boolean result = false;

		if (parent.getTag().equals(MENU_LIST)) {

			// Marks the tapped row pressed and clears the others. getChildCount covers only the
			// rows on screen, so the adapter's setSelected keeps the selection for rows built
			// later.
			if (!v.isPressed()) {
				v.setPressed(true);
				// First make sure the other items are not selected
				final int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = parent.getChildAt(i);
					if (v != child) {
						child.setPressed(false);
					}
				}

				menuAdapter.setSelected(groupPosition, childPosition);
			}

			// Only MenuShortcutItem children navigate; result stays false for menu-list clicks
			// either way.
			if (menuAdapter.getChild(groupPosition, childPosition) instanceof MenuShortcutItem) {
				MenuShortcutItem leftMenu = (MenuShortcutItem) menuAdapter
						.getChild(groupPosition, childPosition);
				String loc = leftMenu.getLocation();
				this.handleMenuAction(leftMenu.getTitle(), null, 0, loc);
			}
			
		} else if (parent.getTag().equals(SEARCH_LIST)) {
			// Hides the keyboard before leaving the search results.
			onScrollStateChanged(null, SCROLL_STATE_IDLE);
			// handle search item selection.
			CustomSimpleCursorAdapter cursorAdapter = searchListAdapter
					.getGroupAdapter(groupPosition);
			Cursor c = (Cursor) cursorAdapter.getItem(childPosition);

			final String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
			DatabaseEntityHelper.DatabaseEntityAliases entity = null;
			final int listId = cursorAdapter.getQueryProvider().listId;

			// Maps the list id set in addListQuery to an entity alias. Documents are downloaded
			// directly and return at once, and an unknown id leaves entity null, so the click is
			// consumed without navigating.
			if (listId == R.id.menu_section_your_event_sessions) {
				entity = DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
			} else if (listId == R.id.menu_section_your_event_exhibitors) {
				entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
			} else if (listId == R.id.menu_section_your_event_documents) {
				final Cursor documentCursor = (Cursor) cursorAdapter.getItem(childPosition);
				FragmentUtils.downloadDocumentFromUuid(getActivity(), documentCursor.getString(documentCursor.getColumnIndex(EntityColumns.UUID)));
				return true;
			} else if (listId == R.id.menu_section_meg_persons) {
				entity = DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
			} else if (listId == R.id.menu_section_your_event_products) {
				entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
			} else if (listId == R.id.menu_section_your_event_categories) {
				entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
			}

			// A copy, so the filter appended below doesn't change the adapter's own query
			// provider.
			ListQueryProvider provider = new ListQueryProvider(
					cursorAdapter.getQueryProvider());
			if (searchQuery != null && searchQuery.length > 0) {
				if (!TextUtils.isEmpty(provider.query)) {
					provider.query = provider.query + " and ";
				} else {
					provider.query = "";
				}
				provider.query = provider.query + EntityColumns.ROW_TOP + searchQuery;
			}

			if (entity != null) {
				final String meglink = "meglink:/" + entity.name() + "/"
						+ uuid;
				handleSearchResultsItemSelection(provider, childPosition,
						meglink);
			}
			result = true;
		}

		return result;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		// KM apps and sections that are not expandable consume the group click, other apps toggle the section
		boolean result = false;
		// groupPosition indexes menuItems directly, which holds because updateMenuAdapter adds
		// sections in list order. Returning false lets the list expand or collapse the group
		// itself, while returning true for non-expandable sections consumes the click.
		if (!EventsManager.getInstance().isKMApp()) {
			MenuSection menuSection = menuItems.get(groupPosition);
			menuSection.toggleExpanded();
			result = !menuSection.isExpandable();
		} else {
			result = true;
		}
		return result;
	}

	private void handleMenuAction(String title, ListQueryProvider options,
			int selectedPosition, String meglinkLocation) {
		// Logs the localized title, then FragmentLauncher resolves the meglink and opens the
		// target with the given position and query options.
		LoggingUtils.logEventInGA("Menu screen", "Menu Item",
				LocalizationManager.getString(title));
		FragmentLauncher.handleMeglink(getActivity(), title, meglinkLocation,
				selectedPosition, options);

	}

	private void setupSignInOutButton(View footerView) {
		// Shown only when attendee management is on outside KM apps. updateFooterBroadcastReceiver
		// calls this again to refresh the texts after login or logout.
		if(EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() && !EventsManager.getInstance().isKMApp()) {
			
			RelativeLayout relativeLayout = (RelativeLayout) footerView.findViewById(R.id.sign_in_out);
			TextView signInOutButton = (TextView)footerView.findViewById(R.id.sign_in_out_text);

			relativeLayout.setVisibility(View.VISIBLE);

			signInOutButton.setOnClickListener(this);
			
			TextView attendeeName = (TextView)footerView.findViewById(R.id.sign_in_out_attendee_name);
			attendeeName.setOnClickListener(this);
			
			if(NativeNetworkingManager.getInstance(getActivity()).userIsLogged()) {
				// When logged in, the link offers logout and the attendee's full name appears in
				// parentheses; otherwise it offers login and the name is hidden.
				Attendee currentAttendee = EventsManager.getInstance().getLoggedAttendee();
				signInOutButton.setText(LocalizationManager.getString("menu_section_networking_logout"));
				attendeeName.setVisibility(View.VISIBLE);
				attendeeName.setText("("+currentAttendee.getFullName()+")");
			} else {
				signInOutButton.setText(LocalizationManager.getString("menu_section_networking_login"));
				attendeeName.setVisibility(View.GONE);
			}
			//setup underline
			signInOutButton.setPaintFlags(signInOutButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
	}

	//
	// *************************************************** //
	// * LOADER CALL BACKS ******************************* //
	// *************************************************** //
	//

	private void restartLoaders() {
		// run the more tab menu items loader
		if(moreTabSectionPosition != -1) {
			// The more-tab loader runs only when a "more" section exists and the menu isn't
			// version 2; version-2 menus carry their more items in the configuration.
			if(CurrentEventConfigurationProvider.getMenuVersion() != 2) {
				getLoaderManager().restartLoader(MORE_TAB_MENU_LOADER, null, this);
			}
		}
			
		// Both news loaders always restart; their results refresh the menu and the unread badge in
		// onLoadFinished.
		getLoaderManager().restartLoader(RSS_FEED_MENU_LOADER, null, this);
		getLoaderManager().restartLoader(RSS_FEED_COUNTER_MENU_LOADER, null,
				this);

		if (isSearchEnabled()) {
			// Starts the search chain at id 1; each finished search loader restarts the next id in
			// onLoadFinished.
			getLoaderManager().restartLoader(SEARCH_LIST_MENU_LOADER, null,
					this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		final CursorLoader loader;

		if (id == RSS_FEED_MENU_LOADER) {
			// News-feed rows are filtered by title "news_feed"; more-tab rows are ordered by
			// ITEM_ORDER.
			loader = DBQueriesProvider
					.getMoreTabQuery(getActivity(), EntityColumns.TITLE, "news_feed", null,
							false, true).toCursorLoader(getActivity());
		} else if (id == MORE_TAB_MENU_LOADER) {
			final String order = EntityColumns.ITEM_ORDER;
			loader = DBQueriesProvider
					.getMoreTabQuery(getActivity(), null, null, order, true,
							false).toCursorLoader(getActivity());
		} else if (id == RSS_FEED_COUNTER_MENU_LOADER) {
			loader = DBQueriesProvider.getUnReadEventNewsQuery()
					.toCursorLoader(getActivity());
		} else if (isSearchEnabled()) {
			// without a query the loader will load all the content
			if (searchQuery == null) {
				// Without text the loader would load every row, so a placeholder condition is set
				// first.
				searchQuery = new String[] { " = '---'" };
			}

			// The loader id picks the adapter whose query provider describes this entity list.
			final CustomSimpleCursorAdapter adapter = searchResultOrder.get(id);
			final ListQueryProvider queryProvider = adapter.getQueryProvider();
			loader = DBQueriesProvider.getQueryForListQueryProvider(
					getActivity(), queryProvider, searchQuery, null)
					.toCursorLoader(getActivity());
		} else {
			loader = null;

		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == RSS_FEED_MENU_LOADER) {
			// fetches news from server
			new NewsRSSDownloadManagerTask(getActivity()).execute();
			updateMenuAdapter();
		} else if (loader.getId() == MORE_TAB_MENU_LOADER) {
			addMoreTabItems(cursor);
			// The more section is rebuilt from the cursor before the adapter copies menuItems.
			updateMenuAdapter();
		} else if (loader.getId() == RSS_FEED_COUNTER_MENU_LOADER) {
			if (menuAdapter != null && cursor != null) {
				// The unread badge is the row count of the unread-news query.
				menuAdapter.setUnreadEventNewsitems(cursor.getCount());
				menuAdapter.notifyDataSetChanged();
			}
		} else {
			final ExpandableListView searchListView = (ExpandableListView) view
					.findViewById(R.id.omniSearchList);
			final int loaderId = loader.getId();
			final CustomSimpleCursorAdapter adapter = searchResultOrder
					.get(loader.getId());

			// A non-empty result gives the adapter the cursor and adds or keeps its group; an
			// empty one removes the group so that entity's header disappears.
			if (cursor != null && cursor.getCount() > 0) {
				adapter.changeCursor(cursor);
				final int index = searchListAdapter.addGroup(adapter);
				if (searchListView.getCount() > index) {
					if (!searchListView.isGroupExpanded(index)) {
						searchListView.collapseGroup(index);
					}
				}
			} else {
				searchListAdapter.removeGroup(adapter);
			}

			// Counts the flat rows before this group: each earlier non-empty group adds its rows
			// plus one header. For counts 3, 0 and 5 before loader 3, this gives (3+1)+(5+1)=10,
			// and 11 is passed so this group's own header is skipped.
			int searchElementsPosition = 0;
			for (int i = 0; i < loaderId; i++) {
				final int size = searchResultOrder.get(i).getCount();
				if (size > 0) {
					searchElementsPosition += size + 1;
				}
			}

			adapter.setImageServiceComponents(
					(ExpandableListView) view
							.findViewById(R.id.omniSearchList),
					activityComponent, searchElementsPosition + 1);

			searchListAdapter.notifyDataSetChanged();

			// The chain continues while a next index exists; with six adapters, loader 5 is the
			// last.
			if (searchResultOrder.size() > loader.getId() + 1) {
				getLoaderManager().restartLoader(loader.getId() + 1, null, this);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hides the soft keyboard on any scroll state change while search is on; clicks call this
		// with a null view for the same effect.
		if (isSearchEnabled()) {
			final InputMethodManager mgr = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			final EditText searchBox = (EditText) MenuFragment.this.view
					.findViewById(R.id.searchLeftBox);
			if (searchBox != null) {
				mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			}
		}
	}

	//
	// *************************************************** //
	// * SEARCH LIST LOGIC ******************************* //
	// *************************************************** //
	//

	private boolean isSearchEnabled() {
		// Gates every search path: the search box, the search list and its adapters, the search
		// loaders and keyboard hiding.
		return false;
	}

	/**
	 * Method will create the search list. It will create the adapters and add
	 * the to search screen.
	 */
	private void addMenuSearchListView() {

		// The order of the addListQuery calls fixes each adapter's index, which is also its loader
		// id and its group order in the results.
		searchResultOrder = new ArrayList<CustomSimpleCursorAdapter>();

		String[] filterColumns = null;

		// When searching in descriptions is enabled, the description column is passed as an extra
		// filter column to every list except categories.
		if (CurrentEventConfigurationProvider.isSearchInDescriptionsEnabled()) {
			final List<String> filterColumnsList = new ArrayList<String>();
			filterColumnsList.add(EntityColumns.DESCRIPTION);
			filterColumns = new String[filterColumnsList.size()];
			filterColumnsList.toArray(filterColumns);
		}

		// create search sub menu and add it to the apropiate location
		addListQuery(R.id.menu_section_your_event_exhibitors, null,
				filterColumns);
		addListQuery(R.id.menu_section_your_event_categories, null, null);
		addListQuery(R.id.menu_section_your_event_products, null,
				filterColumns);
		addListQuery(R.id.menu_section_your_event_sessions, null,
				filterColumns);

		// if documents password is enables patch the query not to load all
		// documents from the start.
		if (CurrentEventConfigurationProvider.isDocumentsPasswordEnabled()) {
			final DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
			final boolean authenticated = EventsManager
					.getEventSharedPreferences(getActivity()).getBoolean(
							alias + "_authenticated", false);

			if (authenticated) {
				addListQuery(R.id.menu_section_your_event_documents, null,
						filterColumns);
			} else {
				final String query = DBQueriesProvider
						.documentsQuery(getActivity());
				addListQuery(R.id.menu_section_your_event_documents, query,
						filterColumns);
			}
		} else {
			addListQuery(R.id.menu_section_your_event_documents, null,
					filterColumns);
		}

		addListQuery(R.id.menu_section_meg_persons, null, filterColumns);

		searchListAdapter = new SearchAdapter(searchResultOrder);

		final ExpandableListView searchListView = (ExpandableListView) view
				.findViewById(R.id.omniSearchList);
		searchListView.setTag(SEARCH_LIST);

		searchListView.setCacheColorHint(0);
		searchListView.setAdapter(searchListAdapter);
		searchListView.setOnChildClickListener(this);
		searchListView.setOnScrollListener(this);
		searchListView.setFastScrollEnabled(true);
		view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
		view.findViewById(R.id.cancel_button).setOnClickListener(this);
		((TextView) view.findViewById(R.id.searchLeftBox))
				.addTextChangedListener(this);
	}

	private CustomSimpleCursorAdapter addListQuery(int id, String query,
			String[] filterColumns) {
		final DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper
				.resolveToDatabaseEntity(id);
		final CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(
				getActivity(), entity);
		// listId lets onChildClick map a result back to its entity; ROW_TOP is the column the
		// search fragments are matched against.
		adapter.getQueryProvider().listId = id;
		adapter.getQueryProvider().filterColumn = EntityColumns.ROW_TOP;

		if (query != null) {
			adapter.getQueryProvider().query = query;
		}
		if (filterColumns != null) {
			adapter.getQueryProvider().filterColumns = filterColumns;
		}

		final ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.omniSearchList);
		// The image offset starts at 0; onLoadFinished resets it once the group's flat position is
		// known.
		adapter.setImageServiceComponents(listView, activityComponent, 0);
		searchResultOrder.add(adapter);

		return adapter;
	}

	private void handleSearchResultsItemSelection(
			ListQueryProvider queryProvider, int childPosition, String meglink) {
		// The query provider and child position go along so the opened screen can relate to the
		// same result list.
		FragmentLauncher.handleMeglink(getActivity(), null, meglink,
				childPosition, queryProvider);
	}

	private void hideSearchResultsList() {
		// Guarded because the view may not exist yet when text listeners fire.
		if (view != null) {
			view.findViewById(R.id.menuList).setVisibility(View.VISIBLE);
			view.findViewById(R.id.omniSearchList).setVisibility(View.GONE);
			view.findViewById(R.id.megText).setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the box's full current text rather than the changed segment s.
		final String text = ((EditText) view.findViewById(R.id.searchLeftBox))
				.getText().toString();

		if (TextUtils.isEmpty(text)) {
			view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(text)) { // if search text is empty then hide list
										// and show normal list
			hideSearchResultsList();
		} else { // display search list and hide the default list.
			view.findViewById(R.id.menuList).setVisibility(View.GONE);
			view.findViewById(R.id.megText).setVisibility(View.GONE);
			view.findViewById(R.id.omniSearchList).setVisibility(View.VISIBLE);

			// quotes are doubled so the text stays inside the SQL literal
			final String escapedText = text.toLowerCase().replace("'", "''");
			final String escapedText2 = text.toUpperCase().replace("'", "''");
			// create query with a like statement
			searchQuery = new String[] { " like '%" + escapedText + "%'",
					" like '%" + escapedText2 + "%'" };

			// Restarts the chain from loader 1, so every group is reloaded for the new text.
			if (searchResultOrder.size() > 0) {
				getLoaderManager().restartLoader(SEARCH_LIST_MENU_LOADER, null,
						this);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	//
	// *************************************************** //
	// * UPDATE FUNCTIONS ******************************** //
	// *************************************************** //
	//

	/**
	 * Reloads the menu configuration and refreshes the adapter.
	 */
	private void updateMenuList() {
		// Reset so configureMenuItems recomputes it; if the new configuration has no "more"
		// section, it stays -1 and restartLoaders skips the more-tab loader.
		moreTabSectionPosition = -1;
		if (menuAdapter == null) {
			menuAdapter = new MenuAdapter(getActivity(),
					new Vector<MenuSection>());
		}
		// Order matters: configuration first, then the version text, then the adapter from the new
		// sections, then loaders that refine them.
		configureMenuItems();
		setDatabaseVersion();
		updateMenuAdapter();
		restartLoaders();
	}

	@Override
	public void updateFragment() {
		// Does nothing without a current event. The android_menu configuration is updated before
		// the rebuild so getMenuJson reads the new data.
		final Event currentEvent = EventsManager.getInstance()
				.getCurrentEvent();
		if (currentEvent != null) {
			// update the android_menu package
			currentEvent.getConfiguration("android_menu").update();
			// update the menu list
			updateMenuList();
		}
	}
	
	private void registerBroadcastReceivers() {
		if (receiversRegistered) {
			return;
		}
		// Set before registering; the same receiver object may listen for several actions, one
		// registration per filter.
		receiversRegistered = true;
		getActivity()
				.registerReceiver(
						updatesBroadcastReceiver,
						new IntentFilter(
								"BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));

		getActivity()
				.registerReceiver(
						updatesBroadcastReceiver,
						new IntentFilter(
								"BROADCAST_CHECK_AND_DOWNLOAD_APP_CONFIGURATION_FINISHED"));

		getActivity()
				.registerReceiver(
						broadcastReceiver,
						new IntentFilter(
								"BROADCAST_UPDATE_MENU_ADAPTER"));

		getActivity()
				.registerReceiver(
						broadcastReceiver,
						new IntentFilter(
								"BROADCAST_UPDATE_PERMISSIONS_FINISHED"));

		// footer filter
		getActivity().registerReceiver(updateFooterBroadcastReceiver, getFooterIntentFilter());
	}

	private void unregisterBroadcastReceivers() {
		// Unregistering a receiver that isn't registered throws IllegalArgumentException; it is
		// caught and logged, and the flag is reset regardless so the next onResume registers
		// again.
		try {
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
			}
			if (updatesBroadcastReceiver != null) {
				getActivity().unregisterReceiver(updatesBroadcastReceiver);
			}
			if (updateFooterBroadcastReceiver != null) {
				getActivity().unregisterReceiver(updateFooterBroadcastReceiver);
			}
			
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers",
					null);
		}
		receiversRegistered = false;
	}

	private BroadcastReceiver updateFooterBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires when the logged attendee's details arrive or logout succeeds, and rebuilds the
			// sign-in/out controls under R.id.slide_left if the fragment still has a view.
			if (intent.getAction().equals(
					"DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER") || intent.getAction().equals(
					"BROADCAST_LOGOUT_SUCCESSFUL")) {
				if (getView() != null) {
					setupSignInOutButton(getView().findViewById(R.id.slide_left));
				}
			}
		}

	};

	private IntentFilter getFooterIntentFilter() {
		// One filter holding both actions this receiver handles.
		IntentFilter footerIntentFilter = new IntentFilter();
		footerIntentFilter.addAction("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER");
		footerIntentFilter.addAction("BROADCAST_LOGOUT_SUCCESSFUL");
		return footerIntentFilter;
	}
}
