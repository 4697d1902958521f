/*
 * Checks that init, run against the test ad server, fetches the config with the app key, posts the
 * device and unpacks the IGE page. Also checks that ConfigParser rejects a config whose
 * appwall_coin block has lost its md5 key.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.fennora.sdk.config.ConfigParser;
import com.fennora.websdk.IgeSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        // The recorded config query string must belong to a GET for a versioned json file under
        // the app's package path on the CDN host.
        assertTrue(server.requests().contains("GET https://cdn.adnetwork.example/developer/android/"
                + activity.getPackageName() + "/config/v1.0.7.json?" + server.received("config").get(0)));
        assertTrue(server.await("device", 1, 10000).get(0).contains(activity.getPackageName()));
        // IGE setup is polled for up to 15 s after the init callback, and its index.html must then
        // be on disk.
        long deadline = System.currentTimeMillis() + 15000;
        while (!IgeSdk.isInitialized() && System.currentTimeMillis() < deadline) {
            SenTestSupport.idleFor(100);
        }
        assertTrue(IgeSdk.isInitialized());
        assertTrue(new File(activity.getExternalFilesDir(null), "h5/index.html").isFile());
    }

    @Test
    public void aConfigWhoseAppWallBlockLacksARequiredKeyIsNotValid() throws Exception {
        // Starts from the server's own config for this key, which parses as valid; removing
        // appwall_coin_md5 from data.appwall_coin alone makes it invalid.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(
                Paths.get(AdServer.DATA_DIR, "config", AdServer.APP_KEY + ".json")), "UTF-8"));
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new ConfigParser(context, AdServer.APP_KEY, "", json.toString()).isValid());
        json.getJSONObject("data").getJSONObject("appwall_coin").remove("appwall_coin_md5");
        assertFalse(new ConfigParser(context, AdServer.APP_KEY, "", json.toString()).isValid());
    }
}
