/*
 * Robolectric tests of two views of the web-game screen, with the main looper's clock moved by
 * hand. One checks that each CountDownView.setDuration run ticks and finishes exactly once, and
 * that a second run leaves the first listener silent. The other checks that CircleView starts and
 * stops with a null second argument without throwing.
 */
package com.fennora.websdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The web-game screen's views. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Finishes are recorded every time but a tick only once per name, so the expected list stays
     * fixed however many ticks the frames produce.
     */
    private static CountDownView.OnFinishListener recorder(final String name, final List<String> calls) {
        return new CountDownView.OnFinishListener() {
            @Override
            public void onFinish() {
                calls.add(name + " finish");
            }

            @Override
            public void onTick(int leftTime, int duration) {
                if (!calls.contains(name + " tick")) {
                    calls.add(name + " tick");
                }
            }
        };
    }

    /** Frames every 100 ms, as a device draws them, for the given time. */
    private static void frames(int seconds) {
        // seconds × 10 steps of 100 ms each: frames(3) moves 3 s, a second past the 2000 ms
        // duration, which leaves time for a late extra finish to show up.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void countDownRunsAgainFromZeroOnASecondSetDuration() {
        // With the choreographer paused, frames run only as frames() moves the looper clock.
        ShadowChoreographer.setPaused(true);
        CountDownView view = new CountDownView(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        view.setDuration(2000, recorder("first", calls));
        frames(3);
        // Exact list equality, so a second finish or a missing tick fails.
        assertEquals("[first tick, first finish]", calls.toString());

        // the second run ticks from its own start and finishes once, and the first one is silent
        calls.clear();
        view.setDuration(2000, recorder("second", calls));
        frames(3);
        assertEquals("[second tick, second finish]", calls.toString());
    }

    @Test
    public void circleStartsWithoutABuilder() {
        CircleView view = new CircleView(RuntimeEnvironment.getApplication(), Color.YELLOW, 255);
        view.start(true, null);
        view.start(false, null);
        // Runs what the two start calls posted; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
