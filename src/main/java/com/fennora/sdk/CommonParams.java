package com.fennora.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields every request carries (token, gaid, gaidEnable, aid, ua, the device fields InitTask
 * adds, webview_version, if_h264). Filled from several threads, so all access is synchronized.
 */
public class CommonParams {
    private static final CommonParams instance = new CommonParams();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public static CommonParams getInstance() {
        return instance;
    }

    /**
     * A null value is stored as "", so every request carries the key.
     */
    public synchronized void addParams(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
    }

    public synchronized JSONObject getProperties() {
        return new JSONObject(params);
    }

    /**
     * A fresh copy on every call: callers put their request fields into it.
     */
    public JSONObject getParamsJson() {
        return getProperties();
    }

    /**
     * null while the key has not been set.
     */
    public synchronized String getValue(String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
