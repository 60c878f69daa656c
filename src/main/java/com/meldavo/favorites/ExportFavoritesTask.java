/*
 * Builds an HTML summary of the items the user has favorited or written notes on, then hands it to
 * an email composer as the message body. doInBackground merges the note UUIDs with the favorite
 * UUIDs and asks DBQueriesProvider for one filter query. It then runs that filter once per entity
 * type: either the five fixed types or only the alias given to the constructor. Each per-type pass
 * writes a heading, then one numbered paragraph per row from a type-specific formatter, followed
 * by the item's note if it has one. The shared counter field is reset at the start of each
 * section, so numbering restarts under every heading.
 */
package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.meldavo.LocalizationManager;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeQueries;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The String result is the HTML body. Null means an exception was caught, and an empty string
 * means there were no favorites or notes.
 */
public class ExportFavoritesTask extends AsyncTask<Void, Void, String> {

	private Context context;
	/**
	 * Running item number for the current section. Each section method resets it to zero and
	 * increments it per row, and the row formatters receive it as a parameter.
	 */
	private int counter = 0;
	/**
	 * Null exports booth, session, product, person and attendee sections in that order; any other
	 * value exports just that one section.
	 */
	private DatabaseEntityAliases alias;

	public ExportFavoritesTask(Context context, DatabaseEntityAliases alias) {
		this.context = context;
		this.alias = alias;
	}

