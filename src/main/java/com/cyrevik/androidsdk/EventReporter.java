/*
 * Records app start, beacon scan, notification and conversion events by building a JSON object for
 * each and storing it as a database row, without sending anything at that point. A capture reads
 * all stored rows in order, wraps them in one envelope with device and app identifiers, posts it,
 * and on success deletes the rows it read. lastCapturedRowId carries the last row read from
 * buildPayload to sendCapture, so the two must run in that order on the same instance. runCapture
 * starts a CaptureTask with this reporter.
 */
package com.cyrevik.androidsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyrevik.androidsdk.utils.HttpHelper;

public class EventReporter {
    final private CaptureDatabase database;
    private String packageName;
    final private String androidId;
    /**
     * Starts at 0 and keeps its old value when buildPayload finds no rows.
     */
    private long lastCapturedRowId;

    public EventReporter(Context context) {
        this.database = new CaptureDatabase(context);
        this.androidId = getAndroidId(context);
        try {
            // If the lookup fails, packageName stays null, and JSONObject.put with a null value
            // leaves "aid" out of the envelope.
            this.packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    static String currentTimestamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; ZZZZZ
        // writes the zone offset with a colon, such as +01:00.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date());
    }

    private static String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date(timestamp));
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private JSONObject buildNotification(String promotionId, Beacon beacon, boolean dismissOnly) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("n", "notification");
        event.put("at", EventReporter.currentTimestamp());
        event.put("uuid", beacon.getUuid().toString());
        event.put("major", beacon.getMajor());
        event.put("minor", beacon.getMinor());
        event.put("cid", promotionId);
        // The flag is sent as 1 or 0, not as a JSON boolean.
        event.put("dis", dismissOnly ? 1 : 0);
        return event;
    }

    void sendCapture(Context context, String triggerType, String cid) {
        String payload = buildPayload(triggerType, cid);
        // No request is made when buildPayload returns null, and rows are deleted only when the
        // post reports success, so failed sends keep them for a later capture. If rows 1 to 3 were
        // sent and row 4 was stored during the post, deleting rowid <= 3 keeps row 4.
        if (payload != null && HttpHelper.postJson(context, "https://api.proximity.example/v1/capture", payload)) {
            this.database.clearCaptures(lastCapturedRowId);
        }
    }

    private JSONObject buildAppStart(int bluetoothState, int nfcState, int locationState) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("n", "appstart");
        event.put("at", EventReporter.currentTimestamp());
        event.put("ble", bluetoothState);
        event.put("nfc", nfcState);
        event.put("loc", locationState);
        return event;
    }

    private JSONObject buildScan(Beacon beacon, Location location) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("n", "scan");
        event.put("uuid", beacon.getUuid().toString());
        event.put("major", beacon.getMajor());
        event.put("minor", beacon.getMinor());
        event.put("rssi", beacon.getRssi());
        // A battery value of 0 is left out of the event rather than sent as 0.
        if (beacon.battery != 0) {
            event.put("bat", beacon.battery);
        }
        // The event time is when the beacon was last seen, not when this event was built.
        event.put("at", formatTimestamp(beacon.getLastSeen()));
        if (location != null) {
            JSONObject locationJson = new JSONObject();
            locationJson.put("lat", location.getLatitude());
            locationJson.put("lon", location.getLongitude());
            // Accuracy is cut to a whole number, so 7.9 becomes 7.
            locationJson.put("acc", Float.valueOf(location.getAccuracy()).intValue());
            locationJson.put("ts", formatTimestamp(location.getTime()));
            event.put("g", locationJson);
        }
        return event;
    }

    private JSONObject buildConversion(String promotionId, String triggerType) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("n", "conversion");
        event.put("at", EventReporter.currentTimestamp());
        event.put("cid", promotionId);
        event.put("trg", triggerType);
        return event;
    }

    /**
     * Each report method only stores its event; a JSONException drops that event without notice.
     */
    public void reportAppStart(int bluetoothState, int nfcState, int locationState) {
        try {
            JSONObject event = buildAppStart(bluetoothState, nfcState, locationState);
            this.database.insertPayload(event.toString());
        } catch (JSONException e) {
        }
    }

    public void runCapture(Context context, String triggerType) {
        new CaptureTask(this, context, triggerType).execute(new Void[0]);
    }

    public void reportScan(Beacon beacon, Location location) {
        try {
            JSONObject event = buildScan(beacon, location);
            this.database.insertPayload(event.toString());
        } catch (JSONException e) {
        }
    }

    void reportNotification(String promotionId, Beacon beacon, boolean dismissOnly, String serviceName) {
        try {
            JSONObject event = buildNotification(promotionId, beacon, dismissOnly);
            this.database.insertPayload(event.toString());
        } catch (JSONException e) {
        }
    }

    public void reportConversion(String promotionId, String triggerType) {
        try {
            JSONObject event = buildConversion(promotionId, triggerType);
            this.database.insertPayload(event.toString());
        } catch (JSONException e) {
        }
    }

    String buildPayload(String triggerType, String cid) {
        Cursor cursor = this.database.queryCaptures();
        // An empty table gives null, which sendCapture treats as nothing to send.
        if (cursor.getCount() == 0) {
            return null;
        }
        // Stored events are already JSON, so they are joined into an array as text
        StringBuilder stringBuilder = new StringBuilder("[");
        while (cursor.moveToNext()) {
            // Every row but the first gets a leading comma, so three rows produce "[a,b,c]".
            if (cursor.getPosition() != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(cursor.getString(0));
            // Overwritten on each row, it ends as the rowid of the last row in rowid order.
            lastCapturedRowId = cursor.getLong(1);
        }
        stringBuilder.append("]");
        JSONObject payload = new JSONObject();
        try {
            payload.put("t", triggerType);
            payload.put("u", this.androidId);
            payload.put("os", "Android");
            payload.put("v", "1.2.2");
            payload.put("d", Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.PRODUCT + ")");
            payload.put("osv", Build.VERSION.RELEASE);
            payload.put("aid", this.packageName);
            payload.put("at", EventReporter.currentTimestamp());
            payload.put("p", new JSONArray(stringBuilder.toString()));
            // A campaign id is sent only when given, nested as cids.adid.
            if (cid != null) {
                JSONObject cidsJson = new JSONObject();
                cidsJson.put("adid", cid);
                payload.put("cids", cidsJson);
            }
        } catch (JSONException e) {
            // A JSONException stops the filling early, but whatever keys were already set are
            // still returned.
            e.printStackTrace();
        }
        return payload.toString();
    }
}
