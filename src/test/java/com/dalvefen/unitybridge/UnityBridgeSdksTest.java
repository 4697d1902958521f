/*
 * Robolectric tests of UnityBridgeActivity's calls into third-party SDKs. Each test starts on a
 * fresh activity with Unity's message list cleared. Results are checked in several places: the
 * messages recorded by UnityPlayer, the SDK classes' recorded state (trackedEvents, sentHits, a
 * dryRun field) and, for ThinkingAnalytics, a local HTTP server that captures request bodies.
 * idle() runs only the main looper's due tasks, so tests that depend on time move the clock with
 * idleFor.
 */
package com.dalvefen.unitybridge;

import static com.dalvefen.unitybridge.UnityBridgeActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The bridge's calls into the other SDKs the game uses: AdMob, AppLovin, Adjust, Google Analytics, ThinkingAnalytics. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeSdksTest {

    /**
     * A new activity is built before each test, so every test starts with onCreate's
     * initialisation already done.
     */
    private UnityBridgeActivity unity;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        unity = Robolectric.buildActivity(UnityBridgeActivity.class).setup().get();
    }

    /**
     * Runs only tasks that are already due; delayed work needs idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adMobInterstitialLoadsShowsAndClosesWithMessagesToUnity() throws Exception {
        // Before initMobileAds nothing loads and Unity hears nothing.
        unity.loadAdMobAd();
        idle();
        assertFalse(unity.isLoadedAdMobAd());
        assertTrue(sent("onAdLoaded").isEmpty());

        unity.initMobileAds("ca-app-pub-0000000000000000~0000000000");
        // An empty ad unit id still loads, as the single onAdLoaded message below shows.
        unity.setAdMobAdUnitId("");
        unity.loadAdMobAd();
        idle();
        assertEquals(1, sent("onAdLoaded").size());

        // Unity calls from its own thread: the answer waits for the UI thread's query.
        final boolean[] answer = new boolean[1];
        Thread unityThread = new Thread(() -> answer[0] = unity.isLoadedAdMobAd());
        unityThread.start();
        // Alternates idling the main looper, which runs the posted query, with a 10 ms join, until
        // the other thread has its answer.
        while (unityThread.isAlive()) {
            idle();
            unityThread.join(10);
        }
        assertTrue(answer[0]);

        unity.showAdMobAd();
        idle();
        assertEquals(1, sent("onAdOpened").size());
        // Dismissing the latest dialog simulates the user closing the ad; onAdClosed follows once
        // the looper idles.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(1, sent("onAdClosed").size());
        // Once closed, the ad is used up and needs a new load.
        assertFalse(unity.isLoadedAdMobAd());
    }

    @Test
    public void applovinAdsReportEachStepToUnity() throws Exception {
        // onCreate initialised AppLovin: the interstitial loads, shows and hides.
        unity.loadInterstitialAd();
        idle();
        // The adId from the load message is kept so the hide message can be checked against the
        // same ad.
        int adId = new JSONObject(sent("onApplovinInterstitialLoaded").get(0).getString("data")).getInt("adId");
        // showApplovinNativeAd is the call that shows the loaded interstitial here, as the
        // displayed message confirms.
        unity.showApplovinNativeAd();
        idle();
        assertEquals(1, sent("onApplovinInterstitialDisplayed").size());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(adId, new JSONObject(sent("onApplovinInterstitialHidden").get(0).getString("data")).getInt("adId"));

        // A rewarded video watched to its end earns the zone's reward; dissApplovinRewardedVideo closes it.
        unity.createApplovinRewardedVideo();
        unity.preloadApplovinRewardedVideo();
        idle();
        assertEquals(1, sent("onApplovinRewardedVideoLoaded").size());
        unity.showApplovinRewardedVideo();
        idle();
        assertEquals(1, sent("onApplovinRewardedVideoStarted").size());
        // Moving the clock by the dialog's video length plays the video to its end, which produces
        // the ended and rewarded messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppLovinInterstitialAdDialog.VIDEO_LENGTH_MS));
        JSONObject ended = new JSONObject(sent("onApplovinRewardedVideoEnded").get(0).getString("data"));
        assertTrue(ended.getBoolean("fullyWatched"));
        JSONObject reward = new JSONObject(sent("onApplovinRewardedVideoRewarded").get(0).getString("data"));
        assertEquals("coins", reward.getString("currency"));
        // The amount arrives as the string "1", not as a number.
        assertEquals("1", reward.getString("amount"));
        unity.dissApplovinRewardedVideo();
        idle();
        assertEquals(1, sent("onApplovinRewardedVideoHidden").size());

        // The video was shown once: a second show without a preload shows nothing.
        unity.showApplovinRewardedVideo();
        idle();
        // The count stays at one, from the first show, so the second show without a preload sent
        // nothing.
        assertEquals(1, sent("onApplovinRewardedVideoDisplayed").size());
    }

    @Test
    public void attributionAndScreenAnalyticsGetTheGamesCalls() {
        unity.adjustEvent("lvl3tk");
        // The last entry is read, so events tracked earlier do not affect the check.
        assertEquals("lvl3tk", Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).eventToken);

        unity.setTrackerSend("shop");
        Tracker t = ((AnalyticsSampleApp) unity.getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
        // &cd is the Analytics hit field for the screen name, so setTrackerSend sends a screen
        // view named by its argument.
        assertEquals("shop", t.sentHits.get(0).get("&cd"));
        unity.gaSetDebug();
        // dryRun is read by reflection; gaSetDebug has to switch it on so that hits are not
        // actually sent.
        assertTrue((Boolean) ReflectionHelpers.getField(GoogleAnalytics.getInstance(unity), "dryRun"));

        assertEquals(5, unity.add(2, 3));
        // tryException must let its ArithmeticException reach the caller rather than catch it.
        assertThrows(ArithmeticException.class, () -> unity.tryException());
    }

    @Test
    public void thinkingAnalyticsEventsAndUserOperationsReachTheServerUrlUnityGives() throws Exception {
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the OS pick a free port, which getAddress reads back when the server url is
        // built.
        HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/sync", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the request body byte by byte until the end of the stream before
                // answering.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                bodies.add(body.toString("UTF-8"));
                // A length of -1 sends the 200 response with an empty body.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        collector.start();
        try {
            unity.initThinkingAnalyticsSDK("ta-app", "http://127.0.0.1:" + collector.getAddress().getPort() + "/sync");
            unity.identify("visitor-1");
            unity.login("account-7");
            unity.setSuperProperties("{\"channel\":\"store\"}");
            unity.timeEvent("level_done");
            // Three seconds pass on the looper clock between timeEvent and track; the event's
            // #duration of 3.0 below comes from this gap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            unity.track("level_done", "{\"level\":3}");
            // logout comes before user_add, so the user operation carries no #account_id while the
            // earlier event does.
            unity.logout();
            unity.user_add("{\"coins\":5}");
            long deadline = System.currentTimeMillis() + 10000;
            // The bodies arrive on the server's own threads, so this polls with real sleeps for up
            // to 10 s until two requests are in.
            while (bodies.size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        } finally {
            // stop(0) shuts the server down at once, and the finally block does this even when a
            // call above threw.
            collector.stop(0);
        }
        // Index 0 is taken as the event and index 1 as the user operation, which relies on the
        // order in which the SDK sends them.
        JSONObject event = new JSONObject(bodies.get(0));
        assertEquals("ta-app", event.getString("#app_id"));
        assertEquals("level_done", event.getString("#event_name"));
        assertEquals("visitor-1", event.getString("#distinct_id"));
        assertEquals("account-7", event.getString("#account_id"));
        JSONObject props = event.getJSONObject("properties");
        // The super property set earlier is merged into the event's own properties.
        assertEquals("store", props.getString("channel"));
        assertEquals(3, props.getInt("level"));
        assertEquals(3.0, props.getDouble("#duration"), 0.001);
        JSONObject user = new JSONObject(bodies.get(1));
        assertEquals("user_add", user.getString("#type"));
        assertFalse(user.has("#account_id"));
        assertEquals(5, user.getJSONObject("properties").getInt("coins"));
    }
}
