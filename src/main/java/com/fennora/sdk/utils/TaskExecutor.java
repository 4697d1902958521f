package com.fennora.sdk.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs BackgroundWorkers one after another on a single background thread, like AsyncTask's
 * serial executor, so uploads that read and clear the same stored rows never overlap.
 */
public class TaskExecutor {
    private static final String TAG = "TaskExecutor";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sen-task");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * @param context the caller's context; the work is queued whatever its state
     * @param params  handed to doWork unchanged and in order
     */
    @SuppressWarnings("unchecked")
    public static void execute(Context context, final BackgroundWorker worker, final Object... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object result = worker.doWork(params);
                    SenLogger.d(TAG, worker.getClass().getName() + " done, result=" + result);
                } catch (Throwable t) {
                    SenLogger.e(TAG, "background work failed", t);
                }
            }
        });
    }
}
