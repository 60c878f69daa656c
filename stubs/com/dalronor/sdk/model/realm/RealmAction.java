// Stand-in for the beacon SDK's stored action record (SDK not available); it holds no fields here.
package com.dalronor.sdk.model.realm;

import io.realm.RealmObject;

public class RealmAction extends RealmObject {
}
