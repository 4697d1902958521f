package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennora.sdk.config.ConfigParser;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.utils.SenLogger;

import java.io.File;

/**
 * Starts the SDK's config: loads it off the main thread through DalveFenManager.loadConfig (a fresh
 * pull when the saved one has expired, else the cache) and tells the listener how it went.
 */
public class ConfigInitializer {
    private static final String TAG = "ConfigInitializer";
    private static ConfigInitializer instance;
    private ConfigInitializerListener listener;

    public static synchronized ConfigInitializer getInstance() {
        if (instance == null) {
            instance = new ConfigInitializer();
        }
        return instance;
    }

    public void setListener(ConfigInitializerListener listener) {
        this.listener = listener;
    }

    /**
     * onInitSuccess(true) when the config came from the cache, onInitFailed(reason) when there is
     * none, and onStillInProgressAfter15Secs while it is still loading after 15 s.
     */
    public void init(final Activity activity, final String appKey, final String placementId) {
        final Context context = activity.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable stillRunning = new Runnable() {
            @Override
            public void run() {
                SenLogger.d(TAG, "config still loading after 15 s");
                listener.onStillInProgressAfter15Secs();
            }
        };
        handler.postDelayed(stillRunning, 15000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] failure = {null};
                long savedExpiry = MediationPrefs.getLastResponseOverstamp(context, appKey);
                ConfigParser config = null;
                try {
                    config = DalveFenManager.getInstance().loadConfig(context, placementId, new DalveFenManager.OfferCallback() {
                        @Override
                        public void onSuccess(String responseString) {
                        }

                        @Override
                        public void onFailure(String requestString) {
                            failure[0] = "config request failed: " + requestString;
                        }
                    });
                } catch (Exception e) {
                    SenLogger.e(TAG, "loadConfig", e);
                    failure[0] = String.valueOf(e);
                }
                handler.removeCallbacks(stillRunning);
                if (config != null && DalveFenManager.getInstance().isConfigReady()) {
                    // the video player page is fetched once the config names it, not only with a wall
                    if (!hasVideoPlayerPage(context)) {
                        DalveFenManager.getInstance().downloadH5(DalveFenManager.getInstance().getConfig().getConfig().getVideoConfig());
                    }
                    // a fresh pull saves a new expiry; an unchanged one means the cache was used
                    listener.onInitSuccess(savedExpiry == MediationPrefs.getLastResponseOverstamp(context, appKey));
                } else {
                    listener.onInitFailed(failure[0] != null ? failure[0] : "no valid config from server or cache");
                }
            }
        }, "sen-config").start();
    }

    /**
     * Whether the H5 video player page (localVideo/SAN-H5.html, written by downloadH5) is on disk.
     */
    public boolean hasVideoPlayerPage(Context context) {
        File dir = context == null ? null : context.getExternalFilesDir("localVideo");
        return dir != null && new File(dir, "SAN-H5.html").exists();
    }
}
