/*
 * Helper shared by the SEN tests. startApp sets the application's manifest meta-data and active
 * network, then returns a fully set-up Activity; listen makes one instance every SEN listener, and
 * each callback becomes one text line in calls while log errors go to errorLogs. await and idleFor
 * pump the Robolectric main looper in 20 ms real-time slices, so work the SDK posts to the main
 * thread runs while its background threads keep going. Tests call startApp, then listen, then
 * SEN.init, then await.
 */
package com.fennora.sdk.sen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An app as the SDK's integrator writes it: its manifest key, a Wi-Fi network, one activity, and a
 * listener for every SEN callback that records each call as one line ("onInitSuccess false", ...).
 * The SDK keeps per-process state, so each test class runs in its own JVM (see the pom).
 */
public class SenTestSupport implements RewardedAdListener, AdWallListener, PlayIconAdListener,
        ConfigInitializerListener, LogListener {

    /**
     * Callbacks may be recorded from SDK threads while the test thread reads, so the list is
     * synchronized; iterating it still needs the list's own lock, as await takes.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Kept apart from calls so that await never matches a log line.
     */
    public final List<String> errorLogs = Collections.synchronizedList(new ArrayList<String>());

    /** The integrating app's manifest meta-data, and Wi-Fi as its network; returns its activity. */
    public static Activity startApp(String appKey) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.dalvefen.android.API_KEY", appKey);
        // The key goes into the package manager's mutable package info, where reading the
        // application's meta-data finds it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // A connected, available Wi-Fi network with subtype 0.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so getTypeName() on this info returns "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // setup() runs create, start, post-create, resume and visible, so the activity is ready
        // for SEN.init.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Registers this recorder for every SEN callback. */
    public SenTestSupport listen() {
        SEN.setRewardedAdListener(this);
        SEN.setAdWallListener(this);
        SEN.setPlayIconOfferListener(this);
        SEN.setConfigInitializerListener(this);
        SEN.setLogListener(this);
        // Returning this lets a test write new SenTestSupport().listen() in one expression.
        return this;
    }

    /** Runs the main looper until a recorded call starts with the given text. */
    public String await(String callPrefix) throws InterruptedException {
        // Sixty seconds of real time; on timeout the assertion fails with every call so far in its
        // message, and the return after it is never reached.
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (calls) {
                for (String call : calls) {
                    // A prefix match, oldest call first, so "onInitSuccess" matches either value,
                    // and a call recorded earlier in the test also satisfies a later await with
                    // the same prefix.
                    if (call.startsWith(callPrefix)) {
                        return call;
                    }
                }
            }
            // idle runs the main-looper tasks already due without moving its clock; the sleep
            // gives SDK background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no " + callPrefix + " in " + calls, false);
        return null;
    }

    /** Runs the main looper for a while, for work the SDK posts with no callback at its end. */
    public static void idleFor(long ms) throws InterruptedException {
        // No exit condition: it always runs the full time, and a zero or negative ms runs nothing.
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void record(String call) {
        calls.add(call);
    }

    /**
     * Each line is the method name followed by its arguments, space separated;
     * onRewardedAdAvailabilityChanged("rv_video", true) records "onRewardedAdAvailabilityChanged
     * rv_video true".
     */
    @Override public void onInitSuccess(boolean fromCache) { record("onInitSuccess " + fromCache); }
    @Override public void onInitFailed(String reason) { record("onInitFailed " + reason); }
    @Override public void onStillInProgressAfter15Secs() { record("onStillInProgressAfter15Secs"); }
    @Override public void onErrorCallback(String tag, String message) { errorLogs.add(tag + " " + message); }

    @Override public void onRewardedAdAvailabilityChanged(String pid, boolean available) { record("onRewardedAdAvailabilityChanged " + pid + " " + available); }
    @Override public void onRewardedAdOpened(String pid) { record("onRewardedAdOpened " + pid); }
    @Override public void onRewardedAdClosed(String pid) { record("onRewardedAdClosed " + pid); }
    @Override public void onRewardedAdStarted(String pid) { record("onRewardedAdStarted " + pid); }
    @Override public void onRewardedAdEnded(String pid) { record("onRewardedAdEnded " + pid); }
    /**
     * The second and third arguments are recorded in their order; creativeId is dropped.
     */
    @Override public void onRewardedAdRewarded(String pid, String unit, String amount, String creativeId) { record("onRewardedAdRewarded " + pid + " " + unit + " " + amount); }
    /**
     * The error goes in through string concatenation, so a null error records as "null".
     */
    @Override public void onRewardedAdShowFailed(String pid, SENError error) { record("onRewardedAdShowFailed " + pid + " " + error); }
    @Override public void onRewardedAdClicked(String pid, String url) { record("onRewardedAdClicked " + pid + " " + url); }

    /**
     * Only the placement and flag are kept; the error is not recorded.
     */
    @Override public void onAdWallAvailabilityChanged(String pid, boolean available, SENError error) { record("onAdWallAvailabilityChanged " + pid + " " + available); }
    @Override public void onAdWallOpened(String pid) { record("onAdWallOpened " + pid); }
    @Override public void onAdWallShowFailed(String pid, SENError error) { record("onAdWallShowFailed " + pid + " " + error); }
    /**
     * Always returns true; totalFlag is not recorded.
     */
    @Override public boolean onAdWallAdCredited(int credits, int total, boolean totalFlag) { record("onAdWallAdCredited " + credits + " " + total); return true; }
    @Override public void onGetAdWallAdCreditsFailed(SENError error) { record("onGetAdWallAdCreditsFailed " + error); }
    @Override public void onAdWallClosed(String pid) { record("onAdWallClosed " + pid); }

    @Override public void onPlayIconAdAvailabilityChanged(String pid, boolean available) { record("onPlayIconAdAvailabilityChanged " + pid + " " + available); }
    @Override public void onPlayIconAdDisplayed(String pid) { record("onPlayIconAdDisplayed " + pid); }
    @Override public void onPlayIconAdHided(String pid) { record("onPlayIconAdHided " + pid); }
    @Override public void onPlayIconAdDisplayFailed(String pid, SENError error) { record("onPlayIconAdDisplayFailed " + pid + " " + error); }
    @Override public void onPlayIconAdClicked(String pid, String url) { record("onPlayIconAdClicked " + pid + " " + url); }
}
