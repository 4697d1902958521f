package com.fennora.sdk.sen;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.utils.SenLogger;

/**
 * end card 所注入的对象 和 js 所调用的方法
 */

public class EndCardJsInterface {

    /**
     * Offer data is fixed at construction. The page can only trigger the click, not change the
     * values passed on.
     */
    private String title;
    private  String appId = "";
    private String packageName = "";
    private String iconUrl = "";
    private String description = "";
    private String clickUrl = "";
    private String offerId;
    private boolean trackingEnabled;
    private int rewardAmount;
    private String imageUrl;
    private String landingUrl;


    public EndCardJsInterface(Activity context,
                              String appId,
                              String title,
                              String iconUrl,
                              String description,
                              String clickUrl,
                              String packageName,
                              String offerId,
                              boolean trackingEnabled,
                              int rewardAmount, String imageUrl, String landingUrl) {
        this.appId = appId;
        this.title = title;
        this.iconUrl = iconUrl;
        this.description = description;
        this.clickUrl = clickUrl;
        this.packageName = packageName;
        this.offerId = offerId;
        this.trackingEnabled = trackingEnabled;
        this.rewardAmount = rewardAmount;
        this.imageUrl = imageUrl;
        this.landingUrl = landingUrl;
    }

    @JavascriptInterface
    public void onClickDownload() {
        SenLogger.d("EndCardJsInterface", "onClickDownload");
        //需要调用到 sdkmanager  请求下载
        DalveFenManager.getInstance().notifyRewardedClicked("", iconUrl, description, clickUrl, appId, title, "3",
                packageName, offerId, trackingEnabled, rewardAmount, imageUrl, landingUrl);
    }

}
