package com.fennora.sdk.sen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

/** SEN.tryException under the SDK's crash handler: the crash is saved, and uploaded at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest extends AdServerTestBase {

    @Test
    public void tryExceptionIsSavedThenUploadedAtTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The platform's own handler, which ends the app after a crash.
        final List<Throwable> passedOn = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        Activity activity = SenTestSupport.startApp(AdServer.APP_KEY);
        SenTestSupport listener = new SenTestSupport().listen();
        SEN.init(activity);
        listener.await("onInitSuccess");

        Thread game = new Thread(SEN::tryException);
        game.start();
        game.join();
        assertEquals(1, passedOn.size());
        assertTrue(passedOn.get(0) instanceof ArithmeticException);
        File[] saved = new File(app.getExternalCacheDir(), "at_crash").listFiles();
        assertEquals(1, saved.length);
        String crash = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
        assertTrue(crash, crash.startsWith("aid=") && crash.contains("|pkg=" + app.getPackageName() + "|")
                && crash.contains("java.lang.ArithmeticException") && crash.contains("at com.fennora.sdk.sen.SEN.tryException"));
        assertTrue(server.received("crash").isEmpty());

        // The next start: init finds the file left on disk and uploads it.
        CrashHandler.getInstance(app).init();
        assertEquals(crash, server.await("crash", 1, 10000).get(0));
        // Once uploaded, the file is gone, so the next start does not send it again.
        SenTestSupport.idleFor(500);
        assertTrue(!saved[0].exists());
    }
}
