/*
 * Runs a full-screen rewarded ad inside a WebView and manages its loading screen, reward
 * countdown, close rules and endcard. The static launchers copy an AdOffer into Intent extras and
 * start a portrait or landscape subclass, and onCreate reads those extras back into fields,
 * configures the WebView with a subclass-supplied JavaScript bridge and starts a loading timeout.
 * While the mask is visible an icon animation and progress bar run; dismissLoading cancels the
 * timeout and hides the mask, otherwise the timeout blanks the page, shows a timeout dialog and
 * reports an error. startPaidCountDown drives the close button's countdown, notifies payment once
 * and preloads the click URL at configured progress fractions. The close button, back key and exit
 * dialog decide what to do from closeAllowed, paidNotified and countdownFinished, and showEndcard
 * shows either a cached HTML endcard with injected data or the native endcard layout.
 */
package com.fennora.sdk.san;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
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
import com.fennora.sdk.bean.AdOffer;
import com.fennora.sdk.download.FileDownloadTask;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.san.ive.IVEContainerLandActivity;
import com.fennora.sdk.san.ive.IVEContainerPortActivity;
import com.fennora.sdk.san.video.JsBridge;
import com.fennora.sdk.san.video.VideoContainerLandActivity;
import com.fennora.sdk.san.video.VideoContainerPortActivity;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.websdk.activity.BaseActivity;
import com.fennora.websdk.view.AdProtoView;
import com.fennora.websdk.view.CircleZoomAnimHelper;
import com.fennora.websdk.view.CountDownView;
import com.fennora.websdk.view.RectAnimHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Subclasses supply the JavaScript bridge, the name it is registered under and the play type, and
 * initWebView reads all three once during onCreate.
 */
public abstract class WebViewContainerActivity extends BaseActivity {

    // ------------------- 页面参数 -------------------
    protected int orientation;
    private WebView webView;
    private CountDownView countDownView;
    private AdProtoView leftAdView;
    private View endcardContainer;
    private View endcardStarContainer;
    private ImageView endcardCover;
    private ImageView endcardIcon;
    private TextView endcardTitle;
    private TextView endcardScore;
    private Button endcardDownloadButton;
    private ImageView endcardStar0;
    private ImageView endcardStar1;
    private ImageView endcardStar2;
    private ImageView endcardStar3;
    private ImageView endcardStar4;
    /**
     * Weak self-reference handed to click-URL preloads, so those calls get null rather than this
     * Activity if it has already been collected.
     */
    private WeakReference<WebViewContainerActivity> activityRef;


    /**
     * 0 or 1 tint the mask with transBgColor and hide the icon layout in onCreate; at exit, 0
     * selects the circle zoom animation and every other value the rectangle animation.
     */
    protected int transType = 0;
    private int transBgColor;
    private int transProgColor;

    /**
     * Static, so the loading timeout read from config by one instance also becomes the starting
     * value for every later instance; 8 seconds applies only until config has been read once.
     */
    protected static int countdownSeconds = 8;
    /**
     * Despite its name this is the loading timeout; the null check in startEndcardCountDown keeps
     * it from being created twice, and dismissLoading and onDestroy cancel it.
     */
    private CountDownTimer endcardTimer = null;

    /**
     * Shown on the endcard and in dialogs, and sets the star row: 5 and above shows five full
     * stars, 4.5 to under 5 shows a half last star, anything lower shows four full and one empty.
     */
    protected float gameScore;

    View iconLayout;
    CircleImageView gameIcon;
    View maskView;
    ProgressBar loadingBar;
    Timer progressTimer;


    FileDownloadTask coverDownloadTask = null;
    /**
     * Path where the downloaded cover is expected; it is set as soon as the download starts, so
     * injectEndcardData checks that the file exists before using it and otherwise falls back to
     * coverUrl.
     */
    protected String localCoverPath = "";

    FileDownloadTask iconDownloadTask = null;
    protected String localIconPath = "";

    protected String videoUrl = "";
    protected String campaignId = "";
    protected String offerId = "";
    protected String sessionId = "";
    protected boolean isIveOffer = false;
    protected boolean isIveRewardedByLastState = false;
    protected String placementId = "";
    protected String amount = "";

    protected String amountUrl = ""; //用户币上传地址
    protected String unit = "";
    protected String coverUrl = "";

    protected String wallDownloads = "";
    protected String iconUrl = "";
    protected String clickUrl = "";
    protected String impressionUrl = "";
    protected String pkgName = "";
    protected String gameName = "";
    protected String gameInfo = "";
    //API里面获取的一些字段
    private String endDownBtnText = "";
    private String endDownBtnBgColor = "";
    private String endDownBtnTextColor = "";
    private String endDownBtnEdgeColor = "";
    private String endShopPic = "";

    /**
     * endcardId names both the folder and the HTML file of the cached endcard that showEndcard
     * looks for.
     */
    private String endcardUrl = "";
    private String endcardId = "";
    private String endcardMd5 = "";

    /**
     * Set only after the reflective WebView.onPause call succeeds, so resumeWebView calls onResume
     * only on a WebView this class actually paused.
     */
    private boolean webViewPaused = false;
    /**
     * When true, a close click reports and finishes straight away, with neither the exit dialog
     * nor a notifyAdClosed call.
     */
    private boolean closeAllowed = false;
    /**
     * Set only when the loading timeout fires while the mask is still visible; it lets the back
     * key through and is sent with every close report.
     */
    private boolean countdownFinished = false;

    /**
     * Progress fractions from config, sorted ascending so the reward countdown's onTick only ever
     * needs to compare the first element and remove it once reached.
     */
    private ArrayList<Double> progressNodes = new ArrayList<>();
    // 奖励倒计时的开始时间
    private long countStartTime = 0;

    // 开始加载的时间
    private long startTime = 0;
    // 加载结束的时间
    private long endTime = 0;


    // 预加载后得到的最终跳转地址
    private String finalJumpUrl = "";

    /**
     * Returns an empty string until the preload started in onCreate calls back, so clicks reported
     * before that send an empty final URL.
     */
    public String getFinalJumpUrl() {
        return finalJumpUrl;
    }


