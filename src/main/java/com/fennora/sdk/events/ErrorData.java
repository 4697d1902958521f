/*
 * Carries one show error as twelve final values fixed in the constructor, read back through plain
 * getters and turned into the upload's JSON by toJsonObj. Nothing is checked or defaulted on the
 * way in, so whatever the caller passes, nulls included, is what toJsonObj writes.
 */
package com.fennora.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A show error kept in the "errors" table until the "/interrupt" upload takes it.
 */
public class ErrorData {
    private final String campaignid;
    private final String placementId;
    private final long timeStamp;
    private final String adType;
    private final String reason;
    private final String user;
    private final String sessionid;
    private final String offerid;
    private final String oldSessionid;
    private final long preload_time;
    private final long broadcast_time;
    private final int is_ol;

    /**
     * Arguments follow the field order. The six adjacent String parameters from adType to
     * oldSessionid, and the two adjacent longs, can be swapped by a caller without any compile
     * error.
     */
    public ErrorData(String campaignid, String placementId, long timeStamp, String adType, String reason,
                     String user, String sessionid, String offerid, String oldSessionid,
                     long preload_time, long broadcast_time, int is_ol) {
        this.campaignid = campaignid;
        this.placementId = placementId;
        this.timeStamp = timeStamp;
        this.adType = adType;
        this.reason = reason;
        this.user = user;
        this.sessionid = sessionid;
        this.offerid = offerid;
        this.oldSessionid = oldSessionid;
        this.preload_time = preload_time;
        this.broadcast_time = broadcast_time;
        this.is_ol = is_ol;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public String getPlacementId() {
        return placementId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getAdType() {
        return adType;
    }

    public String getReason() {
        return reason;
    }

    public String getUser() {
        return user;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getOfferid() {
        return offerid;
    }

    public String getOldSessionid() {
        return oldSessionid;
    }

    public long getPreload_time() {
        return preload_time;
    }

    public long getBroadcast_time() {
        return broadcast_time;
    }

    public int getIs_ol() {
        return is_ol;
    }

    /**
     * Keys as the other requests name them: session_id is this show, reqid the earlier session.
     */
    public JSONObject toJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            // With Android's org.json, put with a null value removes the key, so a null String
            // field is missing from the object rather than written as null.
            obj.put("campaignid", campaignid);
            // The Java field names differ from the keys: placementId is written as placement_id
            // and adType as ad_type, so a rename on either side must be mirrored here.
            obj.put("placement_id", placementId);
            obj.put("timestamp", timeStamp);
            obj.put("ad_type", adType);
            obj.put("reason", reason);
            obj.put("user", user);
            obj.put("session_id", sessionid);
            obj.put("offerid", offerid);
            obj.put("reqid", oldSessionid);
            obj.put("preload_time", preload_time);
            obj.put("broadcast_time", broadcast_time);
            obj.put("is_ol", is_ol);
        } catch (JSONException e) {
            // On a JSONException the keys put so far stay, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return obj;
    }
}
