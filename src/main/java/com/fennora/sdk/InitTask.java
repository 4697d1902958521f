/*
 * Gathers screen size, package, app version, OS, device, locale, SDK version and the
 * advertising-id values on its own thread, merges them into the shared CommonParams, then saves
 * the merged set through MediationPrefs. CommonParams keeps keys set earlier, so the saved
 * properties also hold every field already there.
 */
package com.fennora.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fennora.sdk.sen.MediationPrefs;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the device and app fields every request carries and adds them to CommonParams, then
 * saves the whole set as the general properties. Runs on its own thread during init.
 */
public class InitTask implements Runnable {
    private final Activity activity;
    private final String gaid;
    private final String gaidEnable;

    public InitTask(Activity activity, String gaid, String gaidEnable) {
        this.activity = activity;
        this.gaid = gaid;
        this.gaidEnable = gaidEnable;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> map = new HashMap<>();
            // Pixel sizes as the activity's resources report them when the task runs.
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            map.put("w", dm.widthPixels);
            map.put("h", dm.heightPixels);
            String pkg = activity.getPackageName();
            map.put("pkg_name", pkg);
            map.put("app_version", DeviceInfo.getAppVersionName(activity, pkg));
            map.put("osv", DeviceInfo.getSystemVersion(activity));
            map.put("model", Build.MODEL);
            map.put("brand", Build.BRAND);
            map.put("country", DeviceInfo.getCountry());
            map.put("language", DeviceInfo.getLanguage());
            map.put("sdk_san_version", "1.0.7");
            map.put("platform", "Android");
            // gaid and gaidEnable may be null; addParams stores such values as "".
            map.put("gaid", gaid);
            map.put("gaidEnable", gaidEnable);
            CommonParams.getInstance().addParams(map);
            // Runs after addParams, so the saved set holds these fields plus all those added
            // before.
            MediationPrefs.saveGeneralProperties(activity, CommonParams.getInstance().getProperties());
            SenLogger.d("InitTask", "common params=" + CommonParams.getInstance().getProperties());
        } catch (Exception e) {
            SenLogger.e("InitTask", "collecting device params failed", e);
        }
    }
}
