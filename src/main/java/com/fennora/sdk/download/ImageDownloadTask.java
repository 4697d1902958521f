package com.fennora.sdk.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.fennora.sdk.core.CacheFileNames;
import com.fennora.sdk.utils.SenLogger;

import java.io.File;
import java.io.IOException;

/**
 * Fetches an image into the app's external "local_cover" folder, under getFileName(url), unless it
 * is there already. Readers look for it at the same path and fall back to the URL meanwhile.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ImageDownloadTask";
    private final Context context;
    private final String url;

    public ImageDownloadTask(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public static String getFileName(String url) {
        return CacheFileNames.fromUrl(url);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File dir = context.getExternalFilesDir("local_cover");
        if (dir == null) {
            return false;
        }
        File file = new File(dir.getAbsolutePath() + File.separator + getFileName(url));
        if (file.exists()) {
            return true;
        }
        try {
            DownloadDispatcher.transfer(new DownloadRequest(Uri.parse(url)).setDestinationUri(Uri.parse(file.getPath())), url);
            return true;
        } catch (IOException e) {
            SenLogger.d(TAG, "image " + url + " not cached: " + e.getMessage());
            return false;
        }
    }
}
