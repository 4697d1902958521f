package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.AppDownloadItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import adserver.AdServer;

/**
 * A rewarded video whose page never starts: the SDK stores the interruption as an error (with the
 * app's user id) and its analytics as events, posts both and clears them once the server took them.
 * Cached resources past the size budget are evicted, oldest first, until the rest fit.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredReportsTest extends AdServerTestBase {

    @Test
    public void showErrorAndEventsAreStoredPostedWithTheUserIdAndCleared() throws Exception {
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        SenTestSupport listener = new SenTestSupport().listen();
        SEN.setUserId("player-42");
        SEN.init(activity);
        listener.await("onInitSuccess");
        SEN.prepareRewardedAd("rv_video");
        listener.await("onRewardedAdAvailabilityChanged rv_video true");
        for (int i = 0; i < 100 && !SEN.isRewardedAdAvailable("rv_video"); i++) {
            SenTestSupport.idleFor(100);
        }
        SEN.showRewardedAd("rv_video");
        Intent show = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(show.getComponent().getClassName()).asSubclass(Activity.class), show).setup();

        // No JavaScript runs, so the player never reports a start; the countdown gives up on it.
        for (int s = 0; s < 60 && !listener.calls.toString().contains("onRewardedAdShowFailed"); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        listener.await("onRewardedAdShowFailed rv_video");
        JSONObject interrupt = new JSONObject(server.await("interrupt", 1, 10000).get(0));
        JSONObject error = interrupt.getJSONArray("interrupt").getJSONObject(0);
        assertEquals("rv_video", error.getString("placement_id"));
        assertEquals("1", error.getString("reason"));
        assertEquals("player-42", error.getString("user"));

        DataBaseStorage storage = DataBaseStorage.getInstance(activity);
        long deadline = System.currentTimeMillis() + 10000;
        while ((!server.received("event").toString().contains("\"event_name\":\"interruption\"")
                || !storage.loadErrors().isEmpty() || !storage.loadEventAnylizes().isEmpty())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(server.received("event").toString().contains("\"event_name\":\"interruption\""));
        assertTrue(storage.loadErrors().isEmpty());
        assertTrue(storage.loadEventAnylizes().isEmpty());
    }

    @Test
    public void cachedResourcesOverTheSizeBudgetAreEvictedOldestFirstUntilTheyFit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The budget is 30: three of 10 fit; the fourth, of 25, needs all three older ones gone.
        String[] sizes = {"10", "10", "10", "25"};
        File[] files = new File[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            files[i] = new File(app.getFilesDir(), "cache" + i + "/video.mp4");
            assertTrue(files[i].getParentFile().mkdirs() && files[i].createNewFile());
            AppDownloadItem item = new AppDownloadItem();
            item.setCreativeid("c" + i);
            item.setOfferType(2);
            item.setApp_size(sizes[i]);
            item.setCachePath(files[i].getPath());
            DataBaseStorage.getInstance(app).insertOrUpdateCacheStatus(item, AppDownloadItem.STATUS_DOWN_SUC);
            Thread.sleep(5);
        }
        assertFalse(files[0].exists() || files[1].exists() || files[2].exists());
        assertTrue(files[3].exists());
    }
}
