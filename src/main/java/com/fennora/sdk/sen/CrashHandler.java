/*
 * Records crashes for later upload and then hands each crash to the handler that was in place
 * before. getInstance must run first: on its first call it stores the context, captures the
 * current default handler and reads aid and gaid from CommonParams into static fields. init() then
 * installs this object as the default handler and passes any files already in at_crash to
 * CrashUploadTask. When a crash occurs, uncaughtException calls saveCrash and then forwards the
 * crash to the captured handler, or exits the process if there was none.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.utils.SenLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide crash handler. It writes crashes that involve com.fennora. code to at_crash under the
 * external cache dir, and uploads earlier crash files at init().
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile CrashHandler instance;
    /**
     * This is the context from the first getInstance call; the context passed on any later call is
     * ignored.
     */
    private Context context;
    /**
     * Captured before init() replaces the default, so it is never this handler. It is the target
     * that every crash is forwarded to after saving.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Read once at first getInstance. If that context was null these stay null, and
     * StringBuilder.append then writes the text "null" into the crash header.
     */
    private static String aidValue;
    private static String gaidValue;

    private CrashHandler(Context context) {
        this.context = context;
    }

    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                // This second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new CrashHandler(context);
                    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    if (context != null) {
                        aidValue = CommonParams.getInstance().getValue("aid");
                        gaidValue = CommonParams.getInstance().getValue("gaid");
                    }
                }
            }
        }

        return instance;
    }

    public void init() {
        if (context != null) {
            try {
                // If storage is not mounted, init returns before installing the handler, so no
                // crashes are recorded and nothing is uploaded. If the state check itself throws,
                // the catch falls through and setup continues.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    SenLogger.d("crash", " init ------ no external stouage ");
                    return;
                }
            } catch (Exception ignored) {
            }

            // From this point every uncaught exception in the process, on any thread, comes to
            // uncaughtException.
            Thread.setDefaultUncaughtExceptionHandler(this);

            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null && (externalCacheDir.exists() || externalCacheDir.mkdirs())) {
                String dirPath = externalCacheDir.getAbsolutePath() + File.separator + "at_crash";
                File file = new File(dirPath);
                // init never creates at_crash; only saveCrash does. A missing or empty directory
                // skips the upload. listFiles returns every entry in the directory, not just .txt
                // files.
                if (file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        new CrashUploadTask(context).uploadFiles(files);
                    }
                }
            }
        }

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The finally block makes sure the prior handler or exit still runs even when saving or
        // logging throws.
        try {
            SenLogger.e("crash", "<uncaughtException>: \n" + e);
            this.saveCrash(e, 0);
        } catch (Exception ex) {
            e.printStackTrace();
            SenLogger.e("crash", "<uncaughtException>-<exception>: \n" + ex);
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                // Reached only when no default handler existed at the first getInstance call;
                // without it the crashing thread would end while the process kept running.
                System.exit(0);
            }

        }

    }

    /**
     * The file is written only when the trace text contains "com.fennora.", and it is named
     * "<currentTimeMillis>.txt". The first line holds pipe-separated fields: aid, gaid, pkg,
     * version, model, os_version, sdk_version, time and crash_type. The trace follows on the lines
     * after it.
     */
    private void saveCrash(Throwable throwable, int type) {
        // Stays false when createNewFile throws or finds the file already present, and in that
        // case the write is skipped.
        boolean isCreated = false;
        if (throwable != null && this.context != null) {
            // Throwable.toString gives the class name, followed by ": message" when there is a
            // message.
            String name = throwable.toString();
            if (!TextUtils.isEmpty(name)) {
                File externalCacheDir = this.context.getExternalCacheDir();
                if (externalCacheDir != null && (externalCacheDir.exists() || externalCacheDir.mkdirs())) {
                    String dirPath = externalCacheDir.getAbsolutePath() + File.separator + "at_crash";
                    File file = new File(dirPath);
                    if (file.exists() || file.mkdirs()) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        // printStackTrace already includes every "Caused by" section.
                        throwable.printStackTrace(pw);

                        pw.close();
                        String result = sw.toString();
                        SenLogger.e("crash", "-----crashes----------" + result);
                        // Only traces containing "com.fennora." (in a frame's class name or in a
                        // message) are saved. Any other trace is only logged in the else branch.
                        if (!TextUtils.isEmpty(result) && result.contains("com.fennora.")) {
                            // The name comes from the clock in milliseconds. A second crash in the
                            // same millisecond finds the file already present, createNewFile
                            // returns false, and that crash is not written.
                            File crashFile = new File(file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".txt");

                            try {
                                isCreated = crashFile.createNewFile();
                            } catch (IOException createError) {
                                SenLogger.e("crash", "<uncaughtException>-<saveExceptions>: \n" + createError);
                            }

                            if (isCreated) {
                                StringBuilder sbContent = new StringBuilder();
                                String packageName = this.context.getPackageName();
                                String versionName = "";

                                try {
                                    // If the package lookup fails, versionName keeps "" and the
                                    // header is still written.
                                    versionName = this.context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                                } catch (PackageManager.NameNotFoundException notFound) {
                                    SenLogger.e("crash", "<uncaughtException>-<saveExceptions>: \n" + notFound);
                                }

                                String model = Build.MODEL;
                                String osVersion = Build.VERSION.RELEASE;
                                // time comes from a second currentTimeMillis call, so it can be a
                                // few milliseconds later than the file name. crash_type is the
                                // type argument, and uncaughtException passes 0.
                                sbContent.append("aid=").append(aidValue).append("|").append("gaid=").append(gaidValue).append("|").append("pkg=").append(packageName).append("|").append("version=").append(versionName).append("|").append("model=").append(model).append("|").append("os_version=").append(osVersion).append("|").append("sdk_version=").append("1.0.7").append("|").append("time=").append(System.currentTimeMillis()).append("|").append("crash_type=").append(type).append("\n");
                                // The "\n" that ends the header puts the stack trace on the lines
                                // after it.
                                String sb = sbContent.toString() + result;

                                FileWriter writer = null;

                                try {
                                    // FileWriter encodes with the platform default charset.
                                    writer = new FileWriter(crashFile);
                                    writer.write(sb);
                                } catch (Exception writeError) {
                                    SenLogger.e("crash", "<uncaughtException>-<saveExceptions>: \n" + writeError);
                                } finally {
                                    if (writer != null) {
                                        try {
                                            // Closed in finally so the handle is released even
                                            // when write fails. A partly written file stays in
                                            // at_crash, and init passes it to the uploader like
                                            // any other file.
                                            writer.close();
                                        } catch (IOException closeError) {
                                            closeError.printStackTrace();
                                        }
                                    }

                                }
                            }

                        } else {
                            SenLogger.e("crash", "saveExceptions " + result);
                        }
                    }
                }
            }
        }

    }
}
