/*
 * Carries one offer's click data into an end card web page. The page calls onClickDownload, which
 * forwards every stored value to DalveFenManager.notifyRewardedClicked together with a fixed "3"
 * and an empty first argument.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.utils.SenLogger;

/**
 * end card 所注入的对象 和 js 所调用的方法
 */

public class EndCardJsInterface {

    /**
     * The constructor sets every value once and nothing changes them afterwards; it overwrites the
     * empty-string defaults, so a null argument stays null.
     */
    private String appstoreUrl;
    private  String clickUrl = "";
    private String finalJumpUrl = "";
    private String placementId = "";
    private String campaignId = "";
    private String offerId = "";
    private String offerType;
    private boolean withIgeType;
    private int showType;
    private String sessionId;
    private String oldSessionId;


    public EndCardJsInterface(Activity context,
                              String clickUrl,
                              String appstoreUrl,
                              String placementId,
                              String campaignId,
                              String offerId,
                              String finalJumpUrl,
                              String offerType,
                              boolean withIgeType,
                              int showType, String sessionId, String oldSessionId) {
        this.clickUrl = clickUrl;
        this.appstoreUrl = appstoreUrl;
        this.placementId = placementId;
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.finalJumpUrl = finalJumpUrl;
        this.offerType = offerType;
        this.withIgeType = withIgeType;
        this.showType = showType;
        this.sessionId = sessionId;
        this.oldSessionId = oldSessionId;
    }

    /**
     * The annotation is what lets the page's JavaScript call this method after the object is added
     * to a WebView; on current Android versions, script cannot reach methods without it.
     */
    @JavascriptInterface
    public void onClickDownload() {
        SenLogger.d("EndCardJsInterface", "onClickDownload");
        //需要调用到 sdkmanager  请求下载
        DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, "3",
                finalJumpUrl, offerType, withIgeType, showType, sessionId, oldSessionId);
    }

}
