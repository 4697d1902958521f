/*
 * Runs one full-screen ad: a WebView plays the creative, a countdown control gates closing and the
 * reward, and an end card follows, drawn either natively or from a locally stored HTML page. The
 * static launchers pack an Offer into Intent extras and pick a portrait or landscape subclass, and
 * onCreate unpacks those extras into fields, builds the views, starts a load-timeout timer and a
 * fake progress bar, and preloads the click URL. The public methods onAdCompleted, showAdViews,
 * startPaidCountDown and showEndcard move the ad through its later stages, and each moves its UI
 * work onto the UI thread. The shared flags paidRewarded, adFinished and isIveMode, and whether
 * maskView is still visible, decide what closing, the back key and the timeout do. onAdCompleted
 * has to run before the load timer expires, or the timeout path treats the ad as failed and shows
 * the no-ad dialog.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.R;
import com.fennora.sdk.download.ImageDownloadTask;
import com.fennora.sdk.environment.DeviceInfo;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.model.AdWallCredits;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.sen.ive.IVEContainerLandActivity;
import com.fennora.sdk.sen.ive.IVEContainerPortActivity;
import com.fennora.sdk.sen.video.BaseVideoJsInterface;
import com.fennora.sdk.sen.video.VideoContainerLandActivity;
import com.fennora.sdk.sen.video.VideoContainerPortActivity;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TrackingHelper;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.view.AdProtoView;
import com.fennora.websdk.view.CircleZoomAnimHelper;
import com.fennora.websdk.view.CountDownView;
import com.fennora.websdk.view.RectAnimHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Subclasses supply the JavaScript bridge object, the name it is exposed under, and the play type
 * that decides how setupWebView loads the creative.
 */
public abstract class WebViewContainerActivity extends BaseActivity {
    /**
     * Rating shown on the end card, already rounded by the launchers to 4, 4.5 or 5, and 4 when
     * the extra is missing. It also picks how many stars initEndcardViews fills.
     */
    protected float gameScore;
    /**
     * Length in seconds of the paid countdown used when startPaidCountDown gets a negative count.
     * onCreate defaults it to 30.
     */
    protected int paidCountTime;
    /**
     * Passed as-is to setRequestedOrientation, so under Android's constants 0 is landscape and 1
     * is portrait. It also picks the margin axis and whether the end-card cover is resized.
     */
    protected int orientation;
    /**
     * Opaque value, -1 when the extra is absent, that is passed unchanged to every tracking and
     * notify call and to MediationPrefs.getShowUuid.
     */
    protected int showType;
    private WebView playWebView;                 // 播放视频的WebView
    private WebView endcardWebView;              // 显示结束卡片的WebView
    private CountDownView closeCountDownView;       // 关闭按钮控制器
    private AdProtoView leftAdView;
    private RelativeLayout containerLayout;
    /**
     * Static, so every instance shares it, and the value survives into later launches.
     * startAdCountDown overwrites it with the config loading timeout whenever the config is ready,
     * and 8 is used only before that has ever happened.
     */
    protected static int endCountDownSeconds = 8;
    private View endcardContainer;               // 结束卡的容器
    /**
     * Weak handle to this activity, used by tracking and preload calls made from callbacks such as
     * the paid countdown ticks.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    /**
     * Stays null until startAdCountDown runs. The null check there means only one load-timeout
     * timer is ever started per activity.
     */
    private CountDownTimer adCountDownTimer = null;

    ImageDownloadTask coverDownloadTask = null;  // 下载视频封面图的AsyncTask
    protected String localCoverPath = "";        // 本地视频封面图路径
    ImageDownloadTask iconDownloadTask = null;   // 下载游戏或者APP的Icon的AsyncTask
    protected String localIconPath = "";         // 本地Icon路径

    protected String videoUrl = "";              // 视频播放的地址
    protected String campaignId = "";            // Campaign Id
    protected String offerId = "";               // Offer Id
    protected String sessionId = "";             // Session id
    protected String oldSessionId = "";          // 上一个Session Id
    protected boolean isIveOffer = false;        // 是否是IVE
    protected boolean isIveRewardedByLastState = false;
    protected String placementId = "";
    protected String amount = "";                // 奖励的点数
    protected String amountUrl = "";
    protected String unit = "";                  // 点数的单位
    protected String coverUrl = "";              // Cover 图片地址
    /**
     * Selects the transition style. Only 0 and 1 make onCreate tint the mask and show the icon
     * layout, and only 0 uses the circle zoom in showDimAnimation.
     */
    protected int transType = 0;

    protected String wallDownloads = "";         // Wall Download

    protected String iconUrl = "";               // Icon Url
    protected String clickUrl = "";              // 点击的Url地址
    protected String appstoreUrl = "";
    protected String impressionUrl = "";

    protected String pkgName = "";               // 包名
    protected String gameName = "";              // 游戏或者APP的名字
    protected String gameInfo = "";              // 游戏或者APP的简介
    private String endDownBtnText = "";
    private String endDownBtnBgColor = "";
    private String endDownBtnTextColor = "";
    private String endDownBtnEdgeColor = "";
    private String endShopPic = "";
    private String endcardUrl = "";
    private String endcardId = "";
    private String endcardMd5 = "";

    private ImageView endcardCoverView;
    private ImageView endcardIconView;
    private TextView endcardTitleView;
    private TextView endcardScoreView;
    private Button endcardDownloadButton;
    private ImageView starView0;
    private ImageView starView1;
    private ImageView starView2;
    private ImageView starView3;
    private ImageView starView4;

    private boolean videoPausedByUs = false;               // 视频是否是我们暂停的。

    /**
     * Set from outside through setIveMode. It picks which close-click path runs, whether the close
     * button reappears after a delay, and which end-card branch showEndcard takes.
     */
    private boolean isIveMode = false;

    /**
     * Within this class it becomes true only in the load-timeout path. Until then the back key is
     * swallowed, and the value is reported in every notifyRewardedClosed call.
     */
    private boolean adFinished = false;
    /**
     * Progress fractions from the config, sorted ascending in onCreate. The paid countdown's
     * onTick consumes them from the front.
     */
    private ArrayList<Double> rewardNodes = new ArrayList<>();

    private long countDownStartTime = 0l;
    /**
     * Taken in onCreate just before the creative starts loading. It is the start point of the
     * playEndTime - openTime durations sent by the timeout reports.
     */
    private long openTime = 0l;
    /**
     * Stays 0 until showAdViews stamps it. The timeout path fills it only if it is still 0.
     */
    private long playEndTime = 0l;
    private View starContainer;
    /**
     * Empty until the preload callback in onCreate resolves. Callers get whatever value is current
     * at the moment they read it.
     */
    private String finalJumpUrl = "";
    /**
     * Once markPaidRewarded sets this, nothing in this class clears it. That keeps the reward
     * notification to a single call and switches the close button to the rewarded path.
     */
    private boolean paidRewarded = false;

    /**
     * Returns "" if the click-URL preload has not resolved yet.
     */
    public String getFinalJumpUrl() {
        return finalJumpUrl;
    }


