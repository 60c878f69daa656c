/*
 * Shows one attendee's detail screen. A cursor loader fetches the attendee row by the uuid taken
 * from the meglink. onLoadFinished builds one section adapter per configured section title into an
 * expandable list, then asks the server for fresh details, sending the cached etag. Network-state
 * broadcasts keep a connectivity flag that is passed to the networking-buttons section. The menu
 * actions read the attendee and contact details filled in by the loader, and do nothing until a
 * row has loaded. A meeting request goes from the buttons section's listener to a confirmation
 * dialog, then to a CreateMeetingRequest, and ends in the Volley callbacks, which show a success
 * dialog, an error dialog or a toast.
 */
package com.meldavo.nativenetworking.detail_view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.ContactDetailAdapter.ContactDetailItem;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewFloatingGroupExpandableListView;
import com.meldavo.detailview.DetailViewSectionAdapterFactory;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.NetworkingButtonsAdapter;
import com.meldavo.detailview.sections.NetworkingTagsAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkStateManager.NetworkState;
import com.meldavo.nativenetworking.NetworkingBaseFragment;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.meeting.CreateMeetingRequest;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's loader, group-click and child-click callbacks and the meeting-request
 * listener. It is also passed as both Volley listeners, so responses for both request kinds arrive
 * in the single onResponse and onErrorResponse, which branch on the request's class.
 */
