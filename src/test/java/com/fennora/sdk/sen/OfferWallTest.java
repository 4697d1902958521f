/*
 * Walks one offer wall through its life. Prepare makes wall available, and show starts the wall
 * screen, which reports a render and lists three offers. Clicking the first row opens a video ad,
 * whose click URL is followed through the server to a market link; starting the video shows the
 * endcard, which sends links to other sites outside its WebView. Closing the wall reports the
 * close and drops its offers.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.sen.video.VideoJsInterfaceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import adserver.AdServer;

/**
 * The shadow records every WebView load so that ClickFollowingWebView.follow can find the click
 * URL later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClickFollowingWebView.class)
public class OfferWallTest extends AdServerTestBase {

    @Test
    public void wallShowsTheOffersResolvesARowsClickAndReportsItsClose() throws Exception {
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        SenTestSupport app = new SenTestSupport().listen();
        SEN.init(activity);
        app.await("onInitSuccess");

        assertFalse(SEN.isAdWallAvailable("wall"));
        SEN.prepareWallAds("wall");
        app.await("onAdWallAvailabilityChanged wall true");
        // After the availability callback, the flag is polled in 100 ms steps for up to 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!SEN.isAdWallAvailable("wall") && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(100);
        }
        assertTrue(SEN.isAdWallAvailable("wall"));

        SEN.showAdWall("wall");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferWallPortActivity.class.getName(), shown.getComponent().getClassName());
        // setup runs the wall screen through create, start, resume and visible.
        Activity wall = Robolectric.buildActivity(OfferWallPortActivity.class, shown).setup().get();
        app.await("onAdWallOpened wall");
        // The style's short-form tips colour (#FE3) leaves the layout's white.
        assertEquals(0xFFFFFFFF, ((TextView) wall.findViewById(R.id.tv_tips)).getCurrentTextColor());
        assertTrue(server.await("rendered", 1, 10000).get(0).contains("\"placement_id\":\"wall\""));

        // The pause lets the rows bind before the list is read.
        SenTestSupport.idleFor(200);
        RecyclerView rows = (RecyclerView) wall.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        assertEquals("Runner", ((TextView) first.itemView.findViewById(R.id.tvTitle)).getText().toString());

        first.itemView.findViewById(R.id.viewClickCenterArea).performClick();
        Intent video = shadowOf(wall).getNextStartedActivity();
        assertEquals(VideoContainerPortActivity.class.getName(), video.getComponent().getClassName());
        WebViewContainerActivity ad = Robolectric.buildActivity(VideoContainerPortActivity.class, video).setup().get();
        SenTestSupport.idleFor(200);
        // follow fetches the newest load containing /click? without following redirects and passes
        // its Location to that WebView's client; the ad then records the same target as its final
        // jump.
        String target = ClickFollowingWebView.follow("/click?");
        assertTrue(target, target.startsWith("market://details?id=com.example.runner"));
        assertTrue(server.last("click").contains("\"cid\":\"1001\""));
        assertEquals(target, ad.getFinalJumpUrl());
        // once its video starts, the screen shows the wall's endcard; a link it follows to another
        // site opens outside the WebView that holds its bridge
        WebView player = ad.findViewById(R.id.san_wv_play);
        ((VideoJsInterfaceImpl) shadowOf(player).getJavascriptInterface("VideoJsInterface")).onStart("");
        WebView endcard = ad.findViewById(R.id.san_wv_endcard);
        // The endcard file sits under localEndcard/t1/data in the ad activity's external files.
        String loaded = "file://" + new File(ad.getExternalFilesDir("localEndcard"), "t1/data/t1.html").getAbsolutePath();
        assertEquals(loaded, shadowOf(endcard).getLastLoadedUrl());
        // The outside link leaves the endcard's page in place and starts an activity carrying that
        // URL.
        shadowOf(endcard).getWebViewClient().shouldOverrideUrlLoading(endcard, "https://www.example.com/");
        assertEquals(loaded, shadowOf(endcard).getLastLoadedUrl());
        assertEquals("https://www.example.com/", shadowOf(ad).getNextStartedActivity().getDataString());

        wall.findViewById(R.id.iv_close).performClick();
        // Closing reports both the close and the wall becoming unavailable, and finishes the
        // screen.
        app.await("onAdWallClosed wall");
        assertTrue(app.calls.contains("onAdWallAvailabilityChanged wall false"));
        assertTrue(wall.isFinishing());
        // The closed wall's offers are dropped: it needs a new prepare.
        assertFalse(SEN.isAdWallAvailable("wall"));
    }
}
