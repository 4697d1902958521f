/*
 * Robolectric test that drives the play icon through UnityBridgeActivity against the test ad
 * server. It first initialises SEN and checks that showing an unprepared icon sends no failure. It
 * then prepares the icon and calls the page's autoplay hook by hand. Display, the hide and show
 * toggles, and removal are checked through a view tagged "icon" inside the Unity player. Last, the
 * demo overload is shown to leave its single WebView attached with a local page loaded.
 */
package com.dalvefen.unitybridge;

import static com.dalvefen.unitybridge.UnityBridgeActivityTest.await;
import static com.dalvefen.unitybridge.UnityBridgeActivityTest.sent;
import static com.dalvefen.unitybridge.UnityBridgeActivityTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.AdServerTestBase;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.sen.SenTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;

/** The play icon through UnityBridgeActivity: prepared, shown over the Unity player, hidden and shown, removed. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgePlayIconTest extends AdServerTestBase {

    @Before
    public void clearMessages() {
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Searches the player's view tree for the tag and returns null once the icon is detached.
     */
    private static View iconOver(UnityPlayer player) {
        return player.findViewWithTag("icon");
    }

    @Test
    public void playIconIsShownOverThePlayerHiddenShownAndRemoved() throws Exception {
        ShadowChoreographer.setPaused(true); // the icon animates for ever: frames only as the clock moves
        SenTestSupport.startApp(AdServer.APP_KEY);
        UnityBridgeActivity unity = Robolectric.buildActivity(UnityBridgeActivity.class).setup().get();
        // The Unity player is a private field of the activity, so it is read by reflection in
        // order to search its views.
        UnityPlayer player = ReflectionHelpers.getField(unity, "mUnityPlayer");
        unity.initSEN();
        await("onInitSuccess");

        // Not prepared yet: the bridge shows nothing and the game hears no failure.
        unity.showPlayIconAd("icon", 216, 234, 108, 300, 0, 1080, 1920);
        // Stepping lets any posted failure message arrive before the check, so an empty list means
        // none was sent.
        step();
        assertTrue(sent("onPlayIconAdDisplayFailed").isEmpty());

        unity.preparePlayIconAd("icon");
        // The icon's page reports that its video autoplays (no page runs here: the test calls it).
        long deadline = System.currentTimeMillis() + 20000;
        View view;
        // Steps the main looper until the manager has built the icon's view. The 20-second
        // deadline is shared with the availability wait below.
        while ((view = ReflectionHelpers.getField(DalveFenManager.getInstance(), "playIconView")) == null
                && System.currentTimeMillis() < deadline) {
            step();
        }
        // The interface is fetched from the shadow WebView under the name the page would use, then
        // invoked by reflection.
        Object page = shadowOf((WebView) view.findViewById(R.id.webview)).getJavascriptInterface("PlayIconJsInterface");
        ReflectionHelpers.callInstanceMethod(page, "onVideoAutoPlay");
        // A timeout here is not asserted directly; the display await below fails instead.
        while (!unity.isPlayIconAdAvailable("icon") && System.currentTimeMillis() < deadline) {
            step();
        }

        unity.showPlayIconAd("icon", 216, 234, 108, 300, 0, 1080, 1920);
        assertEquals("icon", await("onPlayIconAdDisplayed").getString("placementId"));
        assertEquals(View.VISIBLE, iconOver(player).getVisibility());

        // true hides the icon (GONE) and false shows it again, as the checks after each step
        // confirm.
        unity.playIconViewShowOrHide("icon", true);
        step();
        assertEquals(View.GONE, iconOver(player).getVisibility());
        unity.playIconViewShowOrHide("icon", false);
        step();
        assertEquals(View.VISIBLE, iconOver(player).getVisibility());

        unity.hidePlayIconAd("icon");
        assertEquals("icon", await("onPlayIconAdHided").getString("placementId"));
        // After the hide callback the icon is detached from the player, not only made invisible.
        assertNull(iconOver(player));

        // The demo overload can be called again: its one WebView moves to the new frame.
        unity.showPlayIconAd("icon", 10, 10, 0);
        unity.showPlayIconAd("icon", 10, 10, 0);
        step();
        WebView demo = ReflectionHelpers.getField(unity, "webView");
        assertNotNull(demo.getParent());
        // startsWith also accepts the file url with anything appended after it.
        assertTrue(shadowOf(demo).getLastLoadedUrl().startsWith("file:///sdcard/SAN-H5.html"));
    }
}
