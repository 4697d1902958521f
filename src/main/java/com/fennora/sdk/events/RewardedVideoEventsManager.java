package com.fennora.sdk.events;

import android.content.Context;

import com.fennora.sdk.sen.MediationPrefs;
import com.fennora.sdk.utils.SenLogger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The rewarded-video event log (ids such as 17 show failed, 302 ad wall availability). Events are
 * held in memory until the manager is started and the config server has answered, then written to
 * the event store as type "RV", off the caller's thread. Ids in the stored "RV" opt-out list are
 * dropped.
 */
public class RewardedVideoEventsManager {
    private static final String TAG = "RVEventsManager";
    private static final String EVENTS_TYPE = "RV";
    private static RewardedVideoEventsManager instance;

    private final ArrayList<EventData> pending = new ArrayList<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Context context;
    private IEventsStorageHelper storage;
    private boolean hasServerResponse = false;

    public static synchronized RewardedVideoEventsManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoEventsManager();
        }
        return instance;
    }

    public synchronized void start(Context context) {
        this.context = context;
        this.storage = DataBaseStorage.getInstance(context);
        flush();
    }

    public synchronized void setHasServerResponse(boolean hasServerResponse) {
        this.hasServerResponse = hasServerResponse;
        flush();
    }

    public synchronized void log(EventData event) {
        pending.add(event);
        flush();
    }

    private void flush() {
        if (storage == null || !hasServerResponse || pending.isEmpty()) {
            return;
        }
        final ArrayList<EventData> batch = new ArrayList<>(pending);
        pending.clear();
        final Context ctx = context;
        final IEventsStorageHelper helper = storage;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                int[] optOut = MediationPrefs.getDefaultOptOutEvents(ctx, EVENTS_TYPE);
                if (optOut != null) {
                    for (int i = batch.size() - 1; i >= 0; i--) {
                        for (int id : optOut) {
                            if (batch.get(i).getEventId() == id) {
                                batch.remove(i);
                                break;
                            }
                        }
                    }
                }
                helper.saveEvents(batch, EVENTS_TYPE);
                SenLogger.d(TAG, "stored " + batch.size() + " events");
            }
        });
    }
}