    /**
     * Reads every launch extra, builds the play and end-card views, wires the close button, and
     * starts the load timer, the progress bar, the image prefetches and the click-URL preload.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SenLogger.d("WVContainerAct", "WebViewContainerActivity onCreate()");

        // getStringExtra returns null for a missing key, so any of these fields can end up null
        // even though each is declared with "".
        videoUrl = getIntent().getStringExtra("videoUrl");
        campaignId = getIntent().getStringExtra("campaignid");
        offerId = getIntent().getStringExtra("offerid");
        sessionId = getIntent().getStringExtra("sessionid");
        oldSessionId = getIntent().getStringExtra("old_sessionid");
        isIveOffer = getIntent().getBooleanExtra("isIveOffer", false);
        // Defaults to true when the extra is missing, unlike isIveOffer, which defaults to false.
        isIveRewardedByLastState = getIntent().getBooleanExtra("isIveOfferRewardedByLastState", true);
        amount = getIntent().getStringExtra("amount");
        amountUrl = getIntent().getStringExtra("amountUrl");
        unit = getIntent().getStringExtra("unit");
        iconUrl = getIntent().getStringExtra("iconUrl");
        coverUrl = getIntent().getStringExtra("coverUrl");
        transType=getIntent().getIntExtra("transType", 0);
        wallDownloads = getIntent().getStringExtra("wallDownloads");
        placementId = getIntent().getStringExtra("placementId");
        clickUrl = getIntent().getStringExtra("clickUrl");
        appstoreUrl = getIntent().getStringExtra("appstore_url");
        impressionUrl = getIntent().getStringExtra("impressionUrl");

        pkgName = getIntent().getStringExtra("pkgName");
        gameName = getIntent().getStringExtra("gameName");
        gameInfo = getIntent().getStringExtra("gameInfo");
        gameScore = getIntent().getFloatExtra("gameScore", 4);

        paidCountTime = getIntent().getIntExtra("paidCountTime", 30);

        orientation = getIntent().getIntExtra("orientation", 0);
        orientationFrom = getIntent().getIntExtra("orientationFrom", 1);

        endDownBtnText = getIntent().getStringExtra("key_enddownbtntext");
        endDownBtnBgColor = getIntent().getStringExtra("key_enddownbtnbgcolor");
        endShopPic = getIntent().getStringExtra("key_endshoppic");
        endDownBtnTextColor = getIntent().getStringExtra("key_enddownbtntextcolor");
        endDownBtnEdgeColor = getIntent().getStringExtra("key_enddownbtnedgecolor");
        endcardUrl = getIntent().getStringExtra("key_endcardurl");
        endcardId = getIntent().getStringExtra("key_endcardid");
        endcardMd5 = getIntent().getStringExtra("key_endcardmd5");
        showType = getIntent().getIntExtra("showType", -1);



        // The orientation is requested before setContentView, so the layout is inflated after the
        // requested orientation has been applied.
        setRequestedOrientation(orientation);

        activityRef = new WeakReference<WebViewContainerActivity>(this);

        setContentView(R.layout.sansdk_layout_webview);
        playWebView = (WebView) findViewById(R.id.san_wv_play);

        SenLogger.e("WVContainerAct", "mWebView tag =" + playWebView.getTag());

        containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
        leftAdView = (AdProtoView) findViewById(R.id.iv_leftad);
        // The privacy URL is read from the config here without the isConfigReady check that guards
        // the progress nodes below.
        leftAdView.setPrivacyUrl(DalveFenManager.getInstance().getConfig().getConfig().getPrivacyUrl(),orientation);
        closeCountDownView = (CountDownView) findViewById(R.id.iv_close);



        // Nodes are copied only when the config is ready and the list exists, so otherwise
        // rewardNodes stays empty and onTick tracks no nodes. Sorting ascending lets onTick
        // compare against the first element only.
        if (DalveFenManager.getInstance().isConfigReady() && DalveFenManager.getInstance().getConfig().getConfig().getProgressNodes() != null) {
            rewardNodes.addAll(DalveFenManager.getInstance().getConfig().getConfig().getProgressNodes());
            Collections.sort(rewardNodes);
        }


        // The close button has three outcomes: close at once in IVE mode, close at once after a
        // reward, or pause and show a return dialog when no reward has been earned yet.
        closeCountDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In IVE mode the close is immediate and calls notifyRewardedClosed but not
                // notifyRewardedEnded, unlike the paid branch below.
                if (isIveMode) {
                    // The cost value is read from the countdown view and falls back to 0 if the
                    // view is gone. It is sent as a string.
                    int costValue = closeCountDownView != null ? closeCountDownView.getCurrentCostValue() : 0;
                    // A bonus is tracked only when a reward has already been granted. "1" marks an
                    // IVE offer and "2" any other kind, the same code used in every call in this
                    // class.
                    if (isPaidRewarded()) {
                        TrackingHelper.getInstance(WebViewContainerActivity.this).trackOfferBonus(placementId, MediationPrefs.getShowUuid(WebViewContainerActivity.this, showType), offerId, isIveOffer ? "1" : "2", amount, sessionId);
                    }
                    DalveFenManager.getInstance().notifyRewardedClosed(placementId, campaignId, "" + costValue, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isPaidRewarded(), adFinished, false, showType);
                    onAdClose();
                    notifyOffersAndFinish();
                    finish();

                } else if (isPaidRewarded()) {
                    int costValue = closeCountDownView != null ? closeCountDownView.getCurrentCostValue() : 0;
                    if (isPaidRewarded()) {
                        TrackingHelper.getInstance(WebViewContainerActivity.this).trackOfferBonus(placementId, MediationPrefs.getShowUuid(WebViewContainerActivity.this, showType), offerId, isIveOffer ? "1" : "2", amount, sessionId);
                    }
                    DalveFenManager.getInstance().notifyRewardedClosed(placementId, campaignId, "" + costValue, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isPaidRewarded(), adFinished, false, showType);
                    DalveFenManager.getInstance().notifyRewardedEnded(placementId);
                    onAdClose();
                    notifyOffersAndFinish();

                    finish();
                }else {
                    // Playback and the countdown are paused, and the end-card WebView is hidden,
                    // so nothing runs behind the dialog.
                    pauseWebViews();
                    if(endcardWebView!=null)
                    endcardWebView.setVisibility(View.INVISIBLE);
                    // On confirm or dismiss playback resumes, while onClose gives up the reward.
                    // resumeWebViews does nothing while the dialog is still showing, which is why
                    // it is called from these callbacks.
                    DialogHelper.showReturnDialog(WebViewContainerActivity.this,gameName, gameScore,iconUrl, clickUrl, placementId, campaignId, amount, unit, new DialogHelper.DialogListener() {
                        @Override
                        public void onConfirm() {

                            resumeWebViews();
                        }

                        @Override
                        public void onClose(Object... params) {
                            int costValue = closeCountDownView != null ? closeCountDownView.getCurrentCostValue() : 0;
                            // Records that the user left without the bonus. It is skipped if IVE
                            // mode was switched on while the dialog was open.
                            if (!isIveMode) {
                                TrackingHelper.getInstance(WebViewContainerActivity.this).trackOfferNoBonus(placementId, MediationPrefs.getShowUuid(WebViewContainerActivity.this, showType), offerId, isIveOffer ? "1" : "2", sessionId);

                            }
                            DalveFenManager.getInstance().notifyRewardedClosed(placementId, campaignId, "" + costValue, offerId, amount, sessionId, oldSessionId, isIveOffer ? "1" : "2", isPaidRewarded(), adFinished, false, showType);

                            // Both offer kinds send the same notifyRewardedEnded call.
                            if(isIveOffer) {
                                DalveFenManager.getInstance().notifyRewardedEnded(placementId);
                            } else {
                                DalveFenManager.getInstance().notifyRewardedEnded(placementId);
                            }

                            onAdClose();
                            notifyOffersAndFinish();
                            finish();
                        }

                        @Override
                        public void onDownloadClick(View view) {
                            // Click source "5" marks a click from the return dialog. Elsewhere "3"
                            // is the end card, "4" the no-ad dialog and "6" the open-time preload.
                            DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, "5",getFinalJumpUrl(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId);
                        }

                        @Override
                        public void onDismiss() {
                            resumeWebViews();
                        }
                    });
                }
            }
        });

        // Stamped before the creative starts loading, so the reported durations include page load
        // time.
        openTime = System.currentTimeMillis();
        // setupWebView starts loading the creative first. The end-card views are initialised
        // before the margins, and adjustLayoutMargins needs the container and control views that
        // were looked up above.
        setupWebView();
        refreshFullScreen();
        initEndcardViews();
        adjustLayoutMargins(orientation);

        // The icon layout and the mask are shown during loading, and onAdCompleted hides the mask
        // once the creative is ready.
        iconLayout = findViewById(R.id.icon_layout);
        gameIconView = (CircleImageView) findViewById(R.id.game_icon);
        maskView = findViewById(R.id.mask);
        loadImage(iconUrl, gameIconView);                   // 先在这里加载Icon

        // The load timeout starts here. If onAdCompleted does not cancel it in time, its onFinish
        // shows the no-ad dialog.
        startAdCountDown();
        // Already-parsed ARGB ints, put by the launchers through Color.parseColor. A missing extra
        // gives 0, which is fully transparent.
        transBgColor=getIntent().getIntExtra("transBgColor",0);
        transProgColor=getIntent().getIntExtra("transProgColor",0);
        if(transType==0||transType==1){
            maskView.setBackgroundColor(transBgColor);
            iconLayout.setVisibility(View.VISIBLE);
        }
        loadingBar= (ProgressBar) findViewById(R.id.loading_bar);
        // The bar starts at 3 so that startProgressTimer's steps of 3 reach 93 exactly before it
        // stops.
        loadingBar.setProgress(3);
        startProgressTimer();

        if (!TextUtils.isEmpty(coverUrl)) {                       // 提前下载视频的封面图片
            coverDownloadTask = new ImageDownloadTask(this, coverUrl);
            coverDownloadTask.execute();
            // The local path is computed at once, while the download may still be running.
            // initEndcardJs checks that the file exists before using it, and the same folder and
            // getFileName naming are what loadImage looks for.
            localCoverPath = getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + ImageDownloadTask.getFileName(coverUrl);
        }
        if (!TextUtils.isEmpty(iconUrl)) {                        // 提前下载Icon
            iconDownloadTask = new ImageDownloadTask(this, iconUrl);
            iconDownloadTask.execute();
            localIconPath = getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + ImageDownloadTask.getFileName(iconUrl);
        }

        // Records the open with label "6", the same label passed to the click-URL preload below.
        TrackingHelper.getInstance(activityRef.get()).trackClicks(placementId, MediationPrefs.getShowUuid(activityRef.get(), showType),
                offerId, DeviceInfo.getEnvironmentInfo(activityRef.get()), isIveOffer?"1":"2", sessionId, "6");
        // Resolves the click URL in advance. Only this call supplies a callback, and it stores the
        // resolved URL so later click reports can pass it through getFinalJumpUrl.
        DalveFenManager.getInstance().preloadClickUrl(activityRef.get(), clickUrl, appstoreUrl, pkgName, "6", false, showType, sessionId, oldSessionId, new DalveFenManager.UrlCallback() {
            @Override
            public void onUrlResolved(String finalUrl, String originalUrl) {
                finalJumpUrl = finalUrl;
                SenLogger.d("WVContainerAct", "preload finalJumpUrl=" + finalJumpUrl);
            }
        });

    }

    /**
     * Re-checks the stored offers on a background thread so the database read does not block the
     * closing activity. It does not itself finish this activity.
     */
    private void notifyOffersAndFinish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context for the offer check and the database is the manager's own activity
                // when it exists and is not finishing, and this activity otherwise.
                DalveFenManager.getInstance().offerManager.checkOffers(DalveFenManager.getInstance(),(null==DalveFenManager.getInstance().activity||DalveFenManager.getInstance().activity.isFinishing()) ? WebViewContainerActivity.this : DalveFenManager.getInstance().activity, DataBaseStorage.getInstance((null== DalveFenManager.getInstance().activity||DalveFenManager.getInstance().activity.isFinishing()) ? WebViewContainerActivity.this : DalveFenManager.getInstance().activity).getAllOffers(1), placementId, false, DalveFenManager.getInstance().offerManager.offerCallback);

            }
        }).start();
    }

    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        WebSettings settings = playWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy even when it has expired, so a creative
        // fetched earlier loads without the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The play view blocks mixed content, while the end-card view allows all of it.
        if (Build.VERSION.SDK_INT >= 21) {
            playWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Turning off the user-gesture requirement lets the creative's video start playing without
        // a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // The bridge is added before any loadUrl call, so the page can see the object as soon as
        // it loads.
        jsBridge = createJsBridge();
        playWebView.addJavascriptInterface(jsBridge, getJsInterfaceName());

        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("file://")) {
                    return openOutside(url);
                }
                view.loadUrl(url);
                return true;
            }
        };

        playWebView.setWebViewClient(webClient);

        playWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);


            }


        });


        // Type 2 plays through a locally stored player page, type 1 loads videoUrl directly, and
        // any other value leaves the WebView empty.
        if (getPlayType() == 2) {
            try {
                // If the local player page is not present, nothing is loaded, and the load timeout
                // eventually fires.
                if (DalveFenManager.getInstance().hasVideoPlayerPage()) {
                    SenLogger.d("WVContainerAct", "Rewarded Video Controller From local cache");
                    String prefix = "file://";
                    String streamUrl = prefix + getExternalFilesDir("localVideo").getAbsolutePath() + "/SAN-H5.html";
                    // Only videoUrl is URL-encoded. campaignId is appended raw, so a value
                    // containing & or # would change the query. Example: a videoUrl with "?a=1"
                    // arrives in the page as "%3Fa%3D1".
                    playWebView.loadUrl(streamUrl + "?videoUrl=" + URLEncoder.encode(videoUrl, "UTF-8") + "&campaignid=" + campaignId);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (getPlayType() == 1) {
            playWebView.loadUrl(videoUrl);
        }


        playWebView.setVisibility(View.VISIBLE);
    }


    /**
     * Letterboxes the creative container along the long axis of the physical screen. When the long
     * side exceeds 1.7777778 times the short side, the excess becomes margins.
     */
    public void adjustLayoutMargins(int pmode) {
        // Resources.getSystem() reports the whole display rather than this window, so system bars
        // are counted in the lengths.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int w = 0,
                h = 0,
                longSide = 0,
                shortSide = 0;
        w = displayMetrics.widthPixels;
        h = displayMetrics.heightPixels;
        // Sorting into long and short sides makes the arithmetic the same whatever the current
        // rotation.
        if (w > h) {
            longSide = w;
            shortSide = h;
        } else {
            longSide = h;
            shortSide = w;
        }
        int margin_land = 0, margin_port = 0;
        float scale = 1.7777778f;

        // 这两种屏幕长边使用全部多余长度作为边距，其他屏幕两侧平分
        if (longSide == 2076) {
            // For these two long-side values the whole excess is used as the margin. Example: with
            // 1080 x 2076, 1080 * 1.7777778 is about 1920, so the margin is 156 on each side.
            margin_port = (int) ((float) longSide - ((float) shortSide * scale));
            margin_land = (int) ((float) longSide - (float) shortSide * scale);
        } else if (longSide == 2030) {
            margin_port = (int) ((float) longSide - ((float) shortSide * scale));
            margin_land = (int) ((float) longSide - (float) shortSide * scale);
        } else {
            // Any other screen has its excess split in half. Example: with 1080 x 2340, 2340 -
            // 1920 = 420, which gives 210 on each side.
            margin_land = ((int) ((float) longSide - (float) shortSide * scale)) / 2;
            margin_port = ((int) ((float) longSide - ((float) shortSide * scale))) / 2;
        }

        // The posted runnable only logs the measured sizes after layout and changes nothing.
        playWebView.post(new Runnable() {
            @Override
            public void run() {
                int containerWidth = containerLayout.getWidth();
                int containerHeight = containerLayout.getHeight();

                int webViewWidth = playWebView.getWidth();
                int webViewHeight = playWebView.getHeight();

                SenLogger.e("LayoutMargin", "  mRlContainer width1 =   " + containerWidth + " , mRlContainer =  " + containerHeight);
                SenLogger.e("LayoutMargin", "  mWebView width1 =   " + webViewWidth + " , height1 =  " + webViewHeight);
            }
        });
        SenLogger.e("LayoutMargin", "  with  " + shortSide + " heigh  " + longSide + "\n  margin_land  " + margin_land + "  margin_por " + margin_port);
        // A screen whose long side is no more than 1.7777778 times its short side gets a zero or
        // negative excess. In that case the layout is left alone and only a log line is written.
        if (margin_port > 0 && margin_land > 0 && w > 0 && h > 0) {
            RelativeLayout.LayoutParams mRlContainerLp = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            RelativeLayout.LayoutParams mLeftAdVLp = (RelativeLayout.LayoutParams) leftAdView.getLayoutParams();
            RelativeLayout.LayoutParams mCDViewLp = (RelativeLayout.LayoutParams) closeCountDownView.getLayoutParams();
            // With 1 (portrait) the margins go on the top and bottom, with 0 (landscape) on the
            // left and right, and any other mode changes nothing.
            if (pmode == 1) {
                mRlContainerLp.setMargins(0, margin_port, 0, margin_port);
                containerLayout.setLayoutParams(mRlContainerLp);
            } else if (pmode == 0) {
                mRlContainerLp.setMargins(margin_land, 0, margin_land, 0);
                containerLayout.setLayoutParams(mRlContainerLp);
            }
        } else {
            SenLogger.e("LayoutMargin", " 超出移动边距 ");
        }
    }


    /**
     * Starts the load timeout, which fires once after endCountDownSeconds. Calling it again is
     * ignored while adCountDownTimer is set.
     */
    public void startAdCountDown() {
        if (adCountDownTimer == null) {
            if (DalveFenManager.getInstance().isConfigReady()) {
                endCountDownSeconds = DalveFenManager.getInstance().getConfig().getConfig().getLoadingTimeoutSeconds();
            }
            // Example: a config timeout of 10 gives a 10000 ms timer ticking each 1000 ms, and
            // onTick does nothing.
            adCountDownTimer = new CountDownTimer(endCountDownSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The mask is still visible only when onAdCompleted has not run, so
                            // the ad is treated as failed to load.
                            if (maskView.getVisibility() == View.VISIBLE) {
                                adFinished = true;
                                onAdCompleted();
                                if (playWebView != null) {
                                    // The creative is replaced with a black-background document
                                    // and hidden, so playback stops behind the dialog.
                                    playWebView.loadData("html><title></title><body style=\"background-color:rgba(0,0,0,1)\"></body></html>", "text/html", "UTF -8");
                                    playWebView.setVisibility(View.GONE);
                                }
                                if (endcardWebView != null) {
                                    endcardWebView.setVisibility(View.INVISIBLE);
                                }
                                // The countdown is paused so it cannot finish and grant a reward
                                // while the no-ad dialog is up.
                                if (closeCountDownView != null)
                                    closeCountDownView.pause();

                                // This dialog's onClose finishes without notifyRewardedClosed, and
                                // a download tap reports click source "4".
                                DialogHelper.showNoAdDialog(WebViewContainerActivity.this, iconUrl, gameScore, gameName, new DialogHelper.DialogListener() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onClose(Object... params) {
                                        onAdClose();
                                        notifyOffersAndFinish();
                                        finish();
                                        // Passing 0 and 0 removes the exit transition when the
                                        // activity closes from this dialog.
                                        overridePendingTransition(0, 0);
                                    }

                                    @Override
                                    public void onDownloadClick(View view) {
                                        DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, "4",getFinalJumpUrl(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId);

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            }
                        }
                    });
                    // These reports sit outside the posted runnable, so they run whenever the
                    // timer fires, whether or not the mask was still visible.
                    if(playEndTime<=0){
                        playEndTime=System.currentTimeMillis();
                    }
                    // The broadcast time goes out as 0, with 1 or 0 for whether a reward had
                    // already been granted.
                    TrackingHelper.getInstance(WebViewContainerActivity.this).trackBroadcastTime(placementId,
                            MediationPrefs.getShowUuid(WebViewContainerActivity.this,showType)
                            ,offerId,
                            DeviceInfo.getEnvironmentInfo(WebViewContainerActivity.this),
                            isIveOffer?"1":"2",sessionId,0L,isPaidRewarded()?1:0
                    );

                    long timestamp = System.currentTimeMillis();

                    // Interruption kind "1" with the time from open to playEndTime. Example:
                    // opened at 1000 with playEndTime stamped at 9000 sends 8000.
                    TrackingHelper.getInstance(WebViewContainerActivity.this).trackInterruptions(
                            placementId,
                            MediationPrefs.getShowUuid(WebViewContainerActivity.this,showType),
                            offerId,isIveOffer?"1":"2",
                            sessionId,"1",playEndTime-openTime,timestamp, DeviceInfo.getEnvironmentInfo(WebViewContainerActivity.this)
                    );

                    ErrorData errorData = new ErrorData(campaignId, placementId,timestamp,isIveOffer?"1":"2","1", ""+DalveFenManager.getInstance().getCustomData(),sessionId,offerId,oldSessionId,playEndTime-openTime,0L,videoUrl.startsWith("file:///")?0:1);
                    DalveFenManager.getInstance().reportShowError(placementId,errorData,false,showType);
                }
            };
            adCountDownTimer.start();
        }
    }

    /**
     * Switches the close button, the end card and the delayed close to their IVE behaviour. It
     * takes effect the next time each of those runs.
     */
    public void setIveMode(boolean isIve) {
        this.isIveMode = isIve;
    }


    @Override
    protected void onPause() {
        SenLogger.d("WVContainerAct", "onPause()");
        super.onPause();
        // Pausing happens after super.onPause. pauseWebViews also pauses the countdown, so time in
        // the background does not count toward the reward.
        pauseWebViews();
    }


    @Override
    protected void onStop() {
        SenLogger.d("WVContainerAct", "onStop()");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SenLogger.d("WVContainerAct", "onWindowFocusChanged(" + hasFocus + ")");
        super.onWindowFocusChanged(hasFocus);
        // Full-screen mode is reapplied whenever focus returns, for example after a dialog or the
        // system bars took it.
        if (hasFocus) {
            refreshFullScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SenLogger.d("WVContainerAct", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Any exception from reapplying full screen after a configuration change is caught and
        // only printed, so the activity keeps running.
        try {
            refreshFullScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the creative, the countdown and the page audio. An exception at any step skips the
     * steps after it and is only printed.
     */
    private void pauseWebViews() {
        try {
            if (playWebView != null) {
                // WebView.onPause is called through reflection. Setting videoPausedByUs afterwards
                // records that resumeWebViews should undo it.
                playWebView.getClass().getMethod("onPause").invoke(playWebView, (Object[]) null);
                videoPausedByUs = true;
            }
            if (closeCountDownView != null) {
                closeCountDownView.pause();
            }
            muteVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        SenLogger.d("WVContainerAct", "onResume");
        super.onResume();
        // Resuming also reapplies full screen. It resumes nothing while a DialogHelper dialog is
        // showing.
        resumeWebViews();
    }

    private void resumeWebViews() {
        refreshFullScreen();
        try {
           // While a dialog is up, playback and the countdown stay paused, and the dialog's own
           // callbacks call this method again later.
           if(!DialogHelper.isDialogShowing()) {
               // The WebView is resumed only if this class paused it, and the flag is cleared so a
               // second resume does not invoke onResume again.
               if (videoPausedByUs) {

                   if (playWebView != null) {
                       playWebView.getClass()
                               .getMethod("onResume")
                               .invoke(playWebView, (Object[]) null);
                   }
                   videoPausedByUs = false;
               }
               if (closeCountDownView != null) {
                   closeCountDownView.resume();
               }
               resumeVideo();
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        SenLogger.d("WVContainerAct", "onDestroy()");
        // The image downloads, the load timer and the progress timer are cancelled before the
        // WebViews are destroyed, so none of them touches a destroyed view or a finished activity.
        if (coverDownloadTask != null) {
            coverDownloadTask.cancel(true);
        }
        if (iconDownloadTask != null) {
            iconDownloadTask.cancel(true);
        }
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
        }
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        destroyWebViews();
        if (closeCountDownView != null)
            closeCountDownView.cancle();
        videoPausedByUs = false;
        super.onDestroy();
    }

    /**
     * Clears the cache without touching disk files, then destroys each WebView.
     */
    private void destroyWebViews() {
        if (playWebView != null) {
            playWebView.clearCache(false);
            try {
                playWebView.destroy();
                playWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is nulled again after the try, so it is cleared even when destroy throws.
            // Methods that later check for null then see no view.
            playWebView = null;
        }

        if (endcardWebView != null) {
            endcardWebView.clearCache(false);
            try {
                endcardWebView.destroy();
                endcardWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            endcardWebView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed while the ad runs and passes through only once adFinished is
        // set, which within this class happens only on the load-timeout path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adFinished) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Packs the offer into Intent extras and starts the video container. amountFrom and amountType
     * are not put into the Intent.
     */
    public static void launchVideoContainer(Activity activity, String placementId, String videoUrl, Offer offer, String amountUrl, int amountFrom, int amountType, int orientationFrom, int showType) {


        Intent intent = null;
        int orientationStyle = offer.getOriType();
        // An orientation type of 1 opens the portrait subclass and any other value opens the
        // landscape one. The same value becomes the orientation extra.
        intent = new Intent(activity, (orientationStyle == 1) ? VideoContainerPortActivity.class : VideoContainerLandActivity.class);
        String campaignId = offer.getCampaignid();
        String offerId = offer.getOfferid();

        String sessionId = offer.getNewSessionId();
        String oldSessionId = offer.getSession_id();

        String amount = offer.getAdCurrencyAmount();
        String unit = offer.getAdCurrencyUnit();
        String coverUrl = offer.getWallCover();
        String iconUrl = offer.getWallIcon();
        String downloads = offer.getWallDownloads();
        String pkgName = offer.getAdPkg();
        String gameName = offer.getWallTitle();
        String gameInfo = offer.getEndcardDes();
        String gameRate = offer.getWallRate();
        String clickUrl = offer.getAdClickUrl();
        String appstoreUrl = offer.getAppstore_url();
        String impressionUrl = offer.getAdImpressionUrl();
        boolean isIveOffer = offer.getOfferType() == Offer.OFFER_TYPE_IVE;
        boolean isIveRewardedByLastState = offer.isIveIsRewardedByLastState();
        float score = 4;
        int paidCountTime = offer.getPaidCountTime();

        String endDownBtnText = offer.getEndDownBtnText();
        String endDownBtnBgColor = offer.getEndDownBtnBgColor();
        String endShopPic = offer.getEndShopPic();
        String endDownBtnTextColor = offer.getEndDownBtnTextColor();
        String endDownBtnEdgeColor = offer.getEndDownBtnEdgeColor();
        String endcardUrl=offer.getEndcardUrl();
        String endcardId = offer.getEndcardId();
        String endcardMd5 = offer.getEndcardMd5();
        intent.putExtra("key_enddownbtntext", endDownBtnText);
        intent.putExtra("key_enddownbtnbgcolor", endDownBtnBgColor);
        intent.putExtra("key_endshoppic", endShopPic);
        intent.putExtra("key_enddownbtntextcolor", endDownBtnTextColor);
        intent.putExtra("key_enddownbtnedgecolor", endDownBtnEdgeColor);
        intent.putExtra("key_endcardurl",endcardUrl);
        intent.putExtra("key_endcardid", endcardId);
        intent.putExtra("key_endcardmd5", endcardMd5);

        // Turns the offer's rating string into a score of 5, 4.5 or 4. A null or non-numeric
        // rating throws inside parseFloat, is caught, and leaves the default of 4.
        try {
            float matchScore = Float.parseFloat(gameRate);
            // The two tests together amount to a rating of at least 4.5. Examples: "4.7" gives 5,
            // "4.5" gives 5, "4.2" gives 4.5, and "3.9" gives 4.
            if (matchScore >= 4.5 && matchScore <= 5 || matchScore >= 5) {
                score = 5;
            } else if (matchScore >= 4 && matchScore <= 4.5) {
                score = 4.5f;
            } else {
                score = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        intent.putExtra("campaignid", campaignId);
        intent.putExtra("offerid", offerId);
        intent.putExtra("sessionid", sessionId);
        intent.putExtra("old_sessionid", oldSessionId);
        intent.putExtra("isIveOffer", isIveOffer);
        intent.putExtra("isIveOfferRewardedByLastState", isIveRewardedByLastState);
        intent.putExtra("placementId", placementId);
        intent.putExtra("clickUrl", clickUrl);
        intent.putExtra("appstore_url", appstoreUrl);
        intent.putExtra("impressionUrl", impressionUrl);

        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("orientation", orientationStyle);
        intent.putExtra("orientationFrom", orientationFrom);

        intent.putExtra("amount", amount);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("unit", unit);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("coverUrl", coverUrl);
        intent.putExtra("wallDownloads", downloads);

        intent.putExtra("pkgName", pkgName);
        intent.putExtra("gameName", gameName);
        intent.putExtra("gameInfo", gameInfo);
        intent.putExtra("gameScore", score);
        intent.putExtra("paidCountTime", paidCountTime);
        intent.putExtra("showType", showType);
        // These defaults are used only while the config is not ready. Otherwise the config's type
        // and color strings replace them.
        int transType=0;
        String transBgColor="#FFCD00";
        String transProgColor="#FA0460";
        if(DalveFenManager.getInstance().isConfigReady()) {
            transType = DalveFenManager.getInstance().getConfig().getConfig().getTransType();
            transBgColor=DalveFenManager.getInstance().getConfig().getConfig().getTransBgColor();
            transProgColor=DalveFenManager.getInstance().getConfig().getConfig().getTransProgColor();
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // config color ends this method before startActivity.
        int trans_bg_color=Color.parseColor(transBgColor);
        int trans_prog_color=Color.parseColor(transProgColor);
        intent.putExtra("transType",transType);
        intent.putExtra("transBgColor",trans_bg_color);
        intent.putExtra("transProgColor",trans_prog_color);
        activity.startActivity(intent);
    }

    /**
     * Does the same as launchVideoContainer but opens the IVE subclasses. It sets transType only
     * when the config is ready, and onCreate otherwise reads 0.
     */
    public static void launchIveContainer(Activity activity, String placementId, String videoUrl, Offer offer, String amountUrl, int amountFrom, int amountType, int orientationFrom, int showType) {

        Intent intent = null;
        int orientationStyle = offer.getOriType();
        intent = new Intent(activity, (orientationStyle == 1) ? IVEContainerPortActivity.class : IVEContainerLandActivity.class);
        String campaignId = offer.getCampaignid();
        String offerId = offer.getOfferid();

        String sessionId = offer.getNewSessionId();
        String oldSessionId = offer.getSession_id();

        String amount = offer.getAdCurrencyAmount();
        String unit = offer.getAdCurrencyUnit();
        String coverUrl = offer.getWallCover();
        String iconUrl = offer.getWallIcon();
        String downloads = offer.getWallDownloads();
        String pkgName = offer.getAdPkg();
        String clickUrl = offer.getAdClickUrl();
        String appstoreUrl = offer.getAppstore_url();
        String impressionUrl = offer.getAdImpressionUrl();
        boolean isIveOffer = offer.getOfferType() == Offer.OFFER_TYPE_IVE;
        boolean isIveRewardedByLastState = offer.isIveIsRewardedByLastState();


        String gameName = offer.getWallTitle();
        String gameInfo = offer.getEndcardDes();
        float score=4.0f;

        String gameRate = offer.getWallRate();
        int paidCountTime = offer.getPaidCountTime();
        // Uses the same rating mapping as the video launcher, for example "4.2" gives 4.5, and
        // falls back to 4 on a null or unparseable rating.
        try {
            float matchScore = Float.parseFloat(gameRate);
            if (matchScore >= 4.5 && matchScore <= 5 || matchScore >= 5) {
                score = 5;
            } else if (matchScore >= 4 && matchScore <= 4.5) {
                score = 4.5f;
            } else {
                score = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String endcardUrl=offer.getEndcardUrl();
        String endcardId = offer.getEndcardId();
        String endcardMd5 = offer.getEndcardMd5();
        String endDownBtnText = offer.getEndDownBtnText();
        String endDownBtnBgColor = offer.getEndDownBtnBgColor();
        String endShopPic = offer.getEndShopPic();
        String endDownBtnTextColor = offer.getEndDownBtnTextColor();
        String endDownBtnEdgeColor = offer.getEndDownBtnEdgeColor();
        intent.putExtra("key_enddownbtntext", endDownBtnText);
        intent.putExtra("key_enddownbtnbgcolor", endDownBtnBgColor);
        intent.putExtra("key_endshoppic", endShopPic);
        intent.putExtra("key_enddownbtntextcolor", endDownBtnTextColor);
        intent.putExtra("key_enddownbtnedgecolor", endDownBtnEdgeColor);
        intent.putExtra("key_endcardurl",endcardUrl);
        intent.putExtra("key_endcardid", endcardId);
        intent.putExtra("key_endcardmd5", endcardMd5);

        intent.putExtra("campaignid", campaignId);
        intent.putExtra("offerid", offerId);
        intent.putExtra("sessionid", sessionId);
        intent.putExtra("old_sessionid", oldSessionId);
        intent.putExtra("isIveOffer", isIveOffer);
        intent.putExtra("isIveOfferRewardedByLastState", isIveRewardedByLastState);
        intent.putExtra("placementId", placementId);
        intent.putExtra("clickUrl", clickUrl);
        intent.putExtra("appstore_url", appstoreUrl);
        intent.putExtra("impressionUrl", impressionUrl);

        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("orientation", orientationStyle);
        intent.putExtra("orientationFrom", orientationFrom);

        intent.putExtra("amount", amount);
        intent.putExtra("amountUrl", amountUrl);
        intent.putExtra("unit", unit);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("coverUrl", coverUrl);

        intent.putExtra("gameName", gameName);
        intent.putExtra("gameInfo", gameInfo);
        intent.putExtra("gameScore", score);

        intent.putExtra("wallDownloads", downloads);

        intent.putExtra("pkgName", pkgName);

        intent.putExtra("paidCountTime", paidCountTime);
        intent.putExtra("showType", showType);
        if(DalveFenManager.getInstance().isConfigReady()){
            int transType = DalveFenManager.getInstance().getConfig().getConfig().getTransType();
            String transBgColor=DalveFenManager.getInstance().getConfig().getConfig().getTransBgColor();
            String transProgColor=DalveFenManager.getInstance().getConfig().getConfig().getTransProgColor();
            int trans_bg_color=Color.parseColor(transBgColor);
            int trans_prog_color=Color.parseColor(transProgColor);
            intent.putExtra("transType",transType);
            intent.putExtra("transBgColor",trans_bg_color);
            intent.putExtra("transProgColor",trans_prog_color);
        } else {
            intent.putExtra("transBgColor",Color.parseColor("#FFCD00"));
            intent.putExtra("transProgColor",Color.parseColor("#FA0460"));
        }
        activity.startActivity(intent);
    }

    /**
     * Supplies the object registered in the play WebView under getJsInterfaceName().
     */
    public abstract BaseVideoJsInterface createJsBridge();


    /**
     * Reveals the left ad view and the close control and stamps playEndTime. The work is posted to
     * the UI thread, so it can be called from the bridge thread.
     */
    public void showAdViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftAdView.setVisibility(View.VISIBLE);
                closeCountDownView.setVisibility(View.VISIBLE);
                if(videoUrl.startsWith("file:///",0)) {

                }
                // This stamp is taken on every call, so a later showAdViews moves playEndTime
                // forward. The timeout path only fills it when it is still 0.
                playEndTime=System.currentTimeMillis();
            }
        });

    }

    /**
     * Stays null until the first startPaidCountDown. Because it is then set, later calls are
     * ignored and the countdown starts only once.
     */
    CountDownView.OnFinishListener finishListener = null;

    /**
     * Starts the close-button countdown whose finish grants the reward. A negative count means use
     * paidCountTime, and the countdown view receives milliseconds.
     */
    public void startPaidCountDown(final int count) {
        if (finishListener == null) {
            finishListener = new CountDownView.OnFinishListener() {
                @Override
                public void onFinish() {
                    SenLogger.d("WVContainerAct", "Paid notify prepare count down finish() WVC");

                    // The reward is notified at most once, because paidRewarded stays set after
                    // the first finish.
                    if (!isPaidRewarded()) {
                        markPaidRewarded();
                        SenLogger.d("WVContainerAct", "Paid notify from count down finish() WVC");
                        DalveFenManager.getInstance().notifyRewarded(placementId, amount, unit, campaignId, offerId, sessionId, oldSessionId,false,showType);
                    }

                    // Both branches end by pausing the countdown. For IVE offers the pause is
                    // posted to the UI thread through pauseCountDownView.
                    if (isIveOffer) {
                        pauseCountDownView();
                    } else {
                        if (closeCountDownView != null)
                            closeCountDownView.pause();
                    }


                }

                @Override
                public void onTick(int seconds, int totalmillis) {
                    try {
                        // totalmillis must be non-zero because it divides the elapsed value. The
                        // ratio seconds / totalmillis is compared with the smallest remaining
                        // node.
                        if (rewardNodes != null && rewardNodes.size() > 0 && totalmillis != 0) {
                            double node = rewardNodes.get(0);
                            // Example: with nodes [0.25, 0.5] and a tick ratio of 0.3, the node
                            // 0.25 is tracked and removed, and 0.5 waits for a later tick.
                            if (node <= seconds * 1.0f / totalmillis) {
                                SenLogger.d("WVContainerAct", " URL=node=" + node + "   " + seconds / totalmillis);
                                // Only one node is removed per tick, so when one tick passes
                                // several nodes, the rest fire on the following ticks.
                                rewardNodes.remove(0);
                                if (activityRef != null && activityRef.get() != null) {
                                    // Each node reached is tracked and its preload issued with the
                                    // node value as the label, for example "0.25". No callback is
                                    // passed, so finalJumpUrl keeps its current value.
                                    TrackingHelper.getInstance(activityRef.get()).trackClicks(placementId, MediationPrefs.getShowUuid(activityRef.get(), showType), offerId, DeviceInfo.getEnvironmentInfo(activityRef.get()), isIveOffer ? "1" : "2", sessionId, "" + node);
                                    DalveFenManager.getInstance().preloadClickUrl(activityRef.get(), clickUrl, appstoreUrl, pkgName, "" + node, false, showType, sessionId, oldSessionId, null);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            };
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    SenLogger.d("WVContainerAct", "count<0?paidCountTime * 1000:count=" + (count < 0 ? paidCountTime * 1000 : count));
                    // Example: count -1 with paidCountTime 30 gives 30000 ms, and count 15 gives
                    // 15000 ms.
                    closeCountDownView.setDuration(count < 0 ? paidCountTime * 1000 : count * 1000, finishListener);
                    // The start time is taken on the UI thread, when the duration is actually set.
                    countDownStartTime = System.currentTimeMillis();
                }
            });
        }
    }


    /**
     * Posts a pause of the close countdown to the UI thread, so it can be called from the bridge
     * or timer threads.
     */
    public void pauseCountDownView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (closeCountDownView != null) {
                    closeCountDownView.pause();
                    SenLogger.d("WVContainerAct", "Paid notify from mCountDownView pause() WVC");
                }
            }
        });
    }

    private int transBgColor;
    private int transProgColor;

    /**
     * Fakes loading progress: after 100 ms it adds 3 every 50 ms and stops above 90, and
     * showDimAnimation later sets 100.
     */
    private void startProgressTimer() {
       loadingTimer=new Timer();
        loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Trace: starting from 3, thirty steps reach 93 after about 1.6 s, and the next
                // tick sees a value over 90 and cancels. At 100 it also cancels.
                if(loadingBar.getProgress()<100) {
                    if (loadingBar.getProgress()<=90) {
                        loadingBar.setProgress(loadingBar.getProgress()+3);
                    }else {
                      loadingTimer.cancel();
                    }
                }else {
                    loadingTimer.cancel();
                }
            }
        },100,50);

    }



    /**
     * Fills the bar and plays the reveal transition: a circle zoom whose duration comes from
     * preferences when transType is 0, and a 1500 ms rectangle animation otherwise.
     */
    private void showDimAnimation() {
        if (transType == 0) {
            loadingBar.setProgress(100);
            CircleZoomAnimHelper.Builder builder = new CircleZoomAnimHelper.Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDimAlpha(0xFF)
                    .setDimColor(transBgColor)
                    .setDuration(MediationPrefs.getZoomPeriod(this))
                    .setZoom(false);
            builder.create();
        } else {
            loadingBar.setProgress(100);
            RectAnimHelper.Builder builder = new RectAnimHelper.Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setOrientation(0)
                    .setDimAlpha(0X0ff)
                    .setDimColor(transBgColor)
                    .setDuration(1500)
                    .setZoom(false);
            builder.create();

        }

    }

    Timer loadingTimer;
    ProgressBar loadingBar;
    View iconLayout;
    CircleImageView gameIconView;
    View maskView;

    public abstract String getJsInterfaceName();

    /**
     * 1 loads videoUrl directly, 2 loads the locally stored player page, and any other value loads
     * nothing.
     */
    public abstract int getPlayType();

    /**
     * Marks the creative as loaded. Cancelling the load timer first stops the timeout's no-ad
     * path, and hiding the mask is also the signal that path checks.
     */
    public void onAdCompleted() {
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDimAnimation();
                maskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 恢复视频播放
     */
    public void resumeVideo() {
        // The restore call is sent through the page's own JavaScript: visibility true for IVE
        // offers, and systemMute(0) for other offers.
        if (playWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isIveOffer) {
                        playWebView.loadUrl("javascript:spsVisibilitychange(true)");
                    } else {
                        playWebView.loadUrl("javascript:systemMute(0)");
                    }
                }
            });
        }
    }

    /**
     * 暂停视频播放
     */
    public void muteVideo() {
        // The counterpart of resumeVideo: it sends visibility false to IVE pages and systemMute(1)
        // to other pages, and does nothing if the play view is already gone.
        if (playWebView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isIveOffer) {
                        playWebView.loadUrl("javascript:spsVisibilitychange(false)");
                    } else {
                        playWebView.loadUrl("javascript:systemMute(1)");
                    }
                }
            });
        }
    }

    public boolean isPaidRewarded() {
        return paidRewarded;
    }

    public void markPaidRewarded() {
        paidRewarded = true;
    }

    /**
     * Built by createJsBridge in setupWebView. Only the play WebView has it registered.
     */
    private BaseVideoJsInterface jsBridge = null;

    /**
     * Looks up the native end-card views, fills them with the offer data, and configures the
     * end-card WebView. It only prepares these, and showEndcard is what reveals one.
     */
    private void initEndcardViews() {

        endcardWebView = (WebView) findViewById(R.id.san_wv_endcard);
        endcardContainer = findViewById(R.id.rl_endcard_container);
        starContainer = findViewById(R.id.sdk_endcard_ll_starcontainer);
        // The native end card starts hidden. showEndcard fades it in only in IVE mode when no
        // local HTML end card is used.
        endcardContainer.setVisibility(View.INVISIBLE);
        endcardCoverView = (ImageView) findViewById(R.id.sdk_endcard_iv_cover);
        endcardIconView = (ImageView) findViewById(R.id.sdk_endcard_iv_icon);
        endcardTitleView = (TextView) findViewById(R.id.sdk_endcard_tv_title);
        endcardScoreView = (TextView) findViewById(R.id.sdk_endcard_tv_score);
        endcardDownloadButton = (Button) findViewById(R.id.sdk_endcard_btn_download);
        starView0 = (ImageView) findViewById(R.id.sdk_endcard_iv_start0);
        starView1 = (ImageView) findViewById(R.id.sdk_endcard_iv_start1);
        starView2 = (ImageView) findViewById(R.id.sdk_endcard_iv_start2);
        starView3 = (ImageView) findViewById(R.id.sdk_endcard_iv_start3);
        starView4 = (ImageView) findViewById(R.id.sdk_endcard_iv_start4);
        SenLogger.e("WVContainerAct", "iv_conver tag =" + endcardCoverView.getTag() + " isport=" + (orientation == 1));
        loadImage(iconUrl, endcardIconView);
        loadImage(coverUrl, endcardCoverView);
        endcardTitleView.setText(gameName + "");
        // The score is shown as a float string, for example "4.5" or "5.0".
        endcardScoreView.setText(gameScore + "");


        endcardCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, "3",getFinalJumpUrl(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId);
            }
        });

        endcardDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, "3",getFinalJumpUrl(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId);

            }
        });
        // A score of 5 or more fills five stars, 4.5 gives four full stars and a half star, and
        // anything lower shows four full stars with the fifth hidden.
        if (gameScore >= 5) {
            starView0.setImageResource(R.drawable.sdk_star_full);
            starView1.setImageResource(R.drawable.sdk_star_full);
            starView2.setImageResource(R.drawable.sdk_star_full);
            starView3.setImageResource(R.drawable.sdk_star_full);
            starView4.setImageResource(R.drawable.sdk_star_full);
            starView4.setVisibility(View.VISIBLE);
        } else if (gameScore >= 4.5) {
            starView0.setImageResource(R.drawable.sdk_star_full);
            starView1.setImageResource(R.drawable.sdk_star_full);
            starView2.setImageResource(R.drawable.sdk_star_full);
            starView3.setImageResource(R.drawable.sdk_star_full);
            starView4.setImageResource(R.drawable.sdk_star_half);
            starView4.setVisibility(View.VISIBLE);
        } else {
            starView0.setImageResource(R.drawable.sdk_star_full);
            starView1.setImageResource(R.drawable.sdk_star_full);
            starView2.setImageResource(R.drawable.sdk_star_full);
            starView3.setImageResource(R.drawable.sdk_star_full);
            starView4.setImageResource(R.drawable.sdk_star_empty);
            starView4.setVisibility(View.INVISIBLE);
        }
        // In every orientation other than 0 the cover's height is set to the screen width in
        // pixels, which leaves the width as the layout defines it.
        if (orientation != 0) {
            ViewGroup.LayoutParams layoutParams = endcardCoverView.getLayoutParams();
            layoutParams.height = context.getResources().getDisplayMetrics().widthPixels;
            endcardCoverView.setLayoutParams(layoutParams);
        }

        // Uses the same settings as the play view except that mixed content is always allowed, so
        // HTTP assets load inside a locally stored end card.
        WebSettings settings = endcardWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存方式

        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= 21) {
            endcardWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Shows an end card once playback is over. Nothing is shown when clickUrl is empty.
     */
    public void showEndcard(final boolean isIve) {
        if (TextUtils.isEmpty(clickUrl)) {
            SenLogger.d("WVContainerAct", "ERROR clickUrl is NULL or NOTVALID");
        } else {
            SenLogger.d("WVContainerAct", "coverUrl=" + coverUrl);

            // The local end card is expected at localEndcard/<endcardId>/data/<endcardId>.html.
            // Example: id "e1" gives .../localEndcard/e1/data/e1.html.
            final String endcardHtmlPath = getExternalFilesDir("localEndcard").getAbsolutePath() + "/" + endcardId + "/data/" + endcardId + ".html";
            File endcardLocalHtml = new File(endcardHtmlPath);
            if (endcardLocalHtml != null && endcardLocalHtml.exists()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With local HTML and isIve, both WebViews are shown and the end-card page
                        // is loaded. If either view has already been destroyed, this falls through
                        // to the IVE-mode branch.
                        if (playWebView != null && endcardWebView != null && isIve) {
                            playWebView.setVisibility(View.VISIBLE);
                            endcardWebView.setVisibility(View.VISIBLE);
                            // The resolved jump URL is read now, so if the preload has not
                            // finished the interface receives "".
                            EndCardJsInterface endCardJsInterface = new EndCardJsInterface(WebViewContainerActivity.this, clickUrl, appstoreUrl, placementId, campaignId, offerId, getFinalJumpUrl(), isIveOffer ? "1" : "2", false, showType, sessionId, oldSessionId);
                            endcardWebView.addJavascriptInterface(endCardJsInterface, "EndcardJsInterface");
                            WebViewClient webClient = new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    SenLogger.d("WVContainerAct", "overriding loading = " + url);
                                    if (!url.startsWith("file://")) {
                                        return openOutside(url);
                                    }
                                    view.loadUrl(url);
                                    return true;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // The page is filled only after it has loaded, because
                                    // initEndcardJs calls the page's init function.
                                    initEndcardJs();
                                }
                            };

                            endcardWebView.setWebViewClient(webClient);
                            endcardWebView.loadUrl("file://" + endcardHtmlPath);
                        } else {
                            // If the local page exists but isIve is false, or the load branch
                            // could not run, IVE mode switches to the end-card WebView and starts
                            // the delayed close button.
                            if (playWebView != null && endcardWebView != null && isIveMode == true) {
                                endcardWebView.setVisibility(View.VISIBLE);
                                playWebView.setVisibility(View.INVISIBLE);
                                setCloseVisible(true);
                            }
                        }
                        refreshFullScreen();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a local page, only IVE mode with isIve false shows the native
                        // card. It fades in over 1500 ms, and the delayed close button is started
                        // first.
                        if (isIveMode == true && isIve== false) {
                            setCloseVisible(true);
                            loadImage(coverUrl, endcardCoverView);
                            loadImage(iconUrl, endcardIconView);
                            AnimationSet animationSet = new AnimationSet(true);
                            Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(1500);
                            animationSet.addAnimation(alphaAnimation);
                            endcardContainer.setVisibility(View.VISIBLE);
                            endcardContainer.startAnimation(animationSet);

                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the offer data to the end-card page as a JSON object under "ad" through its init
     * function. The work is posted, so it runs on the UI thread.
     */
    public void initEndcardJs() {
        if (endcardWebView != null) {
            endcardWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject params = new JSONObject();
                        JSONObject adMap = new JSONObject();
                        adMap.put("cta_text", "" + endDownBtnText);
                        adMap.put("cta_text_col", "" + endDownBtnTextColor);
                       adMap.put("cta_back_col","" + endDownBtnBgColor);
                        adMap.put("cta_edge_col","" + endDownBtnEdgeColor);
                        // An empty picture, or the literal text "null" in any letter case, is sent
                        // as an empty string.
                        if(TextUtils.isEmpty(endShopPic)||TextUtils.equals(endShopPic.toLowerCase(),"null")) {
                            adMap.put("cta_pic", "");
                        } else {
                            adMap.put("cta_pic", "" + endShopPic);
                        }

                        if (!TextUtils.isEmpty(localIconPath) && new File(localIconPath).exists()) {
                            adMap.put("icon", "file:///" + localIconPath);
                        } else {
                            adMap.put("icon", iconUrl);
                        }

                        if (!TextUtils.isEmpty(localCoverPath) && new File(localCoverPath).exists()) {
                            adMap.put("cover", "file:///" + localCoverPath);
                        } else {
                            adMap.put("cover", coverUrl);
                        }
                        // Apostrophes in the title and description are replaced with "s%0" before
                        // the JSON is built. A null title or description becomes "".
                        adMap.put("title", gameName != null ? gameName.replace("'", "s%0") : "");
                        adMap.put("star", gameScore);
                        adMap.put("desc", gameInfo != null ? gameInfo.replace("'", "s%0") : "");
                        adMap.put("downloads", "" + wallDownloads);
                        params.put("ad", adMap);

                        // The JSON is escaped before being wrapped in single quotes, so no
                        // character in it can end the JavaScript string literal.
                        String javascriptCode = "javascript:init('" + escapeJsString(params.toString()) + "')";
                        SenLogger.d("WebviewAct", "start:" + javascriptCode);

                        // endcardWebView is checked again because destroyWebViews may have cleared
                        // it before this posted runnable ran.
                        if (endcardWebView != null) {
                            endcardWebView.loadUrl(javascriptCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * In IVE mode a request to show the close button shows it after the configured end close time.
     * Any other call, including a show request outside IVE mode, hides it at once.
     */
    public void setCloseVisible(boolean visible) {
        if (closeCountDownView != null) {
            if (visible && isIveMode) {
                // The delay falls back to 1 second when the manager or its config is missing.
                // Example: an end close time of 3 shows the button after 3000 ms.
                int paidCountDown = (DalveFenManager.getInstance() == null ||
                        DalveFenManager.getInstance().getConfig() == null ||
                        DalveFenManager.getInstance().getConfig().getConfig() == null) ? 1 :
                        DalveFenManager.getInstance().getConfig().getConfig().getEndCloseTime();
                final Timer closeTimer = new Timer();
                closeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        WebViewContainerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeCountDownView.setVisibility(View.VISIBLE);
                            }
                        });
                        // The one-shot timer cancels itself after posting, so its thread does not
                        // stay alive.
                        closeTimer.cancel();
                    }
                }, paidCountDown * 1000);
            } else {
                closeCountDownView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 优先显示已缓存的本地图片，并记录缓存使用时间
    protected void loadImage(String url, ImageView view) {
        // An empty or null URL leaves the view as it was. Otherwise the cached copy in local_cover
        // is used, under the same file name ImageDownloadTask.getFileName gives the prefetch in
        // onCreate.
        if (!TextUtils.isEmpty(url)) {
            String localPath = context.getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + ImageDownloadTask.getFileName(url);
            if (new File(localPath).exists()) {
                ImageLoader.getInstance().displayImage("file://" + localPath, view);
                AdWallCredits cacheStatus = new AdWallCredits();
                cacheStatus.setCoverPath(localPath);
                cacheStatus.setUpdateTime("" + System.currentTimeMillis());
                // Each use of the cached file updates its cache record with the current time,
                // passed with type 2.
                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 2);
            } else {
                // Without a cached copy the remote URL goes straight to the image loader.
                ImageLoader.getInstance().displayImage(url, view);
            }
        }
    }

}
