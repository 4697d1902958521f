/*
 * Uploads crash log files to the crash endpoint for this app's package and deletes them once the
 * server call succeeds. uploadFiles trims the batch and stores it in the files field. It then
 * starts a background worker that calls HttpClient.uploadFiles with this object as the callback.
 * onSuccess deletes that same stored batch, so uploadFiles has to run before the callback, and a
 * second upload started first would replace the batch the callback reads.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.config.ApiUrls;
import com.fennora.sdk.config.HttpClient;
import com.fennora.sdk.utils.BackgroundWorker;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TaskExecutor;

import java.io.File;
import java.util.Arrays;

/**
 * 上传 log file 到服务器
 */

public class CrashUploadTask implements DalveFenManager.OfferCallback {
    private final Context context;
    /**
     * The batch is kept in a field because onSuccess runs after the upload and deletes the same
     * files that were sent; after a failure they stay.
     */
    private File[] files;

    public CrashUploadTask(Context context) {
        this.context = context;
    }


    protected void uploadFiles(File[] sourceFiles) {
        try{
            if (sourceFiles != null) {
                // Only the first 10 files are sent per call; with 15 files, files 11 to 15 stay on
                // disk untouched.
                if (sourceFiles.length > 10) {
                    files = Arrays.copyOf(sourceFiles, 10);
                } else {
                    files = sourceFiles;
                }

                // Without a context no upload starts, although files has already been set.
                if (context != null) {
                    TaskExecutor.execute(context, new BackgroundWorker() {
                        @Override
                        public Object doWork(Object[] params) {
                            return runUpload(params);
                        }

                        public String runUpload(Object[] params) {
                            String responseString = null;
                            try {
                                // Any exception from building the URL or uploading is caught
                                // below, so the worker then returns null instead of a response.
                                final String url = ApiUrls.getCrashUrl(context.getPackageName());
                                responseString = HttpClient.uploadFiles(url, files, CrashUploadTask.this);

                                SenLogger.e("CrashUploadTask", " uploadFile responsStrn=" + responseString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return responseString;
                        }
                    }, 0);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorId) {

    }

    // Uploaded files are deleted; after a failure they stay for the next start.
    @Override
    public void onSuccess(String responseString) {
        try{
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Each file's deletion is skipped whenever the app's external cache directory
                    // is unavailable.
                    if(context.getExternalCacheDir() != null){
                        deleteRecursively(new File(file.getAbsolutePath()));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when f itself was deleted; a directory is emptied child by child first,
     * and the walk stops at the first child that fails. A directory with no listed children is not
     * deleted and reports false, as does a missing or null file.
     */
    public static boolean deleteRecursively(File f) {
        boolean deleted = false;
        try {
            if (f != null && f.exists()) {
                if (f.isDirectory()) {
                    String[] children = f.list();
                    if (children == null || children.length == 0) {
                        return false;
                    }

                    for (String child : children) {
                        boolean success = deleteRecursively(new File(f, child));
                        if (!success) {
                            return false;
                        }
                    }
                }

                deleted = f.delete();
            }
        } catch (Exception e) {
            deleted = false;
        }
        return deleted;
    }
}
