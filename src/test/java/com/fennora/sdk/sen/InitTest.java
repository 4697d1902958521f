package com.fennora.sdk.sen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennora.websdk.IgeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends AdServerTestBase {

    @Test
    public void initPullsTheConfigPostsTheDeviceAndUnpacksTheIgePackage() throws Exception {
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        SenTestSupport app = new SenTestSupport().listen();

        SEN.init(activity);

        app.await("onInitSuccess false");
        assertTrue(server.received("config").get(0).contains("token=" + AdServer.APP_KEY));
        assertTrue(server.requests().contains("GET https://cdn.adnetwork.example/developer/android/"
                + activity.getPackageName() + "/config/v1.0.7.json?" + server.received("config").get(0)));
        assertTrue(server.await("device", 1, 10000).get(0).contains(activity.getPackageName()));
        long deadline = System.currentTimeMillis() + 15000;
        while (!IgeSdk.isInitialized() && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(100);
        }
        assertTrue(IgeSdk.isInitialized());
        assertTrue(new File(activity.getExternalFilesDir(null), "h5/index.html").isFile());
    }
}
