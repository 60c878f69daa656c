/*
 * Serves the app's SQLite tables through a ContentProvider, with one database file per current
 * event. Each URI path is a table name, and it maps through sUriMatcher to that table's index in
 * TABLE_NAMES. The provider opens one static helper lazily, on first use, at the path set by the
 * current event's "android_data" configuration. Other code reuses bulkInsert as a control channel:
 * closeDatabase and openDatabase send it an "action" value that drops or re-creates that helper.
 * Query, update, insert and delete send a change notification right away, or add the URI to
 * uriVector when bulkInsertingEnabled is set.
 */
package com.meldavo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.logging.LoggingUtils;

import java.util.Vector;

public class MultiEventContentProvider extends ContentProvider{
	
	/**
	 * Inner helper that only sets the version and size limit. It creates no tables, and upgrades
	 * change no schema.
	 */
	private  class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context, String databasePath) {
			super(context, databasePath, null, DATABASE_VERSION);
		}

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Only a read-only handle is swapped for a writable one and stamped with
        	// DATABASE_VERSION before the size limit is applied.
        	if(db.isReadOnly()){
        		db = getWritableDatabase();
        		db.setVersion(DATABASE_VERSION);
        	}
    		// The cap is 20,000,000 bytes.
    		db.setMaximumSize(20000000);
        }
        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Records the new version number and nothing else.
        	db.setVersion(newVersion);
		}
    }
	
	
	/**
	 * Position in this array is the UriMatcher code, so code 4 resolves to the EVENT table. To add
	 * a table, append an entry here.
	 */
	public static String[] TABLE_NAMES = new String[]{
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.DOCUMENT),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BRAND),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.CONTACT_DETAIL),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.VERSION),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MORE_TAB),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ANNOTATION),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SOCIAL_MEDIA),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH_LOCATION),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT_NEWS),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EVENT_NEWS_ENCLOSURES),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.NODE),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.EDGE),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MODERATOR),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MAP_ANNOTATION),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LISTS),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.ATTENDEES),
		DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SHORTEST_PATH)};
	
	private static final int DATABASE_VERSION = 1;
	/**
	 * Built once by addContentProviderURI, which must run before any query, update, insert or
	 * delete, because they all index TABLE_NAMES through it.
	 */
	private static UriMatcher sUriMatcher;
	public static final int BULK_INSERT_ACTION_CLOSE = 1;
	public static final int BULK_INSERT_ACTION_OPEN = 2;
    /**
     * Static, so it is shared with the static accessors. It is set to null by a close action and
     * rebuilt by the next getDatabaseHelper call.
     */
    private static DatabaseHelper dbHelperWriter;
    /**
     * When true, change notifications are held back and the affected URIs are collected in
     * uriVector.
     */
    private boolean bulkInsertingEnabled = false;
	/**
	 * URIs whose changes were not notified, each stored once thanks to a contains check before
	 * add.
	 */
	private Vector<Uri> uriVector = new Vector<Uri>();

	/**
	 * Synchronized so that concurrent first calls build only one helper. The path is read once, at
	 * creation, so a later event switch takes effect only after a close action.
	 */
	private synchronized DatabaseHelper getDatabaseHelper() {
		if(dbHelperWriter == null){
			dbHelperWriter = new DatabaseHelper(getContext(), getDatabasePath());
		}
		return dbHelperWriter;		
	}

	public static void addContentProviderURI(){
		if(sUriMatcher == null){
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			
			//add the content URI to the UriMatcher for each table
			for(int i = 0; i < TABLE_NAMES.length; i++){
				// Registers authority/tableName with code i. An unknown path matches NO_MATCH
				// (-1), which is not a valid array index.
				sUriMatcher.addURI(MultiEventsApplication.getInstance().getContentProvider(), TABLE_NAMES[i], i);
			}
		}
	}
	
	@Override
	public boolean onCreate() {
		// Nothing opens here; the database opens on first access, once a current event can supply
		// its path.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try{
	        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
	        // A sortOrder ending in "raw" means selection holds a full SQL statement. For example,
	        // "name raw" runs selection + " order by name", and "raw" alone adds no order clause.
	        if(sortOrder != null && sortOrder.endsWith("raw")){
	        	String orderByClause = sortOrder.replace("raw", "").trim(); 
		        cursor = db.rawQuery(selection + (TextUtils.isEmpty(orderByClause) ? "" : " order by " + orderByClause), selectionArgs);
	        }else{
		        String tableName = TABLE_NAMES[sUriMatcher.match(uri)];	        	
		        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder); 
	        }
	        // Any exception, including an unmatched URI, is caught and logged, so the caller gets
	        // a null cursor.
	        cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// This lookup sits outside the try, so an unmatched URI throws to the caller instead of
		// returning 0.
		String tableName = TABLE_NAMES[sUriMatcher.match(uri)];
		int count = 0;
		try {
			SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			count = db.update(tableName, values, selection, selectionArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
        if(!bulkInsertingEnabled){
            getContext().getContentResolver().notifyChange(uri, null);
        }else if(uriVector != null && !uriVector.contains(uri)){
            uriVector.add(uri);
        }
		
        return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		try {
			ContentValues values;
			if (initialValues != null) {
				values = new ContentValues(initialValues);
			} else {
				values = new ContentValues();
			}
	
			String tableName = TABLE_NAMES[sUriMatcher.match(uri)];
	        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
	        
			// db.insert returns -1 on failure. That skips the notify branch, so the table URI is
			// queued and returned without an id.
			long rowId = db.insert(tableName, null, values);
			if (!bulkInsertingEnabled && rowId > 0) {
				Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
				// The notification uses the table URI, not the row URI, so observers of the whole
				// table are told.
				getContext().getContentResolver().notifyChange(uri, null);
				return insertedUri;
			} else if (!uriVector.contains(uri)) uriVector.add(uri);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached in bulk mode, after a failed insert or after an exception; the URI comes back
		// unchanged.
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = TABLE_NAMES[sUriMatcher.match(uri)];
		// Stays -1 if the delete threw.
		int result = -1;
		try {
			SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			result = db.delete(tableName, selection, selectionArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
        // A delete that removed no rows or failed queues the URI the same way bulk mode does.
        if(!bulkInsertingEnabled && result > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }else{
        	try{
        		if(!uriVector.contains(uri))uriVector.add(uri);
        	} catch (Exception e) {
				e.printStackTrace();
        	}
        }
		
		return result;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets the same empty MIME type.
		return "";
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int action = 0;
		if(values != null){
			// Only the first element matters, and values must hold at least one entry. A null
			// array leaves the action at 0, which does nothing.
			action = values[0].getAsInteger("action");
		}
		
		switch(action){
			case BULK_INSERT_ACTION_CLOSE:{
				// getDatabaseHelper never returns null and builds a helper if none exists. The
				// helper is then closed and cleared, so the next access opens the current event's
				// path afresh.
				if(getDatabaseHelper() != null){
					dbHelperWriter.close();
					dbHelperWriter = null;
				}
			}break;
			case BULK_INSERT_ACTION_OPEN:{
				getDatabaseHelper();
			}break;
		}
	
		// Always reports zero rows, since nothing is inserted.
		return 0;
	}

	private String getDatabasePath(){
		String databasePath = null;
		try{
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if(currentEvent != null){
	    		DataConfiguration dataConfig = (DataConfiguration) currentEvent.getConfiguration("android_data");
	    		// A null path, from having no current event or from an exception, makes
	    		// SQLiteOpenHelper use an in-memory database.
	    		databasePath = dataConfig.getDatabasePath();
			}
		}catch(Exception e){
			String errorString = "Database path cannot be found. Attempt to restore data. (The app did not crash.)";
        	LoggingUtils.logMessage(errorString, e);
		}
		return databasePath;
	}
	
	public static void closeDatabase(Context context){

		ContentValues cv = new ContentValues();
		cv.put("action", BULK_INSERT_ACTION_CLOSE);
		// The EVENT URI only routes the call to this provider; bulkInsert ignores the URI and acts
		// on "action".
		context.getContentResolver().bulkInsert(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT), new ContentValues[]{cv});
	}
	
	public static void openDatabase(Context context){

		ContentValues cv = new ContentValues();
		cv.put("action", BULK_INSERT_ACTION_OPEN);
		context.getContentResolver().bulkInsert(DatabaseUtils.getContentUri(DatabaseEntityAliases.EVENT), new ContentValues[]{cv});
	}
	
	/**
	 * Returns true if the database helper exists and its database is open.
	 */
	public static boolean isDatabaseOpen(){
		// The helper is null between a close action and the next access, so this returns false
		// then.
		if(dbHelperWriter != null){
			return dbHelperWriter.getReadableDatabase().isOpen();
		}
		return false;
	}

	/**
	 * Returns the current database if it exists, null otherwise.
	 */
	public static SQLiteDatabase getCurrentDatabase(){
		// Returns null in the same window as isDatabaseOpen, between close and the next access.
		if(dbHelperWriter != null){
			return dbHelperWriter.getReadableDatabase();
		}
		return null;
	}
}
