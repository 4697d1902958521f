/*
 * Configures the WebViewContainerActivity base for play type 2: it returns a VideoJsBridge built
 * from the inherited ad fields, and the same JavaScript interface name the IVE containers use.
 */
package com.fennora.sdk.san.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.san.WebViewContainerActivity;

/**
 * Description:Rewarded Video container page
 * <p>
 */
public class VideoContainerLandActivity extends WebViewContainerActivity {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override public JsBridge createJsBridge() {
        // The argument order differs from IveJsBridge's, and no previous reward state is passed.
        return new VideoJsBridge(this, placementId, unit, amount, campaignId, clickUrl, impressionUrl,
                offerId, sessionId, videoUrl);
    }

    @Override public String getJsBridgeName() {
        return "VideoJsInterface";// js与webView 通信的交互接口名称，js调用 VideoJsInterface.js 方法
    }

    @Override public int getPlayType() {
        return 2;//1 iv 2 rv
    }
}
