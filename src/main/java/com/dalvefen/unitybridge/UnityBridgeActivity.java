/*
 * Connects a Unity game to several Android ad and analytics SDKs through one activity. Most public
 * methods log a line and forward their plain string or number arguments to SEN, AdMobBridgeUtil,
 * ApplovinBridgeUtil, Adjust, Google Analytics or ThinkingAnalytics. onCreate registers the SEN
 * listeners and initialises Applovin, but SEN.init itself waits until initSEN is called. Every
 * listener callback sends data the other way: it wraps its arguments in a JSON envelope whose data
 * field holds a second JSON object serialised as a string, then sends that to the Unity receiver
 * named by the static constants. The ThinkingAnalytics methods share one static SDK instance,
 * which initThinkingAnalyticsSDK must set before any of them run.
 */
package com.dalvefen.unitybridge;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.SEN;
import com.fennora.sdk.utils.SenLogger;
import com.thinking.analyselibrary.ThinkingAnalyticsSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all five SEN listener interfaces, so initSen can register this one activity for every
 * SEN callback type, and each callback below forwards its event to Unity.
 */
public class UnityBridgeActivity extends UnityPlayerActivity implements RewardedAdListener,AdWallListener,
        LogListener, ConfigInitializerListener, PlayIconAdListener{
    private final String TAG = "UnityBridgeActivity";
    private final String FALLBACK_USER_ID = "";
    private final String AdMob_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    private InterstitialAd mInterstitialAd;

    private static ThinkingAnalyticsSDK mThinkingAnalyticsSDK = null;

    /**
     * UnitySendMessage finds its target by GameObject name and method name, so these two strings
     * must match the receiver object and its method in the Unity scene for any callback to arrive.
     */
    private static final String UNITY_RECEIVER_OBJECT = "DalveFenEventPrefab";
    private static final String UNITY_RECEIVER_METHOD = "UnityReceiver";
    /**
     * Keys of the outer envelope. functionName holds the callback's name and data holds the
     * callback's arguments as a serialised JSON string, so the Unity side must parse the message
     * twice.
     */
    private static final String PARAM_FUNCTION = "functionName";
    private static final String PARAM_DATA = "data";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class builds mUnityPlayer, the Unity player view, during its onCreate. The
        // play-icon methods below use that view as their container, so this call must stay first.
        super.onCreate(savedInstanceState);

        // 程序启动时设置SEN回调与用户ID，并初始化Applovin
        startSenInitTask(FALLBACK_USER_ID);
        // Passes the activity itself so ApplovinBridgeUtil has an Activity context. This runs on
        // every onCreate, after the SEN listeners are already in place.
        initializeSdk(this);
    }
    /**
     * Public entry that only delegates to initSen. Calling it again re-registers the same five
     * listeners and hands SEN the new user id.
     */
    public void startSenInitTask(String userId) {
        initSen(userId);
    }

    /**
     * Registers this activity for every SEN callback before initSEN can call SEN.init. That way
     * results such as onInitSuccess and onInitFailed have a listener to reach.
     */
    private void initSen(String userId) {
        SEN.setRewardedAdListener(this);
        SEN.setAdWallListener(this);
        SEN.setLogListener(this);
        SEN.setPlayIconOfferListener(this);
        SEN.setConfigInitializerListener(this);

        // The user id is set after all listeners are registered, and with no check of its content.
        SEN.setUserId(userId);
    }

    /**
     * Adjust事件上报
     * @param AdjustToken
     */
    public void adjustEvent(String AdjustToken){
        Log.e(TAG, "adjustEvent from Bridge");
        // Builds a new AdjustEvent for each call from the caller's token and tracks it at once,
        // with no revenue or extra parameters.
        AdjustEvent event = new AdjustEvent(AdjustToken);
        Adjust.trackEvent(event);
    }

    /**
     * GA页面统计
     * @param name
     */
    public void setTrackerSend(String name){
        Log.e(TAG, "setTrackerSend from Bridge");
        // Casts the Application to AnalyticsSampleApp. The app's application class must be that
        // type, or this line throws ClassCastException.
        Tracker t = ((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER);
        t.setScreenName(name);
        // setNewSession is applied to every hit, so each setTrackerSend call also starts a new
        // Google Analytics session, not just a new screen view.
        t.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
    }

    /**
     * GA开启Debug模式
     */
    public void gaSetDebug(){
        // Dry-run mode stops hits from being dispatched. Screen views sent after this call
        // therefore never reach reports for as long as the shared GoogleAnalytics instance keeps
        // the setting.
        GoogleAnalytics.getInstance(this).setDryRun(true);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
    }

    public void initMobileAds(String adMob_APP_ID) {
        Log.e(TAG, "initMobileAds from Bridge");
        // All AdMob state lives in AdMobBridgeUtil. This wrapper only supplies the activity as
        // context together with the caller's app id.
        AdMobBridgeUtil.initMobileAds(this, adMob_APP_ID);
    }

    public void setAdMobAdUnitId(String unityId){
        Log.e(TAG, "setAdUnitId from Bridge unityId = ");
        // The log text ends before the id value. The id itself goes to AdMobBridgeUtil unchanged.
        AdMobBridgeUtil.setAdMobAdUnitId(unityId);
    }

    public void loadAdMobAd(){
        Log.e(TAG, "loadAdMobAd from Bridge");
        AdMobBridgeUtil.loadAdMobAd(this);
    }

    public boolean isLoadedAdMobAd(){
        Log.e(TAG, "isLoadedAdMobAd from Bridge");
        // Returns exactly what AdMobBridgeUtil reports for this activity; no result is cached
        // here.
        return AdMobBridgeUtil.isLoadedAdMobAd(this);
    }

    public void showAdMobAd(){
        Log.e(TAG, "showAdMobAd from Bridge");
        AdMobBridgeUtil.showAdMobAd(this);
    }


    public void initSEN(){
        Log.e(TAG,"  initSEN ");
        try {
            // Any exception from SEN.init is printed and swallowed, so the caller gets neither a
            // return value nor an error. The only outcome Unity can observe comes through the
            // listener callbacks below.
            SEN.init( this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SEN激励视频：准备激励数据广告
     * @param pid
     */
    public void prepareRewardedOffer(String pid){
        Log.e(TAG, "SEN: prepareRewardedAd from Bridge");
        // Preparing a placement is a precondition for showRewardedOffer, which does nothing until
        // SEN reports the same pid as available.
        SEN.prepareRewardedAd(pid);
    }
    /**
     * SEN 准备迷你推墙
     * @param pid
     */
    public void prepareAppWallOffers(String pid){
        Log.e(TAG, "SEN: prepareAppWallOffers from Bridge");
        // Prepares the ad wall for pid; showAppWall checks availability for that same pid before
        // it shows anything.
        SEN.prepareWallAds(pid);
    }
    /**
     * SEN激励视频：显示激励视频广告
     * @param pid
     */
    public void showRewardedOffer(String pid){
        Log.e(TAG, "SEN: showRewardedAd from Bridge");
        // When nothing is ready this call is a silent no-op: no message goes back to Unity from
        // here. Unity learns readiness from isRewardedAdAvailable or from
        // onRewardedAdAvailabilityChanged.
        if (SEN.isRewardedAdAvailable(pid)) {
            SEN.showRewardedAd(pid);
        }
    }
    /**
     * SEN 展示迷你推墙
     * @param pid
     */
    public void showAppWall(String pid){
        Log.e(TAG, "SEN: showAppWall from Bridge");
        // The same availability gate as for rewarded ads: an unavailable pid leaves the wall
        // unshown and sends no callback.
        if (SEN.isAdWallAvailable(pid)) {
            SEN.showAdWall(pid);
        }
    }

    public void preparePlayIconAd(String pid){
        Log.e(TAG, "SEN: preparePlayIconAd from Bridge " +pid);
        // Starts loading a play icon for pid; showPlayIconAd only displays it once SEN reports
        // that pid as available.
        SEN.preparePlayIconAd(pid);
    }

    /**
     * One of two showPlayIconAd overloads, which Java tells apart by their parameter lists. This
     * eight-argument one goes through SEN, while the four-argument one further down builds its own
     * WebView.
     */
    public void showPlayIconAd(String pid , int widthPix , int heightPix , int x , int y , int rotation , int width ,int height){
        Log.e(TAG, "SEN: showPlayIconAd from Bridge");
        Log.e(TAG, "SEN: showPlayIconAd from Bridge  " +widthPix+" -----  "+heightPix + "-----" + x + "---" + y + "  rotation "+rotation+ " width "+width+" height  "+height);
        // Logs the player view's real size beside the requested values, so the coordinates sent by
        // the caller can be compared with the view they apply to.
        Log.e(TAG, "SEN: mUnityPlayer " +mUnityPlayer.getWidth()+" -----  "+mUnityPlayer.getHeight() + "-----" + x + "---" + y + "  rotation "+rotation);
        if (SEN.isPlayIconAdAvailable(pid)){
            Log.e(TAG, "SEN: showPlayIconAd start ");
            // Every geometry value is passed through unchanged, and mUnityPlayer is handed over as
            // the view that holds the icon.
            SEN.showPlayIconAd(this,pid , mUnityPlayer , widthPix , heightPix , x , y ,rotation ,width ,height);
            Log.e(TAG, "SEN: showPlayIconAd end ");
        }
    }

    public void hidePlayIconAd(String pid){
        // Logs how many child views the player view holds before SEN is asked to remove the icon
        // from it.
        Log.e(TAG, "  hidePlayIconAd  " +pid +"  getChildCount = " +mUnityPlayer.getChildCount());
        SEN.hidePlayIconAd(pid,this,mUnityPlayer);
    }

    public void playIconViewShowOrHide(String pid , boolean isHide){
        Log.e(TAG, "  playIconViewShowOrHide  " +pid +"  isHide = "+isHide);
        // Uses the same pid and container as showPlayIconAd. No visibility state is kept here, and
        // isHide goes straight to SEN.
        SEN.playIconViewShowOrHide(pid,this,mUnityPlayer,isHide);
    }
    public boolean isPlayIconAdAvailable(String pid){
        // The same check that gates showPlayIconAd, returned without logging.
        return SEN.isPlayIconAdAvailable(pid);
    }
    /**
     * GDPR合规设置
     * @param gdpr
     */
    public void setGDPR(boolean gdpr){
        Log.e(TAG, "SEN: setGDPR from Bridge");
        // The consent flag goes straight to SEN; this class keeps no copy of it.
        SEN.setGDPR(gdpr);
    }
    /**
     * 判定是否有视频激励广告
     */
    public boolean isRewardedAdAvailable(String pid){
        Log.e(TAG, "SEN: isRewardedAdAvailable from Bridge");
        // Returns SEN's current answer for pid. The same check guards showRewardedOffer.
        return SEN.isRewardedAdAvailable(pid);
    }
    /**
     * 判定是否有视频推墙广告
     */
    public boolean isAdWallAvailable(String pid){
        Log.e(TAG, "SEN: isAdWallAvailable from Bridge");
        return SEN.isAdWallAvailable(pid);
    }

    /**
     * 测试代码 闪退测试
     */
    public void tryException(){
        SEN.tryException();
    }

    /**
     * 返回A加B的Int和
     * @param a
     * @param b
     * @return
     */
    public int add(int a, int b){
        Log.e(TAG, "SEN: add(a,b) from Bridge");
        // Plain int addition, which wraps on overflow: add(Integer.MAX_VALUE, 1) returns
        // Integer.MIN_VALUE.
        return a + b;
    }

    /**
     * bridge主要负责游戏与Android的在交互中起到一个桥梁的作用
     * 所以Bridge的功能种类根据游戏的需求有所增删，所以Bridge中的功能所需要的变量为可变的，各不干扰
     */

    /**
     * Applovin初始化
     */
    public void initializeSdk(Activity mContext) {

        Log.e(TAG, "call initializeSdk()");
        // Called from onCreate with the activity. It is also public, so a caller can run it again.
        ApplovinBridgeUtil.initializeSdk(mContext);
    }
    public void loadInterstitialAd(){
        Log.e(TAG, "call loadInterstitialAd()");
        // The Applovin interstitial is loaded entirely inside ApplovinBridgeUtil; this method
        // takes no arguments and returns nothing to check.
        ApplovinBridgeUtil.loadInterstitialAd();
    }
    public void showApplovinNativeAd(){
        Log.e(TAG, "call showApplovinNativeAd()");
        ApplovinBridgeUtil.showApplovinNativeAd();
    }
    /**
     * Applovin RewardedVideo相关
     */
    public void createApplovinRewardedVideo(){
        // The rewarded-video methods here call static methods of ApplovinBridgeUtil, which holds
        // any ad object they share. This class stores none of it.
        Log.e(TAG, "call createApplovinRewardedVideo()");
        ApplovinBridgeUtil.createRewardedVideo();
    }
    public void preloadApplovinRewardedVideo(){
        Log.e(TAG, "call preloadApplovinRewardedVideo()");
        ApplovinBridgeUtil.preloadRewardedVideo();
    }
    public void showApplovinRewardedVideo(){
        Log.e(TAG, "call showApplovinRewardedVideo()");
        ApplovinBridgeUtil.showRewardedVideo();
    }
    public void dissApplovinRewardedVideo(){
        Log.e(TAG, "call dissApplovinRewardedVideo()");
        // Forwards the call as is; any cleanup of the rewarded video happens inside
        // ApplovinBridgeUtil.
        ApplovinBridgeUtil.dissRewardedVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SEN is resumed after the Unity player's own onResume, using this activity.
        SEN.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // SEN is paused after the base class has paused the Unity player.
        SEN.onPause(this);

    }

    /**
     * SEN回调Listener：让测试插屏激励视频广告时有一些打印验证的日志
     * @param placementId
     */
    @Override
    public void onRewardedAdOpened(String placementId) {
        Log.e(TAG, "onRewardedAdOpened");
        // Example envelope: onRewardedAdOpened("p1") sends
        // {"functionName":"onRewardedAdOpened","data":"{\"placementId\":\"p1\"}"}.
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            job.put(PARAM_FUNCTION,"onRewardedAdOpened");
            // data is stored as a string, not as a nested object, which is why its quotes appear
            // escaped in the final message.
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            // A failure here is only printed. Whatever keys were already added are still sent on
            // the next line.
            e.printStackTrace();
        }
        // UnitySendMessage accepts only strings, so the envelope is serialised with toString
        // before it crosses to Unity.
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onRewardedAdClosed(String placementId) {
        Log.e(TAG, "onRewardedAdClosed");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            // Same envelope as onRewardedAdOpened; only the functionName differs.
            job.put(PARAM_FUNCTION,"onRewardedAdClosed");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onRewardedAdAvailabilityChanged(String placementId, boolean isAvailable) {
        Log.e(TAG, "onRewardedAdAvailabilityChanged placementId=" + placementId + " isAvailable=" + isAvailable);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            // isAvailable stays a JSON boolean inside data, for example
            // "{\"placementId\":\"p1\",\"isAvailable\":true}".
            dataJob.put("isAvailable",isAvailable);
            job.put(PARAM_FUNCTION,"onRewardedAdAvailabilityChanged");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onRewardedAdRewarded(String placementId, String amount, String currencyType, String postBackUrl) {
        Log.e(TAG, "onRewardedAdRewarded " +placementId);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            dataJob.put("amount",amount);
            // currencyType is sent under the key unit and postBackUrl under adId, so Unity must
            // read these renamed keys rather than the parameter names.
            dataJob.put("unit",currencyType);
            dataJob.put("adId",postBackUrl);
            job.put(PARAM_FUNCTION,"onRewardedAdRewarded");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onRewardedAdStarted(String placementId) {
        Log.e(TAG, "onRewardedAdStarted");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            // Sent when playback begins; onRewardedAdEnded sends the matching end event.
            job.put(PARAM_FUNCTION,"onRewardedAdStarted");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onRewardedAdEnded(String placementId) {
        Log.e(TAG, "onRewardedAdEnded");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            job.put(PARAM_FUNCTION,"onRewardedAdEnded");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onRewardedAdShowFailed(String placementId, SENError senError) {
        Log.e(TAG, "onRewardedAdShowFailed " + senError);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            // putOpt skips a null error, so the senError key is then absent. A non-null SENError
            // is written as its toString text.
            dataJob.putOpt("senError",senError);
            job.put(PARAM_FUNCTION,"onRewardedAdShowFailed");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onRewardedAdClicked(String placementId, String postBackUrl) {
        Log.e(TAG, "onRewardedAdClicked " +placementId);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // putOpt leaves out a null placementId or postBackUrl rather than writing a JSON null.
            dataJob.putOpt("placementId", placementId);
            dataJob.putOpt("adId",postBackUrl);
            job.put(PARAM_FUNCTION, "onRewardedAdClicked");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    //---------------------------------------------------------------------------------
    //------------------------ 推墙StoreWall广告回调验证 -----------------------------------
    //---------------------------------------------------------------------------------
    /**
     * 回调：广告墙奖励到账，转发给Unity
     *
     * @param credits: 此Offer奖励的币
     * @param totalCredits: 累计币
     * @param totalCreditsFlag: 现有币的更新标志
     */

    @Override
    public boolean onAdWallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

        // Logs all three values before forwarding, because Unity gets them only inside the data
        // string.
        Log.e(TAG, "onAdWallAdCredited credits:" + credits +" totalCredits:" +totalCredits+ " totalCreditsFlag:"+ totalCreditsFlag);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // Values keep their JSON types, so credits 5, totalCredits 120 and flag true give data
            // "{\"credits\":5,\"totalCredits\":120,\"totalCreditsFlag\":true}".
            dataJob.put("credits", credits);
            dataJob.put("totalCredits", totalCredits);
            dataJob.put("totalCreditsFlag", totalCreditsFlag);
            job.put(PARAM_FUNCTION, "onAdWallAdCredited");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
        // Returns a constant false, whatever the credited amounts.
        return false;
    }

    /**
     * 回调：获取广告墙奖励失败
     * @param senError: 失败原因的报错信息
     */
    @Override
    public void onGetAdWallAdCreditsFailed(SENError senError) {
        Log.e(TAG, "onGetAdWallAdCreditsFailed " + senError);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // The only data field is the error, so a null senError leaves data as "{}".
            dataJob.putOpt("senError", senError);
            job.put(PARAM_FUNCTION, "onGetAdWallAdCreditsFailed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    /**
     * 回调：该app的广告墙UI已关闭，用户退出广告墙
     * @param placementId:
     */
    @Override
    public void onAdWallClosed(String placementId) {
        Log.e(TAG, "onAdWallClosed");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // The placement id is the only value forwarded when the wall closes.
            dataJob.put("placementId",placementId);
            job.put(PARAM_FUNCTION,"onAdWallClosed");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    /**
     * 回调：该app的广告墙的可用性状态
     * @param placementId:
     * @param isAvailable: true:有可展示的offer了  false:当前无可展示的offer
     * @param senError:
     */
    @Override
    public void onAdWallAvailabilityChanged(String placementId, boolean isAvailable, SENError senError) {
        Log.e(TAG, "onAdWallAvailabilityChanged");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            dataJob.put("isAvailable",isAvailable);
            // An error object can come with an availability change; it is left out when null.
            dataJob.putOpt("senError",senError);
            job.put(PARAM_FUNCTION,"onAdWallAvailabilityChanged");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    /**
     * 回调：该app的广告墙UI已显示，用户看到广告列表
     * @param placementId:
     */
    @Override
    public void onAdWallOpened(String placementId) {
        Log.e(TAG, "onAdWallOpened");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // Opening the wall sends only its placement id.
            dataJob.put("placementId",placementId);
            job.put(PARAM_FUNCTION,"onAdWallOpened");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    /**
     * 回调：广告墙展示失败
     * @param placementId
     * @param senError
     */
    @Override
    public void onAdWallShowFailed(String placementId, SENError senError) {
        Log.e(TAG, "onAdWallShowFailed " + senError);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // Carries both the error and the placement, in that key order.
            dataJob.putOpt("senError", senError);
            dataJob.put("placementId", placementId);
            job.put(PARAM_FUNCTION, "onAdWallShowFailed");
            job.put(PARAM_DATA, dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onErrorCallback(String tag, String message) {

        // Unlike most callbacks this one writes nothing to logcat. It only forwards tag and
        // message to Unity.
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("tag",tag);
            dataJob.put("message",message);
            job.put(PARAM_FUNCTION,"onErrorCallback");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    /**
     * initCallBack SEN初始化回调
     * @param revived
     */
    @Override
    public void onInitSuccess(boolean revived) {
        JSONObject job=new JSONObject();
        try {
            // Logs through SenLogger rather than android.util.Log, both here and after the
            // envelope is built.
            SenLogger.e(TAG, "onInitSuccess Call Back");
            JSONObject dataJob = new JSONObject();
            // revived is forwarded as a JSON boolean, unchanged.
            dataJob.put("revived",revived);
            job.put(PARAM_FUNCTION,"onInitSuccess");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SenLogger.e(TAG, "onInitSuccess Call Back ="+job.toString());
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onInitFailed(String reason) {
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // The failure reason string is forwarded as given.
            dataJob.put("reason",reason);
            job.put(PARAM_FUNCTION,"onInitFailed");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onStillInProgressAfter15Secs() {
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // There are no arguments to forward, so the message is
            // {"functionName":"onStillInProgressAfter15Secs","data":"{}"}.
            job.put(PARAM_FUNCTION,"onStillInProgressAfter15Secs");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onPlayIconAdDisplayed(String placementId) {

        // The placement id is appended with no separator in this log line.
        Log.e(TAG, "onPlayIconAdDisplayed" +placementId);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            job.put(PARAM_FUNCTION,"onPlayIconAdDisplayed");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onPlayIconAdHided(String placementId) {

        Log.e(TAG, "onPlayIconAdHided");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            // Hiding the icon sends only its placement id.
            dataJob.put("placementId",placementId);
            job.put(PARAM_FUNCTION,"onPlayIconAdHided");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onPlayIconAdAvailabilityChanged(String placementId, boolean isAvailable) {
        Log.e(TAG, "onPlayIconAdAvailabilityChanged" +placementId + "  isAvailable = " + isAvailable);
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            // Same shape as the rewarded availability callback: placementId plus a boolean.
            dataJob.put("isAvailable",isAvailable);
            job.put(PARAM_FUNCTION,"onPlayIconAdAvailabilityChanged");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onPlayIconAdClicked(String placementId, String postbackUrl) {

        Log.e(TAG, "onPlayIconAdClicked");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            // postbackUrl goes under adId, matching the key used by the rewarded click callback.
            dataJob.put("adId",postbackUrl);
            job.put(PARAM_FUNCTION,"onPlayIconAdClicked");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    @Override
    public void onPlayIconAdDisplayFailed(String placementId, SENError error) {
        Log.e(TAG, "onPlayIconAdDisplayFailed");
        JSONObject job=new JSONObject();
        try {
            JSONObject dataJob = new JSONObject();
            dataJob.put("placementId",placementId);
            // Uses put rather than putOpt. On Android's JSONObject a null value removes the key,
            // so a null error is left out just as putOpt would leave it out.
            dataJob.put("senError",error);
            job.put(PARAM_FUNCTION,"onPlayIconAdDisplayFailed");
            job.put(PARAM_DATA,dataJob.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT, UNITY_RECEIVER_METHOD,job.toString());
    }

    /**
     * 初始化ThinkingAnalytics SDK
     */

    public void initThinkingAnalyticsSDK(String appKey,String serverURl){
        // The instance is kept in a static field, so it is shared by every instance of this
        // activity in the process. Every other ThinkingAnalytics method here reads that field.
        mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(this, appKey, serverURl);
        Log.e("asd","Do init SDK*************");
    }

    // identify identify (String distinctId)  设置访客id
    public void identify(String distinctId){
        // Requires initThinkingAnalyticsSDK to have run first; until then the static field is null
        // and this call throws NullPointerException.
        mThinkingAnalyticsSDK.identify(distinctId);
    }

    // login login (String accountId)  设置账号id
    public void login(String accountId){
        // Sets the account id on the shared instance, with the same precondition as identify.
        mThinkingAnalyticsSDK.login(accountId);
        Log.e("asd","Do login*************");
    }

    public void logout(){
        mThinkingAnalyticsSDK.logout();
    }

    /**
     * 上报事件，事件时间取当前UTC时间
     *
     * @param event_name  event_name
     * @param properties json字符串 {"key" : "value", ... }
     */
    public void track(String event_name, String properties){
        JSONObject tempJSON = null;
        try{
            // A malformed properties string leaves tempJSON null, and that null is still passed to
            // track below.
            tempJSON = new JSONObject(properties);
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        // The event time comes from getUTCTime, not from the SDK's own clock.
        mThinkingAnalyticsSDK.track(event_name, tempJSON, getUTCTime());
    }

    // setSuperProperties setSuperProperties(JSONObject jsonObject) 设置公有属性 JSONObject为json格式
    public void setSuperProperties(String superPropertie){
        JSONObject tempJSON = null;
        try{
            // Same parsing rule as track: on bad JSON the call goes ahead with null.
            tempJSON = new JSONObject(superPropertie);
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        mThinkingAnalyticsSDK.setSuperProperties(tempJSON);
    }

    //Event timeEvent timeEvent(String eventName) 事件持续时间统计

    public void timeEvent(String eventName){
        // Starts timing under eventName, which the SDK keys by that name.
        mThinkingAnalyticsSDK.timeEvent(eventName);
    }

    /**
     * 设置访客属性（仅一遍）
     *
     * @param user_properties
     */
    public void user_setOnce(String user_properties) {
        JSONObject tempJSON = null;
        try {
            tempJSON = new JSONObject(user_properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passed to user_setOnce even when parsing left it null.
        mThinkingAnalyticsSDK.user_setOnce(tempJSON);
    }

    /**
     * 设置访客属性
     *
     * @param user_properties
     */
    public void user_set(String user_properties){
        JSONObject tempJSON = null;
        try{
            tempJSON = new JSONObject(user_properties);
            // This log line runs only when parsing succeeds; the one after the try block runs
            // either way.
            Log.e("asd","Do user_set JSON*************");
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        mThinkingAnalyticsSDK.user_set(tempJSON);
        Log.e("asd","Do user_set*************");
    }


    /**
     * 数字类型属性累加
     *
     * @param user_properties json字符串 {"key" : "value", ... }
     */
    public void user_add(String user_properties) {
        JSONObject tempJSON = null;
        try {
            tempJSON = new JSONObject(user_properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parsed numeric properties are handed over as one object.
        mThinkingAnalyticsSDK.user_add(tempJSON);
    }

    /**
     * 删除用户数据
     */
    public void user_delete(){
        // Takes no arguments and acts on the shared instance only.
        mThinkingAnalyticsSDK.user_delete();
    }


    /**
     * Produces a Date whose local wall-clock reading equals the current UTC time, cut to whole
     * minutes. The current time is formatted in UTC, then that text is parsed back in the default
     * time zone.
     */
    private Date getUTCTime() {

        String format = "yyyyMMddHHmm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Only the formatter is set to UTC. sdfNew below keeps the device's default zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 得到UTC时间，并且转换为yyyyMMddHHmm格式
        String utcTime = sdf.format(new Date());

        SenLogger.d("getUTCTime","getUTCTime=" + utcTime);
        // 创建yyyyMMddHHmm格式的sdf（默认时区）
        SimpleDateFormat sdfNew = new SimpleDateFormat(format);
        // 将刚才的字符类型时间，按默认时区解析为Date类型时间
        Date parse = null;
        try {
            // Example: on a device at UTC+8, when UTC reads 02:30 the text ends in 0230. Parsing
            // it here gives an instant whose local time is 02:30, eight hours earlier than the
            // real instant, with seconds dropped.
            parse = sdfNew.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parse;
    }

    private LinearLayout webLayout;
    /**
     * Created once and kept, so later calls reuse the same WebView and only move it to a new
     * parent.
     */
    private WebView webView;

    /**
     * 显示PlayIconAd——测试Demo
     * @param x
     * @param y
     * @param rotate
     * @param pid
     */
    public void showPlayIconAd(String pid, final int x, final int y, final int rotate)
    {
        // Android views may only be touched on the UI thread, and this method can be called from
        // another thread, so all view work runs inside this Runnable.
        runOnUiThread(new Runnable() {
            public void run() {

                LinearLayout webLayout = null;

                if (webLayout == null) {
                    webLayout = new LinearLayout(UnityBridgeActivity.this);
                }

                webLayout.setOrientation(LinearLayout.VERTICAL); // vertical

                // Size is in raw pixels; the same params object is reused for the WebView a few
                // lines below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, 200);

                // Adds the layout on top of the existing content, which includes the Unity player
                // view.
                addContentView(webLayout, layoutParams);

                if (webView == null) {
                    webView = new WebView(UnityBridgeActivity.this);
                }

                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                webView.setWebViewClient(new WebViewClient());
                webView.setLayoutParams(layoutParams);
                webView.setWebChromeClient(new WebChromeClient());
                // Kept hidden while it is set up, then made visible right after the page load
                // starts.
                webView.setVisibility(View.GONE);

                //初始化WebSettings
                WebSettings webSettings = webView.getSettings();
                webSettings.setSupportZoom(true); // 支持缩放
                webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
                webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件

                webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放

                //允许JavaScript执行
                webSettings.setJavaScriptEnabled(true);
                //限制本地文件页面中脚本对其他文件及其他来源的访问
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // These two setters exist only from API 16, which the version check
                    // guarantees. They stop scripts in a file-URL page from reading other files or
                    // other origins.
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    webSettings.setAllowFileAccessFromFileURLs(false);
                }
                // Lets the page start media without a user tap, so the video can autoplay.
                webSettings.setMediaPlaybackRequiresUserGesture(false);

                webSettings.setDatabaseEnabled(true);
                // Turns on DOM storage and the database API for the page's scripts.
                webSettings.setDomStorageEnabled(true);

                FrameLayout fl = new FrameLayout(UnityBridgeActivity.this);
                // A full-screen FrameLayout is added as another content view above the Unity
                // player, to host the WebView.
                addContentView(fl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                fl.setFocusable(true);
                fl.setFocusableInTouchMode(true);

                // NO_GRAVITY with no margins places the 400×400 pixel WebView at the FrameLayout's
                // top-left corner.
                FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(400, 400, Gravity.NO_GRAVITY);

                // A view can have only one parent, so on a repeat call the reused WebView must be
                // detached before addView; otherwise addView throws IllegalStateException.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                fl.addView(webView, fLayoutParams);

                // Loads an HTML page from external storage and passes the local video's path as
                // the videoUrl query parameter.
                webView.loadUrl("file:///sdcard/SAN-H5.html?videoUrl=" + "file:///sdcard/video.mp4");
                webView.setVisibility(View.VISIBLE);

                // Takes focus away from the Unity view so that touch and key input go to the
                // WebView.
                webView.requestFocus();
            }
        });
    }

}
