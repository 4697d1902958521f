package com.fennora.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event for the "/event" upload: its params plus event_name and event_id. toJsonObj
 * is what DataBaseStorage stores and rebuilds from, so it round-trips.
 */
public class EventAnalyzeData {
    private final String event_name;
    private final int event_id;
    private final JSONObject params;
    private int _id;

    public EventAnalyzeData(String eventName, int eventId, JSONObject params) {
        this.event_name = eventName;
        this.event_id = eventId;
        this.params = params;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public JSONObject toJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            obj = new JSONObject(params.toString());
            obj.put("event_name", event_name);
            obj.put("event_id", event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
