/*
 * Stand-in for the analytics client the Unity bridge drives (an outside analytics library, not part
 * of this SDK), with only the members UnityBridgeActivity calls. It keeps the distinct id (a random
 * one until identify) and the account id in the app's preferences, merges the super properties into
 * every event, adds "#duration" (seconds) to an event started with timeEvent, and POSTs each event
 * and user operation as one JSON record to the server URL it was given, in order, off the main thread:
 * {"#app_id", "#type" (track, user_setOnce, user_set, user_add, user_del), "#event_name" (track only),
 *  "#time" (yyyy-MM-dd HH:mm:ss.SSS, device zone), "#distinct_id", "#account_id" (when logged in),
 *  "properties"}.
 */
package com.thinking.analyselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every send reads the ids from the app's preferences at the moment it is called, so identify,
 * login or logout only affect records built after that call. The instance's lock guards the super
 * properties and the event timers. The single daemon sender thread posts the records one after
 * another.
 */
public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String appKey;
    private final String serverUrl;
    private final SharedPreferences prefs;
    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> eventStarts = new HashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    private ThinkingAnalyticsSDK(Context context, String appKey, String serverUrl) {
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        prefs = context.getApplicationContext().getSharedPreferences("ta_" + appKey, Context.MODE_PRIVATE);
        if (!prefs.contains("distinct_id")) {
            prefs.edit().putString("distinct_id", UUID.randomUUID().toString()).apply();
        }
    }

    /** One instance per app key; a later call with the same key returns the first instance. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appKey, String serverUrl) {
        synchronized (instances) {
            ThinkingAnalyticsSDK sdk = instances.get(appKey);
            if (sdk == null) {
                sdk = new ThinkingAnalyticsSDK(context, appKey, serverUrl);
                instances.put(appKey, sdk);
            }
            return sdk;
        }
    }

    public void identify(String distinctId) {
        prefs.edit().putString("distinct_id", distinctId).apply();
    }

    public void login(String accountId) {
        prefs.edit().putString("account_id", accountId).apply();
    }

    public void logout() {
        prefs.edit().remove("account_id").apply();
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        if (properties == null) {
            Log.w(TAG, "setSuperProperties: no properties");
            return;
        }
        merge(properties, superProperties);
    }

    public synchronized void timeEvent(String eventName) {
        eventStarts.put(eventName, SystemClock.elapsedRealtime());
    }

    public synchronized void track(String eventName, JSONObject properties, Date time) {
        JSONObject merged = new JSONObject();
        merge(superProperties, merged);
        if (properties != null) {
            merge(properties, merged);
        }
        Long start = eventStarts.remove(eventName);
        if (start != null) {
            put(merged, "#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        }
        send("track", eventName, merged, time);
    }

    public void user_setOnce(JSONObject properties) {
        sendUser("user_setOnce", properties);
    }

    public void user_set(JSONObject properties) {
        sendUser("user_set", properties);
    }

    public void user_add(JSONObject properties) {
        sendUser("user_add", properties);
    }

    public void user_delete() {
        send("user_del", null, new JSONObject(), new Date());
    }

    private void sendUser(String type, JSONObject properties) {
        if (properties == null) {
            Log.w(TAG, type + ": no properties");
            return;
        }
        send(type, null, properties, new Date());
    }

    private void send(String type, String eventName, JSONObject properties, Date time) {
        final JSONObject record = new JSONObject();
        put(record, "#app_id", appKey);
        put(record, "#type", type);
        put(record, "#event_name", eventName);
        put(record, "#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(time != null ? time : new Date()));
        put(record, "#distinct_id", prefs.getString("distinct_id", null));
        put(record, "#account_id", prefs.getString("account_id", null));
        put(record, "properties", properties);
        // Each record goes out in its own POST as soon as the sender thread reaches it, and a
        // failure is only logged, so that record is lost. The real client instead keeps events in
        // local storage and uploads them in batches, holding unsent ones for a later attempt.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(serverUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(record.toString().getBytes("UTF-8"));
                    out.close();
                    Log.d(TAG, "sent " + record + " -> " + conn.getResponseCode());
                } catch (Exception e) {
                    Log.e(TAG, "send failed: " + record, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void merge(JSONObject source, JSONObject dest) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(dest, key, source.opt(key));
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "put " + key, e);
        }
    }
}
