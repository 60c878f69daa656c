/*
 * Builds an action from a JSON object. The action keeps its required "type" string and flattens
 * the optional "data" object into a Bundle, keeping only string, integer, double, float and
 * boolean values.
 */
package com.cyrevik.androidsdk;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionPayload {
    String type;
    Bundle data;

    /**
     * Throws JSONException when "type" is absent. A missing or non-object "data" yields an empty
     * Bundle, so data is never null after this call.
     */
    public static ActionPayload fromJson(JSONObject json) throws JSONException {
        ActionPayload action = new ActionPayload();
        action.type = json.getString("type");
        action.data = toBundle(json.optJSONObject("data"));
        return action;
    }

    private static Bundle toBundle(JSONObject json) {
        Bundle bundle;
        if (json == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(json.length());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = null;
                try {
                    value = json.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Nested objects, arrays, JSON null and Long values match no branch and are
                // dropped, as is a key whose get failed. For example, {"n": 5, "m": [1]} yields a
                // Bundle holding only the int n.
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                }
            }
        }
        return bundle;
    }
}
