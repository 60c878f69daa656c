package com.meldavo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.meldavo.ApplicationManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID for this installation: derived from the Android id when there is one, otherwise random,
 * and kept in the app preferences so it stays the same.
 */
public class DeviceUuidFactory {

    private static final String PREFERENCE_DEVICE_UUID = "DEVICE_UUID";

    public static String getDeviceUuid(Context context) {
        SharedPreferences preferences = ApplicationManager.getAppSharedPreferences(context);
        String deviceUuid = preferences.getString(PREFERENCE_DEVICE_UUID, null);
        // The id is worked out once; later calls return the stored value even if the Android id
        // changes.
        if (deviceUuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes gives a version 3 (MD5) UUID, so the same Android id always yields
            // the same UUID.
            deviceUuid = androidId != null
                    ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString()
                    : UUID.randomUUID().toString();
            // commit writes synchronously, so the value is stored before it is returned.
            preferences.edit().putString(PREFERENCE_DEVICE_UUID, deviceUuid).commit();
        }
        return deviceUuid;
    }
}
