/*
 * Covers two paths where a rewarded show yields no ad. One is placements the config does not know,
 * or whose offer request gave nothing usable. The other is a failure callback that must still
 * reach the listener it was sent to after the app clears its listener.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fennora.sdk.model.SENError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends AdServerTestBase {

    @Test
    public void unknownCappedAndEmptyPlacementsShowNothing() throws Exception {
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        SenTestSupport app = new SenTestSupport().listen();
        SEN.init(activity);
        app.await("onInitSuccess");

        SEN.showRewardedAd("rv_unknown");
        // Even after init, a placement the config lacks fails at once with 511.
        app.await("onRewardedAdShowFailed rv_unknown errorCode:511");
        SEN.prepareRewardedAd("rv_unknown");
        SEN.prepareRewardedAd("rv_empty");
        SEN.prepareRewardedAd("rv_capped");
        SEN.prepareRewardedAd("rv_video");
        // the placements are fetched one after another: rv_video's answer comes after the others'
        app.await("onRewardedAdAvailabilityChanged rv_video true");
        // Offer requests went out for rv_empty and rv_capped but never for rv_unknown, which is
        // dropped before reaching the server.
        String asked = server.received("getoffer").toString();
        assertTrue(asked, asked.contains("\"placement_id\":\"rv_empty\"") && asked.contains("\"placement_id\":\"rv_capped\""));
        assertFalse(asked, asked.contains("rv_unknown"));

        // the server's answer capped rv_capped (pidinfo) and gave rv_empty no offer
        SEN.showRewardedAd("rv_capped");
        app.await("onRewardedAdShowFailed rv_capped errorCode:524");
        assertFalse(SEN.isRewardedAdAvailable("rv_empty"));
        SEN.showRewardedAd("rv_empty");
        // The pause gives any callback for rv_empty time to arrive; the space before the name
        // keeps the check to that placement, and no activity may have been started.
        SenTestSupport.idleFor(200);
        for (String call : app.calls) {
            assertFalse(call, call.contains(" rv_empty"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCallbackSentBeforeTheAppClearsItsListenerStillReachesThatListener() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        SenTestSupport app = new SenTestSupport() {
            @Override
            public void onRewardedAdShowFailed(String pid, SENError error) {
                super.onRewardedAdShowFailed(pid, error);
                // Holds the callback thread after recording the call, so later callbacks queue
                // behind this one.
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        };
        SEN.setRewardedAdListener(app);
        // Fails at once (no config yet, or no such placement); the listener holds the callback thread.
        SEN.showRewardedAd("rv_unknown");
        app.await("onRewardedAdShowFailed rv_unknown");
        // The second failure is sent while the thread is held, and the listener is cleared before
        // that failure is delivered; the test expects it to reach this listener anyway.
        SEN.showRewardedAd("rv_unknown");
        SEN.setRewardedAdListener(null);
        release.countDown();
        long failed = 0;
        for (long end = System.currentTimeMillis() + 10000; failed < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Counts over a copy of calls, polled every 20 ms for up to 10 s, so each pass reads a
            // fixed snapshot while the callback thread may still be adding.
            failed = new ArrayList<>(app.calls).stream().filter(call -> call.startsWith("onRewardedAdShowFailed rv_unknown")).count();
        }
        assertEquals(2, failed);
    }
}
