/*
 * Holds SDK-wide static state and uses it to gate the web view. init stores the context and the
 * caller's callback, then runs an UpdateTask whose result sets the initialized flag before success
 * or failure is passed on to the caller. openWebview launches WebviewActivity only while that flag
 * is true, so init must have finished first, or must have found a usable local page.
 */
package com.fennora.websdk;

import android.app.Activity;
import android.content.Context;

import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.callback.IgeInitCallback;
import com.fennora.websdk.callback.WebCallback;
import com.fennora.websdk.task.UpdateTask;
import com.fennora.websdk.utils.Logger;

import java.io.File;
import java.util.Map;

public class IgeSdk {

    /**
     * Kept so the failure path can check for a locally stored page after init returns.
     */
    private static Context appContext;
    private static boolean initialized = false;
    /**
     * Each init call overwrites this, and the update callback reads it only when the task
     * finishes, so only the most recent caller is notified.
     */
    private static IgeInitCallback callback;
    private static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }

    public static void setInitialized(boolean init) {
        IgeSdk.initialized = init;
    }

    public static void init(final Context context, String updateUrl, final IgeInitCallback callback) {
        appContext = context;
        IgeSdk.callback = callback;
        new UpdateTask(context, updateUrl, new IgeInitCallback() {
            @Override
            public void onSuccess() {
                IgeSdk.initialized = true;
                Logger.error("IGE init Success");
                if (IgeSdk.callback != null)
                    IgeSdk.callback.onSuccess();
            }

            @Override
            public void onFailure() {
                // A failed update still counts as initialized when h5/index.html exists in the
                // app's external files storage, which lets openWebview open the stored page.
                IgeSdk.initialized = false;
                try {
                    if (appContext != null) {
                        String rootDir = appContext.getExternalFilesDir("h5").getAbsolutePath();
                        IgeSdk.setInitialized(new File(rootDir, "index.html").exists());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (IgeSdk.callback != null)
                    IgeSdk.callback.onFailure();
            }
        }).execute();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void openWebview(Activity activity, String pkgName, int orientationFrom, int orientation, String channel, String instantDuration, WebCallback callback, Map<String, Object> extra) {
        // Calls made before init finishes, or after a failure with no stored page, are only logged
        // and do nothing else.
        if (!IgeSdk.initialized) {
            Logger.error("IGE init Failed,return");
        } else {
            WebviewActivity.launch(activity, pkgName, orientationFrom, orientation, channel, instantDuration, callback, extra);
        }
    }


}
