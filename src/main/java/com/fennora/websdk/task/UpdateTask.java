/*
 * Checks a remote config endpoint for a newer packaged web bundle. When one is found, or no cached
 * copy exists, it downloads, verifies and installs it into the app's external "h5" files
 * directory. The constructor reads the stored version and whether h5/index.html already exists.
 * doInBackground then posts to the endpoint, decodes the reply to JSON and compares version_code
 * with that stored value. A new bundle is downloaded as ige.zip into the "cache" directory,
 * checked against the reply's md5 and unzipped in place, and the whole cache directory is then
 * renamed to h5; the callback finally reports success or failure by whether h5/index.html exists.
 */
package com.fennora.websdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennora.sdk.sen.CryptoUtils;
import com.fennora.sdk.utils.Md5Utils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TrackingHelper;
import com.fennora.websdk.IgeSdk;
import com.fennora.websdk.LogConstants;
import com.fennora.websdk.PrefsUtils;
import com.fennora.websdk.callback.IgeInitCallback;
import com.fennora.websdk.download.FileDownloader;
import com.fennora.sdk.config.HttpClient;
import com.fennora.websdk.utils.FileUtils;
import com.fennora.websdk.utils.Logger;
import com.fennora.websdk.utils.ZipUtils;

import java.io.File;

import org.json.JSONObject;

public class UpdateTask extends AsyncTask<Void, Void, Void> {
    String url = "";
    private Context context;
    private IgeInitCallback callback;
    private boolean cacheExists;

    /**
     * Version code of the installed bundle, read from the preference key "android_debug". It is
     * overwritten with the downloaded version_code only after a successful install, so 0 means
     * none was recorded.
     */
    private int localVersion = 0;

    public UpdateTask(Context context, String url, IgeInitCallback callback) {
        // A null or empty url falls back to LogConstants.CONFIG_URL.
        if (TextUtils.isEmpty(url)) {
            url = LogConstants.CONFIG_URL;
        }
        this.url = url;
        this.context = context;
        this.callback = callback;
        localVersion = PrefsUtils.loadInt(context, "android_debug", 0);
        String external = this.context.getExternalFilesDir("h5").getAbsolutePath();
        // Sampled once here and reused by doInBackground, so a bundle that appears or vanishes
        // afterwards is not noticed by this task.
        cacheExists = new File(external, "index.html").exists();
        SenLogger.e("ige_sdk", "_exists: " + cacheExists);
        IgeSdk.setInitialized(cacheExists);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            long start = System.currentTimeMillis();
            String res = HttpClient.request(url, "POST", null);
            if (context != null) {
                long tookMs = System.currentTimeMillis() - start;
                TrackingHelper.getInstance(context).trackApiCost("ige_check", tookMs, "");
            }

            res = CryptoUtils.decode(res);
            JSONObject jo = new JSONObject(res);
            int versionCode = jo.optInt("version_code");
            String versionName = jo.optString("version_name");
            String url = jo.optString("url");
            String md5 = jo.optString("md5");

            Logger.info("versionCode=" + versionCode + " versionName=" + versionName + " url=" + url + " md5=" + md5);

            // Example: stored version 3 and reply version_code 4 downloads; reply 3 with
            // index.html present uses the cached bundle; reply 3 with no index.html downloads
            // anyway.
            if (versionCode > localVersion || !cacheExists) {
                // 获取保存路径和文件名
                String externalH5 = context.getExternalFilesDir("h5").getAbsolutePath();
                String external = context.getExternalFilesDir("cache").getAbsolutePath();
                FileDownloader downloader = new FileDownloader();
                boolean result = downloader.download(url, external, "ige.zip");
                Logger.info("version check download file = " + result);
                // Must match the directory and file name passed to download above.
                String absFile = external + File.separator + "ige.zip";
                // A failed md5 check skips installation entirely, and the outcome then depends
                // only on whatever index.html already sits in h5.
                if (Md5Utils.checkMd5(absFile, md5)) {
                    Logger.info("version check md5 check ok !");
                    try {
                        ZipUtils.unzip(absFile, external);
                        Logger.info("version check unzip file check ok !");
                        // Empties the old bundle's folder before the rename below moves the
                        // freshly unpacked cache directory into its place.
                        FileUtils.deleteDirectory(externalH5);
                        Logger.info("version check delete old websdk ok !");
                        File dst = new File(external);
                        File dstNew = new File(externalH5);
                        dst.renameTo(dstNew);
                        Logger.info("version check rename assert ok !");
                        // Saving the version last means a failure in unzip, delete or rename keeps
                        // the old number, so the next run downloads again.
                        PrefsUtils.saveInt(context, "android_debug", versionCode);
                    } catch (Exception ex) {
                        Logger.exception(ex);
                        Logger.debug("web sdk 解压异常，退出.");
                        // ZipUtils rethrows any extraction failure unchecked, so it lands here,
                        // and the partly unpacked contents of the cache directory are cleared.
                        FileUtils.deleteDirectory(external);
                    } finally {
                        try {
                            File file = new File(absFile);
                            if (file.exists()) {
                                file.delete();
                            }
                            // 缓存目录改名为 h5 后，zip 也随之移动
                            File movedZip = new File(externalH5, "ige.zip");
                            if (movedZip.exists()) {
                                movedZip.delete();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                boolean indexExists = new File(externalH5, "index.html").exists();
                Logger.info("version check index.html file " + indexExists);
                // Callbacks run on the AsyncTask worker thread, not the main thread, so listeners
                // that touch views must post back themselves.
                if (callback != null) {
                    if (indexExists) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            } else {
                Logger.info("version check find cache websdk for running!!!");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } catch (Exception e) {
            // Any failure before or during the check, such as a network error or an unparsable
            // reply, reports failure.
            if (callback != null) {
                callback.onFailure();
            }
            e.printStackTrace();
        }
        return null;
    }
}
