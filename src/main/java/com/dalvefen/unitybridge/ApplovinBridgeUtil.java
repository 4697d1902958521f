/*
 * Relays AppLovin interstitial and rewarded-video calls from Unity to the AppLovin SDK, and sends
 * every resulting callback back to Unity as a JSON message. All state is static and shared between
 * calls, so initializeSdk must run first: the other methods check mSdk, or mRewardedVideo, and
 * only log when it is missing. The interstitial path is loadInterstitialAd, then
 * showApplovinNativeAd. The rewarded path is createRewardedVideo, preloadRewardedVideo,
 * showRewardedVideo and, if needed, dissRewardedVideo. SDK work is posted to the activity's UI
 * thread, and each UnityAdListener names its messages after its ad kind and the event.
 */
package com.dalvefen.unitybridge;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Unity 与 Android 的Applovin桥接类，Unity通过UnityBridgeActivity调用Applovin的插屏与激励视频，广告回调以Json串发送给Unity
 *
 */
public class ApplovinBridgeUtil {

    private static final String TAG = "ApplovinBridgeUtil";

    /**
     * Same receiver and message form as AdMobBridgeUtil: {"functionName": callback name, "data":
     * JSON text}, for example {"functionName":"onApplovinInterstitialLoaded","data":"{\"adId\":1}"}.
     */
    private static final String UNITY_RECEIVER_OBJECT = "DalveFenEventPrefab";
    private static final String UNITY_RECEIVER_METHOD = "UnityReceiver";
    private static final String PARAM_FUNCTION = "functionName";
    private static final String PARAM_DATA = "data";

    /**
     * Set only by initializeSdk, together with mSdk, so a non-null mSdk or mRewardedVideo means
     * this activity is there for the runOnUiThread posts.
     */
    private static Activity mActivity;
    private static AppLovinSdk mSdk;
    /** The interstitial loaded by loadInterstitialAd; it is shown once. */
    private static AppLovinAd mInterstitialAd;
    /**
     * Made by createRewardedVideo and reused by every preload, show and dismiss; while it is null
     * those three calls only log.
     */
    private static AppLovinIncentivizedInterstitial mRewardedVideo;

    /**
     * 初始化Applovin
     */
    public static void initializeSdk(Activity main){
        Log.e(TAG, "initializeSdk from Bridge");
        AppLovinSdk.initializeSdk(main);
        // Taken after initializeSdk, so the instance stored here is the initialized one for this
        // activity.
        mSdk = AppLovinSdk.getInstance(main);
        mActivity = main;
    }

