// Stand-in for Realm's generated proxy of com.dalronor.sdk.model.realm.RealmScan (Realm 0.8x is not
// served): the model holds no fields, so JSON input sets nothing; a stream is read past the object.
package io.realm;

import android.util.JsonReader;

import com.dalronor.sdk.model.realm.RealmScan;

import java.io.IOException;

import org.json.JSONObject;

public class RealmScanRealmProxy {

    public static void populateUsingJsonObject(RealmScan object, JSONObject json) {
    }

    public static void populateUsingJsonStream(RealmScan object, JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            reader.nextName();
            reader.skipValue();
        }
        reader.endObject();
    }
}
