package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.playicon.PlayIconView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClickFollowingWebView.class)
public class PlayIconTest extends AdServerTestBase {

    // The icon's page calls back through the interface the view gave its WebView.
    private static void pageCalls(WebView page, String method) {
        ReflectionHelpers.callInstanceMethod(shadowOf(page).getJavascriptInterface("PlayIconJsInterface"), method);
    }

    @Test
    public void iconIsShownToggledPausedClickedAndHidden() throws Exception {
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SenTestSupport app = new SenTestSupport().listen();
        SEN.init(activity);
        app.await("onInitSuccess");

        SEN.preparePlayIconAd("icon");
        app.await("onPlayIconAdAvailabilityChanged icon true");
        // Until its page has started the video, the icon is not available.
        assertFalse(SEN.isPlayIconAdAvailable("icon"));
        // Announced when fetched, again when its video is on disk; the view is built once the
        // video and the page both are (the later download builds it).
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            SenTestSupport.idleFor(200);
            if (ReflectionHelpers.getField(DalveFenManager.getInstance(), "playIconView") != null && Collections.frequency(app.calls, "onPlayIconAdAvailabilityChanged icon true") == 2) {
                break;
            }
        }
        // Both downloads' ends may build one; the last built is the one shown.
        SenTestSupport.idleFor(300);
        PlayIconView icon = ReflectionHelpers.getField(DalveFenManager.getInstance(), "playIconView");
        WebView page = (WebView) icon.findViewById(R.id.webview);
        String local = shadowOf(page).getLastLoadedUrl();
        assertTrue(new File(local.replace("file://", "")).isFile());
        shadowOf(page).getWebViewClient().onPageFinished(page, local);
        // the page's init gets the offer's icon data as it came, its apostrophe too
        String init = shadowOf(page).getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:init(") && init.endsWith(")"));
        String data = new JSONArray("[" + init.substring("javascript:init(".length(), init.length() - 1) + "]").getString(0);
        assertEquals("Let's race", new JSONObject(data).getString("banner_text"));
        pageCalls(page, "onVideoAutoPlay");
        SenTestSupport.idleFor(100);
        assertTrue(ClickFollowingWebView.follow("/click?").startsWith("market://details?id=com.example.racer"));
        assertTrue(server.last("click").contains("\"cid\":\"1004\""));
        assertTrue(SEN.isPlayIconAdAvailable("icon"));

        // The icon's pulse restarts itself for ever: frames run only when the clock is moved.
        ShadowChoreographer.setPaused(true);
        SEN.showPlayIconAd(activity, "icon", container, 216, 192, 108, 384, 0, 0, 0);
        app.await("onPlayIconAdDisplayed icon");
        ViewGroup holder = (ViewGroup) container.getChildAt(0);
        assertTrue(holder.getChildAt(holder.getChildCount() - 1) == icon);

        SEN.onPause(activity);
        assertEquals("javascript:videoPause()", shadowOf(page).getLastLoadedUrl());
        SEN.onResume(activity);
        assertEquals("javascript:videoPlay()", shadowOf(page).getLastLoadedUrl());

        SEN.playIconViewShowOrHide("icon", activity, container, true);
        assertEquals(View.GONE, holder.getVisibility());
        SEN.playIconViewShowOrHide("icon", activity, container, true);
        assertEquals(View.GONE, holder.getVisibility());
        SEN.playIconViewShowOrHide("icon", activity, container, false);
        assertEquals(View.VISIBLE, holder.getVisibility());

        pageCalls(page, "onClickPlay");
        app.await("onPlayIconAdClicked icon");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=com.example.racer"));
        // A clicked icon is used up: no second show without a new prepare.
        assertFalse(SEN.isPlayIconAdAvailable("icon"));

        SEN.hidePlayIconAd("icon", activity, container);
        app.await("onPlayIconAdHided icon");
        assertEquals(0, container.getChildCount());
        SEN.showPlayIconAd(activity, "icon", container, 216, 192, 108, 384, 0, 0, 0);
        app.await("onPlayIconAdDisplayFailed icon");
        assertEquals(0, container.getChildCount());
    }
}