    private JsBridge jsBridge = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SenLogger.d("WVContainerAct", "WebViewContainerActivity onCreate()");

        // getStringExtra returns null for any missing key, so each of these fields loses its
        // empty-string default when a launcher leaves an extra out.
        videoUrl = getIntent().getStringExtra("videoUrl");
        campaignId = getIntent().getStringExtra("campaignid");
        offerId = getIntent().getStringExtra("offerid");
        sessionId = getIntent().getStringExtra("sessionid");
        isIveOffer = getIntent().getBooleanExtra("isIveOffer", false);
        // Missing extra defaults to true here, while isIveOffer defaults to false.
        isIveRewardedByLastState = getIntent().getBooleanExtra("isIveOfferRewardedByLastState", true);
        amount = getIntent().getStringExtra("amount");
        amountUrl = getIntent().getStringExtra("amountUrl");
        unit = getIntent().getStringExtra("unit");
        iconUrl = getIntent().getStringExtra("iconUrl");
        coverUrl = getIntent().getStringExtra("coverUrl");
        transType = getIntent().getIntExtra("transType", 0);
        wallDownloads = getIntent().getStringExtra("wallDownloads");
        placementId = getIntent().getStringExtra("placementId");
        clickUrl = getIntent().getStringExtra("clickUrl");
        impressionUrl = getIntent().getStringExtra("impressionUrl");
        pkgName = getIntent().getStringExtra("pkgName");
        gameName = getIntent().getStringExtra("gameName");
        gameInfo = getIntent().getStringExtra("gameInfo");

        // Defaults apply when the extra is absent: score 4.0 and a 30-second reward countdown, the
        // latter used by startPaidCountDown when it is given a negative count.
        gameScore = getIntent().getFloatExtra("gameScore", 4.0f);
        paidCountTime = getIntent().getIntExtra("paidCountTime", 30);

        // Launchers store AdOffer's orientation type here; it goes straight to
        // setRequestedOrientation, where 0 is landscape and 1 portrait, and adjustCloseLayout and
        // animateIcon branch on the same two values.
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

