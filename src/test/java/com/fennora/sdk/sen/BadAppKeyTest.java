/*
 * Starts the app with a malformed key and checks four things: a show before init fails with 509,
 * init logs the key as not valid, no config request reaches the server, and no further callback
 * arrives while rv_video stays unavailable.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BadAppKeyTest extends AdServerTestBase {

    @Test
    public void showBeforeTheConfigFailsAndABadKeyFetchesNoConfig() throws Exception {
        Activity activity = SenTestSupport.startApp("short-key");
        SenTestSupport app = new SenTestSupport().listen();

        SEN.showRewardedAd("rv_video");
        app.await("onRewardedAdShowFailed rv_video errorCode:509");

        SEN.init(activity);
        // Polls for up to 20 s, running the main looper in 100 ms steps, until the validation
        // message is logged.
        long deadline = System.currentTimeMillis() + 20000;
        while (!app.errorLogs.toString().contains("validationResultAppKey is not valid") && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(100);
        }
        assertTrue(app.errorLogs.toString(), app.errorLogs.toString().contains("appKey value short-key is not valid"));
        SenTestSupport.idleFor(1000);
        assertEquals(Collections.emptyList(), server.received("config"));
        assertEquals(1, app.calls.size());
        assertFalse(SEN.isRewardedAdAvailable("rv_video"));
    }
}
