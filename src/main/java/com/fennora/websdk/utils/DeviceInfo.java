/*
 * Static helpers that read device and app facts: an installed package's version name, the OS
 * release string, and the default locale's language and country codes.
 */
package com.fennora.websdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

public class DeviceInfo {
    private static volatile Map<String, String> cache = null;

    /**
     * Returns "" when the package is not installed, because the lookup exception is caught and
     * versionName keeps its initial value.
     */
    public static String getAppVersionName(Context context, String packageName) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo == null ? "" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getSystemVersion(Context context) {
        // The context argument is ignored.
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
