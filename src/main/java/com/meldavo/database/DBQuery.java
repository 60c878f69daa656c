/*
 * Holds the parts of a content-provider query (alias, projection, selection, sort order) and turns
 * them into a CursorLoader, a Cursor, the first row as ContentValues, or a quoted value list. The
 * alias picks the content URI through DatabaseUtils, and only toCursorLoader falls back to the
 * application's content URI when the alias is null. The selection is passed with no arguments, so
 * any values must already be written into the where text.
 */
package com.meldavo.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;

public class DBQuery {

    //the aliases params will not be included if the query is parsed using custom SQL query
    DatabaseEntityHelper.DatabaseEntityAliases alias;
    /**
     * Projection, selection and sort order are passed unchanged to the provider.
     */
    String[] selectPart;
    String wherePart;
    String orderByPart;

    public DBQuery() {
    }

    public DBQuery(DatabaseEntityHelper.DatabaseEntityAliases alias, String[] selection, String condition, String orderBy) {
        this.alias = alias;
        this.selectPart = selection;
        this.wherePart = condition;
        this.orderByPart = orderBy;
    }

    public CursorLoader toCursorLoader(Context context){
        CursorLoader cursorLoader = new CursorLoader(context);
        if(alias == null)
            cursorLoader.setUri(MultiEventsApplication.getInstance().getContentURI());
        else
            cursorLoader.setUri(DatabaseUtils.getContentUri(alias));
        cursorLoader.setProjection(selectPart);
        cursorLoader.setSelection(wherePart);
        cursorLoader.setSortOrder(orderByPart);
        return cursorLoader;
    }

    public Cursor toCursor(Context context){
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = DatabaseUtils.getContentUri(alias);
        return contentResolver.query(contentUri, selectPart, wherePart, null, orderByPart);
    }

    /**
     * Runs the query and returns the first row, or null when there is no row, when the cursor is
     * null or when any exception is thrown; the cursor is closed after the copy.
     */
    public ContentValues toContentValues(Context context){
        ContentValues cv = null;
        try {
            Cursor cursor = toCursor(context);
            if (cursor != null) {
                if(cursor.moveToFirst()){
                    cv = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(cursor, cv);
                }
                cursor.close();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return cv;
    }

    /**
     * Works like toContentValues but on a cursor the caller already has; this method closes that
     * cursor, so the caller must not use it afterwards.
     */
    public ContentValues fromCursorToContentValues(Cursor cursor){
        ContentValues cv = null;
        try {
            if (cursor != null) {
                if(cursor.moveToFirst()){
                    cv = new ContentValues();
                    DatabaseUtils.copyCursorToContentValues(cursor, cv);
                }
                cursor.close();
            }
        } catch (Exception e) {
            //if an exception is thrown and the cursor is still not closed, close it
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * This does not override Object.toString. It reads the column named by EntityColumns.BOOTH
     * from every row and joins the values, each in single quotes, with ", ". For example, rows a
     * and b give "'a', 'b'", in the form of an SQL IN list, and no rows give an empty string.
     */
    public String toString(Context context){
        StringBuilder uuids = new StringBuilder();
        Cursor cursor = toCursor(context);
        if (cursor != null){
            if (cursor.moveToFirst()) {
                do {
                    String uuid_value = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH));
                    uuids.append("'" + uuid_value + "'");
                    if(!cursor.isLast()){
                        uuids.append(", ");
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return uuids.toString();
    }
}
