package com.dalvefen.unitybridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fennora.sdk.R;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.sen.video.BaseVideoJsInterface;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

/**
 * The Unity player's part, and no more: Unity loads UnityBridgeActivity and calls its methods from
 * C#; each UnitySendMessage the bridge makes is printed as "Unity <- functionName data". The ads
 * come from the stand-in ad server. Run: mvn -B -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private final List<String> received = new ArrayList<>();

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        // The play icon animates for ever: frames come only as the example moves the clock.
        ShadowChoreographer.setPaused(true);
        // The game's manifest carries its app key, and the device is on Wi-Fi.
        Context app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.dalvefen.android.API_KEY", AdServer.APP_KEY);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // Unity starts its activity (with its UnityPlayer view), then the game's scripts call in.
        UnityBridgeActivity unity = Robolectric.buildActivity(UnityBridgeActivity.class).setup().get();
        unity.initSEN();
        until("onInitSuccess");

        unity.prepareRewardedOffer("rv_video");
        until(() -> unity.isRewardedAdAvailable("rv_video"));
        System.out.println("isRewardedAdAvailable(rv_video) = " + unity.isRewardedAdAvailable("rv_video"));
        unity.showRewardedOffer("rv_video");
        Activity video = open(unity);
        // The video page calls the container's JavaScript interface; no script runs under
        // Robolectric, so the example makes its calls: loaded, playing, at its last second.
        BaseVideoJsInterface page = (BaseVideoJsInterface) shadowOf((WebView) video.findViewById(R.id.san_wv_play))
                .getJavascriptInterface("VideoJsInterface");
        page.onInit("");
        page.onStart("");
        page.onProgress(29, 30);
        until("onRewardedAdEnded");
        video.findViewById(R.id.iv_close).performClick(); // the player closes the finished video
        // Sent when the paid countdown ends (its last second runs out after the close here), before
        // the bonus is posted to the server.
        until("onRewardedAdRewarded");

        unity.prepareAppWallOffers("wall");
        until(() -> unity.isAdWallAvailable("wall"));
        unity.showAppWall("wall");
        Activity wall = open(unity);
        until("onAdWallOpened");
        wall.findViewById(R.id.iv_close).performClick();
        until("onAdWallClosed");

        unity.preparePlayIconAd("icon");
        // The play icon's page tells the SDK its video autoplays; the example makes that call too.
        until(() -> playIconPage() != null);
        ReflectionHelpers.callInstanceMethod(playIconPage(), "onVideoAutoPlay");
        until(() -> unity.isPlayIconAdAvailable("icon"));
        unity.showPlayIconAd("icon", 216, 234, 108, 300, 0, 1080, 1920); // size, place, turn, in a 1080x1920 screen
        until("onPlayIconAdDisplayed");
        server.stop();
    }

    /** The JavaScript interface of the play icon the SDK prepared, once it is there. */
    private static Object playIconPage() {
        View icon = ReflectionHelpers.getField(DalveFenManager.getInstance(), "playIconView");
        return icon == null ? null : shadowOf((WebView) icon.findViewById(R.id.webview))
                .getJavascriptInterface("PlayIconJsInterface");
    }

    /** Opens the screen a show started, as Android would. */
    private static Activity open(Activity from) {
        Intent shown = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(shown.getComponent().getClassName())
                    .asSubclass(Activity.class), shown).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app's main thread until Unity receives the named message. */
    private void until(String functionName) throws Exception {
        int from = received.size();
        until(() -> received.subList(from, received.size()).contains(functionName));
    }

    /** Runs the app's main thread, printing each message Unity receives, until done is true. */
    private void until(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            while (received.size() < UnityPlayer.sentMessages.size()) {
                JSONObject job = new JSONObject(UnityPlayer.sentMessages.get(received.size())[2]);
                received.add(job.getString("functionName"));
                System.out.println("Unity <- " + job.getString("functionName") + " " + job.getString("data"));
            }
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Unity waited in vain");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
