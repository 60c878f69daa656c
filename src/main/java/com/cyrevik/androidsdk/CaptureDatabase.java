/*
 * Stores event payloads as text rows in one SQLite table, returns them oldest first with their
 * rowids, and deletes them up to a given rowid once they have been sent. One writable handle,
 * opened when the instance is built, serves every query, insert and delete.
 */
package com.cyrevik.androidsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CaptureDatabase extends SQLiteOpenHelper {
    /**
     * Field initializers run after the super constructor, so the helper already has its name and
     * version when this opens the file, and opening may run onCreate or onUpgrade.
     */
    private SQLiteDatabase db = getWritableDatabase();

    public CaptureDatabase(Context context) {
        super(context, "capture", null, 2);
    }

    public Cursor queryCaptures() {
        // rowid is SQLite's implicit row key, so ordering by it gives insertion order and lets the
        // caller note the last row it read.
        return this.db.query("json_table", new String[]{"data", "rowid"}, null, null, null, null, "rowid");
    }

    public void insertPayload(String payload) {
        ContentValues values = new ContentValues();
        values.put("data", payload);
        this.db.insert("json_table", null, values);
    }

    /**
     * Deletes the payloads up to the last one a capture read; those stored since stay for the next.
     */
    public void clearCaptures(long lastRowId) {
        this.db.delete("json_table", "rowid <= ?", new String[]{String.valueOf(lastRowId)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE json_table (data TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Changing the schema version drops every stored payload, including any not yet sent.
        db.execSQL("DROP TABLE IF EXISTS json_table");
        onCreate(db);
    }
}
