/*
 * A WebViewContainerActivity that gives the video page its bridge: a VideoJsInterfaceImpl built
 * from the fields the base activity holds, exposed to JavaScript as VideoJsInterface, with play
 * type 2. onCreate only delegates to the base class.
 */
package com.fennora.sdk.sen.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.sen.WebViewContainerActivity;

public class VideoContainerLandActivity extends WebViewContainerActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseVideoJsInterface createJsBridge() {
        return new VideoJsInterfaceImpl(this, placementId, unit, amount, campaignId, clickUrl, appstoreUrl, impressionUrl, offerId, sessionId, oldSessionId, videoUrl, showType);
    }

    @Override
    public String getJsInterfaceName() {
        return "VideoJsInterface";
    }

    @Override
    public int getPlayType() {
        return 2;
    }
}
