/*
 * Stand-in for the AppLovin SDK's full-screen ad (an ad service, not part of this SDK). It shows a
 * blank full-screen ad whose blank video runs VIDEO_LENGTH_MS; a tap is a click, and closing it
 * (back, or dismiss) ends the video where it stands and hides the ad. Listeners run on the main
 * thread, as the network's do.
 */
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * showAndRender reports the display and the start of playback at once. On the main handler, either
 * the timed end reports a full view and the ad stays open until closed, or an earlier close
 * reports the share watched, capped at 100. For example, closing after 2000 ms gives 100.0 × 2000
 * / 5000 = 40.
 */
public class AppLovinInterstitialAdDialog {

    /** Length of the stand-in ad's blank video. */
    public static final long VIDEO_LENGTH_MS = 5000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private Dialog dialog;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        final long start = SystemClock.uptimeMillis();
        final boolean[] ended = {false};
        final Runnable videoEnd = new Runnable() {
            @Override
            public void run() {
                ended[0] = true;
                if (playbackListener != null) {
                    playbackListener.videoPlaybackEnded(ad, 100, true);
                }
            }
        };
        View blank = new View(context);
        blank.setBackgroundColor(Color.BLACK);
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.adClicked(ad);
                }
            }
        });
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(blank);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mainHandler.removeCallbacks(videoEnd);
                if (!ended[0] && playbackListener != null) {
                    double viewed = Math.min(100, 100.0 * (SystemClock.uptimeMillis() - start) / VIDEO_LENGTH_MS);
                    playbackListener.videoPlaybackEnded(ad, viewed, false);
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
        dialog.show();
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        if (playbackListener != null) {
            playbackListener.videoPlaybackBegan(ad);
        }
        mainHandler.postDelayed(videoEnd, VIDEO_LENGTH_MS);
    }

    void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
