/*
 * Same body as IVEContainerLandActivity: it configures the WebViewContainerActivity base for play
 * type 1 by returning an IveJsBridge built from the inherited ad fields, plus the JavaScript
 * interface name.
 */
package com.fennora.sdk.san.ive;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.san.WebViewContainerActivity;
import com.fennora.sdk.san.video.JsBridge;

/**
 * Description:IVE容器视频播放页
 */
public class IVEContainerPortActivity extends WebViewContainerActivity {

    /**
     * Only delegates to the superclass, so all setup stays in WebViewContainerActivity.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override public JsBridge createJsBridge() {
        return new IveJsBridge(this, campaignId, offerId, videoUrl, placementId, amount, unit, clickUrl,
                impressionUrl, sessionId, isIveRewardedByLastState);
    }

    @Override public String getJsBridgeName() {
        return "VideoJsInterface";// js与webView 通信的交互接口名称，js调用 VideoJsInterface.js 方法
    }

    @Override public int getPlayType() {
        return 1;//1 iv 2 rv
    }
}