        // Orientation is requested before the layout is inflated so the views are created for the
        // intended orientation.
        setRequestedOrientation(orientation);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.sansdk_layout_webview);

        webView = (WebView) findViewById(R.id.san_wv_play);
        SenLogger.e("WVContainerAct", "mWebView tag =" + webView.getTag());
        leftAdView = (AdProtoView) findViewById(R.id.iv_leftad);
        String privacyUrl = SanManager.getInstance().getConfigManager().getConfig().getPrivacyUrl();
        leftAdView.setPrivacyUrl(privacyUrl, orientation);

        countDownView = (CountDownView) findViewById(R.id.iv_close);

        // Nodes are copied only when config is ready and non-null; otherwise the list stays empty
        // and no progress-node preloads happen.
        if (SanManager.getInstance().isConfigReady() && SanManager.getInstance().getConfigManager().getConfig().getProgressNodes() != null) {
            progressNodes.addAll(SanManager.getInstance().getConfigManager().getConfig().getProgressNodes());
            Collections.sort(progressNodes);
        }
        // 关闭按钮逻辑
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three close paths: close already allowed, reward already notified (which also
                // notifies the ad closed), or neither, which pauses playback and asks the user
                // through the exit dialog.
                if (closeAllowed) {// 倒计时结束后，才可以点击关闭

                    // Elapsed time comes from the countdown view and is reported as a string; 0 is
                    // used if the view is gone.
                    int costTime;
                    if (countDownView != null) {
                        costTime = countDownView.getCurrentCostValue();
                    } else {
                        costTime = 0;
                    }

                    SanManager.getInstance().reportClose(placementId, campaignId, "" + costTime, offerId, sessionId, isPaidNotified(), countdownFinished);// 关闭时上报
                    onAdClose();
                    finish();
                } else if (paidNotified) {//已付钱，直接关闭
                    int costTime;
                    if (countDownView != null) {
                        costTime = countDownView.getCurrentCostValue();
                    } else {
                        costTime = 0;
                    }

                    SanManager.getInstance().reportClose(placementId, campaignId, "" + costTime, offerId, sessionId, isPaidNotified(), countdownFinished);// 关闭时上报
                    SanManager.getInstance().notifyAdClosed(placementId);
                    onAdClose();
                    finish();
                } else {
                    // Pausing before the dialog stops the page, the countdown and the sound;
                    // onDismiss and onCancel resume, and resumeWebView itself does nothing while a
                    // SanDialogHelper dialog is still showing.
                    pauseWebView();// 弹框前先暂停
                    // 未付币且在倒计时过程中点击关闭
                    SanDialogHelper.showExitDialog(WebViewContainerActivity.this, gameName, gameScore, iconUrl, clickUrl,
                            placementId, campaignId, amount,
                            unit, new SanDialogHelper.Callback() {
                                @Override
                                public void onDismiss() {

                                    resumeWebView();

                                }

                                @Override
                                public void onCancel() {

                                    resumeWebView();

                                }

                                @Override
                                public void onConfirm(Object... params) {


                                    int costTime;
                                    if (countDownView != null) {
                                        costTime = countDownView.getCurrentCostValue();
                                    } else {
                                        costTime = 0;
                                    }
                                    // Confirming in the exit dialog closes without the reward,
                                    // reporting the elapsed time with the current paid and timeout
                                    // flags.
                                    SanManager.getInstance().reportClose(placementId, campaignId, "" + costTime, offerId, sessionId, isPaidNotified(), countdownFinished);
                                    // 视频中途关闭时上报
                                    if (isIveOffer) {
                                        SanManager.getInstance().notifyAdClosed(placementId);
                                    } else {
                                        SanManager.getInstance().notifyAdClosed(placementId);
                                    }

                                    onAdClose();
                                    finish();
                                }

                                // Each click source passes its own code to reportClick: "5" from
                                // the exit dialog here, "4" from the timeout dialog and "3" from
                                // the endcard.
                                @Override
                                public void onClick(View view) {
                                    //视频广告点击上报
                                    SanManager.getInstance().reportClick(placementId, campaignId, clickUrl, "5", getFinalJumpUrl());
                                }
                            });
                }
            }
        });

        // Stamped before the WebView starts loading, so the duration in a timeout error report
        // covers the whole load.
        startTime = System.currentTimeMillis();
        initWebView();

        refreshFullScreen();
        initEndcardViews();
        adjustCloseLayout(orientation);

        iconLayout = findViewById(R.id.icon_layout);
        gameIcon = (CircleImageView) findViewById(R.id.game_icon);
        maskView = findViewById(R.id.mask);

        // Uses the locally cached icon file when one exists from an earlier download, otherwise
        // the remote URL.
        loadImage(iconUrl, gameIcon);

        // 开启加载超时计时
        startEndcardCountDown();

        // Both colours default to 0 when absent, which startIveContainer causes whenever config is
        // not ready.
        transBgColor = getIntent().getIntExtra("transBgColor", 0);
        transProgColor = getIntent().getIntExtra("transProgColor", 0);
        if (transType == 0 || transType == 1) {
            maskView.setBackgroundColor(transBgColor);
            iconLayout.setVisibility(View.GONE);
        }

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        // Starts the bar at 3 rather than 0; startProgressTimer then adds 3 per step once the icon
        // animation ends.
        loadingBar.setProgress(3);
        animateIcon(iconLayout);

        // Downloads go into the same "local_cover" directory and file-name scheme that loadImage
        // checks, so a later screen with the same URL can show the cached file.
        if (!TextUtils.isEmpty(coverUrl)) {
            coverDownloadTask = new FileDownloadTask(this, coverUrl);
            coverDownloadTask.execute();
            localCoverPath = getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + FileDownloadTask.getFileName(coverUrl);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            iconDownloadTask = new FileDownloadTask(this, iconUrl);
            iconDownloadTask.execute();
            localIconPath = getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + FileDownloadTask.getFileName(iconUrl);
        }

        // Preloads the click URL with source tag "6"; only this call stores the result in
        // finalJumpUrl, because the progress-node preloads pass a null callback.
        SanManager.getInstance().preloadClickUrl(activityRef.get(), clickUrl, pkgName, "6", new SanManager.ClickUrlCallback() {
            @Override
            public void onFinalUrl(String finalUrl) {
                finalJumpUrl = finalUrl;
                SenLogger.d("WVContainerAct", "preload finalJumpUrl=" + finalJumpUrl);
            }
        });
    }// end onCreate

    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void initWebView() {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached resources are used whenever present, whatever their age, and the network only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setAppCacheEnabled(true); // 开启 Application Caches 功能
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the page may not load http resources from an https page.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Lets the page start video without a tap, needed for autoplay; the setting exists from
        // API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//升到 Android 4.2后需要显式的声明为用户主动的操作
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // The bridge is registered before any page loads because a JavaScript interface becomes
        // visible to pages loaded after it is added.
        jsBridge = createJsBridge();
        webView.addJavascriptInterface(jsBridge, getJsBridgeName());

        // 本地页面的链接在webview里面打开，其他链接交给系统
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("file://")) {
                    return openOutside(url);
                }
                view.loadUrl(url);//加载需要显示的网页
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        WebChromeClient wvcc = new WebChromeClient() {

            //進度更新
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };

        webView.setWebChromeClient(wvcc);

        // Type 2 loads the cached player page only when the controller is cached; if it is not,
        // nothing is loaded here and only the loading timeout can end the wait.
        if (getPlayType() == 2) {
            // 视频文件加载
            try {
                if (SanManager.getInstance().isControllerCached()) {
                    // 如果视频离线加载了
                    SenLogger.d("WVContainerAct", "Rewarded Video Controller From local cache");
                    String urlPrefix = "file://" + getExternalFilesDir("localVideo").getAbsolutePath() + "/SAN-H5.html";
                    String urlNew = urlPrefix + "?videoUrl=" + URLEncoder.encode(videoUrl, "UTF-8") + "&campaignid=" + campaignId;
                    webView.loadUrl(urlNew);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (getPlayType() == 1) {
            // Type 1 loads videoUrl directly; any other play type loads nothing.
            webView.loadUrl(videoUrl);
        }

        webView.setVisibility(View.VISIBLE);

    }

    /**
     * 子类化实现该方法,获取JsBridge对象
     */
    public abstract JsBridge createJsBridge();

    /**
     * 子类化实现该方法,获取JsBridge名称
     */
    public abstract String getJsBridgeName();

    /**
     * 子类化实现该方法,获取播放类型
     * 1:直接加载videoUrl; 2:加载本地缓存的播放页
     */
    public abstract int getPlayType();

    /**
     * 根据屏幕比例调整角标和关闭按钮的位置
     *
     * @param orientation
     */
    public void adjustCloseLayout(int orientation) {

        // Uses the whole display's metrics, not this window's, so system bars are part of both
        // sides.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;

        int longSide = (widthPixels > heightPixels) ? widthPixels : heightPixels;
        int shortSide = (longSide == widthPixels) ? heightPixels : widthPixels;

        // Length left over past a frame 1.7777778 times the short side. Example: 1080 by 2340
        // gives 2340 - 1080 * 1.7777778 = 2340 - 1920 = 420 px.
        int bannerHeight = (int) (longSide - shortSide * 1.7777778F);

        // Screens no longer than that frame keep the layout's own margins; no margins are changed.
        if (bannerHeight <= 0) {
            return;
        }
        if (widthPixels <= 0 || heightPixels <= 0) {
            return;
        }
        RelativeLayout.LayoutParams LParamsForLogo = (RelativeLayout.LayoutParams) leftAdView.getLayoutParams();
        RelativeLayout.LayoutParams LParamsForClose = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
        // Portrait moves the logo and close button down by the leftover height, landscape moves
        // them inward from the left and right; margins are raw pixels, and any other orientation
        // value changes nothing.
        if (orientation == 1) {//竖屏
            LParamsForLogo.setMargins(16, 16 + bannerHeight + 4, 0, 0);
            LParamsForClose.setMargins(0, bannerHeight, 0, 0);
            leftAdView.setLayoutParams(LParamsForLogo);
            countDownView.setLayoutParams(LParamsForClose);

        } else if (orientation == 0) {//横屏

            LParamsForLogo.setMargins(16 + bannerHeight + 4, 16, 0, 0);
            LParamsForClose.setMargins(0, 0, bannerHeight, 0);
            leftAdView.setLayoutParams(LParamsForLogo);
            countDownView.setLayoutParams(LParamsForClose);

        }

    }


    /**
     * Starts the loading timeout once per Activity; a timer that has been cancelled is not
     * recreated, because the field is never reset to null.
     */
    public void startEndcardCountDown() {
        if (null == endcardTimer) {
            if (SanManager.getInstance().isConfigReady()) {
                // Config, when ready, overwrites the static default before the timer is built, so
                // the timeout applies to this and every later instance.
                countdownSeconds = SanManager.getInstance().getConfigManager().getConfig().getLoadingTimeoutSeconds();
            }
            // Counts in milliseconds with one-second ticks; for example 8 seconds becomes 8000 ms
            // and eight ticks.
            endcardTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {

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

                    WebViewContainerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The mask still showing means dismissLoading never ran, so only then
                            // does the timeout take over the screen.
                            if (maskView.getVisibility() == View.VISIBLE) {
                                countdownFinished = true;
                                // dismissLoading also cancels this already-finished timer, plays
                                // the exit animation and hides the mask, so the check above fails
                                // if onFinish were reached again.
                                dismissLoading();
                                if (webView != null) {
                                    // Replaces the content with a black page and hides the WebView
                                    // so the half-loaded ad stops rendering behind the dialog.
                                    webView.loadData("html><title></title><body style=\"background-color:rgba(0,0,0,1)\"></body></html>", "text/html", "UTF -8");
                                    webView.setVisibility(View.GONE);
                                }
                                if (countDownView != null) {
                                    // Pausing the close countdown keeps it from running on while
                                    // the timeout dialog is shown.
                                    countDownView.pause();
                                }


                                // Confirming closes with no exit transition; dismiss and cancel
                                // leave the blank screen in place, and the back key now works
                                // because countdownFinished is set.
                                SanDialogHelper.showTimeoutDialog(WebViewContainerActivity.this, iconUrl, gameScore, gameName, new SanDialogHelper.Callback() {
                                    @Override
                                    public void onDismiss() {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm(Object... params) {
                                        onAdClose();
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }

                                    @Override
                                    public void onClick(View view) {
                                        SanManager.getInstance().reportClick(placementId, campaignId, clickUrl, "4", getFinalJumpUrl());
                                    }
                                });


                            }
                        }
                    });

                    // If showAdViews already stamped the load end it is kept; otherwise the
                    // timeout moment becomes the end, so the reported duration is roughly the
                    // timeout length.
                    if (endTime <= 0) {
                        endTime = System.currentTimeMillis();
                    }

                    ErrorData errorData = new ErrorData(campaignId, placementId, System.currentTimeMillis(),
                            isIveOffer ? "1" : "2", "1", "" + SanManager.getInstance().getAdNetworkType(), sessionId, offerId, endTime - startTime,
                            0, videoUrl.startsWith("file:///") ? 0 : 1);
                    SanManager.getInstance().reportError(placementId, errorData);
                }
            };
            endcardTimer.start();
        }
    }

    /**
     * Called once the ad is ready: shows the logo and close button and stamps endTime, which a
     * later timeout report uses as the load end.
     */
    public void showAdViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftAdView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.VISIBLE);

                if (videoUrl.startsWith("file:///", 0)) {
                }

                endTime = System.currentTimeMillis();
            }
        });

    }

    /**
     * 设置是否允许关闭
     */
    public void setCloseAllowed(boolean allowed) {

        // Only the flag changes here; the next close click reads it.
        closeAllowed = allowed;
    }


    @Override
    protected void onPause() {
        SenLogger.d("WVContainerAct", "onPause()");
        super.onPause();
        // Pausing here covers the Activity going to the background as well as dialogs.
        pauseWebView();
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
        if (hasFocus) {
            // Full-screen state is reapplied each time the window regains focus, such as after a
            // dialog closes.
            refreshFullScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SenLogger.d("WVContainerAct", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Any exception while reapplying full screen after a configuration change is printed and
        // ignored.
        try {
            refreshFullScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseWebView() {
        try {
            if (webView != null) {
                // WebView.onPause is looked up and called by reflection; any exception jumps to
                // the catch, which also skips the countdown pause and the mute below.
                Method pause = webView.getClass().getMethod("onPause");
                pause.invoke(webView, (Object[]) null);
                webViewPaused = true;
            }

            if (countDownView != null) {
                countDownView.pause();
            }

            // Mutes through the page's systemMute function, so the page must define it for sound
            // to stop.
            muteWebView();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        SenLogger.d("WVContainerAct", "onResume");
        super.onResume();

        // Resuming goes through resumeWebView, which stays paused while a SanDialogHelper dialog
        // is open.
        resumeWebView();
    }

    private void resumeWebView() {
        refreshFullScreen();
        try {
            // While a dialog is showing nothing is resumed; the dialog's dismiss and cancel
            // callbacks call this method again.
            if (!SanDialogHelper.isShowing()) {
                if (webViewPaused) {
                    if (webView != null) {
                        Method resume = webView.getClass().getMethod("onResume");
                        resume.invoke(webView, (Object[]) null);
                    }
                    webViewPaused = false;
                }


                // The countdown is resumed whenever no dialog is showing, whether or not this
                // class paused it.
                if (countDownView != null) {
                    countDownView.resume();
                }
                unmuteWebView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        SenLogger.d("WVContainerAct", "onDestroy()");

        // Cancelling pending downloads first keeps their callbacks from running against a finished
        // Activity.
        if (coverDownloadTask != null) {
            // 取消可能存在的异步任务
            coverDownloadTask.cancel(true);
        }

        if (iconDownloadTask != null) {
            iconDownloadTask.cancel(true);
        }

        // Both timers are cancelled before the WebView is destroyed so neither fires into
        // destroyed views.
        if (endcardTimer != null) {
            endcardTimer.cancel();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
        }

        destroyWebView();
        if (countDownView != null) {
            countDownView.cancle();
        }
        webViewPaused = false;
        super.onDestroy();
    }

    private void destroyWebView() {
        if (webView != null) {
            // false clears only the in-memory cache, leaving cached files on disk for later ads.
            webView.clearCache(false);
            try {
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, both press and release, until countdownFinished is true; in
        // this class that happens only after a loading timeout, so normal closing goes through the
        // close button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//禁止back退出
            if (countdownFinished) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 启动视频容器页面
     *
     * @param videoUrl
     * @param adOffer
     * @param amountUrl 可领取币数上传url
     */
    public static void startVideoContainer(Activity activity, String placementId, String videoUrl, AdOffer adOffer, String amountUrl, int costTime, int totalTime, int video_from) {

        // An orientation type of 1 selects the portrait video subclass and any other value the
        // landscape one; the same value is passed on as the orientation extra.
        int oriType = adOffer.getOriType();
        boolean isportrait = oriType == 1;
        //判断一下视频 是否横竖屏
        Intent i = new Intent(activity, isportrait ? VideoContainerPortActivity.class : VideoContainerLandActivity.class);
        String campaignid = adOffer.getCampaignid();
        String offerid = adOffer.getOfferid();
        String sessionid = adOffer.getSession_id();
        String adCurrencyAmount = adOffer.getAdCurrencyAmount();
        String adCurrencyUnit = adOffer.getAdCurrencyUnit();

        String wallCover = adOffer.getWallCover();
        String wallIcon = adOffer.getWallIcon();
        String wallDownloads = adOffer.getWallDownloads();
        String adPkg = adOffer.getAdPkg();

        String wallTitle = adOffer.getWallTitle();
        String endcardDes = adOffer.getEndcardDes();
        String wallRate = adOffer.getWallRate();

        String adClickUrl = adOffer.getAdClickUrl();
        String adImpressionUrl = adOffer.getAdImpressionUrl();
        boolean isIve = adOffer.getOfferType() == 1;
        boolean isIveIsRewardedByLastState = adOffer.isIveIsRewardedByLastState();
        int mPaidCountTime = adOffer.getPaidCountTime();
        // 4.0 is kept when wallRate is null or not numeric, because parseFloat then throws and the
        // catch only prints it.
        float score = 4.0f;
        try {
            score = Float.parseFloat(wallRate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //endcard ive
        String endCardUrl = adOffer.getEndcardUrl();
        String endCardId = adOffer.getEndcardId();
        String endCardMd5 = adOffer.getEndcardMd5();

        //API数据 save in Intent
        String endDownBtnText = adOffer.getEndDownBtnText();
        String endDownBtnBgColor = adOffer.getEndDownBtnBgColor();
        String endShopPic = adOffer.getEndShopPic();
        String endDownBtnTextColor = adOffer.getEndDownBtnTextColor();
        String endDownBtnEdgeColor = adOffer.getEndDownBtnEdgeColor();
        // Each key written here must match the key read in onCreate; a misspelled key silently
        // yields null or the read-side default.
        i.putExtra("key_enddownbtntext", endDownBtnText);
        i.putExtra("key_enddownbtnbgcolor", endDownBtnBgColor);
        i.putExtra("key_endshoppic", endShopPic);
        i.putExtra("key_enddownbtntextcolor", endDownBtnTextColor);
        i.putExtra("key_enddownbtnedgecolor", endDownBtnEdgeColor);
        i.putExtra("key_endcardurl", endCardUrl);
        i.putExtra("key_endcardid", endCardId);
        i.putExtra("key_endcardmd5", endCardMd5);
        i.putExtra("campaignid", campaignid);
        i.putExtra("offerid", offerid);
        i.putExtra("sessionid", sessionid);
        i.putExtra("isIveOffer", isIve);
        i.putExtra("isIveOfferRewardedByLastState", isIveIsRewardedByLastState);
        i.putExtra("placementId", placementId);
        i.putExtra("clickUrl", adClickUrl);
        i.putExtra("impressionUrl", adImpressionUrl);

        i.putExtra("videoUrl", videoUrl);
        i.putExtra("orientation", oriType);
        i.putExtra("orientationFrom", video_from);
        i.putExtra("amount", adCurrencyAmount);

        i.putExtra("amountUrl", amountUrl);
        i.putExtra("unit", adCurrencyUnit);
        i.putExtra("iconUrl", wallIcon);
        i.putExtra("coverUrl", wallCover);//注意!
        i.putExtra("wallDownloads", wallDownloads);
        i.putExtra("pkgName", adPkg);

        i.putExtra("gameName", wallTitle);
        i.putExtra("gameInfo", endcardDes);
        i.putExtra("gameScore", score);
        i.putExtra("paidCountTime", mPaidCountTime);
        //添加过渡动画数据
        int transType = 0;
        // These fixed colour strings are used only when config is not ready; otherwise config
        // supplies the type and both colours.
        String transBgColor = "#FFCD00";
        String transProgColor = "#FA0460";
        if (SanManager.getInstance().isConfigReady()) {
            transType = SanManager.getInstance().getConfigManager().getConfig().getTransType();
            transBgColor = SanManager.getInstance().getConfigManager().getConfig().getTransBgColor();
            transProgColor = SanManager.getInstance().getConfigManager().getConfig().getTransProgColor();
        }

        // Color.parseColor throws IllegalArgumentException for an unparseable string, which would
        // stop the launch before startActivity.
        int transBgColorInt = Color.parseColor(transBgColor);
        int transProgColorInt = Color.parseColor(transProgColor);
        i.putExtra("transType", transType);
        i.putExtra("transBgColor", transBgColorInt);
        i.putExtra("transProgColor", transProgColorInt);

        activity.startActivity(i);
    }


    /**
     * 启动IVE容器页面
     *
     * @param videoUrl
     * @param adOffer
     * @param amountUrl 可领取币数上传url
     */
    public static void startIveContainer(Activity activity, String placementId, String videoUrl, AdOffer adOffer, String amountUrl, int costTime, int totalTime, int video_from) {

        // An orientation type of 1 selects the portrait IVE subclass and any other value the
        // landscape one.
        int oriType = adOffer.getOriType();
        boolean isportrait = oriType == 1;

        Intent i = new Intent(activity, isportrait ? IVEContainerPortActivity.class : IVEContainerLandActivity.class);
        String campaignid = adOffer.getCampaignid();
        String offerid = adOffer.getOfferid();
        String sessionid = adOffer.getSession_id();
        String adCurrencyAmount = adOffer.getAdCurrencyAmount();
        String adCurrencyUnit = adOffer.getAdCurrencyUnit();

        String wallCover = adOffer.getWallCover();
        String wallIcon = adOffer.getWallIcon();
        String wallDownloads = adOffer.getWallDownloads();
        String adPkg = adOffer.getAdPkg();
        String adClickUrl = adOffer.getAdClickUrl();
        String adImpressionUrl = adOffer.getAdImpressionUrl();

        boolean isIve = adOffer.getOfferType() == 1;// 区分:(1)IVE offer (2)SAN offer
        boolean isIveIsRewardedByLastState = adOffer.isIveIsRewardedByLastState();// 区分:(1)获奖 offer (2)未获奖 offer

        String wallTitle = adOffer.getWallTitle();
        String endcardDes = adOffer.getEndcardDes();
        int mPaidCountTime = adOffer.getPaidCountTime();
        String wallRate = adOffer.getWallRate();

        // Same fallback as the video launcher: 4.0 unless wallRate parses as a float.
        float score = 4.0f;
        try {
            score = Float.parseFloat(wallRate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //endcard-ive
        String endCardUrl = adOffer.getEndcardUrl();
        String endCardId = adOffer.getEndcardId();
        String endCardMd5 = adOffer.getEndcardMd5();

        //API数据 save in Intent
        String endDownBtnText = adOffer.getEndDownBtnText();
        String endDownBtnBgColor = adOffer.getEndDownBtnBgColor();
        String endShopPic = adOffer.getEndShopPic();
        String endDownBtnTextColor = adOffer.getEndDownBtnTextColor();
        String endDownBtnEdgeColor = adOffer.getEndDownBtnEdgeColor();
        i.putExtra("key_enddownbtntext", endDownBtnText);
        i.putExtra("key_enddownbtnbgcolor", endDownBtnBgColor);
        i.putExtra("key_endshoppic", endShopPic);
        i.putExtra("key_enddownbtntextcolor", endDownBtnTextColor);
        i.putExtra("key_enddownbtnedgecolor", endDownBtnEdgeColor);
        i.putExtra("key_endcardurl", endCardUrl);
        i.putExtra("key_endcardid", endCardId);
        i.putExtra("key_endcardmd5", endCardMd5);
        i.putExtra("campaignid", campaignid);
        i.putExtra("offerid", offerid);
        i.putExtra("sessionid", sessionid);
        i.putExtra("isIveOffer", isIve);// 区分:(1)IVE offer (2)SAN offer
        i.putExtra("isIveOfferRewardedByLastState", isIveIsRewardedByLastState);// 区分:(1)获奖 offer (2)未获奖 offer
        i.putExtra("placementId", placementId);
        i.putExtra("clickUrl", adClickUrl);
        i.putExtra("impressionUrl", adImpressionUrl);
        i.putExtra("videoUrl", videoUrl);

        i.putExtra("orientation", oriType);
        i.putExtra("orientationFrom", video_from);
        i.putExtra("amount", adCurrencyAmount);

        i.putExtra("amountUrl", amountUrl);
        i.putExtra("unit", adCurrencyUnit);
        i.putExtra("iconUrl", wallIcon);
        i.putExtra("coverUrl", wallCover);
        i.putExtra("gameName", wallTitle);
        i.putExtra("gameInfo", endcardDes);
        i.putExtra("gameScore", score);
        i.putExtra("wallDownloads", wallDownloads);
        i.putExtra("pkgName", adPkg);
        i.putExtra("paidCountTime", mPaidCountTime);
        //过渡数据
        if (SanManager.getInstance().isConfigReady()) {
            int transType = SanManager.getInstance().getConfigManager().getConfig().getTransType();
            String transBgColor = SanManager.getInstance().getConfigManager().getConfig().getTransBgColor();
            String transProgColor = SanManager.getInstance().getConfigManager().getConfig().getTransProgColor();
            int transBgColorInt = Color.parseColor(transBgColor);
            int transProgColorInt = Color.parseColor(transProgColor);
            i.putExtra("transType", transType);
            i.putExtra("transBgColor", transBgColorInt);
            i.putExtra("transProgColor", transProgColorInt);
        }


        activity.startActivity(i);
    }

    /**
     * Set once by the countdown finish or by subclasses through setPaidNotified; once true, a
     * close click finishes without the exit dialog.
     */
    private boolean paidNotified = false;//是否已经通知付币
    protected int paidCountTime;
    /**
     * Created on the first startPaidCountDown call; its existence makes later calls do nothing, so
     * the countdown is started at most once.
     */
    CountDownView.OnFinishListener paidFinishListener = null;

    public boolean isPaidNotified() {
        return paidNotified;
    }

    public void setPaidNotified() {
        paidNotified = true;
    }


    /**
     * count is in seconds; a negative count falls back to paidCountTime. Example: count 15 gives
     * 15000 ms, and count -1 with paidCountTime 30 gives 30000 ms.
     */
    public void startPaidCountDown(final int count) {
        if (paidFinishListener == null) {
            paidFinishListener = new CountDownView.OnFinishListener() {
                @Override
                public void onFinish() {
                    SenLogger.d("WVContainerAct", "Paid notify prepare count down finish() WVC");

                    // The paid flag makes the notification fire at most once even if the countdown
                    // finishes again.
                    if (!isPaidNotified()) { //防止多次通知
                        setPaidNotified();
                        SenLogger.d("WVContainerAct", "Paid notify from count down finish() WVC");
                        SanManager.getInstance().notifyPaid(placementId, amount, unit, campaignId, offerId, sessionId);
                        // 付币同步上报
                    }

                    // For non-IVE offers the close countdown stops at the reward point; IVE offers
                    // keep it running.
                    if (!isIveOffer && countDownView != null) {
                        countDownView.pause();//奖励倒计时到了,则暂停关闭计时
                    }
                }

                @Override
                public void onTick(int currenttime, int totaltime) {
                    //progress node 上报
                    try {
                        if (progressNodes != null && progressNodes.size() > 0) {
                            // A zero total would give an infinite or NaN fraction, so such ticks
                            // are skipped.
                            if (totaltime == 0) {
                                return;
                            }
                            double node = progressNodes.get(0);

                            if (node <= currenttime * 1.0f / totaltime) {

                                SenLogger.d("WVContainerAct", " URL=node=" + node + "   " + currenttime / totaltime);
                                progressNodes.remove(0);
                                if (activityRef != null && activityRef.get() != null) {
                                    // The node value doubles as the preload source tag, and the
                                    // null callback leaves finalJumpUrl unchanged.
                                    SanManager.getInstance().preloadClickUrl(activityRef.get(), clickUrl, pkgName, "" + node, null);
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
                    // The duration is set on the UI thread because it touches the countdown view;
                    // countStartTime records when it began.
                    countDownView.setDuration((count < 0 ? paidCountTime * 1000 : count * 1000),
                            paidFinishListener);
                    countStartTime = System.currentTimeMillis();
                }
            });
        }
    }


    //倒计时暂停
    public void pauseCountDown() {
        // Posted to the UI thread so callers such as the JavaScript bridge can call it from other
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownView != null) {
                    countDownView.pause();
                }
            }
        });//end runOnUiThread
    }


    //-----------Endcard Part
    private void initEndcardViews() {

        endcardContainer = findViewById(R.id.rl_endcard_container);
        endcardStarContainer = findViewById(R.id.sdk_endcard_ll_starcontainer);
        // Kept invisible until showEndcard's native fallback fades it in; the fields are filled
        // now so that fallback only reloads images.
        endcardContainer.setVisibility(View.INVISIBLE);
        endcardCover = (ImageView) findViewById(R.id.sdk_endcard_iv_cover);
        endcardIcon = (ImageView) findViewById(R.id.sdk_endcard_iv_icon);
        endcardTitle = (TextView) findViewById(R.id.sdk_endcard_tv_title);
        endcardScore = (TextView) findViewById(R.id.sdk_endcard_tv_score);
        endcardDownloadButton = (Button) findViewById(R.id.sdk_endcard_btn_download);
        endcardStar0 = (ImageView) findViewById(R.id.sdk_endcard_iv_start0);
        endcardStar1 = (ImageView) findViewById(R.id.sdk_endcard_iv_start1);
        endcardStar2 = (ImageView) findViewById(R.id.sdk_endcard_iv_start2);
        endcardStar3 = (ImageView) findViewById(R.id.sdk_endcard_iv_start3);
        endcardStar4 = (ImageView) findViewById(R.id.sdk_endcard_iv_start4);

        SenLogger.e("WVContainerAct", "iv_conver tag =" + endcardCover.getTag() + " isport=" + (orientation == Configuration.ORIENTATION_PORTRAIT));

        loadImage(iconUrl, endcardIcon);
        loadImage(coverUrl, endcardCover);

        // Concatenating with an empty string turns a null name or score into the text "null"
        // instead of passing null to setText.
        endcardTitle.setText(gameName + "");
        endcardScore.setText(gameScore + "");
        // The cover and the download button report the same click with code "3".
        endcardCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SanManager.getInstance().reportClick(placementId, campaignId, clickUrl, "3", getFinalJumpUrl());
            }
        });

        endcardDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SanManager.getInstance().reportClick(placementId, campaignId, clickUrl, "3", getFinalJumpUrl());
            }
        });

        // Any score below 4.5, however low, still shows four full stars and one empty.
        if (gameScore >= 5) {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_full);
        } else if (gameScore >= 4.5) {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_half);
        } else {
            endcardStar0.setImageResource(R.drawable.sdk_star_full);
            endcardStar1.setImageResource(R.drawable.sdk_star_full);
            endcardStar2.setImageResource(R.drawable.sdk_star_full);
            endcardStar3.setImageResource(R.drawable.sdk_star_full);
            endcardStar4.setImageResource(R.drawable.sdk_star_empty);
        }

        // 非横屏时，封面高度等于屏幕宽度
        if (orientation != 0) {
            ViewGroup.LayoutParams layoutParams = endcardCover.getLayoutParams();
            layoutParams.height = hostActivity.getResources().getDisplayMetrics().widthPixels;
            endcardCover.setLayoutParams(layoutParams);
        }

    }

    /**
     * 显示尾帧
     */
    public void showEndcard() {
        // Without a click URL no endcard of either kind is shown.
        if (TextUtils.isEmpty(clickUrl)) {
            SenLogger.d("WVContainerAct", "ERROR clickUrl is NULL or NOTVALID");
            return;
        }
        SenLogger.d("WVContainerAct", "coverUrl=" + coverUrl);
        //判断尾帧本地是否存在
        final String localendcardPath = getExternalFilesDir("localEndcard").getAbsolutePath
                () + "/" + endcardId + "/data/" + endcardId + ".html";
        File localendcardFile = new File(localendcardPath);
        if (localendcardFile != null && localendcardFile.exists()) {
            // Cached HTML endcard: its JavaScript interface is added before loading so the page
            // can use it, and the new client replaces the one from initWebView.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置js接口
                    EndcardJsInterface jsInterface = new EndcardJsInterface(WebViewContainerActivity.this, clickUrl,
                            placementId, campaignId, getFinalJumpUrl());
                    webView.addJavascriptInterface(jsInterface, "EndcardJsInterface");
                    WebViewClient webViewClient = new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            SenLogger.d("WVContainerAct", "overriding loading = " + url);
                            if (!url.startsWith("file://")) {
                                return openOutside(url);
                            }
                            view.loadUrl(url);//加载需要显示的网页
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Data is injected only after the page finishes, because init must
                            // already be defined by the endcard page.
                            super.onPageFinished(view, url);

                            //向html5注入数据
                            injectEndcardData();
                        }
                    };

                    webView.setWebViewClient(webViewClient);
                    webView.loadUrl("file://" + localendcardPath);

                    refreshFullScreen();
                }
            });

        } else {
            //渲染尾帧
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadImage(coverUrl, endcardCover);
                    loadImage(iconUrl, endcardIcon);

                    //添加动画
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                    alphaAnimation.setDuration(1500);
                    animationSet.addAnimation(alphaAnimation);
                    endcardContainer.setVisibility(View.VISIBLE);
                    endcardContainer.startAnimation(animationSet);

                }
            });
        }
    }


    /**
     * 向js注入数据
     */
    public void injectEndcardData() {
        if (webView != null) {
            // Posted to the WebView's queue so the JavaScript call runs on the UI thread and after
            // the current work there.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Payload shape is {"ad": {...}}, with the button text, colours, picture,
                        // icon, cover, title, star, desc and downloads inside.
                        JSONObject adjson = new JSONObject();
                        JSONObject videoModelJson = new JSONObject();

                        videoModelJson.put("cta_text", "" + endDownBtnText);
                        videoModelJson.put("cta_text_col", "" + endDownBtnTextColor);
                        videoModelJson.put("cta_back_col", "" + endDownBtnBgColor);
                        videoModelJson.put("cta_edge_col", "" + endDownBtnEdgeColor);
                        // An empty picture value or the literal text "null" in any case is sent as
                        // an empty string.
                        if (!TextUtils.isEmpty(endShopPic) && !TextUtils.equals(endShopPic.toLowerCase(), "null")) {
                            videoModelJson.put("cta_pic", "" + endShopPic);
                        } else {
                            videoModelJson.put("cta_pic", "");
                        }

                        /************************* 判断一下 使用本地图片 ****************************/
                        if (!TextUtils.isEmpty(localIconPath) && new File(localIconPath).exists()) {
                            videoModelJson.put("icon", "file:///" + localIconPath);
                        } else {
                            videoModelJson.put("icon", iconUrl);
                        }

                        if (!TextUtils.isEmpty(localCoverPath) && new File(localCoverPath).exists()) {
                            videoModelJson.put("cover", "file:///" + localCoverPath);
                        } else {
                            videoModelJson.put("cover", coverUrl);
                        }

                        // Apostrophes in the title and description are replaced with the text s%0,
                        // and null values become empty strings.
                        videoModelJson.put("title", gameName != null ? gameName.replace("'", "s%0") : "");
                        videoModelJson.put("star", gameScore);
                        videoModelJson.put("desc", gameInfo != null ? gameInfo.replace("'", "s%0") : "");
                        videoModelJson.put("downloads", "" + wallDownloads);

                        adjson.put("ad", videoModelJson);

                        // 作为带引号的js字符串传入（% 也转义，javascript: 地址会先做URL解码），避免数据跳出js字符串
                        String data = "javascript:init(" + JSONObject.quote(adjson.toString()).replace("%", "\\u0025") + ")";
                        SenLogger.d("WebviewAct", "start:" + data);
                        if (webView != null) {
                            webView.loadUrl(data);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    //------------------ end endcard ----------------------

    public void dismissLoading() {
        // 加载完成，关闭转圈环
        if (endcardTimer != null) {
            // Cancelling the timer first keeps the timeout dialog and error report from firing
            // once loading has finished.
            endcardTimer.cancel();//关闭计时器
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playExitAnimation();
                // Hiding the mask also makes the timeout's visibility check fail if it is already
                // queued.
                maskView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Calls the page's systemMute with 0 on the UI thread; nothing is queued if the WebView is
     * already destroyed.
     */
    public void unmuteWebView() {
        if (webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:systemMute(0)");
                }
            });
        }
    }

    /**
     * Calls the page's systemMute with 1; pauseWebView relies on this to silence the ad.
     */
    public void muteWebView() {
        if (webView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:systemMute(1)");
                }
            });
        }
    }


    //----------------- 过渡动画部分  start -----------------------------
    private void animateIcon(final View view) {
        // Landscape turns the icon from -90 to 0 degrees; portrait animates from 0 to 0, so it
        // only provides the delay and the end callback.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", orientation == 0 ? -90 : 0, 0, 0);
        rotation.setDuration(1500);
        rotation.setStartDelay(100);
        rotation.setInterpolator(new AccelerateInterpolator());//加速变换
        rotation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("radius", "onAnimationStart");
                // The icon layout becomes visible 200 ms after the rotation starts, whatever
                // transType hid in onCreate.
                iconLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iconLayout.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The progress bar only starts filling after the icon animation has ended.
                startProgressTimer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rotation.start();
    }

    private void playExitAnimation() {
        // Setting the bar to 100 also makes a running progress timer cancel itself on its next
        // run; transType 0 uses the circle zoom with the configured duration, other values the
        // rectangle with 1500 ms.
        if (transType == 0) {
            loadingBar.setProgress(100);
            new CircleZoomAnimHelper
                    .Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setDimAlpha(255)
                    .setDimColor(transBgColor)
                    .setDuration(SanUtils.getTransDuration(this))
                    .setZoom(false)
                    .create();
        } else {
            loadingBar.setProgress(100);
            new RectAnimHelper
                    .Builder(this)
                    .setInterpolator(new AccelerateInterpolator())
                    .setOrientation(0)
                    .setDimAlpha(255)
                    .setDimColor(transBgColor)
                    .setDuration(1500)
                    .setZoom(false)
                    .create();
        }
    }

    private void startProgressTimer() {
        // After 100 ms, steps every 50 ms. Example from 3: adds 3 while progress is at most 90, so
        // 90 becomes 93 and the next run sees 93 > 90 and stops; 30 steps take about 1.5 s, and
        // only playExitAnimation takes the bar to 100.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingBar.getProgress() < 100) {
                    if (loadingBar.getProgress() <= 90) {
                        loadingBar.setProgress(loadingBar.getProgress() + 3);
                    } else {
                        progressTimer.cancel();
                    }
                } else {
                    progressTimer.cancel();
                }
            }
        }, 100, 50);
    }

    /**
     * Uses the same "local_cover" directory and file-name mapping as the downloads in onCreate,
     * preferring the cached file; an empty URL leaves the view's current image unchanged.
     */
    protected void loadImage(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            String localUrl = hostActivity.getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + FileDownloadTask.getFileName(url);
            File localFile = new File(localUrl);
            if (localFile.exists()) {
                ImageLoader.getInstance().displayImage("file://" + localUrl, imageView);
            } else {
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        }
    }

    //----------------- 过渡动画部分  end -----------------------------
}
