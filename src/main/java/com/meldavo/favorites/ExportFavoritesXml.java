/*
 * Builds an XML list of the external IDs of favorited booths and sessions, writes it to a temp
 * file in the external cache, and hands the file to an email helper. The root element carries two
 * event values read from the event query. The constructor opens both favorite cursors, so
 * generateAndSendXml serializes the rows those cursors held at construction time.
 * shouldDisplayExportButton is a static check that runs its own queries and needs no instance.
 */
package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Generates an xml file of the favorites and sends it via email
 */
public class ExportFavoritesXml {

	/**
	 * Opened once in the constructor and walked by generateTags; not re-queried before export.
	 */
	private Cursor boothCursor;
	private Cursor sessionCursor;
	private Context context;
	/**
	 * Set only by generateAndSendXml after the file is written; sendMail and cleanUpExportXml read
	 * it and expect it to be set.
	 */
	private File xmlFile;

	public ExportFavoritesXml(Context context) {
		this.context = context;
		boothCursor = getFavoriteCursor(context,DatabaseEntityAliases.BOOTH);
		sessionCursor = getFavoriteCursor(context,DatabaseEntityAliases.SESSION);
	}

	public void generateAndSendXml(){

		try {
			// These event values supply the "jahr" and "messe" attributes of the root element.
			ContentValues cv = getEventKMValues(context);

			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();

			serializer.setOutput(writer);
			// The second argument marks the document as standalone in the XML declaration.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "merkliste");
			serializer.attribute("", "jahr", cv.getAsString(((EntityColumns.EVENT) null).KM_JAHR));
			serializer.attribute("", "messe", cv.getAsString(((EntityColumns.EVENT) null).KM_VERANSTALTUNGSNUMMER));		

			// Booths are written first, under "aussteller" with one "kundennummer" element per ID,
			// then sessions under "rahmenprogramm".
			generateTags(serializer,boothCursor,"aussteller","kundennummer");
			generateTags(serializer,sessionCursor,"rahmenprogramm","Veranstaltung");

			serializer.endTag("", "merkliste");
			serializer.endDocument();

			File dir = context.getExternalCacheDir();			
			// The localized favorites title becomes the file-name prefix; createTempFile adds a
			// generated part and the ".xml" suffix.
			xmlFile = File.createTempFile(LocalizationManager.getString("menu_section_your_event_favorites"), ".xml",dir);

			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(writer.toString().getBytes());
			fos.close();	
			// The mail is sent before cleanup, but cleanup only schedules deletion, so the
			// attached file stays on disk for the email app to read.
			sendMail();
			cleanUpExportXml();

		} catch (IOException ioe) {
			// An IOException at any step skips the mail and the cleanup; the error is only
			// printed.
			ioe.printStackTrace();
		}

	}

	private void sendMail() {		
		String subject = CurrentEventConfigurationProvider.getEventDisplayName() + " " + LocalizationManager.getString("menu_section_your_event_favorites");
		Utils.sendEmail(context, null, subject, null, Uri.fromFile(xmlFile), 1235);
	}

	public void cleanUpExportXml(){
		if(xmlFile.exists()){
			// deleteOnExit removes the file only when the VM terminates normally, not now.
			xmlFile.deleteOnExit();
		}
	}

	private void generateTags(XmlSerializer serializer, Cursor cursor, String tagTitle, String itemTitle) throws IOException{

		// The group tag is written even for a null or empty cursor, which then yields an empty
		// group element.
		serializer.startTag("", tagTitle);

		if (cursor != null && cursor.getCount() > 0) {	
			//Move to first element to start iterating through the favorites
			cursor.moveToFirst();

			//iterate through results
			do {
				serializer.startTag("", itemTitle);
				String kmNumber = cursor.getString(cursor.getColumnIndex(EntityColumns.EXTERNAL_ID));
				// A null ID becomes empty text, so every favorite row still produces its own item
				// element.
				if(kmNumber == null){
					kmNumber = "";
				}
				serializer.text(kmNumber);
				serializer.endTag("", itemTitle);
			} while (cursor.moveToNext());
		}	

		serializer.endTag("", tagTitle);

	}	

	private static ContentValues getEventKMValues(Context context){
		return DBQueriesProvider.getDBEventQuery().toContentValues(context);
	}

	private static Cursor getFavoriteCursor(Context context, DatabaseEntityAliases entityType){	
		return DBQueriesProvider.getFavoritesQueryForEntity(context,entityType).toCursor(context);
	}

	/**
	 * Returns true only when at least one booth or session is favorited and both event values are
	 * non-empty. For example, 2 booths, 0 sessions, with a year and a number present gives true; a
	 * null event row leaves both strings null and gives false.
	 */
	public static boolean shouldDisplayExportButton(Context context){
		Cursor boothCursor = getFavoriteCursor(context,DatabaseEntityAliases.BOOTH);
		Cursor sessionCursor = getFavoriteCursor(context,DatabaseEntityAliases.SESSION);
		// The count comes from a second query of the same kind; the first cursor only serves the
		// null check.
		int boothCount = boothCursor != null? getFavoriteCursor(context,DatabaseEntityAliases.BOOTH).getCount() : 0;
		int sessionCount = sessionCursor != null? getFavoriteCursor(context,DatabaseEntityAliases.SESSION).getCount(): 0;
		String kmYear = null;
		String kmVeranstaltungsnummer = null;

		ContentValues cv = getEventKMValues(context);
		if(cv != null){
			kmYear =  cv.getAsString(((EntityColumns.EVENT) null).KM_JAHR);
			kmVeranstaltungsnummer =  cv.getAsString(((EntityColumns.EVENT) null).KM_VERANSTALTUNGSNUMMER);
		}		
		boolean shouldDisplay = (boothCount+sessionCount>0) && !TextUtils.isEmpty(kmYear) && !TextUtils.isEmpty(kmVeranstaltungsnummer);
		return shouldDisplay;
	}
}
