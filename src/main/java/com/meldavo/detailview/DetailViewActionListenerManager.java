/*
 * Turns taps on a detail screen into app actions: opening child rows, toggling favorites and
 * session reminders, sharing, notes, email, contacts, calendar entries and map navigation. Each
 * manager is built for one entity alias and uuid. The caller must hand in the entity's row through
 * setContentValues and, for contact actions, setContactDetails; most actions silently do nothing
 * while these are null. Share and calendar text comes from private builders that read
 * contentValues and run follow-up queries for booth, location and product rows. Location actions
 * branch on the number of location rows: none does nothing, one acts at once, and several open a
 * picker built by launchLocationDialogue.
 */
package com.meldavo.detailview;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.news.NewsRSSUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * This class handles the actions available in a detail view
 *
 */
public class DetailViewActionListenerManager {

	/**
	 * Cast to FragmentActivity by most actions, so it must be an activity and not an application
	 * context.
	 */
	Context context;
	DatabaseEntityHelper.DatabaseEntityAliases alias;
	String entityUuid;
	/**
	 * Column values of the entity shown in the detail view; remains null until setContentValues is
	 * called.
	 */
	ContentValues contentValues;
	/**
	 * Parsed contact data used by email, add-to-contacts and booth share text; remains null until
	 * setContactDetails is called.
	 */
	ContactDetail contactDetails; 
	
	/**
	 * Only the identity is set here; contentValues and contactDetails start as null.
	 */
	public DetailViewActionListenerManager(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String entityUuid) {
		super();
		this.context = context;
		this.alias = alias;
		this.entityUuid = entityUuid;
	}

	public void setContactDetails(ContactDetail contactDetails) {
		this.contactDetails = contactDetails;
	}

	public void setContentValues(ContentValues contentValues) {
		this.contentValues = contentValues;
	}

