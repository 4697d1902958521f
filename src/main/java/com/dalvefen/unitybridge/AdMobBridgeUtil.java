/*
 * Exposes static methods that a Unity game calls to run one interstitial ad and to send an
 * analytics screen view, and it returns each ad lifecycle event to Unity as a JSON string. The
 * single static interstitial is created by initMobileAds. Until then, setAdMobAdUnitId,
 * loadAdMobAd and isLoadedAdMobAd only log, and the query returns false. The call order is
 * therefore init, unit id, load, query, show. Loading, the loaded query and showing all run on the
 * activity's UI thread. Every event goes through UnitySendMessage to one fixed object and method,
 * as an object whose data field holds another JSON object serialised to text.
 */
package com.dalvefen.unitybridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * Unity 与 Android 的AdMob桥接类，Unity通过该类提供的方法调用Mobile上的API服务，广告回调以Json串发送给Unity
 *
 */
public class AdMobBridgeUtil {

    private static final String TAG = "AdMobBridgeUtil";

    /**
     * Name of the Unity GameObject and of its method that receive every event message.
     */
    private static final String UNITY_RECEIVER_OBJECT = "DalveFenEventPrefab";
    private static final String UNITY_RECEIVER_METHOD = "UnityReceiver";

    /**
     * Outer JSON keys. The data value is a string of JSON, not a nested object, so Unity has to
     * parse the payload twice.
     */
    private static final String PARAM_FUNCTION = "functionName";
    private static final String PARAM_DATA = "data";


    public static String AdMob_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Created, with its listener, by each initMobileAds call, which replaces any previous
     * instance. It stays null until the first call.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * 发送GA屏幕浏览
     */
    public static void setTrackerSend(Activity main, String screenName){
        Log.e(TAG, "setTrackerSend from Bridge");
        // The activity's Application must be an AnalyticsSampleApp, or this cast throws
        // ClassCastException.
        Tracker t = ((AnalyticsSampleApp) main.getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);


        t.setScreenName( screenName);
        // Each screen view is sent as the start of a new session.
        t.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());

    }

    /**
     * 初始化AdMob
     */
    public static void initMobileAds(Activity main, String appId){
        Log.e(TAG, "initMobileAds from Bridge");
        // The SDK is initialised with the caller's app id, and then the interstitial is bound to
        // this activity.
        MobileAds.initialize(main, appId);
        mInterstitialAd = new InterstitialAd(main);
        // Each callback builds {functionName: event name, data: "{...}"} and forwards it. Only the
        // failure event carries fields inside data.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                Log.e(TAG, "onAdLoaded");
                JSONObject job = new JSONObject();
                try{
                    JSONObject dataJob = new JSONObject();
                    job.put(PARAM_FUNCTION, "onAdLoaded");
                    // For events without details, data is the text of an empty object, "{}".
                    job.put(PARAM_DATA, dataJob.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The message is sent even if building the JSON threw, so Unity may then receive a
                // partial object.
                UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT,UNITY_RECEIVER_METHOD,job.toString());
            }

            @Override
            public void onAdFailedToLoad( int errorCode)
            {
                Log.e(TAG, "onAdFailedToLodd  " + errorCode);
                JSONObject job = new JSONObject();
                try{
                    JSONObject dataJob = new JSONObject();
                    // For example, errorCode 3 yields functionName "onAdFailedToLoad" and data
                    // "{\"errorCode\":3}".
                    dataJob.put("errorCode", errorCode);
                    job.put(PARAM_FUNCTION, "onAdFailedToLoad");
                    job.put(PARAM_DATA, dataJob.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT,UNITY_RECEIVER_METHOD,job.toString());
            }

            @Override
            public void onAdOpened()
            {
                Log.e(TAG, "onAdOpened");
                JSONObject job = new JSONObject();
                try{
                    JSONObject dataJob = new JSONObject();
                    job.put(PARAM_FUNCTION, "onAdOpened");
                    job.put(PARAM_DATA, dataJob.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT,UNITY_RECEIVER_METHOD,job.toString());
            }

            @Override
            public void onAdLeftApplication()
            {
                Log.e(TAG, "onAdLeftApplication");
                JSONObject job = new JSONObject();
                try{
                    JSONObject dataJob = new JSONObject();
                    job.put(PARAM_FUNCTION, "onAdLeftApplication");
                    job.put(PARAM_DATA, dataJob.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT,UNITY_RECEIVER_METHOD,job.toString());
            }

            @Override
            public void onAdClosed()
            {
                Log.e(TAG, "onAdClosed");
                JSONObject job = new JSONObject();
                try{
                    JSONObject dataJob = new JSONObject();
                    job.put(PARAM_FUNCTION, "onAdClosed");
                    job.put(PARAM_DATA, dataJob.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT,UNITY_RECEIVER_METHOD,job.toString());
            }

        });
    }

    /**
     * 设置AdMob广告位id
     */
    public static void setAdMobAdUnitId(String unityId){
        Log.e(TAG, "setAdUnitId from Bridge unityId = ");
        // Before initialisation the id is dropped, not stored, so it must be set again after
        // initMobileAds.
        if (mInterstitialAd == null) {
            Log.e(TAG, "MUST call initializeSdk before run your logic");
        }else if(TextUtils.isEmpty(unityId)){
            // A null or empty id falls back to the fixed unit id written here.
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }else {
            mInterstitialAd.setAdUnitId(unityId);
        }
    }

    /**
     * 加载AdMob广告
     */
    public static void loadAdMobAd(Activity main){
        Log.e(TAG, "loadAdMobAd from Bridge");
        if (mInterstitialAd == null) {
            Log.e(TAG, "MUST call initializeSdk before run your logic");
        }else {
            // This returns at once. The outcome arrives later through onAdLoaded or
            // onAdFailedToLoad.
            main.runOnUiThread(new Runnable() {
                public void run() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * 是否已经加载好AdMob广告
     */
    public static boolean isLoadedAdMobAd(Activity main){
        Log.e(TAG, "isLoadedAdMobAd from Bridge");
        boolean isLoaded = false;
        if (mInterstitialAd == null) {
            Log.e(TAG, "MUST call initializeSdk before run your logic");
        }else {
            // The one-element array lets the UI-thread runnable write the result back, and the
            // latch holds the caller until that write has happened.
            final boolean[] loaded = new boolean[1];
            loaded[0] = false;
            final CountDownLatch queried = new CountDownLatch(1);
            main.runOnUiThread(new Runnable() {
                public void run() {
                    loaded[0] = mInterstitialAd.isLoaded();
                    queried.countDown();
                }
            });
            try {
                // Blocks the calling thread until the UI thread has run the query. Called from the
                // UI thread itself, runOnUiThread runs the runnable immediately, so the wait ends
                // at once.
                queried.await();
            } catch (InterruptedException e) {
                // When interrupted, the method goes on with loaded[0], which is still false if the
                // query has not run.
                e.printStackTrace();
            }
            isLoaded = loaded[0];
        }
        return isLoaded;
    }

    /**
     * 显示AdMob广告
     */
    public static void showAdMobAd(Activity main){
        Log.e(TAG, "showAdMobAd from Bridge");
        // The null and loaded checks run inside the UI-thread runnable, so calling this before
        // initialisation or loading only logs and shows nothing.
        main.runOnUiThread(new Runnable() {
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    Log.e(TAG, "show from Bridge");
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });

    }
}
