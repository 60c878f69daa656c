// Stand-in for Realm's generated proxy of com.dalronor.sdk.model.realm.RealmAction (Realm 0.8x is not
// served): the model holds no fields, so JSON input sets nothing; a stream is read past the object.
package io.realm;

import android.util.JsonReader;

import com.dalronor.sdk.model.realm.RealmAction;

import java.io.IOException;

import org.json.JSONObject;

public class RealmActionRealmProxy {

    public static void populateUsingJsonObject(RealmAction object, JSONObject json) {
    }

    public static void populateUsingJsonStream(RealmAction object, JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            reader.nextName();
            reader.skipValue();
        }
        reader.endObject();
    }
}
