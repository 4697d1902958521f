package com.dalvefen.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobBridgeUtilTest {

    private Activity unity;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private List<String> functionsSent() throws Exception {
        List<String> names = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            assertEquals("DalveFenEventPrefab", m[0]);
            assertEquals("UnityReceiver", m[1]);
            JSONObject job = new JSONObject(m[2]);
            new JSONObject(job.getString("data"));
            names.add(job.getString("functionName"));
        }
        return names;
    }

    @Test
    public void interstitialLoadsShowsAndClosesWithMessagesToUnity() throws Exception {
        // Before initMobileAds the bridge refuses with a log: nothing loads, Unity hears nothing.
        AdMobBridgeUtil.loadAdMobAd(unity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdMobBridgeUtil.isLoadedAdMobAd(unity));
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        AdMobBridgeUtil.initMobileAds(unity, AdMobBridgeUtil.AdMob_APP_ID);
        AdMobBridgeUtil.setAdMobAdUnitId("");
        AdMobBridgeUtil.loadAdMobAd(unity);
        shadowOf(Looper.getMainLooper()).idle();

        // Unity calls from its own thread: the answer waits for the UI thread's query.
        final boolean[] answer = new boolean[1];
        Thread unityThread = new Thread(new Runnable() {
            public void run() {
                answer[0] = AdMobBridgeUtil.isLoadedAdMobAd(unity);
            }
        });
        unityThread.start();
        while (unityThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            unityThread.join(10);
        }
        assertTrue(answer[0]);

        AdMobBridgeUtil.showAdMobAd(unity);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed"), functionsSent());
        assertFalse(AdMobBridgeUtil.isLoadedAdMobAd(unity));
    }

    @Test
    public void screenViewReachesTheAppTracker() {
        AdMobBridgeUtil.setTrackerSend(unity, "level-1");
        Tracker t = ((AnalyticsSampleApp) unity.getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
        assertEquals("level-1", t.sentHits.get(0).get("&cd"));
        assertEquals("start", t.sentHits.get(0).get("&sc"));
    }
}
