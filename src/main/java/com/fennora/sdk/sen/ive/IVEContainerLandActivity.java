/*
 * Hosts the IVE video ad in the shared WebViewContainerActivity and adds only the bridge, its name
 * and the play type. The bridge is built from the activity's current field values, so those must
 * be set before createJsBridge runs.
 */
package com.fennora.sdk.sen.ive;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.video.BaseVideoJsInterface;

public class IVEContainerLandActivity extends WebViewContainerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseVideoJsInterface createJsBridge() {
        // Arguments are positional: videoUrl becomes url, and isIveRewardedByLastState becomes
        // rewardable.
        return new IveJsInterface(this, campaignId, offerId, videoUrl, placementId, amount, unit,  clickUrl,appstoreUrl, impressionUrl, sessionId, oldSessionId,isIveRewardedByLastState, showType);
    }

    @Override
    public String getJsInterfaceName() {
        return "VideoJsInterface";
    }

    @Override
    public int getPlayType() {
        // Same play type as the other IVE container, whose code is identical.
        return 1;
    }
}