	/**
	 * Method called upon clicking each row inside ListView
	 */
	public boolean onListChildClickListener (MegCursorAdapter cursorAdapter, int childPosition) {

		// The cast fails unless the manager was created with an activity context.
		FragmentActivity activity = (FragmentActivity) context;

		// The section entity, not this manager's alias, decides which child rows get special
		// handling below.
		DatabaseEntityHelper.DatabaseEntityAliases entity = cursorAdapter.getDetailSectionEntity();

		ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
        // Contact detail adapters yield ContactDetailItem objects rather than cursors, so they go
        // to their own dispatcher.
        if (cursorAdapter instanceof ContactDetailAdapter) {
            contactDetailClickListener(cursorAdapter, childPosition);
        } else {
            // For the cursor adapters used here, getItem returns the shared cursor already moved
            // to childPosition, so the reads below come from that row.
            Cursor cursor = (Cursor) cursorAdapter.getItem(childPosition);

            if (cursor != null) {

                String uuid = cursor.getString(
                        cursor.getColumnIndex(EntityColumns.UUID));

                // intercept some entities and skip regular process of proceeding to 
                // detail view for them
                switch (entity) {
                // Location rows jump straight to the map only when they carry an annotation;
                // otherwise control falls to the break and then to the generic meglink path below.
                case BOOTH_LOCATION:
                case SESSION_LOCATION: {
                    String annotationUuid = cursor.getString(
                            cursor.getColumnIndex(EntityColumns.ANNOTATION));

                    if (!TextUtils.isEmpty(annotationUuid)) {
                        MapUtils.showInMap(activity, null, annotationUuid);
                        return true;
                    }
                }
                    break;
                // Documents are downloaded by uuid instead of opening a detail view.
                case DOCUMENT:
                    FragmentUtils.downloadDocumentFromUuid(
                            activity, uuid);
                    return true;
                // Enclosures are downloaded from their stored file URL, not by uuid.
                case EVENT_NEWS_ENCLOSURES:
                    FragmentUtils.downloadFile(activity,
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL)));
                    return true;
                // Brand rows are handed to a brand-specific handler instead of a detail view.
                case BRAND:
                    FragmentUtils.handleBrandsListClickListener(activity, uuid);
                    return true;
                }

                // Stays empty when the cursor has no TITLE column, since getColumnIndex returns -1
                // in that case.
                String title = "";
                if (cursor.getColumnIndex(EntityColumns.TITLE) != -1)
                    title = cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE));

                String meglink = "meglink://" + entity.name() + "/" + uuid;

                // Passes the position and query provider along with the meglink, so the launcher
                // gets the list's query and the index of the tapped row.
                FragmentLauncher.handleMeglink(activity, title, meglink, childPosition, queryProvider);
            }
        }

        // Every path returns true.
        return true;
    }
	
	/**
	 * Toggles the favorite state of the entity
	 * @return true if the item has been added to favorites
	 */
	public boolean onFavoritesClickListener () {

		// Stays false when contentValues is null, so without content values nothing changes and
		// the item is reported as not in the plan.
		boolean myPlan = false;
		
		if (contentValues != null) {
			
			// check whether the item is already a favorite
			boolean itemIsInFavorites = FavoritesManager.
					getInstance(context).itemIsInFavorites(alias, entityUuid);
			
			// update favorites value
			configureFavorites(itemIsInFavorites);

			// add or remove reminders for this session in case if the functionality is enabled
			boolean appWideReminders = SessionReminderManager
					.getInstance(context).isSessionRemindersEnabled();
			// A substring test, so any alias whose name contains "SESSION", such as
			// SESSION_LOCATION, also gets reminder handling.
			if (alias.name().contains(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name())){
				if(appWideReminders){
					// Passes the new state: an item that was not a favorite before this click gets
					// reminders created.
					configureReminders(!itemIsInFavorites);
				}
			}
	
			// and update kmshortcuts bar
			KMShortcutsManager.getInstance(context)
					.refreshKMShortcutsBarFavoritesItem();
			
			// The new favorite state is the opposite of the state read before the toggle.
			myPlan = !itemIsInFavorites;
		}		
		return myPlan;
	}

	public void onShareClickListener () {

		// The share is logged before the text is built.
		LoggingUtils.logInAnalytics("shared_info_using_activity|meglink://"
				+ alias + "/" + entityUuid);
		LoggingUtils.logEventInGA("Detail view", "Share", "(" + alias + "):" + entityUuid);

		String appName = context.getResources().getString(R.string.app_name);

		String eventTitle = "";
		String eventShortName = "";
		
		// Without a current event, the title and short name stay empty, so the header and landing
		// link are formatted with "".
		Event event = EventsManager.getInstance().getCurrentEvent();
		
        if (event != null){
        	ContentValues current = event.getSelectedEvent(context);

            eventTitle = current.getAsString(EntityColumns.NAME);
            eventShortName = current.getAsString(EntityColumns.SHORT_NAME);
        }
		
		// the share subject contains only the app name
		String shareSubject = String.format(LocalizationManager.getString("share_email_subject"), appName);

		String shareHeader = String.format(LocalizationManager.getString("share_email_body_header"), eventTitle);

		String shareDetails = "";

		// Aliases other than the five handled below leave shareDetails as "", so the shared text
		// is only the footer.
		switch (alias) {
		case BOOTH:
			shareDetails = getBoothShareDetails (shareHeader, "detail_view_title_section_exhibitor");
			break;
		case SESSION:
			shareDetails = getSessionShareDetails (shareHeader, "detail_view_title_section_session");
			break;
			
		case PRODUCT:
			shareDetails = getProductShareDetails (shareHeader, "detail_view_title_section_product");
			break;
		case PERSON:
		case SPEAKER:
			shareDetails = getPersonShareDetails(shareHeader, "detail_view_title_section_person");
			break;
		case EVENT_NEWS:
			shareDetails = getEventNewsShareDetails();
			break;
		}
		
		// The download link ends with the current event's short name, for example ".../download/"
		// + "expo".
		String landingPage = "https://landing.example/download/" + eventShortName;

		String shareFooter = String.format(LocalizationManager.getString("share_email_body_footer"), appName, landingPage);

		// The footer follows the body after a blank line.
		shareDetails = shareDetails.concat (" \n\n").concat(shareFooter);

		Utils.share(context, shareDetails, shareSubject);
	}
	
	public void onNotesClickListener () {
		
		LoggingUtils.logEventInGA("Detail view", "Add a note", "(" + alias + "):" + entityUuid);

		// The GA event above is logged even when contentValues is null and no editor opens.
		if (contentValues != null) {
			
			String uuid = contentValues.getAsString(EntityColumns.UUID);
			String title = contentValues.getAsString(EntityColumns.TITLE);
			BaseFragment noteFragment = NoteFragment.
					newNotesEditor((FragmentActivity) context, uuid, title, alias);

            // The meglink is used as the back-stack tag for the note editor.
            String meglink = "meglink://" + alias + "/" + uuid;

            BaseFragment.pushFragmentToBackStack(
					((FragmentActivity)context).getSupportFragmentManager(), 
					noteFragment, meglink, context); 
		}
	}
	
	public void onEmailClickListener () {
		
		// All three must be set; the email list is read directly below.
		if (contentValues != null && contactDetails != null && contactDetails.getEmail() != null) {
		
			LoggingUtils.logEventInGA("Detail view", "Send email", "(" + alias + "):" + entityUuid);

			// Only used when there is one address; with several, the dialog lets the user pick.
			String toEmail = contactDetails.getEmail().firstElement().getAddress();
			String title = contentValues.getAsString(EntityColumns.TITLE);

			// Despite its name this holds the current event's name, used as the subject prefix,
			// for example "Expo: Keynote"; it stays "" when no event is selected.
			String appName = "";
			Event event = EventsManager.getInstance().getCurrentEvent();
			if (event != null){
				ContentValues current = event.getSelectedEvent(context);
				if (current != null) {
					appName = current.getAsString(EntityColumns.NAME);
				}
			}
			
			if (contactDetails.getEmail().size() == 1)
				Utils.sendEmail(context, toEmail, appName + ": " + title, null);
			else {
				Utils.showMultiEmailsDialog(context, contactDetails, appName + ": " + title, null);
			}
		}
	}
	
	
	public void onAddToContactsClickListener () {
		
		
		// Both values must be set, though only contactDetails is exported.
		if (contentValues != null && contactDetails != null) {
		
			LoggingUtils.logInAnalytics("added_to_contacts|meglink://"
					+ alias + "/" + entityUuid);
			LoggingUtils.logEventInGA("Detail view", "Add to contacts", "(" + alias + "):" + entityUuid);

			Utils.exportToAddressBook(context, contactDetails);
		}
	}
	
	public void onNavigationClickListener (Cursor cursor, String forEntityUuid) {
		
		// The origin is fixed to "none", so only the destination varies.
		String origin = "none";
		String meglinkString = "meglink://navigation?origin=" + origin + "&destination=";		
		// The cursor holds the location rows the caller queried for forEntityUuid.
		int locationCount = cursor.getCount();
		
		// With several locations, the prefix goes to the picker, which completes it with the
		// chosen row's node uuid.
		if (locationCount > 1) {
			launchLocationDialogue(forEntityUuid, meglinkString);
			
		} else if (locationCount == 1) {
			
			// The cursor must be moved to its only row before reading.
			cursor.moveToFirst();
			String annotationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.ANNOTATION));

			// The destination is the uuid of the node linked to the annotation, not the annotation
			// uuid itself.
			String annotationTitleUuid = DatabaseUtils.getNodeForAnnotation(context, annotationUuid).getUuid();
			meglinkString = meglinkString + annotationTitleUuid; 

			FragmentLauncher.handleMeglink (
					((FragmentActivity)context), null, meglinkString, 0, null);

		}
	}
	
	/**
	 * The parameter shadows the alias field, so the logs and the switch below use the alias passed
	 * in.
	 */
	public void onAddToCalendarClickListener (DatabaseEntityHelper.DatabaseEntityAliases alias) {
		
		if (contentValues != null && alias != null) {

			LoggingUtils.logInAnalytics("added_to_calendar|meglink://"
					+ alias + "/" + entityUuid);
			LoggingUtils.logEventInGA("Detail view", "Add to calendar", "(" + alias + "):" + entityUuid);

			String title = contentValues.getAsString(EntityColumns.TITLE);
			
			String location = null;

			
			String description = null;

			Calendar sessionStartTime = null;
			Calendar sessionEndTime = null;
			
			// Only SESSION supplies times and a location; for BOOTH the start, end and location
			// stay null when passed to addToCalendar, and other aliases also get a null
			// description.
			switch (alias) {
			case SESSION:
				
				String startTimeString = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
				String endTimeString = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);
		
				sessionStartTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
				sessionEndTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);
				
				//get location
				location = contentValues.getAsString(EntityColumns.ROW_BOTTOM);
				
				// The header is null, so the description starts with the bare " \n\n" prefix
				// before the titled line.
				description = getSessionShareDetails (null, "detail_view_title_section_session");

				break;
				
			case BOOTH:
				
				description = getBoothShareDetails(null, "detail_view_title_section_exhibitor");
				
				break;
			}
		
			DateTimeUtils.addToCalendar (context, sessionStartTime, 
					sessionEndTime, title, location, description);
		}
	}
	
	public void onAnnotationClickListener (){
		
		
		// Only SESSION_LOCATION and LOCATION aliases react; any other alias does nothing.
		switch (alias) {
		case SESSION_LOCATION:
		case LOCATION:
			if (contentValues != null) {
				
				String annotationUuid = contentValues.getAsString(EntityColumns.ANNOTATION);
				
				if (!TextUtils.isEmpty(annotationUuid)) {
					
					//get location on which annotation resides
					ContentValues annotationMapLocationCV = DBQueriesProvider.getAnnotationQuery(context, 
							annotationUuid, EntityColumns.UUID, false).toContentValues(context);
					
					String mapLocationUuid;
					
					if (annotationMapLocationCV != null) {
						
						mapLocationUuid = annotationMapLocationCV.getAsString(EntityColumns.MAP_LOCATION);
						
						// The map opens only when both the annotation and its map location are
						// known.
						if (!TextUtils.isEmpty(mapLocationUuid)) 
							MapParentViewFragment.openMapAndFocusAnnotation(
									((FragmentActivity) context), 
									annotationUuid, mapLocationUuid);
					}
				}
			}
			break;		
		}
		
	}

	public void onShowBoothInMapClickListener(String uuid) {
		
		// Fetches every booth location row whose BOOTH column matches the given uuid.
		DBQuery query = DBQueriesProvider.getBoothLocationQuery(context, 
				uuid, EntityColumns.BOOTH, null);
		
		Cursor c = query.toCursor(context);
		int booths = c.getCount();

		// With several locations, the picker gets a null meglink, so choosing a row focuses it on
		// the map instead of starting navigation.
		if (booths > 1) {
			launchLocationDialogue(uuid, null);

		} else if (booths == 1) {
			
			c.moveToFirst();
			ContentValues boothLocationCV = new ContentValues();
		
			// The single row is copied into ContentValues so columns can be read by name.
			DatabaseUtils.copyCursorToContentValues(c, boothLocationCV);

			String annotationUuid = boothLocationCV.getAsString(EntityColumns.ANNOTATION);
			// In booth location rows, the LOCATION column holds the map location uuid.
			String mapLocationUuid = boothLocationCV.getAsString(EntityColumns.LOCATION);
			
			if (!TextUtils.isEmpty(annotationUuid) && !TextUtils.isEmpty(mapLocationUuid)) {	
				
				MapParentViewFragment.openMapAndFocusAnnotation(
						(FragmentActivity) context	,
						annotationUuid, mapLocationUuid);
			} 
		} 
	}

	/* PRIVATE API */

    private void contactDetailClickListener (MegCursorAdapter cursorAdapter, int childPosition) {
        // The cast assumes a ContactDetailAdapter, which the caller checks before calling this
        // method.
        ContactDetailAdapter.ContactDetailItem item = (ContactDetailAdapter.ContactDetailItem) cursorAdapter.getItem(childPosition);

        switch (item.type) {
            case ADDRESS:
                // Any exception raised while launching, for example when no app handles the
                // intent, is printed and swallowed.
                try {
                    LoggingUtils.logInAnalytics("viewed_location_in_google_maps|meglink://"
                            + alias + "/" + entityUuid);
                    LoggingUtils.logEventInGA("Detail view", "Show in Google maps", "(" + alias + "):" + entityUuid);

                    // A geo URI with 0,0 coordinates and an encoded query asks a maps app to
                    // search for the address text; Uri.encode escapes spaces and punctuation.
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + Uri.encode(item.value)));

                    ((FragmentActivity) context).startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case WEBSITE:
                LoggingUtils.logInAnalytics("visited_website|meglink://"
                        + alias + "/" + entityUuid);
                LoggingUtils.logEventInGA("Detail view", "Open website", "(" + alias + "):" + entityUuid);

                // The website value is opened in the in-app web view, which is pushed on the back
                // stack under this entity's meglink.
                BaseFragment fragment = WebviewFragment.newInstance(null,
                        item.value, null);

                BaseFragment.pushFragmentToBackStack((
                        (FragmentActivity) context).getSupportFragmentManager(), fragment,
                        "meglink://" + alias + "/" + entityUuid, context);
                break;
            case EMAIL:
                // Uses ACTION_SEND with only the recipient filled in, so the user picks a mail app
                // and writes the message.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.value});

                // Saves which entity the email concerns in the event preferences; commit writes
                // them at once, before the activity starts.
                EventsManager.getEventSharedPreferences(context).edit()
                        .putString("alias", alias.name())
                        .putString("uuid", entityUuid)
                        .commit();

                ((FragmentActivity) context).startActivityForResult(
                        emailIntent, 12345);
                break;
            case PHONE:
                // Dials only when a phone number can be extracted from the value; the extracted
                // number goes into the tel: URI.
                if (item.value != null && Utils.getPhoneNumber(item.value) != null) {

                    LoggingUtils.logInAnalytics("attempted_phone_call|");
                    LoggingUtils.logEventInGA("Detail view", "Call", "(" + alias + "):" + entityUuid);

                    try {
                        ((FragmentActivity) context).startActivity(new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + Utils.getPhoneNumber(item.value))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
	}

	/**
	 * Returns null when contentValues is null. Example: header "H", label "L", title "Acme", booth
	 * number "B12", row top "Hall 2" and city "Paris" give "H \n\nL : Acme, \nB12, Hall 2, Paris".
	 */
	private String getBoothShareDetails(String share, String title) {

		String shareDetails = null;

		if (contentValues != null) {
			String boothTitle = contentValues.getAsString(EntityColumns.TITLE);
			String boothTitleWithEntity = LocalizationManager.getString(title).concat(" : ").concat(boothTitle);

			// With no header, as for calendar descriptions, the text still starts with " \n\n".
			if (!TextUtils.isEmpty(share))
				shareDetails = share.concat(" \n\n").concat(boothTitleWithEntity);
			else
				shareDetails = " \n\n".concat(boothTitleWithEntity);

			// Get booth number and booth location associated with this exhibitor
			String uuid = contentValues.getAsString(EntityColumns.UUID);

			// Booth and address details are only added when the entity has a uuid.
			if (!TextUtils.isEmpty(uuid)) {

				DBQuery boothLocationQuery = DBQueriesProvider.getBoothLocationQuery(
						context, uuid, EntityColumns.BOOTH, null);

				Cursor boothLocationCursor = boothLocationQuery.toCursor(context);

				// Only the first booth location row is used, even if the booth has several.
				if (boothLocationCursor != null
						&& boothLocationCursor.moveToFirst()
						&& boothLocationCursor.getCount() > 0) {

					ContentValues boothLocationCV = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(boothLocationCursor, boothLocationCV);

					//add booth number
					String boothNumber = boothLocationCV.getAsString(
							EntityColumns.BOOTH_NUMBER);

					// The location is nested under the booth number, so a booth without a number
					// gets no location text either.
					if (!TextUtils.isEmpty(boothNumber)) {
						shareDetails = shareDetails.concat(", \n").concat(boothNumber);

						//add booth location
						String locationString = boothLocationCV.getAsString(
								EntityColumns.LOCATION);

						if (!TextUtils.isEmpty(locationString)) {
							
							// Reads the same LOCATION value again; it is the uuid of the map
							// location.
							String mapLocationUuid = boothLocationCV.getAsString(
									EntityColumns.LOCATION);
							
							//get row top for parent map location
							DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(
									context, mapLocationUuid, EntityColumns.UUID, 
									true);

							Cursor locationCursor = locationQuery.toCursor(context);

							if (locationCursor != null && locationCursor.moveToFirst()
									&& locationCursor.getCount() > 0) {

								ContentValues locationCV = new ContentValues();
								DatabaseUtils.copyCursorToContentValues(locationCursor, locationCV);

								String locationRowTop = locationCV.getAsString(EntityColumns.ROW_TOP);

								if (!TextUtils.isEmpty(locationRowTop))
									shareDetails = shareDetails.concat(", ").concat(locationRowTop);
								else 
									shareDetails = shareDetails.concat("");

								locationCursor.close();
							}
						}
					}
					// The booth cursor is closed only on the branch where it had a row.
					boothLocationCursor.close();
				}
				
				//add address information
				if (contactDetails != null) {
					
					if (contactDetails.getAddress() != null) {
						shareDetails = shareDetails.concat(", \n").concat(contactDetails.getAddress());
					}

					if (contactDetails.getCity() != null) {
						shareDetails = shareDetails.concat(", ").concat(contactDetails.getCity());
					}

					if (contactDetails.getZip() != null) {
						shareDetails = shareDetails.concat(", ").concat(contactDetails.getZip());
					}

					if (contactDetails.getCountry() != null) {
						shareDetails = shareDetails.concat(", ").concat(contactDetails.getCountry());
					}
					
					if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
						for (Phone phone:contactDetails.getPhones()) {
							shareDetails = shareDetails.concat(", \n").concat(phone.getNumber());
						}
					}
					
					if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
						for (Email email:contactDetails.getEmail()) {
							shareDetails = shareDetails.concat(", \n").concat(email.getAddress());
						}
					}
					
					if (contactDetails.getWebSites() != null && contactDetails.getWebSites().size() > 0) {
						for (String site:contactDetails.getWebSites()) {
							shareDetails = shareDetails.concat(", \n").concat(site);
						}
					}
				}
			}
		}
		return shareDetails;
	}
	
	/**
	 * Returns null when contentValues is null. With both times set the result looks like "H \n\nL
	 * : Keynote, \n<date>, 09:00 - 10:30", then ", \n" and the location's row top.
	 */
	private String getSessionShareDetails (String share, String title) {

		String shareDetails = null;

		if (contentValues != null) {

			String sessionTitle = contentValues.getAsString(EntityColumns.TITLE);
			String sessionTitleWithEntity = LocalizationManager.getString(title).concat(" : ").concat(sessionTitle);

			if (!TextUtils.isEmpty(share))
				shareDetails = share.concat(" \n\n").concat(sessionTitleWithEntity);
			else
				shareDetails = " \n\n".concat(sessionTitleWithEntity);

			String startTimeString = contentValues
					.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
			String endTimeString = contentValues
					.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

			//Add date and time
			String timeFormat;

			// Date and time are added only when both epoch strings are present.
			if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)) {

				// Follows the device's 12 or 24 hour setting when formatting the start and end
				// times.
				if(DateTimeUtils.is12HoursFormat(context)){

					timeFormat = "hh:mm a";
				} else {

					timeFormat = "kk:mm";
				}

				// Parses the same start and end values read above into calendars.
				Calendar sessionStartTime = DateTimeUtils
						.parseDatabaseTimeToCalendar(contentValues
								.getAsString(EntityColumns.SESSION.START_TIME_EPOCH));
				Calendar sessionEndTime = DateTimeUtils
						.parseDatabaseTimeToCalendar(contentValues
								.getAsString(EntityColumns.SESSION.END_TIME_EPOCH));

				// The date comes from the start time only, so a session that spans midnight still
				// shows one date.
				String sessionDate = DateTimeUtils.getFormattedDate(context, sessionStartTime.getTimeInMillis());

				shareDetails = shareDetails.concat(", \n").concat(sessionDate).concat(", " + DateFormat.format(timeFormat, sessionStartTime) + " - "
						+ DateFormat.format(timeFormat, sessionEndTime));
			}

			// Get location cv associated with this session
			String locationString = contentValues.getAsString(EntityColumns.LOCATION);

			// The session's LOCATION column holds a map location uuid, which is looked up for its
			// ROW_TOP text.
			if (!TextUtils.isEmpty(locationString)) {
				String mapLocationUuid = contentValues.getAsString(EntityColumns.LOCATION);
				
				//get row top for parent map location
				DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(
						context, mapLocationUuid, EntityColumns.UUID, 
						true);
				
				Cursor cursor = locationQuery.toCursor(context);

				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

					ContentValues locationCV = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cursor, locationCV);
					
					String locationRowTop = 
							locationCV.getAsString(EntityColumns.ROW_TOP);
					
					if (!TextUtils.isEmpty(locationRowTop))
						shareDetails 
						= shareDetails.concat(", \n").concat(locationRowTop);
						
						else 
							shareDetails = shareDetails.concat("");

					cursor.close();
				}
			}

		}
		return shareDetails;

	}
	
	/**
	 * Unlike the other builders, this returns "" rather than null when contentValues is null.
	 */
	private String getPersonShareDetails (String share, String title) {
		String shareDetails = "";

		if (contentValues != null) {

			String personFullName = contentValues.getAsString(EntityColumns.FULL_NAME);
			String personPosition = contentValues.getAsString(EntityColumns.POSITION);

			// Full name and position are joined by ", ", for example "L : Jane Doe, Director".
			String personTitleWithEntity = LocalizationManager.getString(title).concat(" : ").concat(TextUtils.join(", ", 
					new String[] {personFullName, personPosition}));

			if (!TextUtils.isEmpty(share))
				shareDetails = share.concat(" \n\n").concat(personTitleWithEntity);
			else
				shareDetails = " \n\n".concat(personTitleWithEntity);
		}
		return shareDetails;
	}

	/**
	 * Returns null when contentValues is null; otherwise it gives the titled product line plus the
	 * linked booth's title, if any.
	 */
	private String getProductShareDetails (String share, String title) {
		String shareDetails = null;

		if (contentValues != null) {

			// Get product title and write it
			String productTitle = contentValues.getAsString(EntityColumns.TITLE);
			// The product's BOOTH column holds the uuid of its exhibitor booth.
			String linkedBooth = contentValues.getAsString(EntityColumns.PRODUCT.BOOTH);
			String productTitleWithEntity = LocalizationManager.getString(title).concat(" : ").concat(productTitle);

			if (!TextUtils.isEmpty(share))
				shareDetails = share.concat(" \n\n").concat(productTitleWithEntity);
			else
				shareDetails = " \n\n".concat(productTitleWithEntity);

			// Get booth associated with this product and write it
			if (!TextUtils.isEmpty(linkedBooth)) {

				// Get booth cv associated with this booth
				String boothUuid = contentValues.getAsString(EntityColumns.PRODUCT.BOOTH);
				// Fetches the booth row by uuid only to show its title.
				Cursor cursor = DBQueriesProvider.getBoothQuery(
						context, boothUuid, EntityColumns.UUID).toCursor(context);

				if (cursor != null && cursor.moveToFirst()
						&& cursor.getCount() > 0) {

					ContentValues cv = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(cursor, cv);

					String boothTitle = cv.getAsString(EntityColumns.TITLE);

					if (!TextUtils.isEmpty(boothTitle)) 
						shareDetails = shareDetails.concat(", \n").concat(boothTitle);
					else 
						shareDetails = shareDetails.concat("");

					cursor.close();
				}
			}
		}

		return shareDetails;
	}

	/**
	 * Ignores the shared header and title label; paragraphs separated by blank lines are date,
	 * title, body, link and enclosures.
	 */
	private String getEventNewsShareDetails () {

		String newsDetails = null;

		if (contentValues != null) {

			// Get news fields
			String title = contentValues.getAsString(EntityColumns.TITLE);
			String summary = contentValues.getAsString(EntityColumns.EVENT_NEWS.SUMMARY);
			String content = contentValues.getAsString(EntityColumns.EVENT_NEWS.DESCRIPTION);
			String date = contentValues.getAsString(EntityColumns.EVENT_NEWS.PUB_DATE);
			String link = contentValues.getAsString(EntityColumns.EVENT_NEWS.LINK);

			// Get enclosure lists
			String enclosures = getEnclosureShareText();

			List<String> shareDetails = new ArrayList<String>();
			// Date and title are always added; StringUtils.join renders a null entry as an empty
			// string.
			shareDetails.add(NewsRSSUtils.getRssNewsDisplayDate(context, date));
			shareDetails.add(title);

			// The full description is preferred, with the summary used when it is empty.
			if (TextUtils.isEmpty(content)) {
				shareDetails.add(summary);
			} else {
				shareDetails.add(content);
			}

			if (!TextUtils.isEmpty(link)) {
				shareDetails.add(link);
			}
			
			// Empty when there are no enclosures, in which case no paragraph is added.
			if (!TextUtils.isEmpty(enclosures)) {
				shareDetails.add(enclosures);
			}

			newsDetails = StringUtils.join(shareDetails, "\n\n");
		}

		return newsDetails;
	}
	
	/**
	 * Lists the enclosure URLs of this news item, one "- url" line each, and returns "" when there
	 * are none.
	 */
	private String getEnclosureShareText () {
		Cursor enclosureCursor = 
				DBQueriesProvider.getEventNewsEnclosureQuery(entityUuid).toCursor(context);

		List<String> enclosureList = new ArrayList<String> ();

		// Moves to the first row before the count check so the do-while reads from row one.
		enclosureCursor.moveToFirst();
		if (enclosureCursor.getCount() > 0) {

			do {
				String url = enclosureCursor.getString(
						enclosureCursor.getColumnIndex(
								EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL));

				enclosureList.add("- " + url);
			} while (enclosureCursor.moveToNext());
		}

		return StringUtils.join(enclosureList, "\n");
	}

	/**
	 * The flag is the new favorite state. These GA favorite events are only sent for session
	 * aliases while app-wide reminders are on, since that is the only call path.
	 */
	private void configureReminders(boolean myPlan) {
		if(myPlan) {
			LoggingUtils.logEventInGA("Detail view", "Add to favorites", "(" + alias + "):" + entityUuid);
			SessionReminderManager.getInstance(context).createSessionReminders(entityUuid);
		}else{
			LoggingUtils.logEventInGA("Detail view", "Remove from favorites", "(" + alias + "):" + entityUuid);
			SessionReminderManager.getInstance(context).deleteSessionReminder(entityUuid);
		}
	}

	private void configureFavorites(boolean itemIsInFavorites) {
		
		//update call tag
		String eventFormat = "%s|meglink://%s/%s";
		LoggingUtils.logInAnalytics(String.format(eventFormat,
				itemIsInFavorites ? "removed_from_favorites" : "added_to_favorites",
						alias, entityUuid));

		// True when this call removes the item; it tells the path calculation whether to drop or
		// add the entry.
		boolean remove;
		
		if( itemIsInFavorites ){
			remove = true;
			FavoritesManager.getInstance(context)
			.removeItemFromFavorites(alias, entityUuid);
		}else{
			remove = false;
			FavoritesManager.getInstance(context)
			.addItemToFavorites(alias, entityUuid);
		}

		// update map screen favorite shortest paths calculations and cached info
		MapFavoritesNavigationManager manager = MapFavoritesNavigationManager.
				getInstance (context);

		// Recalculates favorite shortest paths only for aliases the navigation manager supports.
		if (manager.canCalculateShortestPaths(alias)) {
			manager.calculateMapFavoritesNavigationShortestPathsTask(remove, entityUuid);
		}
	}

	/**
	 * Lists a booth's locations in a dialog; a non-null meglink prefix starts navigation to the
	 * chosen row, while null focuses it on the map.
	 */
	private void launchLocationDialogue(String forEntityUuid, final String forMeglinkString) {
		
		String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
		String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
		
		final ListQueryProvider queryProvider = new ListQueryProvider();
		
		queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
		// Includes _id, which Android cursor adapters need, plus ROW_TOP from the joined location
		// table for display.
		queryProvider.projection = new String[] {boothLocationTable + "._id", 
				boothLocationTable + "." + EntityColumns.UUID, 
				boothLocationTable + "." + EntityColumns.BOOTH_NUMBER, 
				boothLocationTable + "." + EntityColumns.ANNOTATION, 
				boothLocationTable + "." + EntityColumns.LOCATION, 
				locationTable + "." + EntityColumns.ROW_TOP};
		
		// sqlEscapeString quotes the uuid for the SQL filter; String.valueOf turns a null uuid
		// into the text "null".
		queryProvider.query = EntityColumns.BOOTH_LOCATION.BOOTH + "="
				+ android.database.DatabaseUtils.sqlEscapeString(String.valueOf(forEntityUuid));
		// Joins each booth location to its map location row so ROW_TOP can be shown.
		queryProvider.join = "JOIN " + locationTable +  " ON " + EntityColumns.LOCATION +
				" = " + locationTable  + "." + EntityColumns.UUID;
		
		
		final CustomSimpleCursorAdapter adapter = AdapterFactory.getLocationDialogueAdapter(
				context, queryProvider);
		
		final AlertDialog dialog = new AlertDialog.Builder(context)
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
				
				// The adapter's cursor is moved to the tapped position before the reads below.
				Cursor c = (Cursor) adapter.getItem(position);
				
				String annotationUuid = c.getString(c.getColumnIndex(EntityColumns.ANNOTATION));
				String mapLocationUuid = c.getString(c.getColumnIndex(EntityColumns.LOCATION));
				
				// Copies the prefix so the outer final string is reused unchanged on each tap.
				if (forMeglinkString != null) {

					String meglinkString = forMeglinkString;
					
				    // As in onNavigationClickListener, the destination is the annotation's node
				    // uuid.
				    String annotationTitleUuid = DatabaseUtils.getNodeForAnnotation (context, annotationUuid).getUuid();

				 	meglinkString = meglinkString + annotationTitleUuid;
					
					FragmentLauncher.handleMeglink (
							((FragmentActivity)context), null, meglinkString, 0, null);
				} else {
			
					MapParentViewFragment.openMapAndFocusAnnotation(
							(FragmentActivity)context, annotationUuid, mapLocationUuid);
				}
			}
		}) 
		.create();
		// The dialog is shown at once; picking a row closes it and runs the listener above.
		dialog.show();
	}
}
