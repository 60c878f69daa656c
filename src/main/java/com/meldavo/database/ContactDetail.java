/*
 * Holds one entity's contact information (address parts, websites, phones, emails, social handles
 * and a display title) and fills it from a database row. A caller passes an entity uuid and an
 * alias to getContactDetailsForEntity. That method picks a query by alias, runs it, fills a new
 * instance from the first row with the setter that matches the alias, and closes the cursor. Booth
 * and product rows, person-like rows, more-tab rows and attendee rows each have their own column
 * layout and setter. getContactDetailsSubQuery supplies a SQL condition that other queries can use
 * to keep only rows with some contact data.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.nativenetworking.NetworkingUtils;

import java.util.Vector;

public class ContactDetail {
    //contact details table columns
    private String uuid = null;
    private String company = "";
    private String title = "";
    private String country = "";
    private String city = "";
    private String zip = "";
    private String address = "";
    /**
     * These lists start empty, but the setters may replace them with null when the stored text is
     * missing or shorter than two characters, so the getters can return null.
     */
    private Vector<String> webSites = new Vector<String>();
    private Vector<Phone> phones = new Vector<Phone>();
    private Vector<Email> email = new Vector<Email>();
    /**
     * Only setAttendeeContactDetailValues fills these; after the other setters they stay null.
     */
    String xing;
    String twitter;
    String linkedInd;

    public String getUuid() {
        return uuid;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getAddress() {
        return address;
    }

    public Vector<String> getWebSites() {
        return webSites;
    }

    public Vector<Phone> getPhones() {
        return phones;
    }

    public Vector<Email> getEmail() {
        return email;
    }

    public String getXing() {
        return xing;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getLinkedin() {
        return linkedInd;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Joins address, city, zip and country in that order, skipping empty parts and putting ", "
     * before every part after the first. For example, address "Main St 1", an empty city, zip
     * "10115" and country "DE" give "Main St 1, 10115, DE", and all parts empty give an empty
     * string.
     */
    public String getFullAddress() {
        StringBuilder addressBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getAddress())) {
            String addressLine = getAddress();
            if (!TextUtils.isEmpty(addressBuilder))
                addressLine = ", " + addressLine;
            addressBuilder.append(addressLine);
        }
        if (!TextUtils.isEmpty(getCity())) {
            String cityLine = getCity();
            if (!TextUtils.isEmpty(addressBuilder))
                cityLine = ", " + cityLine;
            addressBuilder.append(cityLine);
        }
        if (!TextUtils.isEmpty(getZip())) {
            String zipLine = getZip();
            if (!TextUtils.isEmpty(addressBuilder))
                zipLine = ", " + zipLine;
            addressBuilder.append(zipLine);
        }
        if (!TextUtils.isEmpty(getCountry())) {
            String countryLine = getCountry();
            if (!TextUtils.isEmpty(addressBuilder))
                countryLine = ", " + countryLine;
            addressBuilder.append(countryLine);
        }
        return addressBuilder.toString();
    }


    /**
     * Reads the attendee column layout by column name. Address parts and company are not touched
     * and keep their earlier values, and the title comes from FULL_NAME.
     */
    public void setAttendeeContactDetailValues(Cursor control){
        int columnUUIDIndex = control.getColumnIndex("UUID");
        uuid = control.getString(columnUUIDIndex);

        int columnWEBSITEIndex = control.getColumnIndex("WEBSITES");
        String tempwebSites = control.getString(columnWEBSITEIndex);
        // Attendee websites are split on "|" rather than on the comma used by getWebsitesVector;
        // blank or one-character text gives null.
        if (tempwebSites != null && tempwebSites.trim().length() > 1) {
            webSites = new Vector<>(NetworkingUtils.stringToArrayList(tempwebSites, "|"));
        } else {
            webSites = null;
        }

        int columnPHONEIndex = control.getColumnIndex("PHONE");
        String tempPhones = control.getString(columnPHONEIndex);
        // Unlike the other setters, this parses phones with no length check, so whatever
        // Phone.getPhoneVector returns for null or blank text is kept.
        phones = Phone.getPhoneVector(tempPhones);

        int columnEmailIndex = control.getColumnIndex("EMAIL");
        String tempEmails = control.getString(columnEmailIndex);
        // The whole column becomes one Email without splitting; an empty column leaves the
        // previous email list in place rather than setting null.
        if (!TextUtils.isEmpty(tempEmails)) {
            Vector<Email> tempMails = new Vector<Email>();
            Email mail = new Email();
            mail.setAddress(tempEmails);
            tempMails.add(mail);
            email = tempMails;
        }
        int columnTWITTERIndex = control.getColumnIndex("TWITTER");
        twitter = control.getString(columnTWITTERIndex);
        int columnXINGIndex = control.getColumnIndex("XING");
        xing = control.getString(columnXINGIndex);
        int columnLINKEDINIndex = control.getColumnIndex("LINKEDIN");
        linkedInd = control.getString(columnLINKEDINIndex);
        int fullNameIndex = control.getColumnIndex("FULL_NAME");
        title = control.getString(fullNameIndex);
    }
    
    /**
     * Copies the current row into ContentValues so that columns are read by name; only title,
     * uuid, websites, phones and emails are set, and the rest keep their earlier values.
     */
    public void setMoreTabValues(Cursor control) {
        ContentValues vals = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(control, vals);
        title = vals.getAsString(EntityColumns.TITLE);
        uuid = vals.getAsString(EntityColumns.MORE_TAB.UUID);
        webSites = getWebsitesVector(vals.getAsString(EntityColumns.MORE_TAB.WEBSITE));
        phones = getPhonesVector(vals.getAsString(EntityColumns.MORE_TAB.PHONE));
        email = getEmailsVector(vals.getAsString(EntityColumns.MORE_TAB.EMAIL));
    }
    
    /**
     * Uses the same row copy as setMoreTabValues. For people, isPerson takes company and uses
     * FULL_NAME as the title; for other entities it uses the TITLE column and leaves company
     * unchanged.
     */
    public void setContactDetailsValues(Cursor control, boolean isPerson) {
        ContentValues vals = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(control, vals);
        uuid = vals.getAsString(EntityColumns.UUID);
        country = vals.getAsString(EntityColumns.COUNTRY);
        city = vals.getAsString(EntityColumns.CITY);
        zip = vals.getAsString(EntityColumns.ZIP);
        address = vals.getAsString(EntityColumns.ADDRESS);
        webSites = getWebsitesVector(vals.getAsString(EntityColumns.WEBSITE));
        phones = getPhonesVector(vals.getAsString(EntityColumns.PHONE));
        email = getEmailsVector(vals.getAsString(EntityColumns.EMAIL));
        if (isPerson) {
            company = vals.getAsString(EntityColumns.COMPANY);
            title = vals.getAsString(EntityColumns.FULL_NAME);
        } else {
            title = vals.getAsString(EntityColumns.TITLE);
        }
    }

    /**
     * Returns null for a null or empty cursor; otherwise it moves to the first row and fills a new
     * instance with the setter that matches the alias. SESSION rows are read as people, and any
     * alias not listed is read like a booth. The cursor is not closed here.
     */
    public static ContactDetail getContactDetailsForEntityFromCursor(Cursor contactDetailsCursor, DatabaseEntityHelper.DatabaseEntityAliases alias){
        ContactDetail cd = null;
        if (contactDetailsCursor != null && contactDetailsCursor.getCount() > 0 && contactDetailsCursor.moveToFirst()) {
            cd = new ContactDetail();
            switch (alias) {
                case BOOTH:
                case PRODUCT:
                    cd.setContactDetailsValues(contactDetailsCursor, false);
                    break;
                case SESSION:
                case PERSON:
                case PEOPLE:
                case SPEAKER:
                    cd.setContactDetailsValues(contactDetailsCursor, true);
                    break;
                case MORE_TAB:
                    cd.setMoreTabValues(contactDetailsCursor);
                    break;
                case ATTENDEES:
                    cd.setAttendeeContactDetailValues(contactDetailsCursor);
                    break;
                default:
                    cd.setContactDetailsValues(contactDetailsCursor, false);
            }
        }
        return cd;
    }


    /**
     * The cursor is closed in finally, even if filling the object throws; a null cursor from the
     * query passes through and yields null.
     */
    public static ContactDetail getContactDetailsForEntity(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases alias){
        //we will first generate query to be addressed to the database
        DBQuery dbQuery = getContactDetailDBQueryForEntity(context, uuid, alias);
        Cursor contactDetailsCursor = dbQuery.toCursor(context);
        //then using this query we will fetch data from database and put it in contact detail object
        try {
            return getContactDetailsForEntityFromCursor(contactDetailsCursor, alias);
        } finally {
            if (contactDetailsCursor != null)
                contactDetailsCursor.close();
        }
    }

    /**
     * Picks the query builder for the alias. Attendee queries come from a list query converted to
     * a DBQuery, and unlisted aliases use the booth query with the given alias.
     */
    public static DBQuery getContactDetailDBQueryForEntity(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases alias) {
        DBQuery dbQuery;
        switch (alias) {
            case BOOTH:
                dbQuery = DBQueriesProvider.getBoothContactDetailsQuery(uuid, alias);
                break;
            case PRODUCT:
                dbQuery = DBQueriesProvider.getProductContactDetailsQuery(uuid);
                break;
            case SESSION:
                dbQuery = DBQueriesProvider.getSessionOrganizerContactDetailsQuery(uuid);
                break;
            case PERSON:
            case PEOPLE:
            case SPEAKER:
                dbQuery = DBQueriesProvider.getPersonContactDetailsQuery(uuid);
                break;
            case MORE_TAB:
                dbQuery = DBQueriesProvider.getMoreTabContactDetailsQuery(context, uuid);
                break;
            case ATTENDEES:
                ListQueryProvider listQueryProvider = DBQueriesProvider.getAttendeeContactDetailsQuery(uuid);
                dbQuery = DBQueriesProvider.getDBQueryFromListQueryProvider(listQueryProvider);
                break;
            default:
                dbQuery = DBQueriesProvider.getBoothContactDetailsQuery(uuid, alias);
        }
        return dbQuery;
    }

    /**
     * Returns a parenthesised SQL condition with a leading space, true when any of the seven
     * listed contact columns has non-empty text, so it can be added to a larger WHERE clause; the
     * social columns are not checked.
     */
    public static String getContactDetailsSubQuery() {
        String contactDetailsTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL);
        String contactDetailQuery = " ("
                + "length(" + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.CITY + ") >0 or "
                + "length(" + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.COUNTRY + ") >0 or "
                + "length(" + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.ZIP + ") >0 or "
                + "length(" + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.ADDRESS + ") >0 or "
                + "length(" + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.WEBSITE + ") >0 or "
                + "length(" + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.PHONE + ") >0 or "
                + "length(" + contactDetailsTable + "." + EntityColumns.CONTACT_DETAIL.EMAIL + ") >0)";
        return contactDetailQuery;
    }

    /**
     * All three helpers share one rule: null, or text whose trimmed length is 0 or 1, gives null
     * instead of a parsed list, so a lone separator such as "," counts as no data.
     */
    private Vector<Phone> getPhonesVector(String phonesString) {
        if (phonesString != null && phonesString.trim().length() > 1) {
            return Phone.getPhoneVector(phonesString);
        } else {
            return null;
        }
    }

    /**
     * Websites in this layout are comma-separated.
     */
    private Vector<String> getWebsitesVector(String websitesString){
        if (websitesString != null && websitesString.trim().length() > 1) {
            return DatabaseUtils.getVectorFromCommaSeparatedString(websitesString);
        } else {
            return null;
        }
    }

    private Vector<Email> getEmailsVector(String emailsString){
        if (emailsString != null && emailsString.trim().length() > 1) {
            return Email.getEmailVector(emailsString);
        } else {
            return null;
        }
    }

}
