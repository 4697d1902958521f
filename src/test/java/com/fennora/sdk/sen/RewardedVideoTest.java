/*
 * Drives one rewarded placement end to end against the test ad server: init, prepare, wait until
 * the offer is held and the player page is on disk, then show, which starts
 * VideoContainerPortActivity with the offer's extras. The test builds that screen itself from the
 * started intent, calls its page's JavaScript interface in the order a page script would, and
 * closes it. It then checks the exact listener calls from the opening on and the bonus body the
 * server decoded. Last, an IveJsInterface with no screen reports a stop and must still bring a
 * reward callback.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.ive.IveJsInterface;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsInterfaceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimerTask;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends AdServerTestBase {

    @Test
    public void preparedVideoPlaysThroughItsPageAndRewardsTheApp() throws Exception {
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        // The recorder is registered before init, so the onInitSuccess call that await looks for
        // is captured.
        SenTestSupport app = new SenTestSupport().listen();
        SEN.init(activity);
        app.await("onInitSuccess");

        SEN.prepareRewardedAd("rv_video");
        app.await("onRewardedAdAvailabilityChanged rv_video true");
        // the callback comes with the server's answer; the offer is held for the show just after
        long deadline = System.currentTimeMillis() + 10000;
        // This loop and the page wait below share the one 10-second deadline; when it passes, the
        // loops end without failing, and the assertions after them report the problem.
        while (!SEN.isRewardedAdAvailable("rv_video") && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(50);
        }
        assertTrue(SEN.isRewardedAdAvailable("rv_video"));
        // with no wall prepared, init fetched the player page the config names
        File page = new File(activity.getExternalFilesDir("localVideo"), "SAN-H5.html");
        while (!page.exists() && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(50);
        }

        SEN.showRewardedAd("rv_video");
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds the screen from this intent further down.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoContainerPortActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("rv_video", shown.getStringExtra("placementId"));
        assertEquals("1001", shown.getStringExtra("campaignid"));
        assertEquals("10", shown.getStringExtra("amount"));
        assertEquals("coins", shown.getStringExtra("unit"));
        assertTrue(shown.getStringExtra("videoUrl").endsWith("video.mp4"));

        // the player page's calls, as its script makes them: loaded, playing, progress to the end
        ActivityController<VideoContainerPortActivity> screen = Robolectric.buildActivity(VideoContainerPortActivity.class, shown).create();
        WebView player = screen.get().findViewById(R.id.san_wv_play);
        // The page is the local file with the video URL URL-encoded as one parameter, so ':' and
        // '/' in it appear as %3A and %2F, followed by the campaign id.
        assertEquals("file://" + page.getAbsolutePath() + "?videoUrl=" + URLEncoder.encode(shown.getStringExtra("videoUrl"), "UTF-8")
                + "&campaignid=1001", shadowOf(player).getLastLoadedUrl());
        // The controller's steps take the same activity through start, post-create, resume and
        // visible; container is that activity.
        Activity container = screen.start().postCreate(null).resume().visible().get();
        // a link the page follows to another site opens outside the WebView that holds its bridge
        String loaded = shadowOf(player).getLastLoadedUrl();
        // Calling the client directly stands in for the page following a link; an unchanged last
        // URL shows the WebView did not load it, and the next started activity carries it instead.
        shadowOf(player).getWebViewClient().shouldOverrideUrlLoading(player, "https://www.example.com/");
        assertEquals(loaded, shadowOf(player).getLastLoadedUrl());
        assertEquals("https://www.example.com/", shadowOf(container).getNextStartedActivity().getDataString());
        VideoJsInterfaceImpl script = (VideoJsInterfaceImpl) shadowOf(player).getJavascriptInterface("VideoJsInterface");
        script.onInit("");
        script.onStart("");
        // playing, the loading bar stands at 100 and its timer stops
        SenTestSupport.idleFor(200);
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so this proves
        // onStart cancelled loadingTimer.
        assertThrows(IllegalStateException.class, () -> ((WebViewContainerActivity) container).loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
        script.onProgress(0, 2);
        // Three seconds of main-looper time pass between the two progress reports, so delayed work
        // posted after the first one runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        script.onProgress(1, 2);
        container.findViewById(R.id.iv_close).performClick();
        app.await("onRewardedAdClosed");

        // Searching for the opening skips init and availability calls; the sublist must equal
        // these five in order, so any extra or reordered callback after opening fails.
        int opened = app.calls.indexOf("onRewardedAdOpened rv_video");
        assertEquals(Arrays.asList("onRewardedAdOpened rv_video", "onRewardedAdStarted rv_video",
                        "onRewardedAdRewarded rv_video 10 coins", "onRewardedAdEnded rv_video", "onRewardedAdClosed rv_video"),
                app.calls.subList(opened, app.calls.size()));
        // The SDK posts the bonus from its own thread, so the server's await blocks up to 10 s;
        // get(0) throws if nothing came.
        String bonus = server.await("bonus", 1, 10000).get(0);
        assertTrue(bonus, bonus.contains("\"placement_id\":\"rv_video\"") && bonus.contains("\"currency_amount\":\"10\"")
                && bonus.contains("\"currency_unit\":\"coins\"") && bonus.contains("\"campaignid\":\"1001\""));

        // a playable's page that reaches its end after its screen is gone still earns the reward
        new IveJsInterface(null, "1002", "5002", "http://cdn.adnetwork.example/creative/ive/index.html", "rv_ive", "20", "coins",
                "http://ad.adnetwork.example/click?cid=1002&pkg=com.example.puzzle", "https://play.google.com/store/apps/details?id=com.example.puzzle",
                "http://ad.adnetwork.example/imp?cid=1002", "s-new", "s-1002", true, 0).onStop();
        app.await("onRewardedAdRewarded rv_ive 20 coins");
    }
}
