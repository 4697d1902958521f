package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.LogListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.utils.SenLogger;

/**
 * @hide
 * 业务层入口调用类 没有业务处理逻辑
 */

public abstract class SEN {

    // 播放进度回调值
    public static final float PERCENT_TO_POST_BONUS = 0.8F;
    public static final int KEY_REQUEST_SHOW_OFFER = 128;


    /**
     * 外部调用测试用
     */
    public static void tryException() {
        // Integer division by zero always throws ArithmeticException, so every call ends with an
        // uncaught exception on the caller's thread.
        int crash = 10 / 0;
    }

    public static void setUserId(String userId){
        // The user id is handed to the manager as its custom data.
        DalveFenManager.getInstance().setCustomData(userId);
    }

    //sdk 外部可调用
    public static void init(Activity activity){
         DalveFenManager.getInstance().initSdk(activity);
    }
    /**
     * playicon
     * onResume pause 中调用
     *      SEN.onPause(getActivity());
     *      SEN.onResume(getActivity());
     * @param activity
     */
    public static void onResume(Activity activity) {
        // Call from the host activity's onResume. It pairs with onPause below, so the play icon
        // follows the activity lifecycle.
        DalveFenManager.getInstance().resumePlayIcon(activity);
    }

    public static void onPause(Activity activity) {
        DalveFenManager.getInstance().pausePlayIcon(activity);
    }
    /**------------------------ 激励视频广告 start --------------------------*/
    /**
     * 清理激励视频listener
     */
    public static void removeRewardedAdListener(){
        DalveFenManager.getInstance().removeRewardedAdListener();
    }

    /**
     * 清理adWallListener
     */
    public static void removeAdWallListener(){
       DalveFenManager.getInstance().removeAdWallListener();
    }

    /**
     * 用户同意选择事件 返回给sdk 以获取网络状态
     * @param checked 是否同意  true 同意  false 不同意
     */
    public static void shouldTrackNetworkState(Context context,boolean checked){
         // The consent choice is forwarded with the given Context. checked true means the user
         // agreed.
         DalveFenManager.getInstance().notifyConsentChanged(context,checked);
    }
    /**
     * 准备播放激励视频资源 所用的placemnetId
     * 设计 有点类似于 cacheAd
     * @param placementId
     */
    public static void prepareRewardedAd(String placementId){
        // Prepare a placement before asking isRewardedAdAvailable or calling showRewardedAd for
        // the same id.
        DalveFenManager.getInstance().validateRewardedAd(placementId);
    }

    /**
     * 准备offerWall 资源
     * @param placementId
     */
    public static void prepareWallAds(String placementId){
        DalveFenManager.getInstance().validateOfferWall(placementId);
    }


    /**
     * 播放激励广告
     * @param placementId 详细id
     */
    public static void showRewardedAd(String placementId) {
        DalveFenManager.getInstance().showRewardedAd(placementId);
    }

    /**--------------------- 激励视频广告end ---------------------------*/

    /**--------------------- playIcon start ---------------------------*/
    public static void preparePlayIconAd(String placementId) {
        DalveFenManager.getInstance().validatePlayIconAd(placementId);
    }

    /**
     * 设置 playicon 到指定的位置
     * @param activity
     * @param placementId
     * @param container
     * @param widthPix icon width
     * @param heightPix icon height
     * @param x left edge of the icon
     * @param y top edge of the icon
     * @param rotation icon rotation in degrees
     * @param pwidth width of the screen the values above are given in (0: the 1080x1920 design)
     * @param pheight height of that screen
     */
    public static void showPlayIconAd(Activity activity, String placementId, FrameLayout container,
            int widthPix, int heightPix, int x,
            int y, int rotation, int pwidth, int pheight) {
        // Sizes, position, rotation and screen size are passed through unchanged. No validation or
        // unit conversion happens here.
        DalveFenManager.getInstance().displayPlayIconAd(activity, placementId, container, widthPix, heightPix, x, y, rotation, pwidth, pheight);
    }


    public static void hidePlayIconAd(String placementId , Activity activity, FrameLayout container) {
        // This entry always passes true as the manager's last argument. playIconViewShowOrHide
        // reaches the visibility call instead.
        DalveFenManager.getInstance().hidePlayIconAd(placementId,activity,container,true);
    }

    /**
     * playicon 是否显示
     *
     * @param placementId
     * @param activity
     * @param container
     * @param bShow        true 显示 ，false隐藏
     */
    public static void playIconViewShowOrHide(String placementId, Activity activity, FrameLayout container, boolean bShow) {
        DalveFenManager.getInstance().setPlayIconVisibility(placementId,activity,container,bShow);
    }


    /**--------------------- 广告是否可用接口 start---------------------------*/
    public static boolean isPlayIconAdAvailable(String placementId){
        return DalveFenManager.getInstance().isPlayIconOfferAvailable(placementId);
    }

    public static boolean isRewardedAdAvailable(String placementId){
        return DalveFenManager.getInstance().isRewardedAdAvailable(placementId);
    }
    /**--------------------- 广告是否可用接口 end---------------------------*/


    /**--------------------- listener相关接口 start---------------------------*/
    public static void setRewardedAdListener(RewardedAdListener listener) {
        DalveFenManager.getInstance().setRewardedAdListener(listener);
    }

    public static void setPlayIconOfferListener(PlayIconAdListener listener) {
        DalveFenManager.getInstance().setPlayIconAdListener(listener);
    }
    /**
     * 数据的下载回调
     * @param listener
     */
    public static void setConfigInitializerListener(ConfigInitializerListener listener){
        DalveFenManager.getInstance().setConfigInitializerListener(listener);
    }
    /** 设置log输出listener 输出给使用者 */
    public static void setLogListener(LogListener listener) {
        // Goes straight to SenLogger, not through DalveFenManager, so the logger holds the listener.
        SenLogger.setLogListener(listener);
    }
    /**--------------------- listener相关接口end---------------------------*/

    /**--------------------- offerWall相关---------------------------*/

    /**
     * 显示 offerWall
     * @param placementId
     */
    public static void showAdWall(String placementId){
        DalveFenManager.getInstance().showAdWall(placementId);
    }
    /**
     *
     * @param placementId 详细id
     * @return true 可用
     */
    public static boolean isAdWallAvailable(String placementId ) {
        return DalveFenManager.getInstance().isOfferWallAvailable(placementId);
    }

    /**
     * 设置adWallListener
     * @param listener
     */
    public static void setAdWallListener(AdWallListener listener) {
        DalveFenManager.getInstance().setAdWallListener(listener);
    }


    /**
     * gdpr 设置
     */
    public static void setGDPR(boolean usPrivacy) {
        // The flag is stored through setGdprOpen and read back by isGDPROpen below.
        DalveFenManager.getInstance().setGdprOpen(usPrivacy);
    }
    public static boolean isGDPROpen() {
        return DalveFenManager.getInstance().isGdprOpen();
    }


}
