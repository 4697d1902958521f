package com.dalvefen.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennora.sdk.sen.AdServerTestBase;
import com.fennora.sdk.sen.SenTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/** SEN's callbacks reach the game through UnityBridgeActivity, as Unity drives it. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeActivityTest extends AdServerTestBase {

    @Before
    public void clearMessages() {
        UnityPlayer.sentMessages.clear();
    }

    /** The messages Unity received so far whose function is the given one, each as {"functionName", "data"}. */
    static List<JSONObject> sent(String function) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages.toArray(new String[0][])) {
            assertEquals("DalveFenEventPrefab", m[0]);
            assertEquals("UnityReceiver", m[1]);
            JSONObject job = new JSONObject(m[2]);
            if (job.getString("functionName").equals(function)) {
                found.add(job);
            }
        }
        return found;
    }

    /** Moves the main looper's clock on by 50 ms, running what falls due. */
    static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    /** Runs the main looper until Unity has the message; returns its data. */
    static JSONObject await(String function) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (sent(function).isEmpty() && System.currentTimeMillis() < deadline) {
            step();
        }
        assertFalse("Unity got no " + function, sent(function).isEmpty());
        return new JSONObject(sent(function).get(0).getString("data"));
    }

    @Test
    public void senCallbacksReachUnityAsJsonAndAWallNotAvailableIsNotShown() throws Exception {
        SenTestSupport.startApp(AdServer.APP_KEY);
        UnityBridgeActivity unity = Robolectric.buildActivity(UnityBridgeActivity.class).setup().get();

        unity.initSEN();
        assertEquals("{\"revived\":false}", await("onInitSuccess").toString());
        unity.prepareRewardedOffer("rv_video");
        JSONObject available = await("onRewardedAdAvailabilityChanged");
        assertEquals("rv_video", available.getString("placementId"));
        assertTrue(available.getBoolean("isAvailable"));
        // The SDK's error log lines reach the game too, each with its tag.
        assertTrue(new JSONObject(sent("onErrorCallback").get(0).getString("data")).has("tag"));

        // The wall was never prepared: the bridge checks availability first, so nothing opens and
        // the game hears no failure.
        assertFalse(unity.isAdWallAvailable("wall"));
        unity.showAppWall("wall");
        step();
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertTrue(sent("onAdWallShowFailed").isEmpty());
    }
}
