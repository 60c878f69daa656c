/*
 * Abstract Android Service base whose static getServiceName returns null for any context.
 */
package com.cyrevik.androidsdk;

import android.app.Service;
import android.content.Context;

public abstract class BeaconServiceBase extends Service {
    static String getServiceName(Context context) {
        return null;
    }
}
