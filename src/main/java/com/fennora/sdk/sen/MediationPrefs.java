/*
 * Static helpers that store and read SDK settings in SharedPreferences, plus two connectivity
 * checks. Almost every method opens the "Mediation_Shared_Preferences" file in mode 0. Keys are
 * either fixed strings or a fixed prefix joined to an event type, app key, pid or int. The save*
 * methods with fixed meaning are synchronized on the class; most plain getters are not. The
 * default-events writers use commit() and catch all exceptions, while the other writers use
 * apply() and let exceptions reach the caller.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.IgeSdk;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationPrefs {
    private static int defaultMode = 1;
    /**
     * Starts as "" and is returned unchanged by getCachedValue.
     */
    private static String cachedValue = "";

    public static String getCachedValue() {
        return cachedValue;
    }

    /**
     * Null context or null ConnectivityManager gives "cellular". No active network, or one not
     * connected, gives "none". A connected MOBILE network gives "cellular" and WIFI gives "wifi".
     * Any other connected type, such as ETHERNET, falls back to "cellular".
     */
    public static String getNetworkType(Context context) {
        String networkType = "cellular";
        if (context == null) {
            return networkType;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return networkType;
        }
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        // getTypeName is compared ignoring case, so "mobile" and "MOBILE" both map to "cellular".
        return nwInfo != null && nwInfo.isConnected() ? nwInfo.getTypeName().equalsIgnoreCase("MOBILE") ? "cellular" : nwInfo.getTypeName().equalsIgnoreCase("WIFI") ? "wifi" : networkType : "none";
    }

    /**
     * Only "IS" and "RV" get their own keys. Any other eventType, including null, maps to the same
     * empty-string key. The next two helpers follow the same rule.
     */
    private static String getDefaultEventsUrlKey(String eventType) {
        return "IS".equals(eventType) ? "default_is_events_url" : ("RV".equals(eventType) ? "default_rv_events_url" : "");
    }

    private static String getDefaultOptOutKey(String eventType) {
        return "IS".equals(eventType) ? "default_is_opt_out_events" : ("RV".equals(eventType) ? "default_rv_opt_out_events" : "");
    }

    private static String getDefaultFormatterTypeKey(String eventType) {
        return "IS".equals(eventType) ? "default_is_events_formatter_type" : ("RV".equals(eventType) ? "default_rv_events_formatter_type" : "");
    }

    /**
     * Writes to the preferences file named "SHARED_PREFERENCES_NAME", not
     * "Mediation_Shared_Preferences", so none of the getters in this class read this value.
     * commit() writes synchronously, and any exception, including a null context, is logged rather
     * than thrown.
     */
    public static synchronized void saveDefaultEventsUrl(Context context, String eventType, String eventsUrl) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCES_NAME", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getDefaultEventsUrlKey(eventType), eventsUrl);
            editor.commit();
        } catch (Exception e) {
            SenLogger.e("NATIVE", "SANUtils:saveDefaultEventsURL(eventType: " + eventType + ", eventsUrl:" + eventsUrl + ")", e);
        }

    }

    /**
     * Stores the array as comma-joined text with a trailing comma: {3, 7} becomes "3,7,", and an
     * empty array becomes "". A null array passes null to putString, which removes the key. Either
     * way getDefaultOptOutEvents then returns null.
     */
    public static synchronized void saveDefaultOptOutEvents(Context context, String eventType, int[] optOutEvents) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
            SharedPreferences.Editor editor = prefs.edit();
            String value = null;
            if (optOutEvents != null) {
                StringBuilder strBuilder = new StringBuilder();

                for (int i = 0; i < optOutEvents.length; ++i) {
                    strBuilder.append(optOutEvents[i]).append(",");
                }

                value = strBuilder.toString();
            }

            editor.putString(getDefaultOptOutKey(eventType), value);
            editor.commit();
        } catch (Exception e) {
            // Concatenating the int[] logs the array's identity string, not its contents.
            SenLogger.e("NATIVE", "SANUtils:saveDefaultOptOutEvents(eventType: " + eventType + ", optOutEvents:" + optOutEvents + ")", e);
        }

    }

    /**
     * Returns defaultFormatterType when the key is absent, or when any exception occurs, such as a
     * null context.
     */
    public static synchronized String getDefaultEventsFormatterType(Context context, String eventType, String defaultFormatterType) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
            return prefs.getString(getDefaultFormatterTypeKey(eventType), defaultFormatterType);
        } catch (Exception e) {
            SenLogger.e("NATIVE", "SANUtils:getDefaultEventsFormatterType(eventType: " + eventType + ", defaultFormatterType:" + defaultFormatterType + ")", e);
            return defaultFormatterType;
        }
    }

    /**
     * Inverse of saveDefaultOptOutEvents. StringTokenizer skips the empty token after the
     * trailing comma, so "3,7," yields {3, 7}. A missing or empty value gives null. Any
     * non-integer token makes parseInt throw, which is logged and also gives null.
     */
    public static synchronized int[] getDefaultOptOutEvents(Context context, String eventType) {
        // A null context throws inside the try, is logged, and gives null like any other failure.
        try {
            SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
            String strValue = prefs.getString(getDefaultOptOutKey(eventType), null);
            int[] optOutEvents = null;
            if (!TextUtils.isEmpty(strValue)) {
                StringTokenizer strTokenizer = new StringTokenizer(strValue, ",");
                ArrayList<Integer> tmp = new ArrayList();

                while (strTokenizer.hasMoreTokens()) {
                    tmp.add(Integer.parseInt(strTokenizer.nextToken()));
                }

                optOutEvents = new int[tmp.size()];

                for (int i = 0; i < optOutEvents.length; ++i) {
                    optOutEvents[i] = tmp.get(i);
                }
            }

            return optOutEvents;
        } catch (Exception e) {
            SenLogger.e("NATIVE", "SANUtils:getDefaultOptOutEvents(eventType: " + eventType + ")", e);
            return null;
        }
    }

    /**
     * Once this sets first_init to false, isFirstInit returns false. Until then the missing key
     * makes it return true. apply() writes asynchronously, but the in-memory value changes at
     * once.
     */
    public static void markFirstInitDone(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_init", false);
        editor.apply();
    }

    public static boolean isFirstInit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getBoolean("first_init", true);
    }

    /**
     * The key is "last_response_" plus the event type, for example "last_response_RV".
     * getLastResponse returns "" for a type never saved.
     */
    public static synchronized void saveLastResponse(Context context, String eventType, String response) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_response_" + eventType, response);
        editor.apply();
    }

    public static String getLastResponse(Context context, String eventType) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("last_response_" + eventType, "");
    }

    public static synchronized void saveMaxImpressionFreq(Context context, int freq) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("max_impression_freq", freq);
        editor.apply();
    }

    /**
     * Returns 99 until saveMaxImpressionFreq or saveIntPref stores a value under
     * "max_impression_freq".
     */
    public static int getMaxImpressionFreq(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getInt("max_impression_freq", 99);
    }

    /**
     * Keyed per event type like saveLastResponse, under "last_response_overstamp_" plus the type.
     * The getter returns 0 when nothing is stored.
     */
    public static synchronized void saveLastResponseOverstamp(Context context, String eventType, long overstamp) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_response_overstamp_" + eventType, overstamp);
        editor.apply();
    }

    public static long getLastResponseOverstamp(Context context, String eventType) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getLong("last_response_overstamp_" + eventType, 0L);
    }

    public static synchronized void saveOfferWallStyles(Context context, String eventType, String styles) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("offer_wall_styles_" + eventType, styles);
        editor.apply();
    }

    /**
     * Returns "" when no styles have been saved for this app key.
     */
    public static String getOfferWallStyles(Context context, String eventType) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("offer_wall_styles_" + eventType, "");
    }

    /**
     * Does nothing if either argument is null. The JSON text is passed through CryptoUtils.encrypt
     * before storage, so getGeneralProperties must decrypt before parsing.
     */
    public static synchronized void saveGeneralProperties(Context context, JSONObject generalProperties) {
        if (context != null && generalProperties != null) {
            SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
            SharedPreferences.Editor editor = prefs.edit();
            String properties = CryptoUtils.encrypt(generalProperties.toString());
            editor.putString("general_properties", properties);
            editor.apply();
        }

    }

    public static synchronized JSONObject getGeneralProperties(Context context) {
        JSONObject generalProperties = new JSONObject();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
            // When the key is absent, the fallback is the empty object's text "{}", which still
            // goes through CryptoUtils.decrypt before parsing.
            String properties = prefs.getString("general_properties", generalProperties.toString());

            try {
                String propertiesDecrypt = CryptoUtils.decrypt(properties);
                // Only JSONException is caught, and it leaves the empty object in place. Any other
                // exception from decrypt or parsing reaches the caller.
                generalProperties = new JSONObject(propertiesDecrypt);
            } catch (JSONException e) {
            }
        }

        return generalProperties;
    }

    /**
     * A null context counts as connected and returns true. Otherwise the result is false when
     * there is no active network, and otherwise equals isConnected().
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = true;
        if (context == null) {
            return true;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
        if (nwInfo == null) {
            connected = false;
        } else {
            connected = nwInfo.isConnected();
        }

        return connected;
    }

    /**
     * Always sets "provider" to "Mediation". It adds "networkInstance" only when the flag is true,
     * and stores it as the string "true", not as a boolean.
     */
    public static JSONObject createProviderJson(boolean isNetworkInstance) {
        JSONObject payload = new JSONObject();

        try {
            if (isNetworkInstance) {
                payload.put("networkInstance", "true");
            }

            payload.put("provider", "Mediation");
        } catch (JSONException e) {
        }

        return payload;
    }

    /**
     * The generic setters and getters below share one file with the fixed keys in this class, so a
     * prefName such as "gdpr" or "zoomPeriod" reads or overwrites that setting.
     */
    public static void saveStringPref(Context context, String prefName, String prefValue) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefName, prefValue);
        editor.apply();
    }

    public static void saveBooleanPref(Context context, String prefName, boolean prefValue) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, prefValue);
        editor.apply();
    }

    public static boolean getBooleanPref(Context context, String prefName, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getBoolean(prefName, defaultValue);
    }

    public static void saveIntPref(Context context, String prefName, int prefValue) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefName, prefValue);
        editor.apply();
    }

    /**
     * getInt throws ClassCastException if prefName was stored with another type, for example
     * through saveLongPref.
     */
    public static int getIntPref(Context context, String prefName, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getInt(prefName, defaultValue);
    }

    public static void saveLongPref(Context context, String prefName, long prefValue) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefName, prefValue);
        editor.apply();
    }

    public static long getLongPref(Context context, String prefName, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getLong(prefName, defaultValue);
    }

    protected static String getShowCampaignIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("show_campaignIds", "");
    }

    protected static void setShowCampaignIds(Context context, String ids) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("show_campaignIds", ids);
        editor.apply();
    }

    /**
     * One timestamp per pid under "request_time_pid_" plus the pid. The getter returns 0 for a pid
     * never recorded.
     */
    protected static long getRequestTimeByPid(Context context, String pId) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getLong("request_time_pid_" + pId, 0L);
    }

    protected static void setRequestTimeByPid(Context context, String pId, long requestTime) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("request_time_pid_" + pId, requestTime);
        editor.apply();
    }

    protected static String getWebviewUa(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("webviewUa", "");
    }

    protected static void setWebviewUa(Context context, String ua) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("webviewUa", ua);
        editor.apply();
    }

    /**
     * A stored value of 1 reads as 0 while IgeSdk.isInitialized() is false. The stored value is
     * not changed, so the same call returns 1 once the SDK is initialized. Any other stored value
     * is returned as is.
     */
    protected static int getSupportIgeType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        int supportIge = prefs.getInt("supportIgeType", 0);
        if (supportIge == 1 && !IgeSdk.isInitialized()) {
            supportIge = 0;
        }

        return supportIge;
    }

    protected static void setSupportIgeType(Context context, int supportIgeType) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("supportIgeType", supportIgeType);
        editor.apply();
    }

    /**
     * Stored per app key under "playicon_h5_" plus the key. The getter returns "" for a key with
     * no saved value.
     */
    protected static void savePlayIconH5(Context context, String appKey, String playH5) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("playicon_h5_" + appKey, playH5);
        editor.apply();
    }

    protected static String getPlayIconH5(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("playicon_h5_" + appKey, "");
    }

    public static void setFinalJumpUrl(Context context, String finalJumpUrl) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("finalJumpUrl", finalJumpUrl);
        editor.apply();
    }

    public static String getFinalJumpUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("finalJumpUrl", "");
    }

    /**
     * saveEndCard and saveCoinCard store per app key under "endcard_" and "coincard_". Their
     * getters return "" when nothing is saved.
     */
    protected static void saveEndCard(Context context, String appKey, String campaignStr) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("endcard_" + appKey, campaignStr);
        editor.apply();
    }

    protected static String getEndCard(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("endcard_" + appKey, "");
    }

    protected static void saveCoinCard(Context context, String appKey, String campaignStr) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coincard_" + appKey, campaignStr);
        editor.apply();
    }

    protected static String getCoinCard(Context context, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getString("coincard_" + appKey, "");
    }

    /**
     * Defaults to false until setGdpr or saveBooleanPref stores a value under "gdpr".
     */
    public static boolean isGdpr(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getBoolean("gdpr", false);
    }

    protected static void setGdpr(Context context, boolean isGdpr) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("gdpr", isGdpr);
        editor.apply();
    }

    /**
     * The value is stored through CryptoUtils.encrypt. getCacheAList passes the stored text, or ""
     * when the key is absent, through CryptoUtils.decrypt.
     */
    public static synchronized void saveCacheAList(Context context, String str) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cache_a_list", CryptoUtils.encrypt(str));
        editor.apply();
    }

    public static String getCacheAList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        String val = prefs.getString("cache_a_list", "");
        return CryptoUtils.decrypt(val);
    }

    /**
     * The type is appended with no separator, so type 2 uses the key "show_uuid2". The value is
     * encrypted like the a-list.
     */
    public static synchronized void saveShowUuid(Context context, int type, String uuId) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("show_uuid" + type, CryptoUtils.encrypt(uuId));
        editor.apply();
    }

    public static String getShowUuid(Context context, int type) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return CryptoUtils.decrypt(prefs.getString("show_uuid" + type, ""));
    }

    /**
     * Writes all five fields in one apply(), so a reader never sees a mix of old and new
     * return-pop texts. getReturnPopInfo returns them in the same order, index 0 to 4.
     */
    public static void saveReturnPopInfo(Context context, String earnInfo, String returnWarning, String returnBtnText, String returnYes, String returnQuit) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("returnPop_earnInfo", earnInfo);
        editor.putString("returnPop_returnWarning", returnWarning);
        editor.putString("returnPop_btnText", returnBtnText);
        editor.putString("returnPop_returnYes", returnYes);
        editor.putString("returnPop_returnQuit", returnQuit);
        editor.apply();
    }

    public static void saveNoadPopInfo(Context context, String noadInfo, String noadWarning, String noadBtnText) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("noadPop_noadInfo", noadInfo);
        editor.putString("noadPop_noadWarning", noadWarning);
        editor.putString("noadPop_btnText", noadBtnText);
        editor.apply();
    }

    /**
     * Each missing field comes back as "", so the array always has five elements.
     */
    public static String[] getReturnPopInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        String earnInfo = prefs.getString("returnPop_earnInfo", "");
        String returnWarning = prefs.getString("returnPop_returnWarning", "");
        String returnBtnText = prefs.getString("returnPop_btnText", "");
        String returnYes = prefs.getString("returnPop_returnYes", "");
        String returnQuit = prefs.getString("returnPop_returnQuit", "");
        return new String[]{earnInfo, returnWarning, returnBtnText, returnYes, returnQuit};
    }

    /**
     * Returns 200 unless a value has been stored under "zoomPeriod", for example through
     * saveIntPref.
     */
    public static int getZoomPeriod(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        return prefs.getInt("zoomPeriod", 200);
    }

    /**
     * Returns the three no-ad texts in the order saveNoadPopInfo takes them, with "" for any field
     * not saved.
     */
    public static String[] getNoadPopInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Mediation_Shared_Preferences", 0);
        String noadInfo = prefs.getString("noadPop_noadInfo", "");
        String noadWarning = prefs.getString("noadPop_noadWarning", "");
        String noadBtnText = prefs.getString("noadPop_btnText", "");
        return new String[]{noadInfo, noadWarning, noadBtnText};
    }
}
