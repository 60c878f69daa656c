/*
 * Holds one note's title and body, and converts it to and from a two-key JSONObject. The JSON
 * constructor and toJSONObject round-trip, with null preserved on both sides.
 */
package com.meldavo.favorites;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's note on an item. Stored as {"title": ..., "body": ...}; a missing title or body is
 * null.
 */
public class Note {

    private static final String TITLE = "title";
    private static final String BODY = "body";

    private final String title;
    private final String body;

    public Note(String title, String body) {
        this.title = title;
        this.body = body;
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so either case gives a null field
     * instead of the empty string that optString alone would return.
     */
    public Note(JSONObject jsonObject) {
        this(jsonObject.isNull(TITLE) ? null : jsonObject.optString(TITLE),
                jsonObject.isNull(BODY) ? null : jsonObject.optString(BODY));
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * org.json's put removes the key when the value is null, so a null title or body is left out
     * and reads back as null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(TITLE, title);
        jsonObject.put(BODY, body);
        return jsonObject;
    }
}
