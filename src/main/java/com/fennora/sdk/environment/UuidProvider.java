package com.fennora.sdk.environment;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the SDK prefs, so it lasts until the app's data is
 * cleared.
 */
public class UuidProvider {

    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        String uuid = prefs.getString("install_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("install_uuid", uuid).apply();
        }
        return uuid;
    }
}