	public Context getContext() {
		return context;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// isEmpty covers both null (the exception path) and an empty string (nothing to export),
		// so no email is composed in either case.
		if (!TextUtils.isEmpty(result)) {
			String eventName = CurrentEventConfigurationProvider.getEventDisplayName();
			String menu_section_your_event_favorites_subject = eventName + " - " + LocalizationManager.getString("menu_section_your_event_favorites");
			// Subject is the event name, " - ", then the localized favorites title. The HTML
			// string built in doInBackground becomes the body.
			Utils.sendEmail(context, null, menu_section_your_event_favorites_subject, result, null, 1234);	            
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		StringBuilder exportBuilder;
		try {
			exportBuilder = new StringBuilder();
			ArrayList<String> favoritedUuids = FavoritesManager.getInstance(context).getFavoriteUuids();
			String query = null;
    		// The note UUID list is extended with the favorite UUIDs without de-duplication, so an
    		// item that is both noted and favorited appears twice in the list given to the query
    		// builder.
    		ArrayList<String> uuidsSet = NotesManager.getInstance(context).getNotesUUIDs();
    		uuidsSet.addAll(favoritedUuids);
			// When the combined list is empty, query stays null, no heading is written and the
			// method returns an empty string.
			if (uuidsSet.size() > 0) {
				exportBuilder.append("<h2>" + LocalizationManager.getString("menu_section_your_event_favorites") + "</h2>");
				exportBuilder.append("\n\n");
				query = DBQueriesProvider.getExportFavoritesQuery(uuidsSet);
			}
			// The same filter query is reused for every entity type below; each section method
			// applies it to its own table.
			if (!TextUtils.isEmpty(query)) {
				if (alias == null) {
					exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.BOOTH, query, getSectionNameForEntity(DatabaseEntityAliases.BOOTH)));
					exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.SESSION, query, getSectionNameForEntity(DatabaseEntityAliases.SESSION)));
					exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.PRODUCT, query, getSectionNameForEntity(DatabaseEntityAliases.PRODUCT)));
					exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.PERSON, query, getSectionNameForEntity(DatabaseEntityAliases.PERSON)));
					// Attendees take a separate path because their rows come from AttendeeQueries
					// rather than from a DBQuery built by DBQueriesProvider.
					exportBuilder.append(getAttendeeExportData(DatabaseEntityAliases.ATTENDEES, query, getSectionNameForEntity(DatabaseEntityAliases.ATTENDEES)));
				} else {
					exportBuilder.append(getExportDataForEntity(alias, query, getSectionNameForEntity(alias)));
				}
			}
			
			return exportBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a localization key, not display text; callers pass it to
	 * LocalizationManager.getString. Aliases without a case here return null.
	 */
	private String getSectionNameForEntity(DatabaseEntityAliases alias) {
		String section = null;
		switch (alias) {
		case BOOTH:
			section = "menu_section_your_event_exhibitors";
			break;
		case SESSION:
			section = "menu_section_your_event_sessions";
			break;
		case PRODUCT:
			section = "menu_section_your_event_products";
			break;
		case PERSON:
			section = "menu_section_meg_persons";
			break;
		case BRAND:
			section = "menu_section_your_event_brands";
			break;
		case ATTENDEES:
			section = "menu_section_networking_attendees";
			break;
		default:
			break;
		}
		return section;
	}

	/**
	 * Builds the attendee section. Unlike getExportDataForEntity, the heading is written whenever
	 * the cursor is non-null, even if it has no rows. Each row's UUID is used to load full
	 * attendee details and the attached note.
	 */
	private String getAttendeeExportData(DatabaseEntityAliases alias, String query, String sectionNameString) {
		StringBuilder exportBuilder = new StringBuilder();

		String exportNoteLabel = LocalizationManager.getString("export_note");


		Cursor cursor = AttendeeQueries.getInstance(context).retrieveAttendeesForQuery(query);
		if (cursor != null) {
			exportBuilder.append("<br>").append("<h3>" + LocalizationManager.getString(sectionNameString) + "</h3>").append("\n");
			counter = 0;
			if (cursor.moveToFirst()) {
				do {
					counter++;
					// The UUID column is looked up by the literal name "UUID" rather than through
					// EntityColumns.
					String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
					if (!TextUtils.isEmpty(uuid)) {
						// If no attendee is found, counter has still advanced, so the next printed
						// number skips one. For example, if row 2 is missing, the listing shows 1
						// and 3. A note for the missing attendee is still appended.
						Attendee attendee = AttendeeQueries.getInstance(context).retrieveAttendeeWithDetails(uuid);

						if (attendee != null) {
							// Line layout: bold number and name, then position, company, email,
							// phone, each web site, Xing and LinkedIn, each added only when
							// non-empty and prefixed by ", ".
							exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter + ".</b> <b>" + attendee.getFullName() + "</b>");
							if (!TextUtils.isEmpty(attendee.getPosition())) {
								exportBuilder.append(", " + attendee.getPosition());
							}
							if (!TextUtils.isEmpty(attendee.getCompany())) {
								// add company name
								exportBuilder.append(", " + attendee.getCompany());
							}
							if (!TextUtils.isEmpty(attendee.getEmail())) {
								exportBuilder.append(", " + attendee.getEmail());
							}
							if (!TextUtils.isEmpty(attendee.getPhone())) {
								exportBuilder.append(", " + attendee.getPhone());
							}
							for (String webSite : attendee.getWebSites()) {
								if (!TextUtils.isEmpty(webSite)) {
									exportBuilder.append(", " + webSite);
								}
							}
							if (!TextUtils.isEmpty(attendee.getXing())) {
								exportBuilder.append(", " + attendee.getXing());
							}
							if (!TextUtils.isEmpty(attendee.getLinkedInd())) {
								exportBuilder.append(", " + attendee.getLinkedInd());
							}
						}

						// Notes are looked up by both alias and UUID, so the same UUID under a
						// different alias would not match.
						String noteBody = NotesManager.getInstance(context).getNoteBodyForItem(alias, uuid);
						if (!TextUtils.isEmpty(noteBody)) {
							exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; -<i>" + exportNoteLabel + "</i> " + noteBody);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return exportBuilder.toString();

	}

	/**
	 * Generic section builder for the DBQuery-backed entity types. The heading is written only
	 * when the filtered cursor has at least one row. Each row is formatted by the method matching
	 * the alias and then followed by its note.
	 */
	private String getExportDataForEntity(DatabaseEntityAliases alias, String query, String sectionNameString) {
		DBQuery baseQuery;
		Cursor cursor;

		StringBuilder exportBuilder = new StringBuilder();

		String exportNoteLabel = LocalizationManager.getString("export_note");


		baseQuery = DBQueriesProvider.getQueryForEntity(getContext(), alias, null, query, null);
		cursor = baseQuery.toCursor(getContext());
		if (cursor != null && cursor.getCount() > 0) {
			exportBuilder.append("<br>").append("<h3>" + LocalizationManager.getString(sectionNameString) + "</h3>").append("\n");
			counter = 0;

			// A fresh cursor sits before the first row, so moveToNext visits every row starting at
			// the first.
			while (cursor.moveToNext()) {
				counter++;
				// Aliases other than these five write no item line for the row, but the counter
				// still advances and the note below is still appended.
				switch (alias) {
					case BOOTH:
						exportBuilder.append(getBoothExportData(cursor, counter));
						break;
					case SESSION:
						exportBuilder.append(getSessionExportData(cursor, counter));
						break;
					case PRODUCT:
						exportBuilder.append(getProductExportData(cursor, counter));
						break;
					case PERSON:
						exportBuilder.append(getPersonExportData(cursor, counter));
						break;
					case BRAND:
						exportBuilder.append(getBrandsExportData(cursor, counter));
						break;
				}
				// The UUID is read after the formatter runs. The formatters read the current row
				// without moving the cursor, so this is still the same item.
				String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
				String noteBody = NotesManager.getInstance(context).getNoteBodyForItem(alias, uuid);
				if (!TextUtils.isEmpty(noteBody)) {
					exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; -<i>" + exportNoteLabel + "</i> " + noteBody);
				}
			}
			cursor.close();
		}


		return exportBuilder.toString();
	}


	/**
	 * Person line: bold number and full name, plus position when present.
	 */
	private String getPersonExportData(Cursor cursor, int counter) {
		StringBuilder exportBuilder = new StringBuilder();
		exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter + ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.FULL_NAME))
				+ "</b>");

		if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION)))) {
			exportBuilder.append(", " + cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION)));
		}

		return exportBuilder.toString();
	}

	/**
	 * Product line: bold number and title, plus the title of the booth referenced in the product's
	 * booth column when that booth can be found.
	 */
	private String getProductExportData(Cursor cursor, int counter) {
		StringBuilder exportBuilder = new StringBuilder();
		exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter + ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))
				+ "</b>");

		if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT.BOOTH)))) {

			String boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT.BOOTH));
			DBQuery boothQuery = DBQueriesProvider.getBoothQuery(context, boothUuid, EntityColumns.UUID);
			Cursor boothCursor = boothQuery.toCursor(context);
			// moveToFirst positions the booth cursor on its first row before
			// copyCursorToContentValues reads it.
			if (boothCursor != null && boothCursor.moveToFirst() && boothCursor.getCount() > 0) {
				ContentValues boothValues = new ContentValues();
				DatabaseUtils.copyCursorToContentValues(boothCursor, boothValues);
				String boothTitle = boothValues.getAsString(EntityColumns.TITLE);
				if (!TextUtils.isEmpty(boothTitle)) {
					exportBuilder.append(", " + boothTitle);
				}

				boothCursor.close();
			}
		}

		return exportBuilder.toString();
	}

	/**
	 * Session line: bold number and title. Then the date with a start-end time range if both times
	 * are present, then the location's top row text if a location is set.
	 */
	private String getSessionExportData(Cursor cursor, int counter) {
		StringBuilder exportBuilder = new StringBuilder();
		exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter + ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))
				+ "</b>");
		// Both start and end are required; a session with only a start time shows no time range.
		if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH)))
				&& !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)))) {
			String timeFormat;
			// Follows the device's 12/24-hour setting. A start at 14:30 prints as "02:30 PM" with
			// hh:mm a, or "14:30" with kk:mm, where kk counts hours 1 to 24.
			if (DateTimeUtils.is12HoursFormat(context)) {
				timeFormat = "hh:mm a";
			} else {
				timeFormat = "kk:mm";
			}

			Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(cursor.getString(cursor
					.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH)));
			Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(cursor.getString(cursor
					.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)));
			// The date comes from the start time only, so a session crossing midnight shows the
			// start day with both times.
			exportBuilder.append(", " + DateTimeUtils.getFormattedDate(context, startTime.getTimeInMillis()) + ", "
					+ DateFormat.format(timeFormat, startTime) + " - " + DateFormat.format(timeFormat, endTime));
		}

		if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION)))) {

			String locationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION));
			DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true);
			Cursor locationCursor = locationQuery.toCursor(context);
			if (locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
				ContentValues locationValues = new ContentValues();
				DatabaseUtils.copyCursorToContentValues(locationCursor, locationValues);
				// The ROW_TOP value of the first location row is used as the location name.
				String locationName = locationValues.getAsString(EntityColumns.ROW_TOP);
				if (!TextUtils.isEmpty(locationName)) {
					exportBuilder.append(", " + locationName);
				}

				locationCursor.close();
			}
		}

		return exportBuilder.toString();
	}

	/**
	 * Booth line: bold number and title, then booth number and location from the first
	 * booth-location row, then every non-empty contact field.
	 */
	private String getBoothExportData(Cursor cursor, int count) {
		StringBuilder exportBuilder = new StringBuilder();
		exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;" + "<b>").append(count).append(".</b> ").append("<b>")
				.append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))).append("</b>");

		String boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
		if (!TextUtils.isEmpty(boothUuid)) {
			// now get the booth and location number
			DBQuery boothQuery = DBQueriesProvider
					.getBoothLocationQuery(context, boothUuid, EntityColumns.BOOTH, null);
			Cursor bothCursor = boothQuery.toCursor(context);
			if (bothCursor != null && bothCursor.moveToFirst() && bothCursor.getCount() > 0) {
				ContentValues boothValues = new ContentValues();
				DatabaseUtils.copyCursorToContentValues(bothCursor, boothValues);
				String boothNum = boothValues.getAsString(EntityColumns.BOOTH_NUMBER);
				// The location lookup is nested here, so a booth without a booth number shows no
				// location either.
				if (!TextUtils.isEmpty(boothNum)) {
					exportBuilder.append(", ").append(boothNum);
					// get the location of the first booth/location association
					String loc = boothValues.getAsString(EntityColumns.LOCATION);
					if (!TextUtils.isEmpty(loc)) {
						String locationUuid = boothValues.getAsString(EntityColumns.LOCATION);
						DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true);
						Cursor locationCursor = locationQuery.toCursor(context);
						if (locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
							ContentValues locationValues = new ContentValues();
							DatabaseUtils.copyCursorToContentValues(locationCursor,
									locationValues);
							String locationTop = locationValues.getAsString(EntityColumns.ROW_TOP);
							if (!TextUtils.isEmpty(locationTop)) {
								exportBuilder.append(", ").append(locationTop);
							}
							locationCursor.close();
						}
					}
				}
				bothCursor.close();
			}
			// now get the booth contact information
			ContactDetail contactDetails = ContactDetail.getContactDetailsForEntity(context, boothUuid,
					DatabaseEntityAliases.BOOTH);
			// Contact fields are appended in a fixed order: address, city, zip, country, each
			// phone number, each email address, then each web site. Every field is prefixed by ",
			// ".
			if (contactDetails != null) {

				if (contactDetails.getAddress() != null && !TextUtils.isEmpty(contactDetails.getAddress())) {
					exportBuilder.append(", " + contactDetails.getAddress());
				}
				if (contactDetails.getCity() != null && !TextUtils.isEmpty(contactDetails.getCity())) {
					exportBuilder.append(", " + contactDetails.getCity());
				}
				if (contactDetails.getZip() != null && !TextUtils.isEmpty(contactDetails.getZip())) {
					exportBuilder.append(", " + contactDetails.getZip());
				}
				if (contactDetails.getCountry() != null && !TextUtils.isEmpty(contactDetails.getCountry())) {
					exportBuilder.append(", " + contactDetails.getCountry());
				}

				if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
					for (Phone phone : contactDetails.getPhones()) {
						if (!TextUtils.isEmpty(phone.getNumber())) {
							exportBuilder.append(", " + phone.getNumber());
						}
					}
				}

				if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
					for (Email email : contactDetails.getEmail()) {
						if (!TextUtils.isEmpty(email.getAddress())) {
							exportBuilder.append(", " + email.getAddress());
						}
					}
				}

				if (contactDetails.getWebSites() != null && contactDetails.getWebSites().size() > 0) {
					for (String webPage : contactDetails.getWebSites()) {
						if (!TextUtils.isEmpty(webPage)) {
							exportBuilder.append(", " + webPage);
						}
					}
				}

			}
		}
		return exportBuilder.toString();
	}

	/**
	 * Brand entry: bold number and title, then one paragraph per booth carrying the brand, each
	 * followed by a paragraph per booth-location row.
	 */
	private String getBrandsExportData(Cursor cursor, int counter) {
		StringBuilder exportBuilder = new StringBuilder();
		exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;" + "<b>").append(counter).append(".</b> ").append("<b>")
				.append(cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE))).append("</b> <P>");

		String brandUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));

		DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(context, brandUuid);
		Cursor brandsCursor = brandsQuery.toCursor(context);
		if (brandsCursor != null && brandsCursor.moveToFirst()) {
			try {
				// moveToFirst only confirms there is at least one row. Rewinding to position -1
				// lets the while loop below visit the first row too.
				brandsCursor.moveToPosition(-1);
				while (brandsCursor.moveToNext()) {
					ContentValues brandsContentValues = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(brandsCursor, brandsContentValues);
					if (brandsContentValues != null) {
						String boothUuid = brandsContentValues.getAsString(EntityColumns.UUID);// BOOTH_UUID
						String boothTitle = brandsContentValues.getAsString(EntityColumns.TITLE);// TITLE
						// The booth title is appended unchecked, so a null title prints as the
						// text "null".
						exportBuilder.append(boothTitle + " <P> ");
						DBQuery boothLocationQuery = DBQueriesProvider.getBoothLocationQuery(context, boothUuid,
								EntityColumns.BOOTH,
								new String[]{EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION});
						Cursor boothLocationCursor = boothLocationQuery.toCursor(context);
						if (boothLocationCursor != null && boothLocationCursor.moveToFirst()) {
							// Same rewind as above, so every location row of this booth is listed,
							// not only the first.
							boothLocationCursor.moveToPosition(-1);
							while (boothLocationCursor.moveToNext()) {
								ContentValues boothLocationContentValues = boothLocationQuery.fromCursorToContentValues(boothLocationCursor);
								if (boothLocationContentValues != null) {
									String boothNumber = boothLocationContentValues.getAsString(EntityColumns.BOOTH_NUMBER);// BOOTH_NUMBER
									String locationUUid = boothLocationContentValues.getAsString(EntityColumns.LOCATION);// LOCATION_UUID
									// This lookup reads ContentValues directly with false as the
									// last argument, unlike the cursor-based location lookups
									// elsewhere that pass true.
									ContentValues locationData = DBQueriesProvider.getLocationFirstRowQuery(context, locationUUid, EntityColumns.UUID, false)
											.toContentValues(context);
									if (locationData != null) {
										String locationName = locationData.getAsString(EntityColumns.ROW_TOP);// ROW_TOP
										StringBuilder locationInfo = new StringBuilder();

										if (locationName != null && !TextUtils.isEmpty(locationName)) {
											locationInfo.append(locationName);
										}
										// Combines location and booth number. For example, "Hall
										// 3" and "A12" give "Hall 3 / A12", a number alone gives
										// "A12", and neither adds nothing.
										if (boothNumber != null && !TextUtils.isEmpty(boothNumber)) {
											if (!TextUtils.isEmpty(locationName)) {
												locationInfo.append(" / ").append(boothNumber);
											} else {
												locationInfo.append(boothNumber);
											}
										}
										if (locationInfo.length() > 0) {
											exportBuilder.append(locationInfo.toString() + " <P> ");
										}
									}
								}

							}
						}


					}
				}
			} finally {
				// The finally block closes the brand cursor even when building a booth's location
				// lines throws.
				if (brandsCursor != null) {
					brandsCursor.close();
				}
			}
		}
		return exportBuilder.toString();
	}
}