public class AttendeeDetailViewFragment extends NetworkingBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
		NetworkingButtonsAdapter.OnMeetingRequestListener {
	/**
	 * When false, the debug TextView is hidden but still gets network messages appended, so
	 * flipping it only changes visibility.
	 */
	private boolean SHOW_DEBUG_WINDOW = false;
	
	// UI.
	private TextView txtVwDebug;
	
	/**
	 * The list is bound to wrapperAdapter, which wraps attendeeDetailViewAdapter, so section
	 * groups are added to the inner adapter and changes are announced through the wrapper.
	 */
	private DetailViewFloatingGroupExpandableListView listView;
	private DetailViewWrapperExpandableListAdapter wrapperAdapter;
	private AttendeeDetailViewAdapter attendeeDetailViewAdapter;	
	/**
	 * Configured section order for attendees; an entry's index in this list becomes its group
	 * position in onLoadFinished.
	 */
	private List<String> detailViewSectionTitlesList;

	/**
	 * Kept as a field so handledNetworkStateChange can push the connected flag into it; it stays
	 * null until a NetworkingButtons section has been built, and each load replaces it.
	 */
	NetworkingButtonsAdapter networkingButtonsAdapter;
	
	// Server.
	private boolean detailViewRequestSent;
	
	// Network.

	// Tells whether the receivers are currently registered with the activity
	private boolean receiversRegistered = false;

	/**
	 * Any broadcast matching the filter set in registerBroadcastReceivers rereads the shared
	 * network state, whatever the intent carries.
	 */
	private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handledNetworkStateChange();
		}
	};

	// Keep track of our connectivity state.
	boolean isConnected;
	
	/**
	 * The meglink is the only value saved across recreation; uuid and alias are always derived
	 * from it.
	 */
	private String meglink;
	private String uuid;
	private DatabaseEntityAliases alias;
	private Attendee attendee;
	ContactDetail contactDetails;

	/**
	 * No-argument constructor for framework recreation; meglink, uuid and alias stay null until
	 * restoreInstanceState reads them back from the bundle.
	 */
	public AttendeeDetailViewFragment() {
	}
	
	/**
	 * Derives uuid and alias from the meglink up front, because the loader, menu, analytics and
	 * server request all key on them.
	 */
	public AttendeeDetailViewFragment(String meglink) {
		this.meglink = meglink;
		this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		this.alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
	}

	/**
	 * Plain factory; the meglink lives only in fields, so saveInstanceState is what keeps it
	 * across recreation.
	 */
	public static AttendeeDetailViewFragment getInstance(String meglink) {
		AttendeeDetailViewFragment fragment = new AttendeeDetailViewFragment(meglink);
		return fragment;
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		// Only fills in state when the fragment came back through the no-argument constructor
		// (meglink still null); a fragment built with a meglink keeps its own value.
		if (meglink == null && savedInstanceState != null) {
			meglink = savedInstanceState.getString("meglink");
			if (meglink != null) {
				uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
				alias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
			}
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// Stored under "meglink", the same key restoreInstanceState reads.
		outState.putString("meglink", meglink);
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// The screen name has the form "Detail view (ALIAS):uuid", using the alias enum's name.
		LoggingUtils.logViewInGA("Detail view (" 
				+ alias.name() + "):" + uuid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null root, so the returned view is not attached here; the fragment
		// machinery attaches it.
		View view = View.inflate(getActivity(),
				R.layout.nn_attendee_detail_view_layout, null);

		// Get the titles of the attendee detail view sections.
		detailViewSectionTitlesList = DetailViewSectionManager.getDetailViewSectionTitlesList(DatabaseEntityAliases.ATTENDEES);

		// Smart adapters.
		attendeeDetailViewAdapter = new AttendeeDetailViewAdapter(getActivity(), uuid);
		// The inner adapter starts with the uuid but no groups; groups are added only once the
		// loader delivers a row.
		wrapperAdapter = new DetailViewWrapperExpandableListAdapter(attendeeDetailViewAdapter);
		
		listView = (DetailViewFloatingGroupExpandableListView) view.findViewById(R.id.lvwDetails);
		listView.setCacheColorHint(0);
		listView.setAdapter(wrapperAdapter);
		listView.setFastScrollEnabled(true);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		// With item focus off, taps reach the group and child click listeners rather than
		// focusable views inside rows.
		listView.setItemsCanFocus(false);
		listView.setOnAdsTitleBarListener(getAdsTitleBarListener());
		listView.setContext(getActivity());
		
		txtVwDebug = (TextView) view.findViewById(R.id.txtVwDebug);
		// Only the visibility depends on the flag; the view is always looked up, because the
		// network handler appends to it in every case.
		if(SHOW_DEBUG_WINDOW) {
			txtVwDebug.setVisibility(View.VISIBLE);
		} else {
			txtVwDebug.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check the connectivity state.
		if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkState.Offline) {
			isConnected = false;
		} else {
			isConnected = true;
		}

		// Start listening to network events.
		registerBroadcastReceivers();
		
		// Runs on every resume, so returning to the screen reloads the attendee from the database
		// and rebuilds the sections.
		startLoadersForSections();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistration happens only here, so the receiver stays active while the fragment is
		// paused.
		unregisterBroadcastReceivers();
	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Reparses the uuid from the meglink rather than using the field; both come from the same
		// meglink.
		String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
		return new AttendeeDetailsLoader(getActivity(), uuid);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The row is read only if the cursor is non-null and has rows; otherwise sections stay as
		// they were, but the server fetch below still runs.
		if(cursor != null && cursor.getCount() > 0) {
			if(cursor.moveToFirst()) {
				attendee = Attendee.attendeeFromCursor(cursor);
				contactDetails = ContactDetail.getContactDetailsForEntityFromCursor(cursor,
						DatabaseEntityAliases.ATTENDEES);
				// Go through each section and add view adapter based on the section title.
				int position = 0;
				// position counts every configured title, recognised or not. For the list
				// ["ImageAndTitle", "X", "Tags"], Tags goes to group 2 even though "X" adds
				// nothing. Each helper adds its adapter at that position when it has rows, or
				// removes the group there when it has none.
				for (String section : detailViewSectionTitlesList) {
					String sectionTitle = LocalizationManager.getString(section);
					// Matching ignores case, and titles are localised only for display; the raw
					// key is what selects the adapter and is stored as the section name.
					if (section.equalsIgnoreCase("ImageAndTitle")) {
						addImageTitleSectionAdapterInDetailViewAdapter(cursor,
								section,
								position,
								sectionTitle);
					} else if (section.equalsIgnoreCase("NetworkingButtons")) {
						addNetworkingButtonsSectionAdapterInDetailViewAdapter(cursor,
								section,
								position,
								sectionTitle);
					} else if (section.equalsIgnoreCase("AboutMe")) {
						addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor,
								section,
								position,
								sectionTitle,
								"ABOUT_ME");	
					} else if (section.equalsIgnoreCase("AboutMyCompany")) {
						addDescriptionInTextViewSectionAdapterInDetailViewAdapter(cursor,
								section,
								position,
								sectionTitle,
								"ABOUT_MY_COMPANY");
					} else if (section.equalsIgnoreCase("Tags")) {
						addTagsSectionAdapterInDetailViewAdapter(cursor,
								section,
								position,
								sectionTitle,
								"TAGS");
					} else if (section.equalsIgnoreCase("AttendeeContactDetails")) {
						addAttendeesContactDetailsSectionAdapterInAdapter(cursor,
								section, 
								position,
								sectionTitle);
					}
					position++;
				}

				// Update display.
				wrapperAdapter.notifyDataSetChanged();

				// Groups are expanded after the data change is announced, so every group the
				// adapter now reports exists in the list when it is expanded.
				expandSections();
				
				// Rebuilds the options menu now that attendee and contactDetails are set; My Plan,
				// Add to contacts and Email items depend on them.
				getActivity().invalidateOptionsMenu();
			}
		}
		// Called after every load, even an empty one, so a missing local row still triggers a
		// server request; the sent flag stops duplicates while one is in flight.
		fetchAttendeeFromServer();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Toggles the group by hand and returns true, which stops the list's default group-click
		// handling.
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			parent.expandGroup(groupPosition);
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only contact-detail groups react to child taps; taps in other sections are consumed
		// without action.
		MegCursorAdapter cursorAdapter = attendeeDetailViewAdapter.getGroup(groupPosition);
		// This is the section entity the adapter was given, which for contact details is
		// CONTACT_DETAIL (set when the section is built), not the screen's alias.
		DatabaseEntityAliases entity = cursorAdapter.getDetailSectionEntity();
		if (cursorAdapter instanceof ContactDetailAdapter) {
			contactDetailClickListener(entity, cursorAdapter, childPosition);
		}		
		return true;
	}

	@Override
	protected void handleNetworkStateChange(boolean previousStateOnline, boolean currentStateOnline) {
		super.handleNetworkStateChange(previousStateOnline, currentStateOnline);
		
		// If the current state is different from previous state, then fetch resource from server again.
		if (currentStateOnline != previousStateOnline) {
			fetchAttendeeFromServer();
		}
	}
	
	// Utilities.
	private void startLoadersForSections() {
		// restartLoader with id 0 drops any earlier loader's result and queries again, so each
		// resume gets a fresh cursor.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	private void expandSections() {
		// Loops over the inner adapter's group count, which includes only sections that had rows.
		for (int i = 0; i < attendeeDetailViewAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	private void handledNetworkStateChange() {
		// Reads current and previous states from the shared manager instead of the broadcast
		// intent.
		NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
		NetworkState previousNetworkState = NetworkStateManager.getInstance().getPreviousNetworkState();
		// Only Online and Offline change isConnected; any other state leaves the earlier value in
		// place.
		if (currentNetworkState == NetworkState.Online) {
			isConnected = true;
			if ((previousNetworkState == NetworkState.Offline) && (currentNetworkState == NetworkState.Online)) {
			}
		} else if (currentNetworkState == NetworkState.Offline) {
			isConnected = false;
		}
		// The buttons adapter is refreshed only if a NetworkingButtons section has been built.
		if(networkingButtonsAdapter != null) {
			networkingButtonsAdapter.setIsConntected(isConnected);
			// Refresh
			networkingButtonsAdapter.notifyDataSetChanged();
		}
		
		// Add a message in the debug window.
		if (currentNetworkState == NetworkState.Online) {
			// The broadcast callback's thread is not assumed, so the TextView is changed through
			// runOnUiThread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txtVwDebug.append("Connected to Internet.\n");
				}
			});
		} else if (currentNetworkState == NetworkState.Offline){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txtVwDebug.append("No Internet connection.\n");
				}
			});			
		}
	}

	// Database Resources.
	private void contactDetailClickListener(DatabaseEntityAliases alias, 
			MegCursorAdapter cursorAdapter, int childPosition) {
		// The item's type selects the action. The alias parameter hides the field: it is the
		// section entity, so the analytics strings and back-stack tags here use CONTACT_DETAIL
		// together with the attendee's uuid.
		ContactDetailItem item = (ContactDetailItem) cursorAdapter.getItem(childPosition);
		switch(item.type) {
			case ADDRESS:
				try {
					LoggingUtils.logInAnalytics("viewed_location_in_google_maps|" 
							+ "meglink://" + alias  + "/" + uuid);
					LoggingUtils.logEventInGA("Detail view", "Show in Google maps", "(" 
							+ alias  + "):" + uuid);
					
			        // Opens a geo URI with the address as an encoded query, so any maps handler
			        // can search for it. Any exception, such as no matching activity, is only
			        // printed.
			        Intent addressIntent = new Intent(Intent.ACTION_VIEW, 
			                Uri.parse("geo:0,0?q=" + Uri.encode(item.value)));
			        getActivity().startActivity(addressIntent);			
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case EMAIL:
				// ACTION_SEND with text/html opens a chooser of sending apps; EXTRA_EMAIL must be
				// an array, so the single address is wrapped.
				Intent mailIntent = new Intent(Intent.ACTION_SEND);
				mailIntent.setType("text/html");
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ item.value });
				
				// Save alias and uuid in the event preferences before starting the mail activity.
				EventsManager.getEventSharedPreferences(getActivity()).edit().putString("alias", alias.name())
				.putString("uuid", uuid).commit();
				
				// Started from the activity, so the result for request code 12345 goes to the
				// activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(mailIntent, 12345);
				break;
				
			case PHONE:
				// A tap does nothing unless Utils.getPhoneNumber returns a value; the number is
				// parsed again when the intent is built.
				if (Utils.getPhoneNumber(item.value) != null) {
					LoggingUtils.logInAnalytics("attempted_phone_call|");
					LoggingUtils.logEventInGA("Detail view", "Call", "("
							+ alias  + "):" + uuid);
					try 
			        {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call.
						getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + Utils.getPhoneNumber(item.value))));
			        }
			        catch(Exception e)
			        {
			            e.printStackTrace();
			        }					
				}
				break;
			// WEBSITE, XING, TWITTER and LINKEDIN all open the item's value in a pushed
			// WebviewFragment, tagged with the meglink-style string.
			case WEBSITE:
				LoggingUtils.logInAnalytics("visited_website|" 
						+ "meglink://" + alias + "/" + uuid);
				LoggingUtils.logEventInGA("Detail view", "Open website", "(" 
						+ alias  + "):" + uuid);
				BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), 
						WebviewFragment.newInstance(null, item.value, null), 
								"meglink://" + alias + "/" + uuid, getActivity());				
				break;
				
			case XING:
				LoggingUtils.logInAnalytics("visited_website|" 
						+ "meglink://" + alias + "/" + uuid);
				LoggingUtils.logEventInGA("Detail view", "Open website", "(" 
						+ alias  + "):" + uuid);
				BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), 
						WebviewFragment.newInstance(null, item.value, null), 
								"meglink://" + alias + "/" + uuid, getActivity());				
				break;
				
			case TWITTER:
				LoggingUtils.logInAnalytics("visited_website|" 
						+ "meglink://" + alias + "/" + uuid);
				LoggingUtils.logEventInGA("Detail view", "Open website", "(" 
						+ alias  + "):" + uuid);
				BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), 
						WebviewFragment.newInstance(null, item.value, null), 
								"meglink://" + alias + "/" + uuid, getActivity());				
				break;
				
			case LINKEDIN:
				LoggingUtils.logInAnalytics("visited_website|" 
						+ "meglink://" + alias + "/" + uuid);
				LoggingUtils.logEventInGA("Detail view", "Open website", "(" 
						+ alias  + "):" + uuid);
				BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), 
						WebviewFragment.newInstance(null, item.value, null), 
								"meglink://" + alias + "/" + uuid, getActivity());				
				break;

			default:
				break;
		}
	}
	
	private void addNetworkingButtonsSectionAdapterInDetailViewAdapter(Cursor cursor,
			String section,
			int sectionPosition,
			String sectionTitle) {

		// A new adapter is created on every load and replaces the field, so network updates reach
		// only the latest one.
		networkingButtonsAdapter = DetailViewSectionAdapterFactory
				.getNetworkingButtonsSection(getActivity());
		networkingButtonsAdapter.setIsConntected(isConnected);
		networkingButtonsAdapter.swapCursor(cursor);
		networkingButtonsAdapter.setDetailSectionTitle(sectionTitle);
		networkingButtonsAdapter.setDetailSection(section);
		// avoidLoop comes from the fragment's parameters and defaults to false when absent.
		networkingButtonsAdapter.setAvoidLooping(getParameters().getBoolean("avoidLoop", false));
		networkingButtonsAdapter.setMeetingRequestListener(this);
		
		// Its row count decides whether the section appears at its configured position or any
		// group there is removed.
		if (networkingButtonsAdapter.getCount() > 0) {
			attendeeDetailViewAdapter.addGroup(sectionPosition, networkingButtonsAdapter);
		} else {
			attendeeDetailViewAdapter.removeGroup(sectionPosition);
		}
	}

	private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor cursor,
			String section,
			int sectionPosition,
			String sectionTitle) {

		// Reuses the image-and-title adapter already at this position when there is one (on a
		// second load, for example), so only its data is swapped; otherwise a new one is built for
		// this meglink.
		MegCursorAdapter group = attendeeDetailViewAdapter.getGroupCount() > sectionPosition ? 
				attendeeDetailViewAdapter.getGroup(sectionPosition) : null;
				ImageTitleSectionAdapter adapter = null;
				if(group != null && group instanceof ImageTitleSectionAdapter) {
					adapter = (ImageTitleSectionAdapter) group;
				} else {
					adapter = DetailViewSectionAdapterFactory.
							getImageTitleSection(getActivity(), meglink, true);
				}
				// The placeholder shows initials parsed again from the cursor's current row, used
				// where no image is shown.
				adapter.setImagePlaceHolderText(Attendee.attendeeFromCursor(cursor).getInitials());
				adapter.setTitle(null);
				adapter.setImageLoader(getVolley().getImageLoader());
				adapter.swapCursor(cursor);
				adapter.setDetailSectionTitle(sectionTitle);
				adapter.setDetailSection(section);


				if (adapter.getCount() > 0) {
					attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
				} else {
					attendeeDetailViewAdapter.removeGroup(sectionPosition);
				}
	}

	private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor cursor,
			String section,
			int sectionPosition, 
			String sectionTitle,
			String databaseColumn) {

		// The column name ("ABOUT_ME" or "ABOUT_MY_COMPANY") picks which text the shared
		// description adapter shows.
		DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory.
				getDescriptionInTextViewSectionAdapter(getActivity(), databaseColumn);
		adapter.swapCursor(cursor);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);

		if (adapter.getCount() > 0) {
			attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
		} else {
			attendeeDetailViewAdapter.removeGroup(sectionPosition);
		}
	}

	private void addTagsSectionAdapterInDetailViewAdapter(Cursor cursor,
			String section,
			int sectionPosition, 
			String sectionTitle,
			String databaseColumn) {

		NetworkingTagsAdapter adapter = DetailViewSectionAdapterFactory.
				getNetworkingTagsSectionAdapter(getActivity(), databaseColumn);
		adapter.swapCursor(cursor);
		// Reads the TAGS column of the current row directly, which is the first row because
		// onLoadFinished moved the cursor there.
		String attendeeTags = cursor.getString(cursor.getColumnIndex("TAGS"));
		adapter.setAttendeeTags(attendeeTags);
		adapter.setAttendeeTagsList(TagsManager.getAttendeeTagsList(attendeeTags));
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);

		if (adapter.getCount() > 0) {
			attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
		} else {
			attendeeDetailViewAdapter.removeGroup(sectionPosition);
		}
	}

	private void addAttendeesContactDetailsSectionAdapterInAdapter(Cursor cursor,
			String section,
			int sectionPosition,
			String sectionTitle) {

		ContactDetailAdapter adapter = DetailViewSectionAdapterFactory
				.getContactDetailsSection(getActivity(), meglink);
		// Contact details are parsed from the cursor for the attendee entity. The section entity
		// is then set to CONTACT_DETAIL, which onChildClick and contactDetailClickListener
		// receive.
		adapter.initContactDetails(cursor, DatabaseEntityAliases.ATTENDEES);
		adapter.setDetailSectionTitle(sectionTitle);
		adapter.setDetailSection(section);
		adapter.setDetailSectionEntity(DatabaseEntityAliases.CONTACT_DETAIL);
		
		if (adapter.getCount() > 0) {
			attendeeDetailViewAdapter.addGroup(sectionPosition, adapter);
		} else {
			attendeeDetailViewAdapter.removeGroup(sectionPosition);
		}
	}
	
	
	//////////Menu
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
		
		// Set title.
		getActivity().setTitle(LocalizationManager.getString("menu_section_networking_attendees"));

		// The title is set before the base items. Items are then added in a fixed order. Before a
		// row loads, My Plan, Add to contacts and Email are missing because attendee and
		// contactDetails are null. The home item is skipped when the app is the KM app.
		super.onCreateOptionsMenu(menu, inflater);
		addMyPlanItem(menu);
		addNotesMenuItem(menu);
		addToContactsMenu(menu);
		addShareItem(menu);
		if(!EventsManager.getInstance().isKMApp())
		addHomeMenuItem(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles this screen's five item ids first; any other id goes to the base class.
		boolean itemActionPerformed = false;
		if(item.getItemId() == R.id.myplanIndicator){
			favoritesClickListener();
			itemActionPerformed = true;
		} else if(item.getItemId() == R.id.note_indicator) {
			notesClickListener();
			itemActionPerformed = true;

		} else if(item.getItemId() == R.id.email) {
			emailClickListener();
			itemActionPerformed = true;

		} else if(item.getItemId() == R.id.share) {
			shareClickListener();
			itemActionPerformed = true;

		} else if(item.getItemId() == R.id.add_to_contacts) {
			addToContactsClickListener();
			itemActionPerformed = true;

		}

		// Finally, call the base class if the menu item selected is not any of the ones above.
		if(!itemActionPerformed) {
			itemActionPerformed = super.onOptionsItemSelected(item);
		}

		return itemActionPerformed;
	}
	
	public void addNotesMenuItem(ActionBarMenu menu) {
		String title = LocalizationManager.getString("menu_section_meg_mynotes");
		// Notes are offered only for entity types that allow them. When this object already has a
		// note, the icon is tinted with getNoteColor.
		if(NotesManager.getInstance(getActivity()).canEntityHaveNotes(alias)) {
			if(NotesManager.getInstance(getActivity()).objectHasNote(alias, uuid)){
				menu.add(1, R.id.note_indicator, 1, title)
				.setIcon(R.drawable.action_note, getNoteColor())
				.setTitle(title)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add(1, R.id.note_indicator, 1, title)
				.setIcon(R.drawable.action_note)
				.setTitle(title)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

	}

	/**
	 * Picks a tint from the event colours. Equal colours give 0xffffff00, or 0xff0000ff if they
	 * both equal 0xffffff00. Otherwise a secondary of 0xffffff00 gives 0xff0000ff, a secondary of
	 * 0xffffffff gives 0xffffff00, and any other secondary is returned as is. For example, with
	 * secondary 0xffffffff and a different primary, the result is 0xffffff00.
	 */
	public int getNoteColor(){
		int primary_color = CurrentEventConfigurationProvider.getEventPrimaryColor();
		int secondary_color= CurrentEventConfigurationProvider.getEventSecondaryColor();

		int color ;
		if(secondary_color == primary_color)
		{
			if(secondary_color != 0xffffff00)
			{
				color = 0xffffff00;
			}else{
				color = 0xff0000ff; 
			}
		}else if(secondary_color == 0xffffff00){
			color = 0xff0000ff;
		}else if(secondary_color == 0xffffffff){
			color = 0xffffff00;
		}else{
			color = secondary_color;
		}
		return color;
	}


	public void addMyPlanItem(ActionBarMenu menu) {
		// The item appears only after the attendee has loaded and only for entities that allow
		// favourites; its icon shows the current favourite state.
		if(attendee != null && FavoritesManager.getInstance(getActivity()).
				entityCanBeAddedToFavorites(alias)) {

			boolean isFavorited = FavoritesManager.getInstance(getActivity()).
					itemIsInFavorites(alias, uuid);
			String title = LocalizationManager.getString("menu_section_meg_myplan");
			int i = isFavorited ? R.drawable.action_myplan_on : R.drawable.action_myplan_off;
			menu.add(1, R.id.myplanIndicator, 1, title)
			.setIcon(i)
			.setTitle(title)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	/**
	 * Always added, but shareClickListener does nothing until the attendee has loaded.
	 */
	public void addShareItem(ActionBarMenu menu) {
		String title = LocalizationManager.getString("share");
		menu.add(1, R.id.share, 1, title)
		.setIcon(R.drawable.action_share)
		.setTitle(title)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}

	public void addToContactsMenu(ActionBarMenu menu) {
		// Add to contacts needs loaded contact details. Email also needs at least one address,
		// because emailClickListener uses the first one.
		if(contactDetails != null) {
			String title = LocalizationManager.getString("add_to_contacts");
			menu.add(1, R.id.add_to_contacts, 1, title)
			.setIcon(R.drawable.action_add_to_contacts)
			.setTitle(title)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			if(contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
				title = LocalizationManager.getString("email");
				menu.add(1, R.id.email, 1, title)
				.setIcon(R.drawable.action_email)
				.setTitle(title)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
		} 
	}

	private void favoritesClickListener() {
		// The state is read before toggling, so the log names the new state: an item that was a
		// favourite logs "removed_from_favorites".
		boolean isFavorited = FavoritesManager.getInstance(getActivity()).
				itemIsInFavorites(alias, uuid);
		String logEventFormat = "%s|meglink://%s/%s";
		// Log a message in analytics, saying that the item is now a favorite or was removed from favorites.
		LoggingUtils.logInAnalytics(String.format(logEventFormat, 
				isFavorited ? "removed_from_favorites" : "added_to_favorites", 
						alias, uuid));

		// Toggle the favorite state.
		if (!isFavorited) {
			FavoritesManager.getInstance(getActivity()).
			addItemToFavorites(alias, uuid);
		} else {
			FavoritesManager.getInstance(getActivity()).
			removeItemFromFavorites(alias, uuid);
		}

		// Now that the favorite item state is changed, update the menu.
		getActivity().supportInvalidateOptionsMenu();

	}

	private void notesClickListener() {
		// Log the action in GA.
		LoggingUtils.logEventInGA("Detail view", "Add a note", "(" 
				+ alias + "):" + uuid);

		// Create the notes editor fragment and push it onto the back stack.
		String name = getAttendeeFullName();
		BaseFragment notesFragment = NoteFragment.newNotesEditor
				(getActivity(), uuid, name, alias);
		String meglink = "meglink://" + alias
				+ "/" + uuid;
		BaseFragment.pushFragmentToBackStack(getActivity().getSupportFragmentManager(), 
				notesFragment, 
				meglink, getActivity());
	}

	private void emailClickListener() {
		// Returns quietly until both the attendee and its contact details are loaded.
		if(attendee == null || contactDetails == null || contactDetails.
				getEmail() == null) {
			return;
		}
		LoggingUtils.logEventInGA("Detail view", "Send email", "(" 
				+ alias + "):" + uuid);
		// Uses the first stored address; the menu item exists only when the list is non-empty.
		String address = contactDetails.getEmail().firstElement().getAddress();
		Event event = EventsManager.getInstance().getCurrentEvent();
		// Stays empty when there is no current event, so the email still gets a string in that
		// argument rather than null.
		String eventName = "";
		if(event != null) {
			eventName = event.getListItemTitleText();
		}
		Utils.sendEmail(getActivity(), address, eventName, null);    
	}

	private void addToContactsClickListener() {
		// Needs the loaded contact details, which are what gets exported to the address book.
		if(attendee == null || contactDetails == null) {
			return;
		}	
		LoggingUtils.logInAnalytics("added_to_contacts|" 
				+ "meglink://" + alias + "/" + uuid);
		LoggingUtils.logEventInGA("Detail view", "Add to contacts", "(" 
				+ alias + "):" + uuid);
		Utils.exportToAddressBook(getActivity(), contactDetails);
	}

	private void shareClickListener() {
		// Nothing is shared before the attendee loads, and nothing is shared when there is no
		// current event.
		if(attendee == null) {
			return;
		}
		LoggingUtils.logInAnalytics("shared_info_using_activity|" 
				+ "meglink://" + alias + "/" + uuid);
		LoggingUtils.logEventInGA("Detail view", "Share", "(" 
				+ alias + "):" + uuid);
		Event event = EventsManager.getInstance().getCurrentEvent();
		if(event != null) {
			ContentValues eventCV = event.getSelectedEvent(getActivity());
			String shareString = LocalizationManager.getString("sharing_main_text_with_event_title");
			// The text is built from the localised template filled with the event name. The name
			// follows on a new line. Position and company follow on another line only when both
			// they and the name are non-empty. For a title T, first name F, last name L, position
			// P and company C, this gives "<template> \nT F L, \nP C".
			String shareText = String.format(shareString,
					eventCV.getAsString(EntityColumns.NAME));
			String name = getAttendeeFullName();
			if(!TextUtils.isEmpty(name)) {
				shareText = shareText.concat(" \n").concat(name);
			} else {
				shareText = shareText.concat(" ");
			}
			String position = "";
			if(!TextUtils.isEmpty(attendee.getPosition())) {
				position = position.concat(attendee.getPosition());
			}
			if(!TextUtils.isEmpty(attendee.getCompany())) {
				position = position.concat(" " + attendee.getCompany());
			}
			if(!TextUtils.isEmpty(position) && !TextUtils.isEmpty(name)) {
				shareText = shareText.concat(", \n").concat(position);
			} else {
				shareText = shareText.concat("");
			}
			Utils.share(getActivity(), shareText, null);
		}
	}
	
	/**
	 * Joins title, first and last name with single spaces, skipping empty parts. With no title,
	 * the result starts with a space: F and L give " F L".
	 */
	private String getAttendeeFullName() {
		String name = "";
		if(!TextUtils.isEmpty(attendee.getTitle())) {
			name = name.concat(attendee.getTitle());
		}
		if(!TextUtils.isEmpty(attendee.getFirstName())) {
			name = name.concat(" " + attendee.getFirstName());
		}
		if(!TextUtils.isEmpty(attendee.getLastName())) {
			name = name.concat(" " + attendee.getLastName());
		}
		return name;
	}
	

	// Server.
	private void fetchAttendeeFromServer() {
		// Only send a request if one isn't already pending.
		if (!detailViewRequestSent) {
			// The flag is set before sending and cleared in both onResponse and onErrorResponse
			// for this request type, so only one details request is in flight at a time.
			detailViewRequestSent = true;
			String etag = null;
			// The etag is sent only when a local row exists; with no row it is null.
			if(attendee != null) {
				etag = attendee.getEtag();
			}
			AttendeeDetailsRequest request = AttendeeDetailsRequest.newRequest(getActivity(), 
					uuid, etag, this, this);
			getVolley().sendJSONRequest(request);
		}
	}
	
	// Network.
	private void registerBroadcastReceivers() {
		// Guards against registering the same receiver twice across repeated resumes.
		if (receiversRegistered) {
			return;
		}
		receiversRegistered = true;
		getActivity().registerReceiver(networkStateBroadcastReceiver,
				new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));  
	}

	private void unregisterBroadcastReceivers() {
		// Unregistering a receiver Android does not hold throws, so the exception is only logged
		// and the flag is reset either way.
		try {
			if (networkStateBroadcastReceiver != null) {
				getActivity().unregisterReceiver(networkStateBroadcastReceiver);  	
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
		receiversRegistered = false;
	}
	
	// Meeting
	
	private void promptUserToConfirmMeetingRequest() {
		// Builds the name from the loaded attendee field. Send calls sendMeetingRequest; Cancel
		// just closes the dialog.
		String attendeeFullName = Attendee.getFullName(attendee.getTitle(),
				attendee.getFirstName(), attendee.getLastName());
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
		.setPositiveButton(LocalizationManager.getString("send"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendMeetingRequest();
			}
		}).setNegativeButton(LocalizationManager.getString("cancel"), null)
		.setMessage(String.format(LocalizationManager.getString("meeting_creation_confirmation_description"), attendeeFullName))
		.setTitle(LocalizationManager.getString("meeting_creation_confirmation"));
		AlertDialog dialog = dialogBuilder.create();
		// The dialog is shown first so its message view exists when it is looked up to raise the
		// line limit.
		dialog.show();
		
		// Let the message span several lines.
		((TextView) dialog.findViewById(android.R.id.message)).setMaxLines(6);
	}
	
	private void sendMeetingRequest() {
		// Only the uuid identifies the other attendee; this fragment receives the result in
		// onResponse or onErrorResponse.
		CreateMeetingRequest meetingRequest = CreateMeetingRequest.createRequest(getActivity(), uuid, this, this);
		getVolley().sendJSONRequest(meetingRequest);
	}
	
	private void handleFailedCreateMeetingResponse(NetworkResponse response) {
		// A 422 response carries a JSON body whose "code" picks the dialog. 401 and 403 get no
		// message here. Any other status shows the generic toast.
		if (response.statusCode == 422) {
			// The body is read from processedData of the unpacked response and parsed as JSON; a
			// parse failure is only printed.
			response = Request.unpackData(response);
			try {
				final JSONObject object = new JSONObject(new String(response.processedData));
				String code = object.optString("code");
				
				String titleLabelKey = null;
				boolean showViewButton = false;
				// "meeting_already_exists" maps to the pending-meeting labels and adds a View
				// button; "no_matching_time_found" maps to the no-slot labels.
				if ("meeting_already_exists".equals(code)) {
					titleLabelKey  = "meeting_already_pending";
					showViewButton = true;
				} else if ("no_matching_time_found".equals(code)) {
					titleLabelKey = "meeting_no_slot_available";
				}
				
				String title = LocalizationManager.getString(titleLabelKey);
				String attendeeFullName = Attendee.getFullName(this.attendee.getTitle(), this.attendee.getFirstName(), this.attendee.getLastName());
				// The message key is the title key plus "_description", formatted with the
				// attendee's full name.
				String message = String.format(LocalizationManager.getString(titleLabelKey + "_description"), attendeeFullName);
				
				// The response can arrive after the fragment has left its activity; in that case
				// no dialog is shown.
				if (getActivity() != null) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(LocalizationManager.getString("ok"), null);
					
					if (showViewButton) {
						dialogBuilder.setPositiveButton(LocalizationManager.getString("view"), new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The existing meeting's uuid is read from the same error body
								// only when View is tapped.
								String meetingUuid = object.optString("uuid");
								FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
							}
						});
					}
					
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
					
					// Let the message span several lines.
					((TextView) dialog.findViewById(android.R.id.message)).setMaxLines(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (response.statusCode != 401
				&& response.statusCode != 403) {
			showServerCausedMeetingError();
		}
	}
	
	private void showServerCausedMeetingError() {
		// Used for meeting failures that have no usable server body or a status other than 401,
		// 403 and 422.
		Toast toast = Toast.makeText(getActivity(), LocalizationManager.getString("error_meeting_request_failed"), Toast.LENGTH_SHORT);
		toast.show();
	}
	
	// Volley.
	@Override
	public void onErrorResponse(Request request, VolleyError error) {
		// A failed details request clears the pending flag so a later network change can retry. A
		// 404 closes this screen and opens the attendee list instead. Meeting failures go to the
		// body-aware handler when a response exists, or to the toast otherwise.
		super.onErrorResponse(request, error);
		if(request instanceof AttendeeDetailsRequest) {
			detailViewRequestSent = false;
			NetworkResponse networkResponse = error.networkResponse;
			if(networkResponse != null && networkResponse.statusCode == 404) {
				FragmentUtils.removeLastFragmentFromStack(getActivity());
				FragmentUtils.openAttendeesListScreen(getActivity());
			}
		} else if (request instanceof CreateMeetingRequest) {
			if (error.networkResponse != null) {
				handleFailedCreateMeetingResponse(error.networkResponse);
			} else {
				showServerCausedMeetingError();
			}
		}
	}
	
	@Override
	public void onResponse(Request request, Object responseObject, Response response) {
		// A successful details response only clears the pending flag in this override; the UI is
		// not rebuilt here.
		super.onResponse(request, responseObject, response);
		if(request instanceof AttendeeDetailsRequest) {
			detailViewRequestSent = false;
		} else if (request instanceof CreateMeetingRequest) {
			final CreateMeetingRequest createRequest = (CreateMeetingRequest) request;
			
			// Alert dialog.
			String meetingDate = DateFormat.format("MMM. dd", createRequest.getMeeting().getStartDate()).toString();
			// Date and time are formatted separately from the meeting's start for the localised
			// message, which also takes the name and location.
			String meetingTime = DateFormat.format("kk:mm", createRequest.getMeeting().getStartDate()).toString();
			// Uses the attendee held by the request, not this fragment's field, for the name in
			// the message.
			Attendee attendee = createRequest.getAttendee();
			String attendeeFullName = Attendee.getFullName(attendee.getTitle(), attendee.getFirstName(), attendee.getLastName());
			String message = String.format(LocalizationManager.getString("meeting_request_sent_description"), attendeeFullName, meetingDate, meetingTime, 
					createRequest.getMeeting().getLocation());
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(LocalizationManager.getString("meeting_request_sent"))
			.setMessage(message)
			.setNegativeButton(LocalizationManager.getString("ok"), null)
			.setPositiveButton(LocalizationManager.getString("view"), new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// View opens the meeting detail screen for the uuid of the meeting returned in
					// the request.
					String meetingUuid = createRequest.getMeeting().getUuid();
					FragmentUtils.openMeetingDetailViewScreen(getActivity(), meetingUuid);
				}
			}).create();
			dialog.show();
			
			// Let the message span several lines.
			((TextView) dialog.findViewById(android.R.id.message)).setMaxLines(6);
		}
	}
	
	@Override
	public void onMeetingRequest(Attendee attendee) {
		// The passed attendee is not used; the confirmation dialog reads the attendee field loaded
		// from the cursor.
		promptUserToConfirmMeetingRequest();
	}
}
