/*
 * Same body as VideoContainerLandActivity: a VideoJsBridge from the inherited ad fields, the
 * shared JavaScript interface name and play type 2.
 */
package com.fennora.sdk.san.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.san.WebViewContainerActivity;

/**
 * Description:Rewarded Video container page
 * <p>
 */
public class VideoContainerPortActivity extends WebViewContainerActivity {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds nothing of its own; setup stays in the superclass.
        super.onCreate(savedInstanceState);
    }


    @Override public JsBridge createJsBridge() {
        // The ten arguments follow VideoJsBridge's order, starting with placementId, not the
        // IveJsBridge order.
        return new VideoJsBridge(this, placementId, unit, amount, campaignId, clickUrl,
                impressionUrl, offerId, sessionId, videoUrl);
    }

    @Override public String getJsBridgeName() {
        return "VideoJsInterface";// js与webView 通信的交互接口名称，js调用 VideoJsInterface.js 方法
    }

    @Override public int getPlayType() {
        return 2;//1 iv 2 rv
    }
}
