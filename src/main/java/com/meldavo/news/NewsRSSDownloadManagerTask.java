package com.meldavo.news;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Background job that reads the news feed URL from the database, downloads and parses the RSS or
 * Atom feed, and upserts each item by guid. Every failure is only printed, and the task returns
 * nothing to onPostExecute.
 */
public class NewsRSSDownloadManagerTask extends AsyncTask<Void, Void, Void> {

    public static final String RRS_FEED = "news_feed";
    /**
     * Replaced on every run and filled by the parser as elements arrive.
     */
    public ArrayList<NewsRSSItem> itemlist = null;

    Context context;

    public NewsRSSDownloadManagerTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A fresh list per run, so items from an earlier execution are never saved again.
            itemlist = new ArrayList<>();
            // get the rss feed url for selected event
            String newsFeedUrl = getRSSNewsUrl();
            // An empty or null URL skips every step, leaving the saved URL and the cached news as
            // they are. The URL is saved, and stale news deleted, before the download, so a failed
            // download still leaves the table cleared for the new URL.
            if (!TextUtils.isEmpty(newsFeedUrl)) {
                // spool the current news feed url to shared preferences
                saveRSSNewsUrlToPreferences(newsFeedUrl);
                // retrieve the rss feed data
                retrieveRSSFeed(newsFeedUrl, itemlist);
                // check the rss feed item guid against database records and update accordingly
                saveRSSFeedInDatabase(itemlist);
            }
        } catch (Exception e) {
            // Any exception ends the run, but items already written to the database stay.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }


    /**
     * Get the news RSS feed url from the DB
     *
     * @return the RSS feed URL as String
     */
    private String getRSSNewsUrl() {
        // Stays null when the query returns no rows.
        String newsFeedUrl = null;
        // database query to fetch the news rss feed url
        Cursor cursor = DBQueriesProvider.getMoreTabQuery(context, EntityColumns.TITLE, RRS_FEED, null, true, true).toCursor(context);
        // copy the data from cursor into content values
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // move the cursor to the first entry
                ContentValues cv = new ContentValues();
                cursor.moveToFirst();
                DatabaseUtils.copyCursorToContentValues(cursor, cv);
                // The URL is the VALUE column of the first matching row.
                newsFeedUrl = cv.getAsString(EntityColumns.MORE_TAB.VALUE);
                // close the cursor
                cursor.close();
            }
        }
        return newsFeedUrl;
    }


    /**
     * Store or Update the RSS feed url in shared preferences for future reference
     *
     * @param newsFeedUrl
     */
    private void saveRSSNewsUrlToPreferences(String newsFeedUrl) {
        // get the previously saved RSS Feed url
        String savedNewsRssFeedUrl = EventsManager.getEventSharedPreferences(context).getString(RRS_FEED, null);
        // if the newsFeedUrl is new delete the records created using the previous feed url
        if (newsFeedUrl != null && !newsFeedUrl.equals(savedNewsRssFeedUrl)) {
            // current feed url is different from saved rss feed url, Delete the older news feed items
            context.getContentResolver().delete(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS), null, null);
        }
        // update the shared preferences with savedRSS news feed url for future reference
        EventsManager.getEventSharedPreferences(context).edit().putString(RRS_FEED, newsFeedUrl).commit();
    }


    /**
     * Retrieve the rss feed data from the web. Parse it using Sax parser and store the items
     * into the arrayList which is supplied as a parameter.
     *
     * @param newsFeedUrl
     * @param itemlist
     */
    private void retrieveRSSFeed(String newsFeedUrl, ArrayList<NewsRSSItem> itemlist) {
        try {
            // A null URL downloads nothing and leaves the list empty.
            if (newsFeedUrl != null) {
                // handle to the news parser
                NewsRSSParser theRssHandler = new NewsRSSParser(itemlist);
                // retrieve the rss url connection
                URL rssUrl = new URL(newsFeedUrl);
                SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                // the handler reads local names, which only a namespace-aware parser reports
                saxFactory.setNamespaceAware(true);
                SAXParser saxParser = saxFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                xmlReader.setContentHandler(theRssHandler);
                // The feed is written to a temp file under the app's private "temp" directory so
                // its declared encoding can be read before parsing.
                File rssTemp = File.createTempFile("rss", "xml", context.getDir("temp", 0));
                FileUtils.copyInputStreamToFile(rssUrl.openStream(), rssTemp);
                // get the encoding type from the file
                String encoding = getXmlEncodingFromFile(rssTemp);
                InputSource is = new InputSource(new FileInputStream(rssTemp));
                // Any declared name starting with "iso-8859-1", in any case, is passed to the
                // parser as "ISO-8859-1".
                if (encoding != null && encoding.toLowerCase().startsWith("iso-8859-1")) {
                    is.setEncoding("ISO-8859-1");
                } else {
                    // Other names are passed as declared. When none was found this is null, and
                    // the parser works out the encoding from the bytes.
                    is.setEncoding(encoding);
                }
                xmlReader.parse(is);

                // Reached only when the download and the parse both complete.
                if (rssTemp != null) {
                    com.meldavo.utils.FileUtils.deleteFile(rssTemp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first double-quoted value after the word "encoding" on the first line that
     * contains it. It returns null when no line contains it or when reading fails.
     */
    private String getXmlEncodingFromFile(File rssTemp) {
        String encoding = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(rssTemp));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains("encoding")) {
                    // For <?xml version="1.0" encoding="UTF-8"?> the quote after "encoding" is at
                    // index 30, so the value starts at 31 and ends before the quote at 36, giving
                    // "UTF-8".
                    int startIndex = line.indexOf("\"", line.indexOf("encoding")) + 1;
                    int endIndex = line.indexOf("\"", startIndex + 1);
                    encoding = line.substring(startIndex, endIndex);
                    break;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoding;
    }

    /**
     * Process the rss items and check them against guid in the database and update or store the rss feed
     * information.
     *
     * @param itemlist
     */
    private void saveRSSFeedInDatabase(ArrayList<NewsRSSItem> itemlist) {
        // An exception stops the loop, and items before it stay saved. When two items share a
        // guid, the later one overwrites the earlier.
        try {
            for (int i = 0; i < itemlist.size(); i++) {
                // get the rss item
                NewsRSSItem item = itemlist.get(i);
                // retrieve the guid
                String guid = item.getGuid();

                // Insert and update write the same columns. Only insert adds READ=false, so an
                // update keeps the user's read state.
                ContentValues cv = getContentValuesForRssItem(item);

                // Query to check if the entry is already cached
                Cursor newsCursor = DBQueriesProvider.getEventNewsFirstRowQuery(guid).toCursor(context);
                // A null cursor skips the item, including its enclosures.
                if (newsCursor != null) {

                    // there is no record with the given guid
                    if (newsCursor.getCount() == 0) {
                        // perform the insert operation
                        insertRssNewsInDatabase(cv);
                    } else {
                        // perform update operation
                        updateRssNewsInDatabase(cv, guid);
                    }

                    // Enclosures are replaced rather than merged: all rows for the guid are
                    // deleted and the current ones inserted, so repeated runs never duplicate
                    // them.
                    List<Enclosure> enclosures = item.getEnclosures();
                    // remove the previous enclosure entries
                    DBQueriesProvider.deleteEventNewsEnclosures(context, guid);
                    // insert them into database for the current guid
                    for (Enclosure enclosure : enclosures) {
                        insertRssNewsEnclosure(guid, enclosure);
                    }

                    newsCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title comes back HTML-decoded from getTitle. The publish date is epoch millis, or 0 when
     * it could not be parsed.
     */
    private ContentValues getContentValuesForRssItem(NewsRSSItem item) {
        ContentValues cv = new ContentValues();
        cv.put(EntityColumns.EVENT_NEWS.UUID, item.getGuid());
        cv.put(EntityColumns.EVENT_NEWS.TITLE, item.getTitle());
        cv.put(EntityColumns.EVENT_NEWS.DESCRIPTION, item.getDescription());
        cv.put(EntityColumns.EVENT_NEWS.LINK, item.getLink());
        cv.put(EntityColumns.EVENT_NEWS.PUB_DATE, item.getPubDate());
        cv.put(EntityColumns.EVENT_NEWS.ENCLOSURE_URL, item.getEnclosing_url());
        cv.put(EntityColumns.EVENT_NEWS.IMAGE_URL, item.getImage_url());
        cv.put(EntityColumns.EVENT_NEWS.SUMMARY, item.getSummary());
        return cv;
    }


    /**
     * Update the RSS news in database for the key-values provided in content value
     *
     * @param cv      content values to be updated
     * @param guid    the unique id for the record to be updated
     */
    private void updateRssNewsInDatabase(ContentValues cv, String guid) {
        // update the record corresponding to the guid
        db().update(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS), cv, EntityColumns.UUID + "=?", new String[]{guid});

    }

    /**
     * Insert a new RSS News in the database. Also add the default values for "unread" news
     *
     * @param cv contain the column values to be inserted
     */
    private void insertRssNewsInDatabase(ContentValues cv) {
        // news is by default unread
        cv.put(EntityColumns.EVENT_NEWS.READ, false);
        // insert the new event news item
        db().insert(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS), cv);
    }

    /**
     * Insert the enclosures for corresponding rss news into the
     * database for their guid in a new entry.
     *
     * @param guid
     * @param enclosure
     */
    private void insertRssNewsEnclosure(String guid, Enclosure enclosure) {
        // content values to be inserted
        ContentValues contentValues = new ContentValues();
        // A fresh random 130-bit id in base 32 (at most 26 characters). Reinserted enclosures
        // therefore get new ids on every run.
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.UUID, new BigInteger(130, new SecureRandom()).toString(32));
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.EVENT_NEWS_UUID, guid);
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_URL, enclosure.getUrl());
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_TYPE, enclosure.getType());
        // 0 when the feed gave no length or a non-numeric one.
        contentValues.put(EntityColumns.EVENT_NEWS_ENCLOSURES.FILE_SIZE, enclosure.getSize());
        // insert the event news enclosures
        db().insert(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES), contentValues);
    }

    /**
     * Get the database handle
     *
     * @return ContentResolver database handle
     */
    private ContentResolver db() {
        return context.getContentResolver();
    }


}
