// Stand-in for Realm's internal JSON import interface (Realm 0.8x is not served), as RealmJsonImpl implements it.
package io.realm.internal;

import android.util.JsonReader;

import io.realm.RealmObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface RealmJson {

    <E extends RealmObject> void populateUsingJsonObject(E object, JSONObject json) throws JSONException;

    <E extends RealmObject> void populateUsingJsonStream(E object, JsonReader reader) throws IOException;
}
