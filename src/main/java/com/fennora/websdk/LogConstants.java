package com.fennora.websdk;

/**
 * Constants shared by the web SDK's logging and download code.
 */
public class LogConstants {
    /** android.util.Log tag of the web SDK's Logger */
    public static final String TAG = "ige_sdk";
    /** UpdateTask's default update server */
    public static final String CONFIG_URL = "http://ad.update-server.example/igedist2";
}
