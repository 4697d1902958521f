/*
 * Bridge methods that the play-icon web page calls through JavaScript. onVideoAutoPlay runs when
 * the page's video starts and onClickPlay runs on a tap; both forward to the DalveFenManager
 * singleton, using the placement, session id and offer passed in at construction. onVideoAutoPlay
 * sets the shared playIconInitialized flag on the calling thread, then posts the click-URL preload
 * to the activity's UI thread, so mContext must be a live Activity.
 */
package com.fennora.sdk.sen.playicon;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.utils.SenLogger;

/**
 * play Icon H5调用原生接口
 */
@Deprecated
public class PlayIconJsInterface{
    private String placementId = "";
    private String campaignId = "";
    private String uuid = "";
    private Activity mContext;
    private PlayIconView playIconView;
    private WebView mWebView;
    private GradientDrawable mGroupDrawable;
    private OfferController offerSmash;
    private Offer offerBean;
    /**
     * This constructor also keeps the view, WebView, border drawable and campaign id, while the
     * second one keeps the controller instead; any field not passed keeps its default ("" for the
     * ids, null for references).
     */
    public PlayIconJsInterface(Activity context, PlayIconView playIconView, WebView webView, GradientDrawable groupDrawable,
                               String placementId, String uuid, String campaignId, Offer offerBean) {
        this.placementId = placementId;
        this.campaignId = campaignId;
        this.uuid = uuid;
        this.offerBean = offerBean;
        mContext = context;
        mWebView = webView;
        this.playIconView = playIconView;
        this.mGroupDrawable = groupDrawable;
    }


    public PlayIconJsInterface(Activity context, String placementId, String uuid,
                                OfferController offerSmash, Offer offerBean) {
        this.placementId = placementId;
        this.mContext = context;
        this.uuid = uuid;
        this.offerSmash = offerSmash;
        this.offerBean = offerBean;
    }


    /**
     * WebView invokes this on one of its own background threads, not the UI thread, which is why
     * the preload step is posted through runOnUiThread.
     */
    @JavascriptInterface
    public void onVideoAutoPlay() {
        SenLogger.e("PlayIconJsInterface", "onVideoAutoPlay"+offerSmash+"type: "+offerBean.getPlayicon_type());

        DalveFenManager.getInstance().offerManager.playIconInitialized = true;
        SenLogger.e("PlayIconJsInterface", " isinitplayicon "+DalveFenManager.getInstance().offerManager.playIconInitialized);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an offer whose play-icon type equals OFFER_TYPE_PLAY_ICON_GP is preloaded;
                // an empty or different type does nothing.
                if (!TextUtils.isEmpty(offerBean.getPlayicon_type()) && Offer.OFFER_TYPE_PLAY_ICON_GP.equals(offerBean.getPlayicon_type())) {
                    DalveFenManager.getInstance().offerManager.preloadClickUrl(mContext, placementId, uuid, offerBean);
                }

            }
        });
    }

    @JavascriptInterface
    public void onClickPlay() {
        SenLogger.d("PlayIconJsInterface", "onClickPlay");

        // An empty placement id or a null offer skips the session binding without any error.
        if (!TextUtils.isEmpty(placementId) && offerBean != null) {
            DalveFenManager.getInstance().bindOfferSession(placementId, offerBean.getPlayicon_type());
        }
    }

}
