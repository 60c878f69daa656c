/*
 * Routes JSON population of Realm model objects to the matching generated proxy class by comparing
 * the object's model class name against each known model. Both methods use the same dispatch: one
 * fills the object from a parsed JSONObject, the other from a streaming JsonReader.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.RealmJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the RealmJson interface.
 */
class RealmJsonImpl implements RealmJson {

    @Override
    public <E extends RealmObject> void populateUsingJsonObject(E object, JSONObject json) throws JSONException {
        // When the object has a realm, its model class name is taken from its superclass;
        // otherwise it is taken from its own class.
        String classQualifiedName = (object.realm != null) ? object.getClass().getSuperclass().getName() : object.getClass().getName();

        if (classQualifiedName.equals(com.dalronor.sdk.model.realm.RealmAction.class.getName())) {
            RealmActionRealmProxy.populateUsingJsonObject((com.dalronor.sdk.model.realm.RealmAction) object, json);
        } else if (classQualifiedName.equals(com.dalronor.sdk.model.realm.RealmScan.class.getName())) {
            RealmScanRealmProxy.populateUsingJsonObject((com.dalronor.sdk.model.realm.RealmScan) object, json);
        } else {
            // Any class other than the two listed models fails here with a RealmException instead
            // of being skipped.
            throw new io.realm.exceptions.RealmException("Could not find the generated proxy class for " + classQualifiedName);
        }
    }

    @Override
    public <E extends RealmObject> void populateUsingJsonStream(E object, JsonReader reader) throws IOException {
        // This is the same name lookup as for JSONObject input, so both methods must list the same
        // models.
        String classQualifiedName = (object.realm != null) ? object.getClass().getSuperclass().getName() : object.getClass().getName();

        if (classQualifiedName.equals(com.dalronor.sdk.model.realm.RealmAction.class.getName())) {
            RealmActionRealmProxy.populateUsingJsonStream((com.dalronor.sdk.model.realm.RealmAction) object, reader);
        } else if (classQualifiedName.equals(com.dalronor.sdk.model.realm.RealmScan.class.getName())) {
            RealmScanRealmProxy.populateUsingJsonStream((com.dalronor.sdk.model.realm.RealmScan) object, reader);
        } else {
            throw new io.realm.exceptions.RealmException("Could not find the generated proxy class for " + classQualifiedName);
        }
    }
}
