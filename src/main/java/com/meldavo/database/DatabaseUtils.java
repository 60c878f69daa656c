package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventConfiguration;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.eventsmanager.configurations.DataConfiguration;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.Vertex;
import com.meldavo.map.navigation.ShortestPath;
import com.meldavo.packagemanager.PackageManager;
import com.meldavo.permissions.PermissionsManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.FileUtils;
import com.meldavo.utils.MeglinkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * Class used as helper for various database utility methods.
 */

public class DatabaseUtils {

    public static final String DATABASE_NAME_PREVIOUS_FILE_PATH = "DATABASE_NAME_PREVIOUS_FILE_PATH";
    public static final int DATABASE_VERSION = 1;

    /**
     * Used to load content provider Uri used in queries for loaders or content resolvers.
     *
     * @param entityAlias for which the tableUri is required.
     * @return entityUri Uri for the provided entityAlias
     */
    public static Uri getContentUri(DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        String tableName = DatabaseEntityHelper.getTableName(entityAlias);
        return Uri.withAppendedPath(MultiEventsApplication.getInstance().getContentURI(), tableName);
    }

    /**
     * Used to copy user specific data from an old database to a new one.
     *
     * @param oldDatabaseFilePath
     * @param newDatabaseFilePath
     *
     */
    public static void copyUserValuesToDatabase(File oldDatabaseFilePath, File newDatabaseFilePath) {
        try {
            copyUserValuesToDatabaseOrThrow(oldDatabaseFilePath, newDatabaseFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copyUserValuesToDatabaseOrThrow(File oldDatabaseFilePath, File newDatabaseFilePath) {
        System.out.println("fromDb.getPath():" + oldDatabaseFilePath.getPath());
        System.out.println("toDb.getPath():" + newDatabaseFilePath.getPath());
        // The old database is opened read-only and the new one read-write, so the copy can
        // never change the source.
        SQLiteDatabase fromDatabase = SQLiteDatabase.openDatabase(
                oldDatabaseFilePath.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        SQLiteDatabase toDatabase = SQLiteDatabase.openDatabase(
                newDatabaseFilePath.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // If the copy throws, both close calls are skipped and the handles stay open.
        copyEventNewsToDatabase(fromDatabase, toDatabase);
        fromDatabase.close();
        toDatabase.close();
    }

    /**
     * Used to copy data from EventNews table from fromDatabase database to toDatabase.
     *
     * @param fromDatabase Database where to read data from.
     * @param toDatabase Database to copy the data to.
     *
     */
    private static void copyEventNewsToDatabase(SQLiteDatabase fromDatabase, SQLiteDatabase toDatabase) {
        Cursor cursor = fromDatabase.query(DatabaseEntityHelper.getTableName(
                        DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS),
                null, null, null, null, null, null);
        if (cursor != null) {
            String[] columns = cursor.getColumnNames();
            ContentValues cv = new ContentValues();
            // The ContentValues object is reused across rows. That only works because every row
            // puts the same set of columns again before the insert.
            while (cursor.moveToNext()) {
                for (String column : columns) {
                    // Every column is read as a string, so blobs and numbers are copied as text;
                    // only a change to the column types would need this loop changed.
                    cv.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
                // The row id is dropped so the target table assigns its own id, and an old id can
                // never overwrite an unrelated row in the new database.
                cv.remove(EntityColumns.EVENT_NEWS._ID);
                // CONFLICT_REPLACE lets a copied row replace any row that clashes with it on a
                // unique constraint, so running the copy twice leaves the same rows rather than
                // throwing.
                toDatabase.insertWithOnConflict(DatabaseEntityHelper.getTableName(
                        DatabaseEntityHelper.DatabaseEntityAliases.EVENT_NEWS), null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            cursor.close();
        }
    }

    /**
     * Returns the ContentValues of the first entity found in the content provider with the provided values.
     *
     * @param context
     * @param entityAlias for the query
     * @param projection list of columns to put into the cursor. If null all columns are included.
     * @param query A filter declaring which rows to return, formatted as an SQL WHERE clause (excluding the WHERE itself).
     *              Passing null will return all rows for the given URI.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself).
     *                Passing null will use the default sort order, which may be unordered.
     * @return ContentValue of the fetched entity.
     */
    public static ContentValues getFirstRowValues(Context context, DatabaseEntityHelper.DatabaseEntityAliases entityAlias,
                                                  String[] projection, String query, String orderBy) {
        ContentValues fetchedValues = null;
        try {
            Cursor c = context.getContentResolver().query(getContentUri(entityAlias), projection,
                    query, null, orderBy);
            if (c != null && c.moveToFirst()) {
                fetchedValues = new ContentValues();
                copyCursorToContentValues(c, fetchedValues);
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fetchedValues;
    }

    /**
     * Used to copy column data and values from provided cursor to ContentValues. Cursor is
     * expected to be set at the row that contains the desired data.
     *
     * @param cursor
     * @param cv
     */
    public static void copyCursorToContentValues(Cursor cursor, ContentValues cv) {
        int count = cursor.getColumnCount();
        for (int i = 0; i < count; i++) {
            String columnName = cursor.getColumnName(i);
            // Any column whose name contains "binary" is read as a blob, and every other column as
            // a string. A binary column named otherwise would be read through getString.
            if (columnName.contains("binary")) {
                cv.put(columnName, cursor.getBlob(i));
            } else {
                cv.put(columnName, cursor.getString(i));
            }
        }
    }

    /**
     * @param context
     * @param uuid
     * @param entityAlias
     * @return the title for the provided uuid for the entity
     */
    public static String getMenuItemTitleFromDatabase(Context context, String uuid, DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        String title = "";
        String[] projection = {EntityColumns._ID, EntityColumns.TITLE};
        // The uuid is escaped into a quoted literal because this query path takes no selection
        // arguments.
        String query = EntityColumns.UUID + " =" + quoteSqlString(uuid);
        Cursor c = DBQueriesProvider.getQueryForEntity(context, entityAlias, projection, query, null).toCursor(context);
        if (c != null) {
            if (c.moveToFirst()) {
                title = c.getString(c.getColumnIndex(EntityColumns.TITLE));
            }
            c.close();
        }
        return title;
    }

    /**
     * @param context
     * @param meglink
     * @return the title for entity referred by meglink
     */
    public static String getTitleForMenuItemWithMeglink(Context context, String meglink) {
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        // This query passes the uuid as a bound argument instead. String.valueOf turns a null uuid
        // into the text "null" rather than a null argument.
        String query = EntityColumns.UUID + " =?";
        String[] queryArgs = {String.valueOf(uuid)};
        String title = "";
        DatabaseEntityHelper.DatabaseEntityAliases entityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        if (entityAlias != null) {
            Uri uri = getContentUri(entityAlias);
            String[] projection = {EntityColumns._ID, EntityColumns.TITLE};
            Cursor c = context.getContentResolver().query(uri, projection, query, queryArgs, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    title = c.getString(c.getColumnIndex(EntityColumns.TITLE));
                }
                c.close();
            }
        }
        return title;
    }

    /**
     * Used to copy user data from the current database to all available update databases
     * in the file system.
     *
     * @param context
     * @return true if the copy was successful, false otherwise.
     */
    public static boolean copyUserDataOnAllAvailableLanguageUpdateDatabases(Context context) {
        boolean result;
        try {
            Event currentEvent = EventsManager.getInstance().getCurrentEvent();
            if (currentEvent != null) {
                String eventIdentifier = currentEvent.getIdentifier();
                File eventPackageDirectory = PackageManager.getInstance().getSubpackageDirectory(
                        eventIdentifier, "android_data");
                File eventPackageUpdateDirectory = PackageManager.getInstance().getSubpackageUpdateDirectory(
                        eventIdentifier, "android_data");
                String databaseName = ((DataConfiguration) currentEvent.getConfiguration(
                        "android_data")).getDatabaseName();
                // The provider's database is closed before the copy loop, and nothing in this
                // method reopens it.
                MultiEventContentProvider.closeDatabase(context);
                String dataUpdatesDirectory = eventPackageUpdateDirectory.getPath() + File.separator + "android_data";
                ArrayList<String> availableDatabaseUpdateFiles = FileUtils.getListOfFilesInDirectory(dataUpdatesDirectory);
                for (String fileName : availableDatabaseUpdateFiles) {
                    // Only files whose names begin with "database" in the update directory receive
                    // user data. Each of them is filled from the single current database.
                    if (fileName.startsWith("database")) {
                        DatabaseUtils.copyUserValuesToDatabaseOrThrow(new File(eventPackageDirectory.getPath() + File.separator + databaseName),
                                new File(dataUpdatesDirectory + File.separator + fileName));
                    }
                }
            }
            // This also reports success when there is no current event and nothing was copied.
            result = true;
        } catch (Exception e) {
            String message = "Copy user data on new database failed. (The app did not crash.)";
            LoggingUtils.logMessage(message, e);
            result = false;
        }
        return result;
    }

    /**
     * Used to copy user data from the previous event package database to the current one
     * and to remember the current database path.
     *
     * @param context
     */
    public static void copyUserValuesFromPreviousToCurrentDatabase(Context context) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            String currentDatabasePath = ((DataConfiguration) currentEvent.getConfiguration(
                    "android_data")).getDatabasePath();
            String previousDatabasePath = EventsManager.getEventSharedPreferences(context)
                    .getString(DATABASE_NAME_PREVIOUS_FILE_PATH, null);
            // The copy runs only when a previous path was stored and differs from the current
            // path. On the first run it is skipped, and only the path is recorded.
            if (!TextUtils.isEmpty(previousDatabasePath)
                    && !currentDatabasePath.equals(previousDatabasePath)) {
                DatabaseUtils.copyUserValuesToDatabase(new File(previousDatabasePath),
                        new File(currentDatabasePath));
            }
            // The current path is stored even when the copy was skipped, so the next call compares
            // against this database.
            EventsManager.getEventSharedPreferences(context).edit().putString(
                    DATABASE_NAME_PREVIOUS_FILE_PATH, currentDatabasePath).commit();
        }
    }

    /**
     * This method is used to delete the current data package version files and replace them
     * with the backup ones. Should be used after an update fails.
     *
     * @param context
     */
    public static void restoreDataPackageAfterUnsuccessfulUpdate(Context context) {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            // The order matters: delete the current and update files, close the database, promote
            // the temporary backup, then reopen. Reopening before the rename would open the wrong
            // file, or no file at all.
            currentEvent.deleteCurrentAndUpdatePackageFiles("android_data");
            MultiEventContentProvider.closeDatabase(context);
            currentEvent.renameTmpToCurrentPackageFile("android_data");
            MultiEventContentProvider.openDatabase(context);
            // Permissions and configuration are reapplied after reopening so that they match the
            // restored package.
            PermissionsManager.getInstance(context).applyContentPermissionsToCurrentEvent();
            EventConfiguration configuration = currentEvent.getConfiguration("android_data");
            configuration.update();
        }
    }

    /**
     * @return true if the downloaded data package is waiting to be installed
     */
    public static boolean downloadedDataPackageIsWaitingToBeInstalled() {
        Event currentEvent = EventsManager.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            File updateFile = PackageManager.getInstance().getSubpackageUpdateDirectory(
                    currentEvent.getIdentifier(), "android_data");
            // An existing update directory for the data subpackage is taken to mean a downloaded
            // package is waiting to be installed.
            if (updateFile != null && updateFile.exists() && updateFile.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used to reset the data package version given in the server package config and saved in preferences.
     */
    public static void resetDataPackageVersion() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event != null) {
            // The version is reset first and update() runs afterwards, so the reset value is the
            // one that gets applied.
            event.getConfiguration("android_data").resetVersion();
            event.getConfiguration("android_data").update();
        }
    }

    /**
     * Method used to check if the database is readable
     *
     * @param context
     * @return true if the database is readable
     */
    public static boolean isDatabaseReadable(Context context) {
        // A readable database is judged only by whether Event.getVersion returns a non-empty
        // version.
        String version = Event.getVersion(context);
        return !TextUtils.isEmpty(version);
    }

    /**
     * Used to check if there is any data with values equal to the provided to be filtered by.
     *
     * @param context
     * @param alias
     * @param entityColumn
     * @return true if the button should be bright, false if it should be dimmed.
     */
    public static boolean isFavoritesFilterForEntityEnabled(Context context, DatabaseEntityHelper.DatabaseEntityAliases alias, String entityColumn) {
        boolean isButtonBright = false;
        String[] projectionFullTable = new String[]{"count(*)"};
        Cursor fullTableCursor = DBQueriesProvider.getQueryForEntity(context, alias, projectionFullTable, null, null).toCursor(context);
        if (fullTableCursor != null) {
            if (fullTableCursor.moveToFirst()) {
                int tableRowsCount = fullTableCursor.getInt(0);
                Cursor asteriskCursor = DBQueriesProvider.getQueryForEntity(context, alias, projectionFullTable,
                        entityColumn + "='*'", null).toCursor(context);
                if (asteriskCursor != null) {
                    if (asteriskCursor.moveToFirst()) {
                        int rowsWithAsteriskCount = asteriskCursor.getInt(0);
                        asteriskCursor.close();
                        // The filter stays bright only when some rows are not marked '*'. For
                        // example, 10 rows with 10 starred gives dimmed, and 10 rows with 7
                        // starred gives bright. An empty table gives 0 < 0, which is dimmed.
                        isButtonBright = rowsWithAsteriskCount < tableRowsCount;
                    }
                }
                fullTableCursor.close();
            }
        }
        return isButtonBright;
    }

    /**
     * Used to check if tracks should be enabled for the provided session type.
     *
     * @param fragmentActivity
     * @param query            for checking if tracks should be enabled for def. sessionType
     * @param entityAlias      for which the tableUri is required.
     * @return true if the track icon it's enabled
     */
    public static boolean isTracksForEntityEnabled(FragmentActivity fragmentActivity, String query, DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        boolean shouldTrackIconBeUsed = false;
        // NULLIF maps an empty track uuid to NULL, so both NULL and '' count as having no track.
        String trackUuidNotNull = "NULLIF(" + EntityColumns.TRACK_UUID + ", '') IS NOT NULL";
        String trackQuery = "";
        if (!TextUtils.isEmpty(query)) {
            trackQuery = trackUuidNotNull.concat(" and ").concat(query);
        } else {
            trackQuery = trackUuidNotNull;
        }
        String[] projection = new String[]{"count(" + EntityColumns.UUID + ")"};
        Cursor c = DBQueriesProvider.getQueryForEntity(fragmentActivity, entityAlias, projection, trackQuery, null).toCursor(fragmentActivity);
        if (c != null && c.moveToFirst()) {
            int counter = c.getInt(0);
            if (counter > 0) {
                // The cursor is already on its first row here, so this evaluates to true.
                shouldTrackIconBeUsed = c.moveToFirst();
            } else {
                shouldTrackIconBeUsed = false;
            }
            c.close();
        }
        return shouldTrackIconBeUsed;
    }

    /**
     * Used to get a cursor for the sessions that are held on the given day.
     *
     * @param fragmentActivity
     * @param startMillis
     * @param query
     * @return the cursor to iterate for the specific day
     */
    public static Cursor getCursorForSessionDay(FragmentActivity fragmentActivity, long startMillis, String query) {
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.setTimeInMillis(startMillis);
        // Adding one DAY_OF_MONTH in the local calendar keeps days that fall on a daylight-saving
        // change correct, where a fixed 86,400,000 ms would not.
        endOfDay.add(Calendar.DAY_OF_MONTH, 1);
        long endSelectedDay = endOfDay.getTimeInMillis();

        StringBuilder queryBuilder = new StringBuilder();
        // The range is half-open, [start, start + 1 day), so a session that starts exactly at the
        // next midnight belongs to the next day.
        String timeQuery = EntityColumns.SESSION.START_TIME_EPOCH + ">=" + startMillis + " and " + EntityColumns.SESSION.START_TIME_EPOCH + "<" + endSelectedDay;
        if (!TextUtils.isEmpty(query)) {
            // Both parts are wrapped in parentheses so that an OR inside the caller's query cannot
            // escape the time range.
            queryBuilder.append("(").append(timeQuery).append(") and (").append(query).append(")");
        } else {
            queryBuilder.append(timeQuery);
        }
        String queryString = queryBuilder.toString();

        String[] projection = {EntityColumns.SESSION.START_TIME_EPOCH};

        Cursor cursor = DBQueriesProvider.getQueryForEntity(
                fragmentActivity, DatabaseEntityHelper.DatabaseEntityAliases.SESSION, projection, queryString, null).toCursor(fragmentActivity);

        if (cursor != null) {
            // An empty result is returned as null rather than an empty cursor, and that cursor is
            // not closed. When a cursor is returned, it is already positioned on its first row.
            if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
                cursor = null;
            }
        }
        return cursor;
    }

    /**
     * Used to check if the column exists in the table of the provided entity
     *
     * @param context
     * @param databaseEntityAlias
     * @param columnToCheck
     * @return true if the column exists
     */
    public static boolean columnInDBTableExists(Context context, DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias, String columnToCheck) {
        boolean result = false;
        try {
            DBQuery query = new DBQuery();
            query.alias = databaseEntityAlias;
            // The cursor's column names are checked, not its rows. Selecting the checked column is
            // therefore enough, and a query error caused by a missing column is caught below as
            // false.
            query.selectPart = new String[]{"count(*)", columnToCheck};
            Cursor mCursor = query.toCursor(context);
            if (mCursor != null) {
                result = mCursor.getColumnIndex(columnToCheck) != -1;
                mCursor.close();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Method to check if a DB Table is populated
     *
     * @param context
     * @param databaseEntityAlias
     * @return true if the table is populated
     */
    public static boolean isTablePopulated(Context context, DatabaseEntityHelper.DatabaseEntityAliases databaseEntityAlias) {
        DBQuery query = new DBQuery();
        query.alias = databaseEntityAlias;
        Cursor cursor = query.toCursor(context);
        return cursor != null && cursor.getCount() >= 1;
    }

    /**
     * Gets the shortestPath from the DB for a given Shortest path UUId
     *
     * @param context
     * @param uuid
     * @return the shortest path object for given uuid
     */
    public static ShortestPath getShortestPathFromDB(Context context, String uuid) {
        ShortestPath shortestPath = null;
        DBQuery query = new DBQuery();
        query.alias = DatabaseEntityHelper.DatabaseEntityAliases.SHORTEST_PATH;
        query.wherePart = EntityColumns.SHORTEST_PATH.UUID + "=" + quoteSqlString(uuid);
        Cursor cursor = query.toCursor(context);
        ContentValues contentValues = query.fromCursorToContentValues(cursor);
        if (contentValues != null) {
            shortestPath = new ShortestPath(context, contentValues);
        }
        return shortestPath;
    }

    /**
     * Used to check if an uuid exists in the database for the provided entityAlias.
     *
     * @param context
     * @param entityAlias for the query
     * @param uuid        for the searched entity
     * @return true if the entity exists, false otherwise.
     */
    public static boolean uuidForEntityExistsInDB(Context context, DatabaseEntityHelper.DatabaseEntityAliases entityAlias, String uuid) {
        // The result starts as true and is set to false only when no row is found or an exception
        // is thrown.
        boolean result = true;
        try {
            DBQuery query = new DBQuery();
            query.alias = entityAlias;
            query.selectPart = new String[]{EntityColumns._ID};
            query.wherePart = EntityColumns.UUID + "=" + quoteSqlString(uuid);
            Cursor mCursor = query.toCursor(context);
            if (mCursor == null || !mCursor.moveToFirst()) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * @param context
     * @param meglink
     * @return true if the meglink is accessible, false otherwise.
     */
    public static boolean isMeglinkAccessible(Context context, String meglink) {
        // An empty meglink, or one without a real entity, counts as accessible. An unknown uuid
        // also counts as accessible.
        boolean accessible = true;
        if (!TextUtils.isEmpty(meglink)) {
            DatabaseEntityHelper.DatabaseEntityAliases entityAlias = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
            if (entityAlias != null && !entityAlias.toString().equalsIgnoreCase(
                    DatabaseEntityHelper.DatabaseEntityAliases.NONE.toString())) {
                String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
                // Once the uuid is known to exist, the meglink is accessible only if the entity
                // query still returns the row.
                if (DatabaseUtils.uuidForEntityExistsInDB(context, entityAlias, uuid)) {
                    boolean multipleRows = false; //used when the query needs to return multiple rows. (ex. person search)
                    Cursor cursor = DBQueriesProvider.getFirstRowQueryForEntity(context, entityAlias,
                            EntityColumns.UUID, uuid, multipleRows).toCursor(context);
                    if (cursor == null || !cursor.moveToFirst()) {
                        accessible = false;
                    }
                }
            }
        }
        return accessible;
    }

    /**
     * @param commaSeparatedString to be parsed
     * @return comma separated string as vector
     */
    public static Vector<String> getVectorFromCommaSeparatedString(String commaSeparatedString) {
        // split drops trailing empty strings, so "a,b," gives [a, b], while ",a" gives ["", a]. A
        // null input gives an empty vector.
        return commaSeparatedString != null ? new Vector<String>(
                Arrays.asList(commaSeparatedString.split(","))) : new Vector<String>();
    }

    /**
     * @param value to be used as a string literal in a WHERE clause
     * @return the value quoted as an SQL string literal
     */
    private static String quoteSqlString(String value) {
        // String.valueOf turns a null value into the literal 'null', so a null uuid matches only
        // the text "null".
        return android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * @param spaceSeparatedString to be parsed
     * @return space separated string as vector
     */
    public static Vector<String> getVectorFromSpaceSeparatedString(String spaceSeparatedString) {
        // Consecutive spaces produce empty entries, so "a  b" gives [a, "", b].
        return spaceSeparatedString != null ? new Vector<String>(
                Arrays.asList(spaceSeparatedString.split(" "))) : new Vector<String>();
    }


    /**
     * @param context
     * @param annotationUuid to get the map node for
     * @return map node for the annotation
     */
    public static Vertex getNodeForAnnotation(Context context, String annotationUuid) {
        Cursor annotationNodeCursor = DBQueriesProvider.
                getNodeQuery(context, EntityColumns.ANNOTATION_UUID, annotationUuid, null).toCursor(context);
        Vertex node = null;
        if (annotationNodeCursor != null && annotationNodeCursor.moveToFirst()) {
            ContentValues nodesValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(annotationNodeCursor, nodesValues);
            node = new Vertex(nodesValues);
            annotationNodeCursor.close();
        }
        return node;
    }
}
