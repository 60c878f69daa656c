/*
 * Holds one networking attendee in either a summary form (names, company, position, list image,
 * tags) or a detailed form that adds ETag, images, about texts, contacts and web sites. The static
 * factories build an instance from a server JSON object, a database Cursor row, a ContentValues
 * row, or inbox ContentValues whose keys carry an "ATTENDEES." prefix. The summary constructor
 * sets detailsFetched to false and the detailed one sets it to true. In attendeeFromJSON, the
 * presence of an ETag decides which form is built. Web sites are kept as a list in memory and as
 * one "|"-joined string in database rows.
 */
package com.meldavo.nativenetworking.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class Attendee implements Serializable {
	
	private String uuid;
	
	private String title;
	
	private String fullName;
	
	private String firstName;
	
	private String lastName;
	
	private String company;
	
	private String position;
	
	private String url;
	
	private String tableImageUrl;
	
	private String etag;
	
	private String imageUrl;
	
	private String detailImageUrl;
	
	private String aboutMe;
	
	private String aboutMyCompany;
	
	private String phone;
	
	private String email;
	
	/**
	 * Never null when built by the JSON, Cursor or ContentValues factories; a missing or empty
	 * source gives an empty list.
	 */
	private ArrayList<String> webSites;
	
	private String twitter;
	
	private String xing;
	
	private String linkedInd;
	
	/**
	 * From JSON this holds the result of TagsManager.getSeparatedTags, not the raw server value.
	 */
	private String tags;
	
	private boolean detailsFetched;// true only when built with the detail fields (etag, images, contacts)
	 
	/**
	 * Summary form: every detail field, including etag and webSites, stays null.
	 */
	public Attendee(String uuid, String title, String fullName, String firstName, String lastName, 
			String company, String position, String url, String tableImageUrl, String tags) {
		super();
		this.uuid = uuid;
		this.title = title;
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.company = company;
		this.position = position;
		this.url = url;
		this.tableImageUrl = tableImageUrl;
		this.tags = tags;
		this.detailsFetched = false;
	}

	/**
	 * Detailed form: title goes through Utils.getNonNullString, unlike in the summary constructor,
	 * and detailsFetched is always set to true here.
	 */
	public Attendee(String uuid, String title, String fullName, String firstName,
			String lastName, String company, String position, String url, String tableImageUrl, 
			String etag, String imageUrl, String detailImageUrl, String aboutMe,
			String aboutMyCompany, String phone, String email,
			ArrayList<String> webSites, String twitter, String xing,
			String linkedInd, String tags) {
		super();
		this.uuid = uuid;
		this.title = Utils.getNonNullString(title);
		this.fullName = fullName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.tags = tags;
		this.company = company;
		this.position = position;
		this.url = url;
		this.tableImageUrl = tableImageUrl;
		this.detailsFetched = true;
		this.etag = etag;
		this.imageUrl = imageUrl;
		this.detailImageUrl = detailImageUrl;
		this.aboutMe = aboutMe;
		this.aboutMyCompany = aboutMyCompany;
		this.phone = phone;
		this.email = email;
		this.webSites = webSites;
		this.twitter = twitter;
		this.xing = xing;
		this.linkedInd = linkedInd;
	}

	/**
	 * Accepts either a bare attendee object or one wrapped as {"attendee": {...}}; a null etag
	 * yields the summary form.
	 */
	public static Attendee attendeeFromJSON(JSONObject jsonObject, String etag) throws JSONException {
		if(jsonObject == null) {
			return null;
		}
		
		if(jsonObject.has("attendee")) {
			jsonObject = jsonObject.getJSONObject("attendee");
		}
		
		String uuid = Utils.getStringFromJSON(jsonObject, "uuid");
		String url = Utils.getStringFromJSON(jsonObject, "url");
		String title = Utils.getStringFromJSON(jsonObject, "title");
		String firstName = Utils.getStringFromJSON(jsonObject, "first_name");
		String lastName = Utils.getStringFromJSON(jsonObject, "last_name");
		// getFullName pads with spaces, so an empty title with first name "X" and last name "Y"
		// gives " X Y", and the trim makes it "X Y".
		String fullName = getFullName(title, firstName, lastName);
		fullName = fullName.trim();
		String company = Utils.getStringFromJSON(jsonObject, "company");
		String position = Utils.getStringFromJSON(jsonObject, "position");
		String tags = Utils.getStringFromJSON(jsonObject, "tags");
		tags = TagsManager.getSeparatedTags(tags);
		String tableImageUrl = Utils.getStringFromJSON(jsonObject, "meg_table_image_full_url");
		
		// An ETag marks a details response, so only then are the detail keys read.
		boolean etagExists = etag != null;
		if(!etagExists) {
			return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageUrl, tags);
		}
		
		String imageUrl = Utils.getStringFromJSON(jsonObject, "image_full_url");
		String detailImageUrl = Utils.getStringFromJSON(jsonObject, "meg_basic_detail_image_full_url");
		String aboutMe = Utils.getStringFromJSON(jsonObject, "about_me");
		String aboutMyCompany = Utils.getStringFromJSON(jsonObject, "about_my_company");
		String phone = Utils.getStringFromJSON(jsonObject, "phone");
		String email = Utils.getStringFromJSON(jsonObject, "email");
		ArrayList<String> websites = null;
		try {
			// getJSONArray throws if "websites" is missing or not an array; the catch then stores
			// an empty list rather than null.
			websites = NetworkingUtils.jsonArrayToArrayListOfStrings(jsonObject.getJSONArray("websites"));
		} catch (Exception e) {
			e.printStackTrace();
			websites = new ArrayList<String>();
		}
		String twitter = Utils.getStringFromJSON(jsonObject, "twitter");
		String xing = Utils.getStringFromJSON(jsonObject, "xing");
		String linkedInd = Utils.getStringFromJSON(jsonObject, "linkedin");
		
		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageUrl, 
				etag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, phone, email, websites, twitter, xing, linkedInd, tags);
	}
	
	/**
	 * The cursor must already be on a row and must contain every listed column, because each value
	 * is read by column name.
	 */
	public static Attendee attendeeFromCursor(Cursor cursor) {
		String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
		String title = cursor.getString(cursor.getColumnIndex("TITLE"));
		String fullName = cursor.getString(cursor.getColumnIndex("FULL_NAME"));
		String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
		String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
		String company = cursor.getString(cursor.getColumnIndex("COMPANY"));
		String position = cursor.getString(cursor.getColumnIndex("POSITION"));
		String url = cursor.getString(cursor.getColumnIndex("URL"));
		String tableImageUrl = cursor.getString(cursor.getColumnIndex("TABLE_IMAGE_URL"));
		String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
		String detailImageUrl = cursor.getString(cursor.getColumnIndex("DETAIL_IMAGE_URL"));
		String aboutMe = cursor.getString(cursor.getColumnIndex("ABOUT_ME"));
		String tags = cursor.getString(cursor.getColumnIndex("TAGS"));
		String aboutMyCompany = cursor.getString(cursor.getColumnIndex("ABOUT_MY_COMPANY"));
		String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
		String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
		String websitesString = cursor.getString(cursor.getColumnIndex("WEBSITES"));
		ArrayList<String> webSites = null;
		// A null or empty WEBSITES value becomes an empty list; otherwise it is split on "|".
		if(!TextUtils.isEmpty(websitesString)) {
			webSites = NetworkingUtils.stringToArrayList(websitesString, "|");
		} else {
			webSites = new ArrayList<String>(0);
		}
		String twitter = cursor.getString(cursor.getColumnIndex("TWITTER"));
		String xing = cursor.getString(cursor.getColumnIndex("XING"));
		String linkedInd = cursor.getString(cursor.getColumnIndex("LINKEDIN"));
		String etag = cursor.getString(cursor.getColumnIndex("ETAG"));
		
		// The detailed constructor forces detailsFetched to true, so the next line has to set it
		// again afterwards.
		Attendee attendee = new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageUrl, 
				etag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, phone, email, webSites, twitter, xing, linkedInd, tags);
		// A row without an ETag was never filled from the attendee details request.
		attendee.detailsFetched = etag != null;
		return attendee;
	}

	/**
	 * Same keys as attendeeFromCursor, but detailsFetched stays true even when ETAG is null.
	 */
	public static Attendee attendeeFromContentValues(ContentValues contentValues) {
		String uuid = contentValues.getAsString("UUID");
		String title = contentValues.getAsString("TITLE");
		String fullName = contentValues.getAsString("FULL_NAME");
		String firstName = contentValues.getAsString("FIRST_NAME");
		String lastName = contentValues.getAsString("LAST_NAME");
		String company = contentValues.getAsString("COMPANY");
		String position = contentValues.getAsString("POSITION");
		String url = contentValues.getAsString("URL");
		String tableImageUrl = contentValues.getAsString("TABLE_IMAGE_URL");
		String imageUrl = contentValues.getAsString("IMAGE_URL");
		String detailImageUrl = contentValues.getAsString("DETAIL_IMAGE_URL");
		String aboutMe = contentValues.getAsString("ABOUT_ME");
		String tags = contentValues.getAsString("TAGS");
		String aboutMyCompany = contentValues.getAsString("ABOUT_MY_COMPANY");
		String phone = contentValues.getAsString("PHONE");
		String email = contentValues.getAsString("EMAIL");
		String websitesString = contentValues.getAsString("WEBSITES");
		ArrayList<String> webSites = null;
		if(!TextUtils.isEmpty(websitesString)) {
			webSites = NetworkingUtils.stringToArrayList(websitesString, "|");
		} else {
			webSites = new ArrayList<String>(0);
		}
		String twitter = contentValues.getAsString("TWITTER");
		String xing = contentValues.getAsString("XING");
		String linkedInd = contentValues.getAsString("LINKEDIN");
		String etag = contentValues.getAsString("ETAG");
		
		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, url, tableImageUrl, 
				etag, imageUrl, detailImageUrl, aboutMe, aboutMyCompany, phone, email, webSites, twitter, xing, linkedInd, tags);
	}

	/**
	 * Reads values whose keys carry the "ATTENDEES." table prefix; the uuid comes from
	 * REMOTE_PARTICIPANT_UUID and url is left null, giving a summary-form attendee.
	 */
	public static Attendee initForInbox(ContentValues contentValues) {
		String prefix = "ATTENDEES" + ".";
		String uuid = contentValues.getAsString("REMOTE_PARTICIPANT_UUID");
		String company = contentValues.getAsString(prefix + "COMPANY");
		String position = contentValues.getAsString(prefix + "POSITION");
		String tableImageUrl = contentValues.getAsString(prefix + "TABLE_IMAGE_URL");
		String fullName = contentValues.getAsString(prefix + "FULL_NAME");
		String title = contentValues.getAsString(prefix + "TITLE");
		String firstName = contentValues.getAsString(prefix + "FIRST_NAME");
		String lastName = contentValues.getAsString(prefix + "LAST_NAME");
		String tags = contentValues.getAsString(prefix + "TAGS");
		
		return new Attendee(uuid, title, fullName, firstName, lastName, company, position, 
				null, tableImageUrl, tags);
	}
	
	/**
	 * The Jabber id and the Jabber password both return the uuid.
	 */
	public String getJabberId() {
		return uuid;
	}
	
	public String getJabberPassword() {
		return uuid;
	}
	
	public String getUuid() {
		return uuid;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getFullName() {
		return fullName;
	}
	
	/**
	 * A title longer than 8 characters is cut to its first 8, trimmed and given "...", so a
	 * 9-character title "Professor" becomes "Professo...". Null or empty titles become "", while
	 * null names appear as the text "null".
	 */
	public static String getFullName(String title, String firstName, String lastName) {
		if(title != null && title.length() > 8) {
			title = title.substring(0, 8).trim() + "...";
		}
		return String.format("%s %s %s", TextUtils.isEmpty(title) ? "" : title, firstName, lastName);
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompany() {
		return company;
	}

	public String getPosition() {
		return position;
	}

	public String getTableImageUrl() {
		return tableImageUrl;
	}
	
	public String getEtag() {
		return etag;
	}
	
	public boolean isDetailsFetched() {
		return detailsFetched;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDetailImageUrl() {
		return detailImageUrl;
	}

	public String getAboutMe() {
		return aboutMe;
	}
	
	public String getTags() {
		return tags;
	}

	public String getAboutMyCompany() {
		return aboutMyCompany;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public ArrayList<String> getWebSites() {
		return webSites;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getXing() {
		return xing;
	}

	public String getLinkedInd() {
		return linkedInd;
	}
	
	/**
	 * Builds the initials from the first character of each name, so first name "Xa" and last name
	 * "Yb" give "XY". A null or empty name throws, and the catch returns "NO" instead.
	 */
	public String getInitials(){
		
		String initials = null;
		try {
			String firstInitial = getFirstName().substring(0,1);
			String secondInitial = getLastName().substring(0,1);
			
			initials = firstInitial.concat(secondInitial);

		} catch (Exception e) {
			initials = "NO";
			e.printStackTrace();
		}
		
		return initials;
	}

	
}
