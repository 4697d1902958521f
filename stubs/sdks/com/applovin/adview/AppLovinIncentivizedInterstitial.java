/*
 * Stand-in for the AppLovin SDK's rewarded video (an ad service, not part of this SDK). preload
 * fetches one blank ad, show plays it full screen once, and a video watched to its end earns the
 * reward the stand-in's zone grants (REWARD_AMOUNT of REWARD_CURRENCY).
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * preload keeps the single ad that the ad service hands back, and show uses it up. show wraps the
 * playback listener so that a fully watched video also calls the reward listener with a fixed
 * currency-and-amount map. Without a preloaded ad, show returns at once and no listener runs.
 */
public class AppLovinIncentivizedInterstitial {

    private static final String REWARD_CURRENCY = "coins";
    private static final String REWARD_AMOUNT = "1";

    private final AppLovinSdk sdk;
    private AppLovinAd readyAd;
    private AppLovinInterstitialAdDialog showing;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(AppLovinSdk.getInstance(context));
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                readyAd = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (readyAd == null) {
            return;
        }
        showing = new AppLovinInterstitialAdDialog(context);
        showing.setAdDisplayListener(displayListener);
        showing.setAdClickListener(clickListener);
        showing.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
                playbackListener.videoPlaybackBegan(ad);
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                playbackListener.videoPlaybackEnded(ad, percentViewed, fullyWatched);
                if (fullyWatched) {
                    Map<String, String> response = new HashMap<>();
                    response.put("currency", REWARD_CURRENCY);
                    response.put("amount", REWARD_AMOUNT);
                    rewardListener.userRewardVerified(ad, response);
                }
            }
        });
        AppLovinAd ad = readyAd;
        readyAd = null;
        showing.showAndRender(ad);
    }

    public void dismiss() {
        if (showing != null) {
            showing.dismiss();
        }
    }
}
