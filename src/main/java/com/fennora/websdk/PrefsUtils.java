/*
 * Saves and reads ints in the private preferences file "ige_sdk". With a null context, saving does
 * nothing and loading returns the default.
 */
package com.fennora.websdk;

import android.content.Context;

public class PrefsUtils {


    public static void saveInt(Context context, String key, int value) {
        if (context != null) {
            context.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
        }
    }

    public static int loadInt(Context context, String key, int defValue) {
        return context != null ? context.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE).getInt(key, defValue) : defValue;
    }


}
