// Stand-in for the Realm database's model base class (Realm 0.8x is not served): only the field
// io/realm/RealmJsonImpl.java reads; set when the object is managed by a Realm.
package io.realm;

public abstract class RealmObject {

    Object realm;
}
