package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.fennora.sdk.environment.NetworkStateReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

/** GDPR, the network-state consent and the log listener, as an app sets them around SEN.init. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest extends AdServerTestBase {

    @Test
    public void gdprAndConsentDecideWhatTheSdkSendsAndWatches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        SenTestSupport listener = new SenTestSupport().listen();
        // The user opted for GDPR in the app's last run (SEN.setGDPR after init saved it).
        MediationPrefs.setGdpr(app, true);
        // Before init the flag is not saved, and the SDK tells the app's log listener so.
        SEN.setGDPR(true);
        assertTrue(listener.errorLogs.toString(), listener.errorLogs.contains("SanObject Please call SAN.init() before your action!"));
        SEN.shouldTrackNetworkState(activity, false);

        SEN.init(activity);
        listener.await("onInitSuccess");
        assertTrue(SEN.isGDPROpen());
        assertTrue(networkReceivers(app).isEmpty());
        SEN.prepareRewardedAd("rv_video");
        listener.await("onRewardedAdAvailabilityChanged rv_video true");
        assertTrue(new JSONObject(server.last("getoffer")).getBoolean("gdpr"));
        // Under GDPR neither the device info nor the installed apps leave the device.
        SenTestSupport.idleFor(1500);
        assertTrue(server.received("device").isEmpty());
        assertTrue(server.received("install").isEmpty());

        SEN.setGDPR(false);
        assertFalse(SEN.isGDPROpen());
        SEN.prepareWallAds("wall");
        listener.await("onAdWallAvailabilityChanged wall true");
        assertFalse(new JSONObject(server.last("getoffer")).getBoolean("gdpr"));

        // The consent given registers the offer manager's network receiver; withdrawn, it goes.
        SEN.shouldTrackNetworkState(activity, true);
        assertEquals(1, networkReceivers(app).size());
        SEN.shouldTrackNetworkState(activity, false);
        assertTrue(networkReceivers(app).isEmpty());
    }

    private static List<BroadcastReceiver> networkReceivers(Application app) {
        List<BroadcastReceiver> found = new ArrayList<>();
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE"))) {
            if (r instanceof NetworkStateReceiver) {
                found.add(r);
            }
        }
        return found;
    }
}
