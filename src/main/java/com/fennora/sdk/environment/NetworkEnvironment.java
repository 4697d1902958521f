/*
 * Reads the active network from ConnectivityManager and reduces it to one label in three steps. No
 * connected network gives "none". Wi-Fi and other non-mobile transports are settled by getType. A
 * mobile network is sorted into a generation by its TelephonyManager subtype. isIgeAvailableNet
 * only compares that label against three values, so changing a label here changes which networks
 * it accepts.
 */
package com.fennora.sdk.environment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The network type as the server's "carrier"/"connection_type" fields and the IGE checks use it:
 * "wifi", "2g", "3g", "4g", "5g", "cellular" (mobile of unknown generation), "other" or "none".
 */
public class NetworkEnvironment {

    public static String getNetTypeForIge(Context context) {
        // A null context leaves cm null, which falls through to "none" instead of throwing.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not yet connected also yields "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Every transport that is neither Wi-Fi nor mobile, such as Ethernet, collapses to
        // "other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // Subtypes not listed here, including NETWORK_TYPE_UNKNOWN, fall to "cellular". IWLAN is
        // counted with LTE as "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "cellular";
        }
    }

    /**
     * Only Wi-Fi, 4G and 5G count as good enough for web games.
     */
    public static boolean isIgeAvailableNet(Context context) {
        // For example, "3g", "cellular", "other" and "none" all return false.
        String type = getNetTypeForIge(context);
        return "wifi".equals(type) || "4g".equals(type) || "5g".equals(type);
    }
}
