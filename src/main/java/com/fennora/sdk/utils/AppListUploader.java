package com.fennora.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.config.ApiUrls;
import com.fennora.sdk.config.HttpClient;
import com.fennora.sdk.sen.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.TreeSet;

/**
 * Uploads the user-installed apps. The first upload sends the whole list to the install/whole
 * URL; later ones send only what was added or removed since the last accepted upload to
 * install/incremental, and nothing when the list is unchanged. The list is saved only after the
 * server answered, so a failed upload is sent again next time.
 */
public class AppListUploader {
    private static final String TAG = "AppListUploader";
    private static final String PREFS = "sen_app_list";
    private static final String KEY_PACKAGES = "packages";

    public static void upload(final Context context) {
        TaskExecutor.execute(context, new BackgroundWorker<Object, Void, String>() {
            @Override
            public String doWork(Object... params) {
                return uploadNow(context);
            }
        });
    }

    private static String uploadNow(Context context) {
        try {
            TreeSet<String> installed = getInstalledPackages(context);
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String saved = prefs.getString(KEY_PACKAGES, null);
            JSONObject body = CommonParams.getInstance().getParamsJson();
            String url;
            if (saved == null) {
                body.put("apps", new JSONArray(installed));
                url = ApiUrls.getWholeInstallUrl();
            } else {
                TreeSet<String> previous = toSet(new JSONArray(saved));
                TreeSet<String> added = new TreeSet<>(installed);
                added.removeAll(previous);
                TreeSet<String> removed = new TreeSet<>(previous);
                removed.removeAll(installed);
                if (added.isEmpty() && removed.isEmpty()) {
                    SenLogger.d(TAG, "app list unchanged, nothing to upload");
                    return null;
                }
                body.put("added", new JSONArray(added));
                body.put("removed", new JSONArray(removed));
                url = ApiUrls.getIncrementalInstallUrl();
            }
            String response = HttpClient.post(url, CryptoUtils.encrypt(body.toString()), null);
            SenLogger.d(TAG, "upload to " + url + " result=" + response);
            if (!TextUtils.isEmpty(response)) {
                prefs.edit().putString(KEY_PACKAGES, new JSONArray(installed).toString()).apply();
            }
            return response;
        } catch (Exception e) {
            SenLogger.e(TAG, "app list upload failed", e);
            return null;
        }
    }

    private static TreeSet<String> getInstalledPackages(Context context) {
        TreeSet<String> packages = new TreeSet<>();
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : infos) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    private static TreeSet<String> toSet(JSONArray array) throws JSONException {
        TreeSet<String> set = new TreeSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }
}