    /**
     * 加载Applovin插屏广告
     */
    public static void loadInterstitialAd(){
        Log.e(TAG, "loadInterstitialAd from Bridge");
        if (mSdk == null) {
            Log.e(TAG, "MUST call initializeSdk before run your logic");
        }else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new UnityAdListener("Interstitial") {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            // Stores the ad before super.adReceived tells Unity it loaded, so the
                            // ad is in place by the time the message goes out.
                            mInterstitialAd = ad;
                            super.adReceived(ad);
                        }
                    });
                }
            });
        }
    }

    /**
     * 显示已加载的Applovin插屏广告（由Applovin SDK自己渲染）
     */
    public static void showApplovinNativeAd(){
        Log.e(TAG, "showApplovinNativeAd from Bridge");
        if (mSdk == null) {
            Log.e(TAG, "MUST call initializeSdk before run your logic");
        }else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // null when nothing has loaded yet or the last loaded ad was already shown.
                    if (mInterstitialAd != null) {
                        // One listener serves both display and click, giving
                        // onApplovinInterstitialDisplayed, Hidden and Clicked.
                        UnityAdListener listener = new UnityAdListener("Interstitial");
                        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(mSdk, mActivity);
                        dialog.setAdDisplayListener(listener);
                        dialog.setAdClickListener(listener);
                        dialog.showAndRender(mInterstitialAd);
                        // Cleared once shown, so the same ad is never shown twice; another
                        // loadInterstitialAd is needed before the next show.
                        mInterstitialAd = null;
                    } else {
                        Log.d(TAG, "The interstitial wasn't loaded yet.");
                    }
                }
            });
        }
    }

    /**
     * 创建Applovin激励视频
     */
    public static void createRewardedVideo(){
        Log.e(TAG, "createRewardedVideo from Bridge");
        if (mSdk == null) {
            Log.e(TAG, "MUST call initializeSdk before run your logic");
        }else {
            // Unlike the other calls, this runs on the calling thread; a second call replaces the
            // stored instance.
            mRewardedVideo = AppLovinIncentivizedInterstitial.create(mActivity);
        }
    }

    /**
     * 预加载Applovin激励视频
     */
    public static void preloadRewardedVideo(){
        Log.e(TAG, "preloadRewardedVideo from Bridge");
        if (mRewardedVideo == null) {
            Log.e(TAG, "MUST call createRewardedVideo before run your logic");
        }else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The preload only takes a load listener, so it can only bring
                    // onApplovinRewardedVideoLoaded or onApplovinRewardedVideoFailedToLoad.
                    mRewardedVideo.preload(new UnityAdListener("RewardedVideo"));
                }
            });
        }
    }

    /**
     * 显示Applovin激励视频，未加载好时只打日志
     */
    public static void showRewardedVideo(){
        Log.e(TAG, "showRewardedVideo from Bridge");
        if (mRewardedVideo == null) {
            Log.e(TAG, "MUST call createRewardedVideo before run your logic");
        }else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // When the video is not ready, this only logs and Unity gets no message.
                    if (mRewardedVideo.isAdReadyToDisplay()) {
                        UnityAdListener listener = new UnityAdListener("RewardedVideo");
                        // The same listener fills the reward, video-playback, display and click
                        // slots, so every event of this show reaches Unity.
                        mRewardedVideo.show(mActivity, listener, listener, listener, listener);
                    } else {
                        Log.d(TAG, "The rewarded video wasn't loaded yet.");
                    }
                }
            });
        }
    }

    /**
     * 关闭正在播放的Applovin激励视频
     */
    public static void dissRewardedVideo(){
        Log.e(TAG, "dissRewardedVideo from Bridge");
        if (mRewardedVideo == null) {
            Log.e(TAG, "MUST call createRewardedVideo before run your logic");
        }else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mRewardedVideo.dismiss();
                }
            });
        }
    }

    /**
     * Passes each Applovin callback to Unity as "onApplovin" + ad kind + event, for example
     * onApplovinRewardedVideoRewarded.
     */
    private static class UnityAdListener implements AppLovinAdLoadListener, AppLovinAdDisplayListener,
            AppLovinAdClickListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener {

        /**
         * "Interstitial" or "RewardedVideo", the middle part of every function name this listener
         * sends.
         */
        private final String adKind;

        UnityAdListener(String adKind) {
            this.adKind = adKind;
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            // Starts with empty data; send adds the adId.
            send("Loaded", ad, new JSONObject());
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            JSONObject dataJob = new JSONObject();
            try {
                dataJob.put("errorCode", errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No ad exists here, so the data carries only the errorCode.
            send("FailedToLoad", null, dataJob);
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            send("Displayed", ad, new JSONObject());
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            send("Hidden", ad, new JSONObject());
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            send("Clicked", ad, new JSONObject());
        }

        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            send("Started", ad, new JSONObject());
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            JSONObject dataJob = new JSONObject();
            try {
                // percentViewed is a double, for example 100.0 for a video watched to its end.
                dataJob.put("percentViewed", percentViewed);
                dataJob.put("fullyWatched", fullyWatched);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send("Ended", ad, dataJob);
        }

        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
            // The reward response map becomes the data object, and send puts adId beside its
            // entries.
            send("Rewarded", ad, new JSONObject(response));
        }

        private void send(String event, AppLovinAd ad, JSONObject dataJob) {
            // For example, adKind "RewardedVideo" and event "Ended" give
            // onApplovinRewardedVideoEnded.
            String functionName = "onApplovin" + adKind + event;
            Log.e(TAG, functionName);
            JSONObject job = new JSONObject();
            try{
                if (ad != null) {
                    // Skipped only for failedToReceiveAd, which passes a null ad.
                    dataJob.put("adId", ad.getAdIdNumber());
                }
                job.put(PARAM_FUNCTION, functionName);
                // The data goes in as a string, so Unity receives JSON whose data field holds
                // escaped JSON text.
                job.put(PARAM_DATA, dataJob.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Sent even after a JSONException, with whatever fields were put before it.
            UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT,UNITY_RECEIVER_METHOD,job.toString());
        }
    }
}
