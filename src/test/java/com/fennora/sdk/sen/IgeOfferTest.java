/*
 * Plays an IGE rewarded offer end to end. After init and IGE setup, rv_ige is prepared and shown,
 * the started game screen is built by hand, and the test acts as the game page by calling its
 * JavaScript bridge. Connecting reports an impression for cid 1003, and running the clock past the
 * paid time gives the reward. The trial's end and the close button then give the ended and closed
 * callbacks, followed by a bonus report.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.ige.IgeJsInterface;
import com.fennora.websdk.IgeSdk;
import com.fennora.websdk.JsBridge;
import com.fennora.websdk.activity.IGEWebviewPortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class IgeOfferTest extends AdServerTestBase {

    @Test
    public void igeOfferOpensTheGamePageAndRewardsThroughItsBridge() throws Exception {
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        SenTestSupport app = new SenTestSupport().listen();
        SEN.init(activity);
        app.await("onInitSuccess");
        long deadline = System.currentTimeMillis() + 15000;
        while (!IgeSdk.isInitialized() && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(100);
        }
        assertTrue(IgeSdk.isInitialized());
        SEN.prepareRewardedAd("rv_ige");
        app.await("onRewardedAdAvailabilityChanged rv_ige true");
        deadline = System.currentTimeMillis() + 10000;
        // The flag is also polled, in 50 ms steps for up to 10 s, after the availability callback.
        while (!SEN.isRewardedAdAvailable("rv_ige") && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(50);
        }
        assertTrue(SEN.isRewardedAdAvailable("rv_ige"));

        SEN.showRewardedAd("rv_ige");
        // Robolectric only records the started intent, so the test builds the game activity from
        // it.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(IGEWebviewPortraitActivity.class.getName(), shown.getComponent().getClassName());
        // Only create has run at this point, so the page URL can be checked before the activity
        // starts; it points at the unpacked h5/index.html under the app's external files.
        ActivityController<IGEWebviewPortraitActivity> controller = Robolectric.buildActivity(IGEWebviewPortraitActivity.class, shown).create();
        WebView play = controller.get().findViewById(R.id.wv_play);
        File index = new File(activity.getExternalFilesDir("h5"), "index.html");
        assertTrue(index.isFile());
        assertEquals("file:///" + index.getAbsolutePath(), shadowOf(play).getLastLoadedUrl());
        Activity game = controller.start().postCreate(null).resume().visible().get();

        // the game page's calls through its bridge: connected, then the trial played to its end
        JsBridge page = (JsBridge) shadowOf(play).getJavascriptInterface("ige");
        page.onConnectSuccess("");
        assertTrue(server.await("imp", 1, 10000).get(0).contains("\"cid\":\"1003\""));
        // the offer's paid time, 310 s, is longer than the ring's own five minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(311));
        app.await("onRewardedAdRewarded rv_ige 30 gems");
        page.trailEnd("");
        app.await("onRewardedAdEnded rv_ige");
        game.findViewById(R.id.ige_topRight).performClick();
        app.await("onRewardedAdClosed rv_ige");
        String bonus = server.await("bonus", 1, 10000).get(0);
        assertTrue(bonus, bonus.contains("\"placement_id\":\"rv_ige\"") && bonus.contains("\"currency_amount\":\"30\"")
                && bonus.contains("\"currency_unit\":\"gems\""));

        // a callback built with no activity still takes the page's connection and reports it
        IgeJsInterface callback = new IgeJsInterface(null, "rv_ige", "1003", "com.example.quest", "30", "gems",
                "http://ad.adnetwork.example/imp?cid=1003", "5003", "s-new", "s-1003", 1);
        new JsBridge(null, callback).onConnectSuccess("");
        // This impression is the second one recorded, at index 1.
        assertTrue(server.await("imp", 2, 10000).get(1).contains("\"cid\":\"1003\""));
    }
}
