/*
 * Coordinates the ad SDK as a single shared instance. initSdk collects advertising identifiers on
 * a background thread, then initSdkWithIds validates the manifest app key, stores common request
 * parameters, starts config loading through ConfigInitializer and registers lifecycle tracking.
 * Config, offer styles and offers are fetched over HTTP with encrypted JSON bodies and cached in
 * MediationPrefs or in fields guarded by one lock. They are parsed into ConfigParser, OfferStyle
 * and Offer objects that OfferManager consumes. The public validate and show methods check config
 * readiness, placement capping and per-placement request intervals before handing work to
 * OfferManager, and they report failures through the shared ListenerDispatcher. The play icon path
 * places a rotated, pulsing overlay inside a caller's FrameLayout and counts its visible time in
 * 500 ms ticks, while every tracked event is written to DataBaseStorage and followed by an attempt
 * to upload the stored batch.
 */
package com.fennora.sdk.sen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fennora.sdk.AdvertisingIdHelper;
import com.fennora.sdk.CommonParams;
import com.fennora.sdk.InitTask;
import com.fennora.sdk.R;
import com.fennora.sdk.config.ApiUrls;
import com.fennora.sdk.config.ConfigParser;
import com.fennora.sdk.config.HttpClient;
import com.fennora.sdk.environment.NetworkEnvironment;
import com.fennora.sdk.environment.UuidProvider;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.ErrorData;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.events.RewardedVideoEventsManager;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.ConfigInitializerListener;
import com.fennora.sdk.listener.ListenerDispatcher;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.PlacementInfo;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.model.TimestampedFlag;
import com.fennora.sdk.model.ValidationResult;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.offer.OfferStyle;
import com.fennora.sdk.download.ImageDownloadTask;
import com.fennora.sdk.download.DownloadManager2;
import com.fennora.sdk.download.DownloadListener;
import com.fennora.sdk.download.DownloadOptions;
import com.fennora.sdk.download.DownloadRequest;
import com.fennora.sdk.sen.playicon.PlayIconView;
import com.fennora.sdk.sen.video.H5Resource;
import com.fennora.sdk.utils.AppListUploader;
import com.fennora.sdk.utils.AppStateUtils;
import com.fennora.sdk.utils.BackgroundWorker;
import com.fennora.sdk.utils.CodecUtils;
import com.fennora.sdk.utils.MathUtils;
import com.fennora.sdk.utils.MessageUtils;
import com.fennora.sdk.utils.OfferTimer;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TaskExecutor;
import com.fennora.sdk.utils.TrackingHelper;
import com.fennora.sdk.utils.UrlUtils;
import com.fennora.websdk.IgeSdk;
import com.fennora.websdk.callback.IgeInitCallback;
import com.fennora.websdk.utils.DeviceInfo;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConfigInitializerListener so that ConfigInitializer, which initSdkWithIds points at
 * this instance, reports the config result here. onInitSuccess then loads init offers before
 * forwarding the outcome to the developer's listener.
 */
public class DalveFenManager implements ConfigInitializerListener {
    /**
     * Created lazily by the synchronized getInstance. Many methods call getInstance() rather than
     * using this, and both refer to the same object.
     */
    private static DalveFenManager instance;
    /**
     * Fixed id for the JobCacheService job. JobScheduler replaces a pending job that has the same
     * id, so repeated scheduling never stacks duplicate jobs.
     */
    private static final int JOB_CACHE_ID = 1001;
    /**
     * Holds the last activity passed to initSdkWithIds or resumePlayIcon. Most methods use it as
     * the Context for prefs, tracking, database and network calls, so they rely on init having set
     * it first.
     */
    public Activity activity;
    /**
     * Guards serverConfig, offerStyles and initOffers in loadConfig, loadOfferStyles,
     * getInitOffers, fetchOffers and fetchBestOffer, which also serializes their network requests.
     */
    private final Object lock = new Object();
    /**
     * Stays null until loadConfig obtains a config from the server or the cache. isConfigReady is
     * true only when both this and its inner config object are non-null.
     */
    private ConfigParser serverConfig = null;
    /**
     * Maps placement id to wall style. It is filled the first time loadOfferStyles succeeds, and
     * after that loadOfferStyles returns it unchanged.
     */
    private HashMap<String, OfferStyle> offerStyles = null;
    /**
     * Expiry timestamps in milliseconds per wall placement, written by setAdWallExpiry. showAdWall
     * refuses a placement whose stored expiry is earlier than the current time.
     */
    private HashMap<String, Long> adWallExpiry = new HashMap<>();
    /**
     * Holds the last non-empty offer list from an init-offers or check-offers request. Empty or
     * failed responses never overwrite it.
     */
    private List<Offer> initOffers = null;
    private String appKey = null;
    private String customData = null;
    /**
     * When true, initSdkWithIds skips the installed app list upload and loadConfig skips the
     * device info post. It is reloaded from MediationPrefs on every init.
     */
    private boolean gdprOpen = false;
    /**
     * Set by the lifecycle callbacks so that a return to the foreground is reported only after a
     * stop has marked the app as backgrounded.
     */
    private boolean inBackground = false;
    private ListenerDispatcher adListener;
    /**
     * Created in the constructor through setupListeners, so it is already non-null when
     * getInstance returns.
     */
    public OfferManager offerManager;
    /**
     * Counts offer requests made in this process. Only the first request triggers trackServerDau.
     */
    private int offerRequestCount = 0;

    // Tracks when the app goes to / comes back from the background
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        // Reports a return to the foreground only when an earlier stop set inBackground. The flag
        // is cleared before tracking, so both trackAppBackground and the switchback event receive
        // false.
        @Override
        public void onActivityStarted(Activity activity) {
            try {
                if (inBackground) {
                    inBackground = false;
                    TrackingHelper.getInstance(activity).trackAppBackground(inBackground);
                    postSwitchBack(inBackground, System.currentTimeMillis());
                    SenLogger.i("SanObject", "程序从后台唤醒");
                }
            } catch (Exception e) {
                e.printStackTrace();
                SenLogger.i("SanObject", " error " + e.toString());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        // Treats an activity stop as the app going to the background only when AppStateUtils says
        // the app is not in the foreground or the screen is locked. A stop caused by switching
        // between the app's own activities is therefore ignored. The flag is not checked first, so
        // each qualifying stop reports again.
        @Override
        public void onActivityStopped(Activity activity) {
            try {
                if (!AppStateUtils.isForeground(activity) || AppStateUtils.isScreenLocked(activity)) {
                    inBackground = true;
                    TrackingHelper.getInstance(activity).trackAppBackground(inBackground);
                    postSwitchBack(inBackground, System.currentTimeMillis());
                    SenLogger.i("SanObject", "程序进入后台");
                }
            } catch (Exception e) {
                e.printStackTrace();
                SenLogger.i("SanObject", " error " + e.toString());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * screenWidth and screenHeight are filled in displayPlayIconAd with the longer and the shorter
     * display side, whatever the current orientation.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Size and top-left position of the play icon in device pixels, computed from the caller's
     * coordinates in displayPlayIconAd.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;
    private int viewMarginTop = 0;
    private int viewMarginLeft = 0;
    /**
     * Reference 1080 x 1920 canvas used to scale the caller's play icon coordinates when no parent
     * size is passed.
     */
    private float designWidth = 1080;
    private float designHeight = 1920;

    /**
     * currentActivity, currentUuid, currentPlacementId and currentOffer describe the play icon now
     * on screen. stayTimeRunnable records a valid impression only when all four are set.
     */
    private Activity currentActivity;
    private String currentUuid;
    private String currentPlacementId;
    private Offer currentOffer;
    private PlayIconView playIconView;
    private OfferTimer offerTimer;
    /**
     * Wall-clock time in milliseconds when the play icon was last shown. displayPlayIconAd sets it
     * to zero during setup, and it is only used to log the total duration on hide.
     */
    private long playIconShowTime = 0;
    /**
     * Holds the stay time in milliseconds after which a displayed play icon counts as a valid
     * impression: the config's play icon time, or 2000 when no config is ready.
     */
    long playIconShowTimestamp = 0;
    /**
     * The enter set scales the background up and the exit set scales it back down. Each one
     * restarts the other when it ends, which loops the pulse until hidePlayIconAd clears and
     * cancels both.
     */
    private AnimatorSet playIconEnterAnim;
    private AnimatorSet playIconExitAnim;
    boolean playIconHiding = false;

    /**
     * Adds 500 ms per tick and reschedules itself while not paused. The valid impression fires
     * only when the running total equals the threshold exactly, so only thresholds that are
     * multiples of 500 can match. For example, the default 2000 matches on the fourth tick, 2 s
     * after display, and fires once.
     */
    private Runnable stayTimeRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                playIconStayTime = playIconStayTime + 500;
                if (playIconStayTime == playIconShowTimestamp && currentActivity != null
                        && !TextUtils.isEmpty(currentUuid) && !TextUtils.isEmpty(currentPlacementId) && currentOffer != null) {
                    TrackingHelper.getInstance(currentActivity).trackValidImpression(currentPlacementId, currentUuid, currentOffer.getOfferid(), currentOffer.getCampaignid());
                    postEventWithOffer(currentPlacementId, currentUuid, currentOffer, "valid_imp", 5);
                    SenLogger.e("SanObject", "showPlayIconTime == valid_imp " + playIconShowTimestamp);
                }
                // While paused the tick stops rescheduling itself, so the accumulated time is
                // frozen. setPlayIconVisibility posts the runnable again when the icon is shown.
                if (!stayTimePaused) {
                    stayTimeHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * first creates the singleton, and the stay-time ticks run on that thread.
     */
    private Handler stayTimeHandler = new Handler();
    private boolean stayTimePaused = false;
    /**
     * Accumulated visible time of the current play icon in milliseconds. It is reset to zero on
     * each display and reported by hidePlayIconAd.
     */
    private long playIconStayTime = 0;

    /**
     * Lets the hide callback and the stay-time report fire once per hidePlayIconAd call, even if
     * several containers carry the same placement tag.
     */
    private boolean hideFlag = true;
    /**
     * The WebView and URL of the page most recently started during click URL resolution. Message 1
     * reloads this page if no redirect was intercepted within a second.
     */
    WebView preloadWebView;
    String preloadUrl;
    /**
     * Message 1 is sent one second after each page start. If no navigation override has cleared
     * preloadPending by then, the stored URL is loaded again and all queued messages are dropped.
     * preloadPending is only ever changed from true to false in this class, so this reload happens
     * at most once per process.
     */
    Handler preloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SenLogger.d("SanObject", "preLoadClickUrl  mHandler=" + preloadUrl);
                    if (preloadWebView != null && preloadUrl != null && preloadPending) {
                        preloadPending = false;
                        preloadWebView.loadUrl(preloadUrl);
                        preloadHandler.removeMessages(1);
                        preloadHandler.removeCallbacksAndMessages(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts true and is cleared by the first navigation override or the first reload.
     */
    boolean preloadPending = true;


    private final Stack<String> urlStack = new Stack<>();
    private boolean eventsStarted = false;
    /**
     * Ensures RewardedVideoEventsManager is started only once, however many times init runs.
     */
    private AtomicBoolean eventsStartedFlag;
    /**
     * Starts true, and the first successful compareAndSet in initSdkWithIds turns it false.
     */
    private AtomicBoolean initPending;

    /**
     * Wires the listener dispatcher into OfferManager before anything else, so the listener
     * setters work even before init.
     */
    private DalveFenManager() {
        setupListeners();
        eventsStartedFlag = new AtomicBoolean();
        initPending = new AtomicBoolean(true);
    }

    /**
     * Synchronized lazy creation. The first caller's thread also becomes the thread the Handler
     * fields are bound to.
     */
    public static synchronized DalveFenManager getInstance() {
        if (instance == null) {
            instance = new DalveFenManager();
        }
        return instance;
    }

    protected ListenerDispatcher getListener() {
        return adListener;
    }

    /**
     * Configures the Universal Image Loader singleton with lowered thread priority, one cached
     * size per image, MD5 file names and a 50 MB disk cache. LIFO ordering means the most recently
     * requested images load first. It is called only from the run-once part of initSdkWithIds.
     */
    private void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(Thread.NORM_PRIORITY - 2);//设置加载图片的线程优先级
        builder.denyCacheImageMultipleSizesInMemory();//防止内存缓存多个尺寸的图片
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(50 * 1024 * 1024); // 50 Mb 磁盘缓存大小

        // LIFO processing serves the newest image request first, so images for the screen now in
        // view are not stuck behind older queued loads.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.writeDebugLogs(); // Remove for release app
        //初始化loader

        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * Reads the app key from the application's manifest meta-data. A failed package lookup, or a
     * missing meta-data bundle, which is caught by the Throwable branch, returns "". A bundle
     * without the entry returns null, which validateAppKey reports as missing.
     */
    private String readAppKey(Context context) {
        String apiKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            apiKey = bundle.getString("com.dalvefen.android.API_KEY");
            SenLogger.d("SanObject", "com.dalvefen.android.API_KEY=" + apiKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // missing metadata: keep the key read so far
        }
        return apiKey;
    }

    /**
     * The synchronized block only covers starting the task. Identifier collection runs in
     * AsyncTask.doInBackground, and onPostExecute then calls initSdkWithIds on the main thread.
     */
    public synchronized void initSdk(final Activity activity) {

        if (activity == null) {
            SenLogger.e("SanObject", "init() ERROR!!!! params should not be null");
            return;
        }

        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                return collectAdvertisingIds(voids);
            }

            @Override
            protected void onPostExecute(String[] result) {
                applyIds(result);
            }

            // Forwards to the outer method of the same name, hence the qualified
            // DalveFenManager.this call.
            protected String[] collectAdvertisingIds(Void... voids) {
                return DalveFenManager.this.collectAdvertisingIds(activity);
            }

            // Expects the four slots built by collectAdvertisingIds: advertising id, "yes" or "no"
            // for limited ad tracking, a uuid, and the Android id. The uuid in slot 2 is not
            // passed on. Any other array shape leads to init with empty strings.
            protected void applyIds(String[] collectedIds) {
                String safeGaid = "";
                String limitAdTracking = "";
                String aid = "";
                if (collectedIds != null && collectedIds.length == 4) {
                    safeGaid = collectedIds[0];
                    limitAdTracking = collectedIds[1];
                    aid = collectedIds[3];
                }
                initSdkWithIds(activity, safeGaid, limitAdTracking, aid);
            }
        }.execute();
    }

    /**
     * Runs in two stages. The lines before the initPending gate run on every call, and everything
     * after it runs once per process. It creates a WebView, so it must be called on the main
     * thread, which initSdk's onPostExecute provides.
     */
    public synchronized void initSdkWithIds(final Activity activity, String gaid, String gaidEnable, String aid) {
        if (activity == null) {
            SenLogger.e("SanObject", "init() ERROR!!!! params should not be null");
            return;
        }
        // This local shadows the appKey field. The field is assigned only after validateAppKey
        // accepts the key, so getAppKey stays null until init succeeds.
        String appKey = readAppKey(activity);
        this.activity = activity;
        if (!TextUtils.isEmpty(customData)) {
        }
        // Reloading the consent flag here means a value passed to setGdprOpen before init counts
        // only if it was already persisted.
        gdprOpen = MediationPrefs.isGdpr(this.activity);
        if (offerManager != null)
            offerManager.initialize(activity, appKey, getCustomData());
        // initPending starts true, and the first successful compareAndSet flips it, so everything
        // below runs once per process. The earlier lines, including offerManager.initialize, run
        // on every call.
        if (initPending == null || !initPending.compareAndSet(true, false)) {
            SenLogger.e("SanObject", "Multiple calls to init are not allowed");
            return;
        }
        SenLogger.d("SanObject", "init(appKey:" + appKey + ")");
        // InitTask receives the advertising id and the limited-tracking flag on its own thread, so
        // init does not wait for it.
        new Thread(new InitTask(activity, gaid, gaidEnable)).start();
        initImageLoader(activity);
        if (activity == null) {
            SenLogger.e("SanObject", "Init Fail - provided activity is null");
            return;
        }


        this.activity = activity;
        // Starts the rewarded-video event manager at most once through eventsStartedFlag.
        startEventTracking(activity);
        // Collects the UA, token and identifiers, which are merged into CommonParams in a single
        // addParams call once the key is valid.
        Map<String, Object> map = new HashMap<>();

        // Creates a throwaway WebView only to read its default user agent. The UA is saved in
        // prefs for the "ua" field of check-offer requests and in CommonParams, where
        // postIgeTypeInfo reads it to extract the WebView version. If creation fails, the UA is
        // simply left out.
        try {
            WebView webView = new WebView(this.activity);
            WebSettings webSettings = webView.getSettings();
            String ua = webSettings.getUserAgentString();
            SenLogger.d("SanObject", "ua=" + ua);
            MediationPrefs.setWebviewUa(this.activity, ua);
            map.put("ua", ua);
        } catch (Exception e) {
            SenLogger.e("SanObject", "init ua failed");
            e.printStackTrace();
        }
        // An invalid key stops init here, after initPending is already false, so a later call in
        // the same process does not retry the validated part.
        ValidationResult validationResultAppKey = validateAppKey(appKey);

        if (validationResultAppKey.isValid()) {

            this.appKey = appKey;
            map.put("token", appKey);
            map.put("gaidEnable", gaidEnable);
            map.put("gaid", gaid);
            map.put("aid", aid);
            // Persisting the merged properties lets requestInitOffers fall back to them when
            // CommonParams has no "token" entry.
            CommonParams.getInstance().addParams(map);
            MediationPrefs.saveGeneralProperties(this.activity, CommonParams.getInstance().getProperties());
            TrackingHelper.getInstance(this.activity);

            // Registers this instance as the config listener before starting config init, so the
            // success or failure callback reaches onInitSuccess or onInitFailed.
            ConfigInitializer.getInstance().setListener(this);
            ConfigInitializer.getInstance().init(activity, appKey, "");

            SenLogger.e("SanObject", "upLoadAppList isGDPROpen: " + gdprOpen);
            // The installed app list is uploaded only when the consent flag is false.
            if (!gdprOpen) {
                AppListUploader.upload(this.activity.getApplicationContext());
            }

            CrashHandler.getInstance(this.activity.getApplicationContext()).init();
            // 在不计流量的网络下提前缓存init offers
            JobScheduler jobScheduler = (JobScheduler) this.activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Reusing JOB_CACHE_ID replaces any job left over from an earlier init instead of
            // adding a second one.
            jobScheduler.schedule(new JobInfo.Builder(JOB_CACHE_ID, new ComponentName(this.activity, JobCacheService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).build());
            // The engine init result is only logged. requestCheckOffers and requestBestOffer later
            // read IgeSdk.isInitialized and send ige_block_code 2 while it has not finished.
            IgeSdk.init(this.activity, null, new IgeInitCallback() {
                @Override
                public void onSuccess() {
                    SenLogger.e("SanObject", "Init IGE Engine Success");
                }

                @Override
                public void onFailure() {
                    SenLogger.e("SanObject", "Init IGE Engine FAIL");
                }
            });
            // Registered only in the run-once part of init. A second registration would report
            // every background and foreground switch twice.
            this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            SenLogger.e("SanObject", "validationResultAppKey is not valid \n" + validationResultAppKey.getError().toString());
            return;

        }
    }

    /**
     * The compareAndSet from false to true lets only the first caller start
     * RewardedVideoEventsManager.
     */
    private void startEventTracking(Activity activity) {
        if (eventsStartedFlag != null && eventsStartedFlag.compareAndSet(false, true)) {
            RewardedVideoEventsManager.getInstance().start(activity.getApplicationContext());
        }
    }

    /**
     * A single ListenerDispatcher serves as the rewarded, wall and play icon listener of
     * OfferManager. The developer listeners set later on the dispatcher therefore receive
     * OfferManager's callbacks without rewiring.
     */
    private void setupListeners() {

        adListener = new ListenerDispatcher();
        offerManager = new OfferManager();
        offerManager.setRewardedAdListener(adListener);
        offerManager.setAdWallListener(adListener);
        offerManager.setPlayIconAdListener(adListener);
    }

    /**
     * Also replaces the activity field, so later tracking, prefs and network calls use the resumed
     * activity.
     */
    public void resumePlayIcon(final Activity activity) {
        try {
            this.activity = activity;
            SenLogger.e("SanObject", "onResume()");
            if (playIconView != null) {
                SenLogger.d("SanObject", " onResume. videoPlay() ");
                playIconView.videoPlay();
            }
        } catch (Throwable e) {
            SenLogger.e("SanObject", "onResume()", e);
        }
    }

    public void pausePlayIcon(final Activity activity) {
        try {
            SenLogger.e("SanObject", "onPause()");
            if (playIconView != null) {
                SenLogger.d("SanObject", " onResume.videoPause()");
                playIconView.videoPause();
            }
        } catch (Throwable e) {
            SenLogger.e("SanObject", "onPause()", e);
        }
    }


    /**
     * Runs its checks in order and stops at the first failure: the request is tracked, the config
     * must be ready, the placement must pass findPlacement and be ready, and the rewarded interval
     * (type 2) must have elapsed. findPlacement may itself report a capping failure to the
     * rewarded listener.
     */
    public void validateRewardedAd(String placementId) {

        TrackingHelper.getInstance(activity).trackValidRequest(placementId);
        if (!isConfigReady()) {
            SenLogger.e("SanObject", "validOffer Failed : Config is Not Ready");
            return;
        }
        PlacementInfo placementInfo = findPlacement(placementId);
        if (placementInfo == null || !placementInfo.isReadyToShow()) {
            SenLogger.e("SanObject", "validOffers Failed : Placement is Not Valid");
            return;
        }
        // Ad type 2 selects the rewarded interval: 5 s when no config is loaded, otherwise the
        // config's reward interval.
        if (isPlacementIntervalUp(placementId, 2)) {
            offerManager.validBestOffer(placementId);
        } else {
            SenLogger.e("SanObject", " REWARD_OFFER_TYPE validOffer Failed :The Placement interval is not up .");
        }

    }

    /**
     * Uses the same order of checks as validateRewardedAd, but with the play icon interval (type
     * 3) and OfferManager.validPlayIconOffer.
     */
    public void validatePlayIconAd(String placementId) {

        TrackingHelper.getInstance(activity).trackValidRequest(placementId);
        if (!isConfigReady()) {
            SenLogger.e("SanObject", "validPlayIconOffer Failed : Config is Not Ready");
            return;
        }
        PlacementInfo placementInfo = findPlacement(placementId);
        if (placementInfo == null || !placementInfo.isReadyToShow()) {
            SenLogger.e("SanObject", "validPlayIconOffer Failed : Placement is Not Valid");
            return;
        }
        // Ad type 3 selects the play icon interval: 60 s when no config is loaded, otherwise the
        // config's play icon interval.
        if (isPlacementIntervalUp(placementId, 3)) {
            offerManager.validPlayIconOffer(placementId);
        } else {
            SenLogger.e("SanObject", "validPlayIconOffer Failed :The Placement interval is not up .");
        }

    }

    /**
     * Uses the same order of checks as the other validate methods with the wall interval (type 1),
     * then also fetches wall styles if this placement has none yet.
     */
    public void validateOfferWall(String placementId) {
        TrackingHelper.getInstance(activity).trackValidRequest(placementId);
        if (!isConfigReady()) {
            SenLogger.e("SanObject", "validOffers Failed : Config is Not Ready");
            return;
        }
        PlacementInfo placementInfo = findPlacement(placementId);
        if (placementInfo == null || !placementInfo.isReadyToShow()) {
            SenLogger.e("SanObject", "validOffers Failed : Placement is Not Valid.");
            return;
        }
        // Ad type 1 selects the wall interval: 20 s when no config is loaded, otherwise the
        // config's app wall interval.
        if (isPlacementIntervalUp(placementId, 1)) {
            offerManager.validOffers(placementId);
        } else {
            SenLogger.e("SanObject", "validOffers Failed :The Placement interval is not up .");
        }
        // Styles are fetched in the background when this placement has none. isOfferWallAvailable
        // reports unavailable, with error code 1, until they arrive.
        if (offerStyles == null || !offerStyles.containsKey(placementId)) {
            // This point is reached only after the config check passed, so serverConfig is
            // non-null. Once offerStyles holds any map, loadOfferStyles returns it unchanged, so a
            // placement missing from that map stays missing.
            new Thread() {
                public void run() {
                    loadWallStyles(serverConfig.getPlacements());
                }
            }.start();
        }

    }


    /**
     * Compares whole seconds since the placement's last request time, which parseOffers stores
     * when a response has state "1", against a per-type threshold. For example, a rewarded request
     * 4999 ms after the last one gives 4 s, which is below 5, so the result is false. Types
     * outside 1 to 4 use 10 s.
     */
    private boolean isPlacementIntervalUp(String pid, int adType) {
        boolean isIntervalUp = false;
        long lastRequestTime = MediationPrefs.getRequestTimeByPid(activity, pid);
        long interval = System.currentTimeMillis() - lastRequestTime;
        // Integer division truncates, so 59.9 s counts as 59 against a 60 s threshold.
        long secs = interval / 1000;
        int intervalSecs = 10;
        if (DalveFenManager.getInstance().getConfig() == null || DalveFenManager.getInstance().getConfig().getConfig() == null) {
            if (adType == 1)
                intervalSecs = 20;
            else if (adType == 2)
                intervalSecs = 5;
            else if (adType == 3)
                intervalSecs = 60;
        } else {
            if (adType == 1)
                intervalSecs = DalveFenManager.getInstance().getConfig().getConfig().getAppWallInterval();
            else if (adType == 2)
                intervalSecs = DalveFenManager.getInstance().getConfig().getConfig().getRewardInterval();
            else if (adType == 3)
                intervalSecs = DalveFenManager.getInstance().getConfig().getConfig().getPlayIconInterval();
            else if (adType == 4)
                intervalSecs = DalveFenManager.getInstance().getConfig().getConfig().getPlayBannerInterval();
        }
        // The comparison is inclusive, so exactly 5 elapsed seconds already passes a 5 s
        // threshold.
        if (secs >= intervalSecs) {
            isIntervalUp = true;
        }
        return isIntervalUp;
    }

    /**
     * Requires a ready config, then lets OfferManager start the init-offer download with the
     * validated app key and custom data.
     */
    public void initOffers() {
        if (!getInstance().isConfigReady()) {
            SenLogger.e("SanObject", "initOffers Failed : Config is Not Ready");
            return;
        }
        offerManager.initOffersOnWifi(activity, getAppKey(), getCustomData());
    }


    /**
     * Cancels the timer that requestBestOffer started, then assigns a new show uuid in slot 0.
     * Later rewarded callbacks read that slot through getShowUuid with their adType. The show is
     * tracked and recorded before any checks, so shows that fail are counted too.
     */
    public void showRewardedAd(String placementId) {
        String from = "showRewardedAd(" + placementId + ")";
        SenLogger.d("SanObject", from);
        if (offerTimer != null) {
            offerTimer.cancel();
            offerTimer = null;
        }
        // The uuid is a random UUID, an underscore and the current epoch milliseconds, so ids stay
        // unique and can be ordered by time.
        String uuid = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
        TrackingHelper.getInstance(activity).trackShow(placementId, uuid);

        if (activity != null) {
            MediationPrefs.saveShowUuid(activity, 0, uuid);
        }
        postEvent(placementId, uuid, "show", 0);
        try {
            // Each failure is reported through onRewardedAdShowFailed and returns, so
            // OfferManager.showRewardedAd runs only for a ready config and a valid, uncapped
            // placement.
            if (!getInstance().isConfigReady()) {
                adListener.onRewardedAdShowFailed(placementId, MessageUtils.buildShowFailedError("showOffer can't be called before the Config initialization completed successfully", "Rewarded Video"));
                return;
            }
            PlacementInfo placementInfo = findPlacement(placementId);
            if (placementInfo == null || !placementInfo.isReadyToShow()) {
                adListener.onRewardedAdShowFailed(placementId, MessageUtils.buildInvalidPlacementError("showOffer can't be called caused by invalid placement"));
                return;
            }
            offerManager.showRewardedAd(placementId);
        } catch (Exception e) {
            SenLogger.e("SanObject", from, e);
            adListener.onRewardedAdShowFailed(placementId, MessageUtils.buildShowFailedError("showOffer can't be called before the Rewarded Video ad unit initialization completed successfully", "Rewarded Video"));
        }

    }

    /**
     * Shows the prepared play icon inside the caller's rootContainer. The caller's coordinates are
     * in its own pixel space (pwidth x pheight, or 1080 x 1920 when pwidth or pheight is not
     * positive) and are scaled to the device. The work runs on the UI thread after validation, and
     * any earlier container for the same placement is removed first.
     */
    public void displayPlayIconAd(Activity activity, String placementId, FrameLayout rootContainer,
                                   int widthPix, int heightPix, int x, int y, int rotation,
                                   int pwidth, int pheight) {

        SenLogger.d("SanObject", "displayPlayIconAd(" + placementId + ")");
        SenLogger.d("SanObject", "  开发者调用show Playicon的方法 ");
        SenLogger.d("SanObject", " 接收的坐标  x " + x + " y " + y + "  widthPix " + widthPix + " heightPix  " + heightPix);
        // Reads the uuid that initPlayIconView saved in slot 2. hidePlayIconAd later finds the
        // view by comparing its tag with this same stored value.
        String uuid = MediationPrefs.getShowUuid(this.activity, 2);
        currentUuid = uuid;

        TrackingHelper.getInstance(this.activity).trackShow(placementId, uuid);

        // The show is recorded before any checks, so failed attempts also count as shows.
        postEvent(placementId, uuid, "show", 0);
        if (activity == null) {
            SenLogger.e("SanObject", "displayPlayIconAd Fail caused by activityContext is NULL ");
            adListener.onPlayIconAdDisplayFailed(placementId,
                    MessageUtils.buildDisplayFailedError("displayPlayIconAd activityContext should NOT be NULL"));
            return;
        }
        if (rootContainer == null) {
            SenLogger.e("SanObject", "displayPlayIconAd Fail caused by rootContainer is NULL ");
            adListener.onPlayIconAdDisplayFailed(placementId,
                    MessageUtils.buildDisplayFailedError("displayPlayIconAd rootContainer should NOT be NULL"));
            return;
        }

        // The view is created asynchronously by initPlayIconView on the UI thread, so a display
        // issued before that finishes fails here.
        if (playIconView == null) {
            SenLogger.e("SanObject", "displayPlayIconAd Fail caused by mInitPlayIconView is NULL ");
            adListener.onPlayIconAdDisplayFailed(placementId,
                    MessageUtils.buildDisplayFailedError("displayPlayIconAd activityContext should NOT be NULL"));
            return;
        }

        PlacementInfo placementInfo = findPlacement(placementId);
        if (placementInfo == null || !placementInfo.isReadyToShow()) {
            adListener.onPlayIconAdDisplayFailed(placementId, MessageUtils.buildInvalidPlacementError(""));
            return;
        }
        // Passes a null uuid because this check is a gate for display, not a tracked availability
        // query.
        if (!offerManager.isPlayIconOfferAvailable(placementId, null)) {
            adListener.onPlayIconAdDisplayFailed(placementId, null);
            return;
        }

        try {
            currentPlacementId = placementId;
            currentActivity = activity;
            // Clears the playIconInitialized flag on OfferManager and zeroes the show time before
            // the new display starts.
            offerManager.playIconInitialized = false;
            setPlayIconShowTime(0);
            // Removes any container left for this placement, with hide=false so no hide callback
            // or stay report fires. Both this call and the runnable below go through
            // runOnUiThread, so the removal runs before the new container is added.
            hidePlayIconAd(placementId, activity, rootContainer, false);

            activity.runOnUiThread(new Runnable() {
                public void run() {


                    // Uses the system display metrics. screenWidth gets the longer side and
                    // screenHeight the shorter side, whatever the current orientation.
                    int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                    int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;


                    if (displayWidth > displayHeight) {
                        screenWidth = displayWidth;
                        screenHeight = displayHeight;
                    } else {
                        screenWidth = displayHeight;
                        screenHeight = displayWidth;
                    }
                    SenLogger.d("SanObject", " 接收的坐标  x " + x + " y " + y + "  widthPix " + widthPix + " " +
                            "heightPix  " + heightPix + " rotation " + rotation + " pwidth  " + pwidth + "  pheight " + pheight);


                    // The caller's x and width are scaled against the shorter side, and its y and
                    // height against the longer side. For example, on a 1080 x 2340 display with
                    // pwidth 1080 and pheight 1920, widthPix 216, heightPix 384, x 108 and y 192
                    // give ratios 0.2, 0.2, 0.1 and 0.1. That yields a 216 x 468 view with left
                    // margin 108 and top margin 234.
                    if (pwidth > 0 && pheight > 0) {

                        double scaleY = MathUtils.round((float) heightPix / (float) pheight, 2);
                        double scaleX = MathUtils.round((float) widthPix / (float) pwidth, 2);
                        double moveXScale = MathUtils.round((float) x / (float) pwidth, 2);
                        double moveYScale = MathUtils.round((float) y / (float) pheight, 2);
                        viewWidth = (int) (scaleX * screenHeight);
                        viewHeight = (int) (scaleY * screenWidth);
                        viewMarginLeft = (int) (moveXScale * screenHeight);
                        viewMarginTop = (int) (moveYScale * screenWidth);
                    } else {
                        // Without a caller-supplied parent size, the same scaling uses the 1080 x
                        // 1920 design canvas.
                        double scaleY = MathUtils.round((float) heightPix / designHeight, 2);
                        double scaleX = MathUtils.round((float) widthPix / designWidth, 2);
                        double moveXScale = MathUtils.round((float) x / designWidth, 2);
                        double moveYScale = MathUtils.round((float) y / designHeight, 2);
                        viewWidth = (int) (scaleX * screenHeight);
                        viewHeight = (int) (scaleY * screenWidth);
                        viewMarginLeft = (int) (moveXScale * screenHeight);
                        viewMarginTop = (int) (moveYScale * screenWidth);
                    }


                    SenLogger.d("SanObject", " p_height  : " + screenWidth + " p_with   " + screenHeight +
                            " view_width  " + viewWidth + "  view_height " + viewHeight + " view_maginTop  "
                            + viewMarginTop + "  view_maginLeft " + viewMarginLeft);

                    // A new transparent, focusable container is made for each display and tagged
                    // with the placement id, so the hide and visibility methods can find it.
                    FrameLayout container = new FrameLayout(activity);
                    // The overlay is built only when size and both margins are positive. An icon
                    // placed exactly at the top or left edge has a zero margin and gets no
                    // overlay, but the events and callbacks after this block still run.
                    if (viewWidth > 0 && viewHeight > 0 && viewMarginTop > 0 && viewMarginLeft > 0) {

                        // The container is a square as wide as the view's diagonal, plus 50, so a
                        // rotated view fits inside. It is moved up and left by half the size
                        // difference, and the inner views sit 25 px further in. For example, for
                        // 216 x 468 the diagonal is 515, the inner offsets are 23 and 149, and the
                        // container is 565 x 565 at top 211 and left -41.
                        int sqrt = (int) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);
                        int marginTop = viewMarginTop - ((sqrt - viewHeight) / 2);
                        int marginLeft = viewMarginLeft - ((sqrt - viewWidth) / 2);
                        int c_marginTop = (sqrt - viewHeight) / 2;
                        int c_marginLeft = (sqrt - viewWidth) / 2;
                        SenLogger.d("SanObject", " sqrt  : " + sqrt + " marginTop   "
                                + marginTop + "  marginLeft  " + marginLeft + "  c_marginTop " +
                                c_marginTop + " c_marginLeft  " + c_marginLeft);
                        // The play icon and its background share the same size and inner margins,
                        // so the background sits exactly behind the icon.
                        FrameLayout.LayoutParams layoutParamsPlayicon = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                        layoutParamsPlayicon.topMargin = c_marginTop + 25;
                        layoutParamsPlayicon.leftMargin = c_marginLeft + 25;
                        playIconView.setLayoutParams(layoutParamsPlayicon);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                        layoutParams.topMargin = c_marginTop + 25;
                        layoutParams.leftMargin = c_marginLeft + 25;

                        ImageView imageView = new ImageView(activity);
                        // Only the background image is rotated here. The play icon view receives
                        // the rotation through display(rotation) below.
                        imageView.setBackgroundResource(R.mipmap.san_playicon_bg);
                        imageView.setRotation(rotation);
                        imageView.setLayoutParams(layoutParams);
                        // The enter phase grows from 1.0 to 1.7 and the exit phase shrinks from
                        // 1.5 to 1.0, each lasting one second with deceleration. The scale
                        // therefore steps down from 1.7 to 1.5 each time the phases switch.
                        playIconEnterAnim = new AnimatorSet();
                        playIconExitAnim = new AnimatorSet();
                        // 设置toBigger阶段的动画
                        ObjectAnimator scaleXBig = ObjectAnimator.ofFloat(
                                imageView, "scaleX", 1.0f, 1.7f);
                        ObjectAnimator scaleYBig = ObjectAnimator.ofFloat(imageView,
                                "scaleY", 1.0f, 1.7f);

                        // With auto-cancel, starting one phase's scale animator cancels any
                        // running animator on the same view and property, so the two phases never
                        // drive the scale at the same time.
                        scaleXBig.setAutoCancel(true);
                        scaleYBig.setAutoCancel(true);
                        playIconEnterAnim.setDuration(1000);
                        playIconEnterAnim.setInterpolator(
                                new DecelerateInterpolator());
                        playIconEnterAnim.play(scaleXBig).with(scaleYBig);
                        playIconEnterAnim.start();

                        // 第一个动画结束后转到toSmaller阶段
                        // 设置toSmaller阶段的动画
                        ObjectAnimator scaleXSmaller = ObjectAnimator.ofFloat(
                                imageView, "scaleX", 1.5f, 1.f);
                        ObjectAnimator scaleYSmaller = ObjectAnimator.ofFloat(
                                imageView, "scaleY", 1.5f, 1.f);

                        scaleXSmaller.setAutoCancel(true);
                        scaleYSmaller.setAutoCancel(true);

                        playIconExitAnim.setDuration(1000);
                        playIconExitAnim.setInterpolator(
                                new DecelerateInterpolator());
                        playIconExitAnim.play(scaleXSmaller).with(scaleYSmaller);

                        // Only the X animator of each phase has an end listener, so the other
                        // phase is started once per cycle. The isRunning check prevents a double
                        // start.
                        scaleXSmaller.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (playIconEnterAnim != null && !playIconEnterAnim.isRunning()) {
                                    playIconEnterAnim.start();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // 第二个动画结束后回到toBigger阶段，形成无限循环
                        scaleXBig.addListener(new Animator.AnimatorListener() {
                            // Also fires when hidePlayIconAd cancels the set. By then that method
                            // has already cleared the field, so the null check stops the loop.
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (playIconExitAnim != null && !playIconExitAnim.isRunning()) {
                                    playIconExitAnim.start();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // Tags connect the views to the other methods: the icon is tagged with its
                        // uuid, the background with "bg" and the container with the placement id.
                        playIconView.setTag(uuid);
                        imageView.setTag("bg");
                        container.setTag(placementId);

                        int iconSize = sqrt;

                        // The extra 50 px leaves the 25 px inset on both sides of the inner views.
                        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(iconSize + 50, iconSize + 50);
                        containerParams.topMargin = marginTop;
                        containerParams.leftMargin = marginLeft;
                        container.setLayoutParams(containerParams);
                        container.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                        container.setFocusable(true);
                        container.setFocusableInTouchMode(true);
                        // Focus is requested so the overlay can receive key events while it is
                        // shown.
                        container.requestFocus();
                        rootContainer.addView(container);
                        // rootContainer stops clipping its children, so the container can still
                        // draw when its margin is negative, as in the example above.
                        rootContainer.setClipChildren(false);
                        container.addView(imageView, layoutParams);
                        container.addView(playIconView, layoutParamsPlayicon);

                        playIconView.display(rotation);
                        playIconView.setVisibility(View.VISIBLE);
                        // The view is resized to the computed width after it has been added and
                        // made visible.
                        playIconView.resize(viewWidth);

                    }

                    // Assumes a ready offer exists for the placement, which the
                    // isPlayIconOfferAvailable check above required. Records the "ibimp" event
                    // with event id 3.
                    postEventWithOffer(placementId, uuid, offerManager.readyPlayIconOffers.get(placementId).getOffer(), "ibimp", 3);
                    // Restarts stay-time counting from zero. The first tick comes 500 ms after
                    // display.
                    stayTimePaused = false;
                    playIconStayTime = 0;

                    if (stayTimeHandler != null && stayTimeRunnable != null) {
                        stayTimeHandler.postDelayed(stayTimeRunnable, 500);
                    }
                    // Sets the valid-impression threshold that stayTimeRunnable compares against.
                    // It must be set before the first tick, which comes 500 ms later.
                    playIconShowTimestamp = isConfigReady() ? DalveFenManager.getInstance().getConfig().getConfig().getPlayIconTime() : 2000;
                    setPlayIconShowTime(System.currentTimeMillis());
                    // Saves the shown campaign id, which the next offer requests send as
                    // last_impression until a response with state "1" clears it.
                    saveShowCampaignIds(DalveFenManager.this.activity, offerManager.readyPlayIconOffers.get(placementId).getOffer().getCampaignid());
                    TrackingHelper.getInstance(DalveFenManager.this.activity).trackPlayIconDisplayed(placementId, uuid);
                    // Clears the offer's playicon_h5 once it has been displayed.
                    offerManager.readyPlayIconOffers.get(placementId).getOffer().setPlayicon_h5("");
                    adListener.onPlayIconAdDisplayed(placementId);
                    // The ready offer has now been used, so the placement is reported as no longer
                    // available.
                    adListener.onPlayIconAdAvailabilityChanged(placementId, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides or shows every container tagged with this placement and pauses or resumes the
     * stay-time counter to match. Hiding acts only when not already paused, so repeated hides are
     * ignored. A show while paused clears the pause and posts exactly one new tick. A tick already
     * queued when hiding still runs once and adds its 500 ms.
     */
    public void setPlayIconVisibility(final String placementId, final Activity activity, final FrameLayout rootContainer, boolean hide) {
        try {
            if (activity == null) {
                SenLogger.e("SanObject", "playiconViewShowOrHide Failed : activity is NULL");
                return;
            }

            if (placementId == null) {
                SenLogger.e("SanObject", "playiconViewShowOrHide Failed : placementId is NULL");
                return;
            }
            if (rootContainer == null) {
                SenLogger.e("SanObject", "playiconViewShowOrHide Failed : rootContainer is NULL");
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    for (int i = rootContainer.getChildCount() - 1; i >= 0; i--) {

                        String tag = (String) rootContainer.getChildAt(i).getTag();
                        if (TextUtils.equals(tag, placementId)) {

                            FrameLayout frameLayout = (FrameLayout) rootContainer.getChildAt(i);
                            int childCount = frameLayout.getChildCount();
                            SenLogger.e("SanObject", "   playicon childCount " + childCount);
                            // Containers that have lost all their children are left as they are.
                            if ((childCount - 1) >= 0) {

                                if (hide && !stayTimePaused) {
                                    stayTimePaused = true;
                                    frameLayout.setVisibility(View.GONE);
                                    SenLogger.e("SanObject", "  hide playicon  ");
                                } else if (!hide) {
                                    if (stayTimePaused) {
                                        if (stayTimeHandler != null && stayTimeRunnable != null) {
                                            stayTimePaused = false;
                                            stayTimeHandler.postDelayed(stayTimeRunnable, 500);
                                        }
                                    }
                                    frameLayout.setVisibility(View.VISIBLE);
                                    SenLogger.e("SanObject", "  show playicon  ");

                                }

                            }
                        }

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves a fresh show uuid in slot 2 and builds the PlayIconView on the UI thread.
     * runOnUiThread runs at once only when the caller is already on the UI thread. From any other
     * thread this method returns the previous view, possibly null, while the new one is still
     * being created.
     */
    public PlayIconView initPlayIconView(final String placementId, final OfferController controller) {

        SenLogger.e("SanObject", "  initwebview  id =   " + controller.getOffer().getCampaignid());


        try {
            currentOffer = controller.getOffer();
            // Clears OfferManager's restart flag before the new view is built.
            offerManager.playIconRestartAllowed = false;
            String uuid = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();

            if (activity != null) {
                MediationPrefs.saveShowUuid(activity, 2, uuid);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        SenLogger.e("SanObject", " mActivity != null  ");
                        PlayIconView view = new PlayIconView(activity);
                        view.loadH5Controller(placementId, uuid, controller);
                        playIconView = view;

                    }
                });
            } else {
                SenLogger.e("SanObject", " mActivity == null  ");
            }

        } catch (Exception e) {
            SenLogger.e("SanObject", "  initwebview  Exception id =   " + e.toString());

        }

        return playIconView;
    }

    /**
     * Hands the campaign and session pair to OfferManager.showPlayIconOffer.
     */
    public void bindOfferSession(String campaignId, String sessionId) {
        offerManager.showPlayIconOffer(campaignId, sessionId);

    }

    /**
     * Returns zero while a display is being set up, and the show time in epoch milliseconds after
     * displayPlayIconAd completes.
     */
    public long getPlayIconShowTime() {
        return playIconShowTime;
    }

    public void setPlayIconShowTime(long playIconShowTimeStamp) {

        playIconShowTime = playIconShowTimeStamp;
    }

    /**
     * Removes every container tagged with the placement from rootContainer. Before removing, it
     * stops the stay-time ticker and the pulse animations and destroys the PlayIconView whose tag
     * matches the stored slot-2 uuid. With hide=true it then reports the hide once, through the
     * callback, trackPlayIconStay and a "playiconstay" event carrying the accumulated
     * milliseconds.
     */
    public void hidePlayIconAd(final String placementId, final Activity activity, final FrameLayout rootContainer, final boolean hide) {
        playIconHiding = false;
        if (activity == null) {
            SenLogger.e("SanObject", "hidePlayIconAd Failed : contextActivity is NULL");
            return;
        }
        if (rootContainer == null) {
            SenLogger.e("SanObject", "hidePlayIconAd Failed : rootContainer is NULL");
            return;
        }
        try {


            // Set before posting so that the UI runnable fires the hide report for the first
            // matching container only.
            hideFlag = true;
            SenLogger.d("SanObject", "hidePlayIconAd  : rootContainer.getChildCount() " + rootContainer.getChildCount());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Walks backwards because removeViewAt(i) shifts only higher indices, which
                    // have already been visited.
                    for (int i = rootContainer.getChildCount() - 1; i >= 0; i--) {

                        String tag = (String) rootContainer.getChildAt(i).getTag();
                        if (TextUtils.equals(tag, placementId)) {

                            // The pending tick is removed, and the pause flag stops any tick that
                            // still runs from posting another.
                            stayTimePaused = true;
                            if (stayTimeHandler != null && stayTimeRunnable != null) {
                                stayTimeHandler.removeCallbacks(stayTimeRunnable);
                            }
                            if (playIconEnterAnim != null && playIconExitAnim != null) {
                                // The fields are cleared first, so that the end listeners that
                                // cancel fires do not start the other half again.
                                AnimatorSet enterAnim = playIconEnterAnim;
                                AnimatorSet exitAnim = playIconExitAnim;
                                playIconEnterAnim = null;
                                playIconExitAnim = null;
                                enterAnim.cancel();
                                exitAnim.cancel();
                            }

                            FrameLayout frameLayout = (FrameLayout) rootContainer.getChildAt(i);
                            SenLogger.d("SanObject", " frameLayout.getChildCount() == " + frameLayout.getChildCount());
                            for (int j = frameLayout.getChildCount() - 1; j >= 0; j--) {
                                String tagPlayIcon = (String) frameLayout.getChildAt(j).getTag();

                                // Only the view whose tag equals the current slot-2 uuid is torn
                                // down. The background and any other children are simply removed.
                                if (TextUtils.equals(tagPlayIcon, MediationPrefs.getShowUuid(activity, 2))) {

                                    PlayIconView playIconView = (PlayIconView) frameLayout.getChildAt(j);
                                    SenLogger.d("SanObject", "playIconView == " + playIconView);
                                    playIconView.onDestroy();
                                    playIconView.setBackgroundResource(0);
                                    playIconView.removeAllViews();
                                }
                                // Every child of the matched container is removed, whether or not
                                // it was the play icon.
                                frameLayout.removeViewAt(j);
                            }
                            SenLogger.d("SanObject", " hidePlayIconAd  : rootContainer.getChildCount() removeViewAt(i) == " + i);

                            if (hide && hideFlag) {
                                hideFlag = false;
                                adListener.onPlayIconAdHided(placementId);
                                // The stay time is clamped at zero. The offer ids are sent only
                                // when both the view and the offer are known, and empty strings
                                // otherwise.
                                TrackingHelper.getInstance(DalveFenManager.this.activity).trackPlayIconStay(placementId, MediationPrefs.getShowUuid(DalveFenManager.this.activity, 2),
                                        playIconStayTime > 0 ? playIconStayTime : 0);
                                postPlayIconStayTime(placementId, MediationPrefs.getShowUuid(DalveFenManager.this.activity, 2),
                                        playIconView != null && currentOffer != null ? currentOffer.getOfferid() : "",
                                        playIconView != null && currentOffer != null ? currentOffer.getCampaignid() : "",
                                        playIconStayTime > 0 ? playIconStayTime : 0);

                                SenLogger.d("SanObject", " offerbean " + (currentOffer != null ? currentOffer.getCampaignid() : "") + "hidePlayIconAd  : hideFlag == " + hide + " uuid " + MediationPrefs.getShowUuid(DalveFenManager.this.activity, 2) + "  getShowPlayIconTimeStamp 总时长  " + (getPlayIconShowTime() > 0 ? (System.currentTimeMillis() - getPlayIconShowTime()) : 0) + " stay_time " + (playIconStayTime > 0 ? playIconStayTime : 0));
                            }
                            // The container itself is removed last, after its children have been
                            // torn down.
                            rootContainer.removeViewAt(i);
                        }

                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives the answer of OfferManager.isPlayIconReady for this placement. Any Throwable yields
     * false.
     */
    public boolean isRewardedAdAvailable(String placementId) {
        boolean available = false;
        try {
            available = offerManager.isPlayIconReady(placementId);
            SenLogger.e("SanObject", "isRewardedAdAvailable():" + available);
        } catch (Throwable e) {
            SenLogger.e("SanObject", "isRewardedAdAvailable()", e);
            available = false;
        }
        return available;
    }

    /**
     * Each query gets a fresh uuid so that an availability failure can be tracked. An exception is
     * tracked with code 5 and answers false.
     */
    public boolean isPlayIconOfferAvailable(String placementId) {
        boolean available = false;
        String uuid = "";
        try {
            uuid = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            available = offerManager.isPlayIconOfferAvailable(placementId, uuid);
            SenLogger.e("SanObject", "isPlayIconOfferAvailable():" + available);
        } catch (Throwable e) {
            available = false;
            TrackingHelper.getInstance(activity).trackIbImpFail(placementId, uuid, 5);
            SenLogger.e("SanObject", "isPlayIconOfferAvailable()", e);
        }
        return available;
    }

    /**
     * A wall placement without a loaded style is unavailable (tracked code 1) before OfferManager
     * is asked. An exception is tracked with code 4.
     */
    public boolean isOfferWallAvailable(String placementId) {
        boolean available = false;

        String uuid = "";
        try {
            uuid = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            if (offerStyles == null || offerStyles.get(placementId) == null) {
                TrackingHelper.getInstance(activity).trackAppwallShowFail(placementId, uuid, 1);
                SenLogger.e("SanObject", "isOfferWallAvailable():" + false + " wallstyle is null " + (offerStyles == null));
                return available;
            }
            available = offerManager.isOfferWallAvailable(placementId, uuid);

            SenLogger.e("SanObject", "isOfferWallAvailable():" + available);
        } catch (Throwable e) {
            SenLogger.e("SanObject", "isOfferWallAvailable()", e);
            TrackingHelper.getInstance(activity).trackAppwallShowFail(placementId, uuid, 4);
            available = false;
        }
        return available;
    }


    public void setRewardedAdListener(RewardedAdListener listener) {
        if (listener == null) {
            SenLogger.d("SanObject", "setRewardedAdListener(RVListener:null)");
        } else {
            SenLogger.d("SanObject", "setRewardedAdListener(RVListener)");
        }
        adListener.setRewardedAdListener(listener);
    }

    public void setPlayIconAdListener(PlayIconAdListener listener) {
        if (listener == null) {
            SenLogger.d("SanObject", "setPlayIconOfferListener(RVListener:null)");
        } else {
            SenLogger.d("SanObject", "setPlayIconOfferListener(RVListener)");
        }
        adListener.setPlayIconAdListener(listener);
    }

    /**
     * A null listener is only logged. The dispatcher keeps whatever config listener it had before.
     */
    public void setConfigInitializerListener(ConfigInitializerListener listener) {
        if (listener == null) {
            SenLogger.d("SanObject", "setConfigInitializerListener(ConfigListener:null)");
        } else {
            SenLogger.d("SanObject", "setConfigInitializerListener(ConfigListener)");
            adListener.setConfigInitializerListener(listener);
        }
    }

    public boolean isConfigReady() {
        return this.serverConfig != null && this.serverConfig.getConfig() != null;
    }

    public boolean hasVideoPlayerPage() {
        return ConfigInitializer.getInstance().hasVideoPlayerPage(activity);
    }

    /**
     * Returns the first placement with a matching id, or null when the config, the placement list
     * or the match is missing. A disabled placement is only logged and is still returned. A pace
     * or count cap makes the method report through onRewardedAdShowFailed, whichever ad type
     * asked, and return null.
     */
    public PlacementInfo findPlacement(String placementId) {
        if (this.serverConfig == null || this.serverConfig.getPlacements() == null) {
            return null;
        }
        PlacementInfo placeInfo = null;
        for (int i = 0; i < this.serverConfig.getPlacements().size(); i++) {
            if (serverConfig.getPlacements().get(i) != null && TextUtils.equals(serverConfig.getPlacements().get(i).getPlacementId(), placementId)) {
                placeInfo = serverConfig.getPlacements().get(i);
                break;
            }
        }
        if (placeInfo == null) {
            SenLogger.e("SanObject", "Placement is not valid, please make sure you are using the right placements, using the default placement.");
            return null;
        }
        if (!placeInfo.isEnabled()) {
            SenLogger.d("SanObject", "Placement is not on switch");
        }
        // buildCapMessage gives a non-empty text only for the pace and count cap results. Any
        // other result lets the placement through.
        CappingManager.CappingResult cappingResult = CappingManager.getCappingStatus(activity, placeInfo);
        String info = buildCapMessage(placeInfo.getPlacementId(), cappingResult);
        if (!TextUtils.isEmpty(info)) {
            SenLogger.e("SanObject", info);
            adListener.onRewardedAdShowFailed(placementId, MessageUtils.buildCappedError("Rewarded Video", info));
            return null;
        }
        return placeInfo;
    }

    /**
     * Tracks and records the show under a new uuid, then requires a ready config, an unexpired
     * wall placement and a valid placement before asking OfferManager to show it. A placement with
     * no stored expiry makes getAdWallExpiry throw, which lands in the catch and reports the
     * generic init failure.
     */
    public void showAdWall(String placementId) {
        String from = "showAdWall(" + placementId + ")";
        SenLogger.v("SanObject", from);
        try {
            final String uuid = UUID.randomUUID().toString() + "_" + System.currentTimeMillis();
            TrackingHelper.getInstance(activity).trackShow(placementId, uuid);
            postEvent(placementId, uuid, "show", 0);
            if (!getInstance().isConfigReady()) {
                adListener.onAdWallShowFailed(placementId, MessageUtils.buildShowFailedError("showAdWall can't be called before the Offerwall ad unit initialization completed successfully", "Offerwall"));
                return;
            }
            long expiry = getInstance().getAdWallExpiry(placementId);
            long currentTime = System.currentTimeMillis();

            // An expiry earlier than now means the wall's timer has run out, so the show is
            // refused.
            if (expiry < currentTime) {
                adListener.onAdWallShowFailed(placementId, MessageUtils.buildShowFailedError("showAdWall can't be called over timer out", "Offerwall"));
                SenLogger.e("SanObject", "placementId " + placementId + " is Time Over! ");
                return;
            }
            PlacementInfo placementInfo = findPlacement(placementId);
            if (placementInfo == null || !placementInfo.isReadyToShow()) {
                adListener.onAdWallShowFailed(placementId, MessageUtils.buildShowFailedError("Placement is not valid, please make sure you are using the right placements, using the default placement..", "Offerwall"));
                SenLogger.e("SanObject", "Placement is not valid, please make sure you are using the right placements, using the default placement..");
                return;
            }
            // Passes the same uuid that was used for tracking, so the wall's later events match
            // this show.
            offerManager.showOfferWall(placementId, placementInfo.getAppWallType(), uuid);
        } catch (Exception e) {
            SenLogger.e("SanObject", from, e);
            adListener.onAdWallShowFailed(placementId, MessageUtils.buildShowFailedError("showAdWall can't be called before the Offerwall ad unit initialization completed successfully", "Offerwall"));
        }
    }


    /**
     * Builds the event payload from the common parameters plus uuid and placement id, then stores
     * it through saveEvent. saveEvent also tries to upload the stored batch. Any exception only
     * drops this event.
     */
    public void postEvent(String pid, String uuid, String event_name, int event_id) {
        JSONObject params;
        try {
            SenLogger.d("SanObject", "event_name: " + event_name + " event_id " + event_id);
            params = CommonParams.getInstance().getParamsJson();
            params.put("uuid", uuid);
            params.put("placement_id", pid);
            saveEvent(pid, new EventAnalyzeData(event_name, event_id, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the "playiconstay" event (id 7) with the offer, campaign and visible milliseconds.
     */
    public void postPlayIconStayTime(String pid, String uuid, String offer_id, String campaign_id, long stay_time) {
        JSONObject params;
        try {
            params = CommonParams.getInstance().getParamsJson();
            params.put("uuid", uuid);
            params.put("placement_id", pid);
            params.put("offer_id", offer_id);
            params.put("campaign_id", campaign_id);
            params.put("playicon_stay_time", stay_time);
            saveEvent(pid, new EventAnalyzeData("playiconstay", 7, params));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the "appwallstay" event (id 6) with the time spent on the wall.
     */
    public void postAdWallStayTime(String pid, String uuid, long stay_time) {
        JSONObject params;
        try {
            params = CommonParams.getInstance().getParamsJson();
            params.put("uuid", uuid);
            params.put("placement_id", pid);
            params.put("pid_stay_time", stay_time);
            saveEvent(pid, new EventAnalyzeData("appwallstay", 6, params));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the "switchback" event (id 9) with the background flag and the event time. It has no
     * placement id.
     */
    public void postSwitchBack(boolean inBackground, long eventTime) {
        JSONObject params;
        try {
            params = CommonParams.getInstance().getParamsJson();
            params.put("flag", inBackground);
            params.put("event_time", eventTime);
            saveEvent(null, new EventAnalyzeData("switchback", 9, params));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Like postEvent, but also adds the offer and campaign ids when an offer is given.
     */
    public void postEventWithOffer(String pid, String uuid, Offer offer, String event_name, int event_id) {
        JSONObject params;
        SenLogger.d("SanObject", "event_id: " + event_name + " event_id " + event_id);
        try {
            params = CommonParams.getInstance().getParamsJson();
            params.put("uuid", uuid);
            params.put("placement_id", pid);

            if (offer != null) {
                params.put("offer_id", offer.getOfferid());
                params.put("campaign_id", offer.getCampaignid());
            }
            saveEvent(pid, new EventAnalyzeData(event_name, event_id, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdWallListener(AdWallListener listener) {
        if (listener == null) {
            SenLogger.d("SanObject", "setAdWallListener(OWListener:null)");
        } else {
            SenLogger.d("SanObject", "setAdWallListener(OWListener)");
        }
        adListener.setAdWallListener(listener);
    }

    /**
     * Under the lock it returns a new ConfigParser built from the existing config, if there is
     * one. Otherwise, when the stored expiry has passed, it pulls from the server and saves the
     * response with a new expiry. Any missing or invalid result falls back to the cached response.
     * For example, 6 valid hours set the expiry to now + 21,600,000 ms.
     */
    public ConfigParser loadConfig(Context context, String placementId, OfferCallback offerCallback) {
        ConfigParser config = null;
        synchronized (lock) {
            if (this.serverConfig != null) {
                return new ConfigParser(this.serverConfig);
            }
            // The expiry is read using the token from CommonParams and saved using the appKey
            // field. Both hold the same validated key after init.
            long configExpiry = MediationPrefs.getLastResponseOverstamp(context, CommonParams.getInstance().getValue("token"));
            long nowTime = System.currentTimeMillis();
            if (nowTime > configExpiry) {
                SenLogger.d("SanObject", "Config is over time, request new from server");
                long sTime = System.currentTimeMillis();
                config = pullServerConfig(context, placementId, offerCallback);
                // The first-init event is tracked once per install through a prefs flag, while the
                // init event is tracked on every server pull.
                if (MediationPrefs.isFirstInit(activity)) {
                    TrackingHelper.getInstance(activity).trackFirstInit();
                    MediationPrefs.markFirstInitDone(activity);
                }
                TrackingHelper.getInstance(activity).trackInit();
                SenLogger.d("SanObject", "xxxxxx step 1.1 getConfig cost=" + (System.currentTimeMillis() - sTime));
                if (config != null) {
                    MediationPrefs.saveLastResponse(context, appKey, config.toString());
                    MediationPrefs.saveLastResponseOverstamp(context, appKey, System.currentTimeMillis()
                            + config.getConfig().getConfigValidHours() * 60L * 60L * 1000L);
                    postIgeTypeInfo(context, placementId, config.getConfig().getUaPattern());
                }
                SenLogger.e("SanObject", "connectAndPostDeviceInfo isGDPROpen: " + gdprOpen);
                // Device info is posted only when the consent flag is false, a config arrived and
                // its init switch is on.
                if (!isGdprOpen() && config != null && config.getConfig() != null && config.getConfig().isInitSwitchOn()) {
                    postDeviceInfo(context, placementId);
                } else {
                    SenLogger.d("SanObject", "Gdpr is false or Init switch is off , don't post device info");
                }
            } else {
                SenLogger.d("SanObject", "Config is in valid time, use local config");
            }
            // This also covers the still-valid branch, where config is null, so the cached
            // response is used there.
            if (config == null || !config.isValid()) {
                SenLogger.d("SanObject", "Config Request Failed, use local config");
                config = loadCachedConfig(context, appKey, placementId);
            }
            if (config != null) {
                this.serverConfig = config;
            }
            // Marked even when config is null, so the events manager knows a config attempt has
            // finished.
            RewardedVideoEventsManager.getInstance().setHasServerResponse(true);
            return config;
        }
    }

    /**
     * Returns null when nothing is cached or when the requested key differs from the validated app
     * key. A cached response that fails to parse is erased, so the next call does not retry the
     * same data.
     */
    private ConfigParser loadCachedConfig(Context context, String appKey, String campaignId) {
        ConfigParser localConfig = null;
        String serverResponseString = MediationPrefs.getLastResponse(context, appKey);
        if (TextUtils.isEmpty(serverResponseString)) {
            SenLogger.d("SanObject", "ServerConfig From Cache result :serverResponseString is NULL");
            return null;
        }
        if (!TextUtils.equals(getAppKey(), appKey)) {
            return null;
        }

        try {
            localConfig = new ConfigParser(context, appKey, campaignId, serverResponseString);
        } catch (Exception e) {
            MediationPrefs.saveLastResponse(context, appKey, "");
            e.printStackTrace();
            localConfig = null;
        }
        SenLogger.e("SanObject", MessageUtils.buildCachedConfigInfo(appKey, campaignId).toString());
        return localConfig;
    }


    /**
     * Under the lock, returns the loaded map if there is one. Otherwise it requests styles for the
     * given placements, falls back to the cached response, and keys the result by placement id,
     * with later duplicates overwriting earlier ones. If both sources fail it returns null and
     * leaves offerStyles null, so the next call tries again.
     */
    public HashMap<String, OfferStyle> loadOfferStyles(final ArrayList<String> placements) {
        HashMap<String, OfferStyle> wallStyles = null;
        synchronized (lock) {
            if (offerStyles != null) {
                wallStyles = offerStyles;
            } else {
                List<OfferStyle> wall;
                wall = requestOfferStyles(activity, placements, null);
                if (wall == null) {
                    SenLogger.d("SanObject", "Error from getOfferwallStyle, load style from cache");
                    wall = loadCachedOfferStyles(activity, appKey);
                }
                if (wall != null) {
                    HashMap<String, OfferStyle> offerStyleList = new HashMap<>();
                    for (OfferStyle offerStyle : wall) {
                        offerStyleList.put(offerStyle.getPlacementId(), offerStyle);
                    }
                    offerStyles = offerStyleList;
                    wallStyles = offerStyleList;
                }
            }
            return wallStyles;
        }
    }

    public OfferStyle getOfferStyle(String placementId) {
        if (offerStyles != null) {
            return offerStyles.get(placementId);
        }
        return null;
    }


    /**
     * Returns null when nothing is cached or the key is not the validated one. A cached string
     * that fails to parse is erased.
     */
    private List<OfferStyle> loadCachedOfferStyles(Context context, String appKey) {
        List<OfferStyle> offerWallStyles = null;
        String offerStylesString = MediationPrefs.getOfferWallStyles(context, appKey);
        if (TextUtils.isEmpty(offerStylesString)) {
            SenLogger.d("SanObject", "OfferStyles From Cache result :OfferStylesString is NULL");
            return null;
        }
        if (!TextUtils.equals(getAppKey(), appKey)) {
            return null;
        }
        try {
            offerWallStyles = parseOfferStyles(offerStylesString);
        } catch (Exception e) {
            MediationPrefs.saveOfferWallStyles(context, appKey, "");
            e.printStackTrace();
        }
        return offerWallStyles;
    }


    /**
     * Under the lock, requests init offers only while none are held, limited by the config's
     * impression frequency. A failed request returns whatever was held before, which may be null
     * or empty. The config must be loaded, or the frequency lookup throws.
     */
    public List<Offer> getInitOffers(Context context, OfferCallback callback) {
        List<Offer> offers = null;
        synchronized (lock) {
            if (initOffers == null || initOffers.size() <= 0) {
                int showLimit = serverConfig.getConfig().getImpressionFrequency();
                offers = requestInitOffers(context, showLimit, callback);
                if (offers != null && offers.size() > 0) {
                    initOffers = offers;
                }
                offers = initOffers;
            } else {
                SenLogger.e("SanObject", "mInitOffers is not null , no need to connect init offer");
                offers = initOffers;
            }

            return offers;
        }
    }

    /**
     * Always requests. A non-empty result replaces initOffers, but the raw result, possibly null,
     * is what is returned.
     */
    protected List<Offer> fetchOffers(Context context, String placementId, OfferCallback callback) {
        List<Offer> list = null;
        synchronized (lock) {
            list = requestCheckOffers(context, placementId, callback);
            if (list != null && list.size() > 0) {
                initOffers = list;
            }
        }
        return list;
    }

    /**
     * Holding the lock serializes best-offer requests with the other config and offer requests.
     */
    protected Offer fetchBestOffer(Context context, String placementId, int adForm, OfferCallback callback) {
        Offer bestOffer = null;

        synchronized (lock) {
            bestOffer = requestBestOffer(context, placementId, adForm, callback);
        }

        return bestOffer;
    }


    /**
     * Builds a GET URL from the common parameters and device info, then decrypts the response. The
     * response is accepted only if it has a non-empty "data" field and ConfigParser judges it
     * valid. The call cost is tracked as a success for any response, even one rejected later.
     */
    private ConfigParser pullServerConfig(Context context, String pid, OfferCallback offerCallback) {
        ConfigParser localConfig = null;
        if (!MediationPrefs.isNetworkConnected(context)) {
            SenLogger.d("SanObject", "Network is not connected, don't pull ServerConfig info");
            return null;
        }

        try {
            String urlLauncher = ApiUrls.getConfigUrl(context.getPackageName(), "1.0.7");
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append(urlLauncher);
            urlBuffer.append("?token=" + CommonParams.getInstance().getValue("token"));
            urlBuffer.append("&pkg_name=" + context.getPackageName());
            urlBuffer.append("&aid=" + CommonParams.getInstance().getValue("aid"));
            urlBuffer.append("&gaid=" + CommonParams.getInstance().getValue("gaid"));
            urlBuffer.append("&osv=" + DeviceInfo.getSystemVersion(context));
            urlBuffer.append("&country=" + DeviceInfo.getCountry());
            urlBuffer.append("&language=" + DeviceInfo.getLanguage());
            urlBuffer.append("&sdk_san_version=1.0.7");
            urlBuffer.append("&app_version=" + DeviceInfo.getAppVersionName(context, context.getPackageName()));
            urlBuffer.append("&platform=" + "Android");

            SenLogger.e("SanObject", "begin pull config");
            long sTime = System.currentTimeMillis();
            // Blocks until the response arrives, so this must not run on the main thread.
            String serverResponseString = HttpClient.get(urlBuffer.toString(), offerCallback);
            long cost = System.currentTimeMillis() - sTime;
            SenLogger.e("SanObject", "finish pull config cost=" + cost);
            if (serverResponseString == null) {
                SenLogger.e("SanObject", "ServerConfig result :serverResponseString is NULL");
                TrackingHelper.getInstance(context).trackApiCost("pullConfig_Fail", cost, "");
                return null;
            }

            TrackingHelper.getInstance(context).trackApiCost("pullConfig_Suc",
                    cost, "");

            // The whole decrypted JSON, not just "data", is handed to ConfigParser.
            String decryptedResponse = CryptoUtils.decrypt(serverResponseString);
            JSONObject jsonObject = new JSONObject(decryptedResponse);
            String data = jsonObject.optString("data", null);
            if (TextUtils.isEmpty(data)) {
                SenLogger.e("SanObject", "ServerConfig result :encryptedResponse is NULL");
                return null;
            }
            localConfig = new ConfigParser(context, getAppKey(), pid, decryptedResponse);
            if (!localConfig.isValid()) {
                SenLogger.e("SanObject", "ServerConfig result :response is NOT VALID");
                return null;
            }
            SenLogger.e("SanObject", "ServerConfig is OK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localConfig;
    }


    /**
     * Posts the common parameters, the consent flag and the capped-id lists, encrypted, to the
     * init-offer endpoint and parses the result. It returns null without network or on any
     * exception. Without a "token" in CommonParams, it uses the properties that initSdkWithIds
     * saved to prefs.
     */
    protected static List<Offer> requestInitOffers(Context context, int num, OfferCallback offerCallback) {
        ArrayList<Offer> offerList = null;
        SenLogger.d("SanObject", "InitOffer begin");
        if (!MediationPrefs.isNetworkConnected(context)) {
            SenLogger.e("SanObject", "InitOffer begin failed because by Net");
            return null;
        }

        try {

            JSONObject paramsTop = CommonParams.getInstance().getParamsJson();
            if (!paramsTop.has("token")) {
                paramsTop = MediationPrefs.getGeneralProperties(context);
            }

            paramsTop.put("gdpr", MediationPrefs.isGdpr(context));

            JSONObject limitParam = buildCappedParams(context, num);

            Iterator<String> iterator = limitParam.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                paramsTop.put(key, limitParam.get(key));
            }

            // Only the encrypted string is sent, so the server receives the merged parameters as
            // one opaque body.
            String paramsString = CryptoUtils.encrypt(paramsTop.toString());
            SenLogger.d("SanObject",
                    "InitOffer params=" + paramsString);

            String initOfferUrl = ApiUrls.getInitOfferUrl();
            long sTime = System.currentTimeMillis();
            String responseString = HttpClient
                    .post(initOfferUrl, paramsString, offerCallback);
            SenLogger.d("SanObject", "InitOffer responsStrn=" + responseString);
            long cost = System.currentTimeMillis() - sTime;
            if (!TextUtils.isEmpty(responseString)) {
                TrackingHelper.getInstance(context).trackApiCost("initOffer_Suc",
                        cost, "");
            } else {
                TrackingHelper.getInstance(context).trackApiCost("initOffer_Fail",
                        cost, "");
            }
            offerList = parseInitOffers(responseString);
        } catch (Exception e) {
            SenLogger.e("SanObject", "InitOffer begin failed because by Exception");
            e.printStackTrace();
        }
        return offerList;
    }

    /**
     * Placement ids are joined with a trailing comma; for example, ["a", "b"] is sent as "a,b,".
     * Returns null without network, or when the response is empty, has no data, or has a state
     * other than "1".
     */
    private List<OfferStyle> requestOfferStyles(Context context, ArrayList<String> placements, OfferCallback offerCallback) {
        ArrayList<OfferStyle> wall = null;
        if (!MediationPrefs.isNetworkConnected(context)) {
            return null;
        }

        try {
            SenLogger.d("SanObject", "OfferWall Styles init begin");
            JSONObject params = CommonParams.getInstance().getParamsJson();
            params.put("gdpr", MediationPrefs.isGdpr(context));
            StringBuilder placementIds = new StringBuilder();
            for (String pid : placements) {
                placementIds.append(pid).append(",");
            }
            params.put("placement_id", placementIds.toString());
            String paramsString = CryptoUtils.encrypt(params.toString());
            SenLogger.d("SanObject",
                    "OfferWall Styles params=" + paramsString);
            String getOfferwallStyleUrl = ApiUrls.getWallCreativeUrl();
            String responseString = HttpClient.post(getOfferwallStyleUrl, paramsString, offerCallback);
            SenLogger.d("SanObject", "OfferWall Styles responsStrn=" + responseString);

            wall = parseOfferStyles(responseString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wall;
    }

    /**
     * Sends the common parameters, placement id, WebView UA, capped-id lists, last impressions and
     * engine status, encrypted, and parses the offers. Cost tracking runs only while the config's
     * enabled flag is on, or when no config is loaded. The response's pidinfo may cap the
     * placement, and the parsed list, possibly null, is passed to the database refresh.
     */
    private List<Offer> requestCheckOffers(Context context, String pid, OfferCallback offerCallback) {
        if (!MediationPrefs.isNetworkConnected(context)) {
            return null;
        }
        List<Offer> offerList = null;
        String responseString;
        long cost;
        try {

            JSONObject params = CommonParams.getInstance().getParamsJson();
            params.put("gdpr", MediationPrefs.isGdpr(context));
            params.put("placement_id", "" + pid);
            params.put("ua", "" + MediationPrefs.getWebviewUa(context));
            // Needs serverConfig loaded. Otherwise the exception is caught below and the method
            // returns null.
            int showLimit = serverConfig.getConfig().getImpressionFrequency();

            JSONObject limitParam = buildCappedParams(context, showLimit);
            Iterator<String> iterator = limitParam.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, limitParam.get(key));
            }

            SenLogger.d("SanObject", "supportIgeType=" + MediationPrefs.getSupportIgeType(context) +
                    ", igeAvailableNet=" + NetworkEnvironment.isIgeAvailableNet(context) + ", IgeInitSuc=" + IgeSdk.isInitialized());
            int igeType = MediationPrefs.getSupportIgeType(context);
            NetworkEnvironment.isIgeAvailableNet(context);
            boolean igeInitSuc = IgeSdk.isInitialized();
            int igeBlockCode = -1;
            // ige_block_code is 1 when the stored engine type is 0 and 2 when the engine has not
            // finished init. It is left out when neither applies.
            if (igeType == 0) {
                igeBlockCode = 1;
            } else if (!igeInitSuc) {
                igeBlockCode = 2;
            }
            params.put("last_impression", MediationPrefs.getShowCampaignIds(context));
            params.put("ige_type", igeType);
            params.put("carrier", NetworkEnvironment.getNetTypeForIge(context));
            if (igeBlockCode >= 0) {
                params.put("ige_block_code", igeBlockCode);
            }

            String paramsString = CryptoUtils.encrypt(params.toString());
            SenLogger.d("SanObject", "checkOffer");
            SenLogger.d("SanObject",
                    "checkOffer params=" + paramsString);
            long sTime = System.currentTimeMillis();
            responseString = HttpClient.post(ApiUrls.getOfferUrl(), paramsString, offerCallback);
            cost = System.currentTimeMillis() - sTime;
            // Counted after the request completes, so the first request of the process triggers
            // the DAU event whatever the outcome.
            countOfferRequest(context);
            offerList = parseOffers(context, pid, responseString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            boolean have_showSdk = true;
            if (getInstance() != null && (getInstance().getConfig() != null && getInstance().getConfig().getConfig() != null)) {

                have_showSdk = getInstance().getConfig().getConfig().isEnabled();
            }
            if (TextUtils.isEmpty(responseString)) {
                if (have_showSdk)
                    TrackingHelper.getInstance(context).trackCheckOfferFail(pid, cost);

            } else {

                if (have_showSdk)
                    TrackingHelper.getInstance(context).trackCheckOfferSuccess(pid, cost);
            }
            parsePidInfo(pid, responseString);

            DataBaseStorage.getInstance(activity).refreshAvailableOffers(offerList, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offerList;
    }


    /**
     * Runs on a new thread and posts the common parameters, the consent flag and the device's
     * supported ABIs. The response is only logged.
     */
    private void postDeviceInfo(final Context context, final String placementId) {


        new Thread() {
            public void run() {
                try {
                    JSONObject debug = CommonParams.getInstance().getParamsJson();
                    debug.put("gdpr", MediationPrefs.isGdpr(context));
                    JSONArray chipset = new JSONArray(Build.SUPPORTED_ABIS);
                    debug.put("chipset", chipset);
                    String debugStrn = CryptoUtils.encrypt(debug
                            .toString());
                    SenLogger.d("SanObject",
                            "connectAndPostDeviceInfo params=" + debugStrn);
                    String responseCode = HttpClient.post(ApiUrls.getDeviceUrl(), debugStrn, null);
                    SenLogger.d("SanObject", "Post Device Info Result = " + responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * On a new thread, extracts the WebView version: the first match of the server-given pattern
     * in the stored UA, then the first run of digits and dots inside that match. For example,
     * pattern "Chrome/[^ ]+" with a UA containing "Chrome/119.0.6045.193 Mobile" gives
     * "119.0.6045.193". A null pattern throws and skips the whole post.
     */
    private void postIgeTypeInfo(final Context context, final String placementId, final String uaRegex) {


        new Thread() {
            public void run() {
                try {
                    JSONObject debug = CommonParams.getInstance().getParamsJson();
                    debug.put("gdpr", MediationPrefs.isGdpr(context));
                    JSONArray chipset = new JSONArray(Build.SUPPORTED_ABIS);
                    debug.put("chipset", chipset);
                    String ua = CommonParams.getInstance().getValue("ua");
                    String webview_version = "";
                    if (!TextUtils.isEmpty(ua)) {
                        Pattern regex = Pattern.compile(uaRegex);

                        Matcher m = regex.matcher(ua);
                        if (m.find()) {
                            String matched = m.group(0);
                            regex = Pattern.compile("([0-9.]+)");
                            m = regex.matcher(matched);
                            if (m.find()) {
                                webview_version = m.group(0);
                            }
                        }
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("webview_version", webview_version);
                    map.put("if_h264", CodecUtils.isH264Supported() ? 1 : 0);
                    // The WebView version and H.264 support are added to CommonParams and
                    // persisted, so every later request carries them as well.
                    CommonParams.getInstance().addParams(map);
                    MediationPrefs.saveGeneralProperties(context, CommonParams.getInstance().getProperties());
                    debug.put("webview_version", webview_version);
                    debug.put("if_h264", CodecUtils.isH264Supported() ? 1 : 0);
                    String debugStrn = CryptoUtils.encrypt(debug
                            .toString());
                    SenLogger.d("SanObject", "doBacklist begin");
                    SenLogger.d("SanObject",
                            "connectCheckIgeTypePostInfo params=" + debugStrn);
                    String responseCode = HttpClient.post(ApiUrls.getCheckFgeUrl(), debugStrn, null);
                    SenLogger.d("SanObject", "Post checkigeType list Device Info Result = " + responseCode);
                    int ige_type = parseIgeType(responseCode);
                    SenLogger.d("SanObject", "doIgeTypelist result=" + ige_type);
                    // An empty or unparseable reply stores engine type 0, which later requests
                    // report as ige_block_code 1.
                    MediationPrefs.setSupportIgeType(context, ige_type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Checks the network on the calling thread, then posts the reward details from a
     * BackgroundWorker. The positional params 0 to 6 follow the argument order given to
     * TaskExecutor. The uuid comes from the show slot of the given ad type.
     */
    private void postRewardAmountInfo(final Activity activity, final String placementId, final String currencyAmount, final String currencyUnit, final String campaignId, final String offerId, final String sessionId, final String reqId, final boolean withIgeType, final int adType, final OfferCallback offerCallback) {
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }

        BackgroundWorker<Object, Void, String> task = new BackgroundWorker<Object, Void, String>() {

            @Override
            public String doWork(Object... params) {
                String responseCode = null;
                try {
                    JSONObject jparams = CommonParams.getInstance().getParamsJson();
                    jparams.put("gdpr", MediationPrefs.isGdpr(activity));
                    jparams.put("placement_id", "" + params[0]);
                    jparams.put("currency_amount", "" + params[1]);
                    jparams.put("currency_unit", "" + params[2]);
                    jparams.put("campaignid", "" + params[3]);
                    jparams.put("offerid", "" + params[4]);
                    jparams.put("session_id", "" + params[5]);
                    jparams.put("reqid", "" + params[6]);
                    jparams.put("uuid", MediationPrefs.getShowUuid(activity, adType));
                    if (withIgeType) {
                        int supportIgeType = MediationPrefs.getSupportIgeType(activity);
                        jparams.put("ige_type", supportIgeType);
                    }
                    jparams.put("connection_type", NetworkEnvironment.getNetTypeForIge(activity));
                    String paramsString = CryptoUtils.encrypt(jparams
                            .toString());
                    SenLogger.d("SanObject",
                            "connectAndPostRewardAmountInfo params=" + paramsString);
                    responseCode = HttpClient.post(ApiUrls.getBonusUrl(), paramsString, null);
                    SenLogger.d("SanObject", "connectAndPostRewardAmountInfo Result = " + responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        };

        TaskExecutor.execute(activity,
                task, placementId, currencyAmount, currencyUnit, campaignId, offerId, sessionId, reqId, withIgeType);

    }

    /**
     * Skipped without network or when the impression URL is empty or has no query. Otherwise the
     * extra keys are merged into the URL's encrypted query with appendSignedParams, and the URL is
     * requested with a GET.
     */
    private void postImpressionInfo(Context context, String placementId, String campaignId, String impressionUrl, long broadcastTime, boolean offerOntime, boolean withIgeType, int adType, String sessionId, String reqId) {
        if (!MediationPrefs.isNetworkConnected(context) || TextUtils.isEmpty(impressionUrl) || !impressionUrl.contains("?")) {
            SenLogger.d("SanObject", "campaignid=" + campaignId + ", impressionUrl=" + impressionUrl);
            return;
        }

        try {
            Map<String, Object> map = new HashMap<>();
            map.put("p25", broadcastTime);
            map.put("p26", offerOntime ? 1 : 0);
            map.put("p7", sessionId);
            map.put("p29", reqId);
            map.put("uuid", MediationPrefs.getShowUuid(context, adType));
            if (withIgeType) {
                int supportIgeType = MediationPrefs.getSupportIgeType(context);
                map.put("p27", supportIgeType);
            }
            map.put("p28", NetworkEnvironment.getNetTypeForIge(context));
            String urlx = appendSignedParams(impressionUrl, map);
            SenLogger.d("SanObject", "connectAndPostImpressionInfo url=" + urlx);

            String responseCode = HttpClient.getResponseCode(urlx);
            SenLogger.d("SanObject", "connectAndPostImpressionInfo responsCode = " + responseCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an is_shown record for the wall with orientation and uuid in the background, then
     * tracks the view locally.
     */
    private void postWallViewed(final Activity activity, final String placementId, final int orientation, String uuid, OfferCallback callback) {
        if (activity == null)
            return;
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }

        BackgroundWorker<Object, Void, String> task = new BackgroundWorker<Object, Void, String>() {

            @Override
            public String doWork(Object... params) {
                String responseCode = null;
                try {
                    JSONObject jparams = CommonParams.getInstance().getParamsJson();
                    jparams.put("gdpr", MediationPrefs.isGdpr(activity));
                    jparams.put("placement_id", "" + params[0]);
                    jparams.put("is_shown", true);
                    jparams.put("orientation", params[1]);
                    jparams.put("uuid", params[2]);
                    String paramsString = CryptoUtils.encrypt(jparams
                            .toString());
                    SenLogger.d("SanObject", "connectAndPostWallViewed params=" + paramsString);
                    responseCode = HttpClient.post(ApiUrls.getRenderedUrl(), paramsString, null);
                    SenLogger.d("SanObject", "connectAndPostWallViewed Result = " + responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        };

        TaskExecutor.execute(activity, task, placementId, orientation, uuid);
        TrackingHelper.getInstance(activity).trackWallViewed(placementId, uuid);
    }

    /**
     * Adds the package name, session, request id, uuid and network type to the click URL's
     * encrypted query, then follows the redirects in a hidden WebView. When jumpGp is true, the
     * resolved URL is opened, or the store URL if the result is not a Play URL. The URL is stored
     * for OfferManager when playiconType is "1" and in prefs when it is "0". When jumpGp is false,
     * the click URL is still loaded but nothing is opened.
     */
    private void doGetClickUrl(final String playiconType, final Activity activity, final String clickUrl, final String appstoreUrl, final String packageName, final boolean jumpGp, final boolean withIgeType, final int adType, final String sessionId, String reqId) {

        try {
            Map<String, Object> map = new HashMap<>();
            map.put("flag", packageName);
            map.put("p7", sessionId);
            map.put("p29", reqId);
            map.put("uuid", MediationPrefs.getShowUuid(activity, adType));
            if (withIgeType) {
                int supportIgeType = MediationPrefs.getSupportIgeType(activity);
                map.put("p27", supportIgeType);
            }
            map.put("p28", NetworkEnvironment.getNetTypeForIge(activity));
            String url = appendSignedParams(clickUrl, map);
            SenLogger.d("SanObject", "connectAndDoGetClickUrl url=" + url);

            jumpDirectToGP(activity, url, appstoreUrl, new UrlCallback() {
                @Override
                public void onUrlResolved(String lastUrl, String storeUrl) {
                    SenLogger.d("SanObject", "onLastGpUrl = " + lastUrl + " appstore_url: " + storeUrl);

                    if (jumpGp) {
                        if (!UrlUtils.isGooglePlayUrl(lastUrl)) {
                            lastUrl = storeUrl;
                        }
                        if ("1".equals(playiconType)) {
                            getInstance().offerManager.setPreloadJumpUrl(lastUrl);
                        } else if ("0".equals(playiconType)) {

                            MediationPrefs.setFinalJumpUrl(DalveFenManager.this.activity, lastUrl);
                        }
                        SenLogger.d("SanObject", "onLastGpUrl end jump= " + lastUrl + " appstore_url: " + storeUrl);
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse(lastUrl));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Merges the URL's query parameters with the given ones and replaces the query with a single encrypted value
    private String appendSignedParams(String url, Map<String, Object> params) {
        String paramsString = "";
        try {
            JSONObject map = new JSONObject();
            String[] urlParts = url.split("\\u003F");
            if (urlParts != null && urlParts.length > 1) {
                String[] queryPairs = urlParts[1].split("&");
                if (queryPairs != null && queryPairs.length > 0) {
                    for (int i = 0; i < queryPairs.length; i++) {
                        if (!TextUtils.isEmpty(queryPairs[i]) && queryPairs[i].contains("=")) {
                            String[] keyValue = queryPairs[i].split("=");
                            if (keyValue != null && keyValue.length > 1) {
                                map.put(keyValue[0], keyValue[1]);
                            }
                        }
                    }
                } else {
                    return paramsString;
                }
            }
            if (params != null) {
                for (String k : params.keySet()) {
                    map.put(k, params.get(k));
                }
            }
            paramsString = CryptoUtils.encrypt(map
                    .toString());
            // Line breaks are removed from the encrypted text so the value stays on one line
            // inside the URL.
            paramsString = paramsString.replace("\r\n", "");
            return urlParts[0] + "?sanval=" + paramsString;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts the play result (broadcast time, offer, session, request id and is_bonus) from a
     * BackgroundWorker. notifyRewardedClosed passes its on-time flag as isBonus.
     */
    private void postViewFinishedInfo(final Activity activity,
                                      final String placementId, final String campaignId,
                                      final String broadcastTime, final String offerId, final String sessionId, final String reqId, final boolean isBonus, final boolean withIgeType, final int adType) {
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }

        BackgroundWorker<Object, Void, String> task = new BackgroundWorker<Object, Void, String>() {

            @Override
            public String doWork(Object... params) {
                String responseCode = null;
                try {
                    JSONObject jparams = CommonParams.getInstance().getParamsJson();
                    jparams.put("gdpr", MediationPrefs.isGdpr(activity));
                    jparams.put("placement_id", "" + params[0]);
                    jparams.put("campaignid", "" + params[1]);
                    jparams.put("broadcast_time", "" + params[2]);
                    jparams.put("offerid", "" + params[3]);
                    jparams.put("session_id", "" + params[4]);
                    jparams.put("reqid", "" + params[5]);
                    jparams.put("is_bonus", params[6]);
                    jparams.put("uuid", MediationPrefs.getShowUuid(activity, adType));
                    if (withIgeType) {
                        int supportIgeType = MediationPrefs.getSupportIgeType(activity);
                        jparams.put("ige_type", supportIgeType);
                    }
                    jparams.put("connection_type", NetworkEnvironment.getNetTypeForIge(activity));
                    String paramsString = CryptoUtils.encrypt(jparams
                            .toString());
                    SenLogger.d("SanObject", "connectAndPostViewFinishedInfo params=" + paramsString);
                    responseCode = HttpClient.post(ApiUrls.getViewedUrl(), paramsString, null);
                    SenLogger.d("SanObject", "connectAndPostViewFinishedInfo Result = " + responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        };

        TaskExecutor.execute(activity,
                task, placementId, campaignId, broadcastTime, offerId, sessionId, reqId, isBonus);
    }

    /**
     * Loads every stored error and stops if there are none. Each error gets the engine type and
     * network type, and the batch is sent as the "interrupt" array. Stored errors are cleared only
     * when the reply is non-empty.
     */
    private void postStoredErrors(final Activity activity, final boolean withIgeType, final int adType) {
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }
        BackgroundWorker<Object, Void, String> task = new BackgroundWorker<Object, Void, String>() {

            @Override
            public String doWork(Object... params) {
                String responseCode = null;
                try {
                    JSONObject jparams = CommonParams.getInstance().getParamsJson();
                    jparams.put("gdpr", MediationPrefs.isGdpr(activity));
                    JSONArray errorArray = new JSONArray();
                    ArrayList<ErrorData> errorList = DataBaseStorage.getInstance(activity).loadErrors();
                    if (errorList == null || errorList.size() <= 0) {
                        return responseCode;
                    }
                    JSONObject eJo = null;
                    for (ErrorData entry : errorList) {
                        eJo = entry.toJsonObj();
                        if (withIgeType) {
                            int supportIgeType = MediationPrefs.getSupportIgeType(activity);
                            eJo.put("ige_type", supportIgeType);
                        }
                        eJo.put("connection_type", NetworkEnvironment.getNetTypeForIge(activity));
                        errorArray.put(eJo);
                    }
                    jparams.put("interrupt", errorArray);
                    jparams.put("uuid", MediationPrefs.getShowUuid(activity, adType));
                    String paramsString = CryptoUtils.encrypt(jparams
                            .toString());
                    SenLogger.d("SanObject", "connectAndPostStoredErrors params=" + paramsString);
                    responseCode = HttpClient.post(ApiUrls.getInterruptUrl(), paramsString, null);
                    SenLogger.d("SanObject", "connectAndPostStoredErrors Result = " + responseCode);
                    if (!TextUtils.isEmpty(responseCode)) {
                        DataBaseStorage.getInstance(activity).clearErrors();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        };
        TaskExecutor.execute(activity, task);
    }

    /**
     * Sends all stored events as a bare JSON array without common parameters. After a non-empty
     * reply it clears as many events as were sent.
     */
    private void postStoredEvents(final Activity activity) {
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }

        BackgroundWorker<Object, Void, String> task = new BackgroundWorker<Object, Void, String>() {

            @Override
            public String doWork(Object... params) {
                String responseCode = null;
                try {

                    JSONArray eventsArray = new JSONArray();
                    ArrayList<EventAnalyzeData> eventList = DataBaseStorage.getInstance(activity).loadEventAnylizes();

                    if (eventList != null && eventList.size() > 0) {
                        for (EventAnalyzeData entry : eventList) {
                            eventsArray.put(entry.toJsonObj());
                        }
                    } else {
                        return responseCode;
                    }
                    String eventsString = eventsArray.toString();
                    SenLogger.d("SanObject", "上传埋点个数=" + eventList.size() + "=" + eventsString);
                    String paramsString = CryptoUtils.encrypt(eventsString);
                    SenLogger.d("SanObject", "connectAndPostStoredEvents params=" + paramsString);
                    responseCode = HttpClient.post(ApiUrls.getEventUrl(), paramsString, null);
                    SenLogger.d("SanObject", "connectAndPostStoredEvents Result = " + responseCode);
                    if (!TextUtils.isEmpty(responseCode)) {
                        SenLogger.d("SanObject", "删除埋点个数 = " + eventList.size());
                        DataBaseStorage.getInstance(activity).clearEventAnylizes(eventList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        };

        TaskExecutor.execute(activity,
                task);
    }

    /**
     * Like requestCheckOffers, but uses the V2 endpoint and keeps only the first parsed offer as
     * the best one. Tracking uses adForm 2 for rewarded and 3 for play icon. Availability is
     * reported to the play icon listener when the placement's ad type is "3" and to the rewarded
     * listener otherwise. A new OfferTimer replaces any running one, and an empty list or any
     * exception returns null.
     */
    private Offer requestBestOffer(Context context, String placementId, int adForm, OfferCallback offerCallback) {
        Offer bestOffer = null;
        if (!MediationPrefs.isNetworkConnected(context)) {
            return bestOffer;
        }
        try {

            JSONObject params = CommonParams.getInstance().getParamsJson();
            params.put("gdpr", MediationPrefs.isGdpr(context));
            params.put("placement_id", placementId);
            int showLimit = serverConfig.getConfig().getImpressionFrequency();
            JSONObject limitParam = buildCappedParams(context, showLimit);
            Iterator<String> iterator = limitParam.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, limitParam.get(key));
            }

            SenLogger.d("SanObject", "supportIgeType=" + MediationPrefs.getSupportIgeType(context) +
                    ", igeAvailableNet=" + NetworkEnvironment.isIgeAvailableNet(context) + ", IgeInitSuc=" + IgeSdk.isInitialized());
            int igeType = MediationPrefs.getSupportIgeType(context);
            NetworkEnvironment.isIgeAvailableNet(context);
            boolean igeInitSuc = IgeSdk.isInitialized();
            int igeBlockCode = -1;
            if (igeType == 0) {
                igeBlockCode = 1;
            } else if (!igeInitSuc) {
                igeBlockCode = 2;
            }
            params.put("last_impression", MediationPrefs.getShowCampaignIds(context));
            params.put("ige_type", igeType);
            params.put("carrier", NetworkEnvironment.getNetTypeForIge(context));
            if (igeBlockCode >= 0) {
                params.put("ige_block_code", igeBlockCode);
            }
            String paramsString = CryptoUtils.encrypt(params.toString());
            SenLogger.d("SanObject", "connectValidOfferAndGetBestOffer params=" + paramsString);
            String validOfferUrl = ApiUrls.getOfferUrlV2();
            long sTime = System.currentTimeMillis();
            String response = HttpClient.post(validOfferUrl, paramsString, offerCallback);
            long cost = System.currentTimeMillis() - sTime;
            countOfferRequest(context);
            ArrayList<Offer> list = parseOffers(context, placementId, response);

            boolean have_showSdk = true;
            if (getInstance() != null && getInstance().getConfig() != null && getInstance().getConfig().getConfig() != null) {
                have_showSdk = getInstance().getConfig().getConfig().isEnabled();
            }
            if (TextUtils.isEmpty(response)) {
                if (have_showSdk && adForm == 2) {
                    TrackingHelper.getInstance(context).trackRewardedOfferFail(placementId, cost);
                } else if (have_showSdk && adForm == 3) {
                    TrackingHelper.getInstance(context).trackPlayIconOfferFail(placementId, cost);
                }
            } else {
                if (have_showSdk && adForm == 2) {
                    TrackingHelper.getInstance(context).trackRewardedOfferSuccess(placementId, cost);
                } else if (have_showSdk && adForm == 3) {
                    TrackingHelper.getInstance(context).trackPlayIconOfferSuccess(placementId, cost);
                }
            }
            parsePidInfo(placementId, response);
            if (list == null || list.size() <= 0) {
                SenLogger.e("SanObject", "connectValidOfferAndGetBestOffer FAILED ");
                return null;
            }

            bestOffer = list.get(0);
            SenLogger.d("SanObject", "connectValidOfferAndGetBestOffer success and best campaignid = "
                    + bestOffer.getCampaignid());
            String adType = "";
            for (PlacementInfo place : serverConfig.getPlacements()) {
                if (TextUtils.equals(place.getPlacementId(), placementId)) {
                    adType = place.getAdType();
                    break;
                }
            }

            if (TextUtils.equals(adType, "3")) {
                adListener.onPlayIconAdAvailabilityChanged(placementId, true);
            } else {
                adListener.onRewardedAdAvailabilityChanged(placementId, true);
            }
            if (offerTimer != null) {
                offerTimer.cancel();
                offerTimer = null;
            }
            offerTimer = new OfferTimer();
            offerTimer.start();
            return bestOffer;
        } catch (Exception e) {
            SenLogger.e("SanObject", "connectValidOfferAndGetBestOffer FAILED ");
            e.printStackTrace();
        }
        return bestOffer;
    }

    /**
     * Both callers run under the lock through fetchOffers and fetchBestOffer, so the increment
     * does not race.
     */
    private void countOfferRequest(Context context) {
        offerRequestCount++;
        SenLogger.d("SanObject", "connectValidOfferAndGetBestOffer getOfferCount="
                + offerRequestCount);
        if (offerRequestCount == 1) {
            TrackingHelper.getInstance(context).trackServerDau();
            SenLogger.d("SanObject", "trackSeverDau=" + offerRequestCount);
        }
    }

    /**
     * Keeps at most the config's maximum number of play icon offers, in response order, and places
     * them before all other offers. For example, with a maximum of 2, [P, O, P, P] becomes [P, P,
     * O]. A non-numeric resource_type or a missing config makes the whole parse return null.
     */
    private static ArrayList<Offer> parseInitOffers(String responseString) {
        ArrayList<Offer> offerList = null;
        try {
            if (TextUtils.isEmpty(responseString)) {
                return null;
            }
            JSONObject response = new JSONObject(responseString);
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return null;
            }

            ArrayList<Offer> otherOffers = new ArrayList<>();
            offerList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // A missing campaign id becomes "0", because optLong defaults to zero.
                String campaignid = "" + item.optLong("campaignid");
                String resourceOffurl = item.optString("resource_offurl");
                String resourceOffveision = item.optString("resource_offveision");
                String resourceOffmd5 = item.optString("resource_offmd5");
                String creativeid = item.optString("creativeid");
                String resource_filesize = item.optString("resource_filesize", "0");
                String resource_type = item.optString("resource_type", "-1");
                int resourceType = Integer.parseInt(resource_type);

                Offer bean = new Offer(campaignid, resourceOffurl,
                        resourceOffveision, resourceOffmd5, resourceType, "", creativeid);
                bean.setApp_size(resource_filesize);
                int num = getInstance().getConfig().getConfig().getMaxPlayIcons();

                if (resourceType == Offer.OFFER_TYPE_PLAY_ICON && offerList.size() < num) {
                    offerList.add(bean);
                } else if (resourceType != Offer.OFFER_TYPE_PLAY_ICON) {
                    otherOffers.add(bean);
                }
            }
            offerList.addAll(otherOffers);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return offerList;
    }


    /**
     * Skips items without resource_creative or offer_creative and fills each Offer with defaults
     * where fields are absent. A response with state "1" also tracks the offer count, clears the
     * last-impression ids and records the request time that isPlacementIntervalUp reads. Any
     * exception returns null.
     */
    public ArrayList<Offer> parseOffers(Context context, String pid, String responseString) {
        ArrayList<Offer> offerList = null;
        try {
            if (TextUtils.isEmpty(responseString)) {
                return null;
            }
            JSONObject response = new JSONObject(responseString);
            String state = response.optString("state");
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return null;
            }
            offerList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                String pkg_name = item.optString("pkg_name");
                String campaignid = "" + item.optLong("campaignid");
                String offerid = "" + item.optLong("offerid");
                String appstore_url = item.optString("appstore_url");
                String country = item.optString("country", "");
                String currency_amount = item.optString("currency_amount", "");
                String currency_unit = item.optString("currency_unit", "");
                JSONObject creative = item.optJSONObject("resource_creative");
                if (creative == null) {
                    SenLogger.e("SanObject", "INVALID RESOURCE : NO resource_creative");
                    continue;
                }
                String resourceOnurl = creative.optString("resource_onurl", "");
                String resource_filesize = creative.optString("resource_filesize", "0");
                String resource_icon = creative.optString("resource_icon", "");
                String resourceOffurl = creative.optString("resource_offurl", "");
                String resourceOffveision = creative.optString("resource_offveision", "");
                String resourceOffmd5 = creative.optString("resource_offmd5", "");
                creative.optString("index_page", "");

                String resource_orientation = creative.optString("resource_orientation", "1");


                String ige_pkgname = creative.optString("ige_pkgname", "");
                // Defaults: 60 s of paid playback and 180 s of long play. A long-play value of 0
                // is also turned into 180 below.
                int resource_playback_time = creative.optInt("resource_playback_time", 60);
                int resource_long_play_time = creative.optInt("resource_long_play_time", 180);
                boolean last_stage_reward = creative.optBoolean("last_stage_reward", true);
                String creativeid = creative.optString("creativeid");
                String resource_type = creative.optString("resource_type", "1");
                int resourceType = Integer.parseInt(resource_type);
                SenLogger.e("DataBaseStorage", "creativeid: " + creativeid + "  resource_filesize: " + resource_filesize);

                JSONObject offerCreative = item.optJSONObject("offer_creative");
                if (offerCreative == null) {
                    SenLogger.e("SanObject", "INVALID RESOURCE : NO offer_creative");
                    continue;
                }
                String wallIcon = offerCreative.optString("icon", "");
                String wallTitle = offerCreative.optString("title", "");
                String wallCover = offerCreative.optString("cover", "");
                String wallTips = offerCreative.optString("offer_creative_des", "");
                String click_url = offerCreative.optString("clickUrl", "");
                String session_id = offerCreative.optString("session_id", "");
                String impression_url = offerCreative.optString("impression_url", "");
                String wallRate = offerCreative.optString("rate", "");

                String wallDownloads = offerCreative.optString("downloads", "");
                String endcard_des = offerCreative.optString("des", "");
                JSONObject endcard = item.optJSONObject("endcard");
                String endDownBtnText = "";
                String endDownBtnBgColor = "";
                String endDownBtnTextColor = "";
                String endDownBtnEdgeColor = "";
                String endShopPic = "";
                String template_id = "";
                String template_md5 = "";
                String endcardUrl = "";
                if (endcard != null) {
                    endDownBtnText = endcard.optString("cta_text");
                    endDownBtnBgColor = endcard.optString("cta_back_col");
                    endDownBtnTextColor = endcard.optString("cta_text_col");
                    endDownBtnEdgeColor = endcard.optString("cta_edge_col");
                    endShopPic = endcard.optString("cta_pic");
                    template_id = endcard.optString("template_id");
                    template_md5 = endcard.optString("template_md5");
                    try {
                        // The endcard archive is the config's template base plus the template id
                        // and ".zip"; for example, base ".../t/" and id "42" give ".../t/42.zip".
                        // Without a config it is "".
                        endcardUrl = serverConfig.getConfig().getTemplateUrl() + template_id + ".zip";
                    } catch (Exception e) {
                        e.printStackTrace();
                        endcardUrl = "";
                    }
                }

                String playiconObj = "{}";
                String playicon_h5 = "";
                String playicon_type = "";
                String playicon_video = "";
                String playicon_md5 = "";
                String playicon_banner_text = "";
                String playicon_version = "";
                String playicon_button_color="";
                String playicon_button_text="";
                String playicon_text_color="";

                JSONObject playicon = item.optJSONObject("playicon");
                if (playicon != null) {

                    playiconObj = playicon.toString();
                    playicon_h5 = playicon.optString("playicon_h5");
                    playicon_md5 = playicon.optString("playicon_md5");
                    playicon_video = playicon.optString("video");
                    playicon_banner_text = playicon.optString("banner_text");
                    playicon_version = playicon.optString("playicon_version");
                    playicon_type = String.valueOf(playicon.optInt("playicon_type"));
                    JSONObject playIconButton=playicon.optJSONObject("button");
                    if(playIconButton!=null){
                         playicon_button_color=playIconButton.optString("button_color");
                         playicon_text_color=playIconButton.optString("text_color");
                         playicon_button_text=playIconButton.optString("button_text");
                    }
                }
                JSONObject igeObj = item.optJSONObject("ige_add_params");
                String ige_other_params = "{}";
                if (igeObj != null) {
                    ige_other_params = igeObj.toString();
                }

                Offer bean = new Offer(campaignid, resourceOffurl, resourceOffveision, resourceOffmd5, resourceType, resourceOnurl, creativeid);
                bean.setApp_size(resource_filesize);

                bean.setPlayicon_type(playicon_type);
                bean.setPkg_name(pkg_name);
                bean.setIconUrl(resource_icon);
                bean.setOfferid(offerid);
                bean.setAppstore_url(appstore_url);
                bean.setAdPkg(ige_pkgname);
                bean.setAdClickUrl(click_url);
                bean.setAdCountry(country);
                bean.setAdCurrencyAmount(currency_amount);
                bean.setAdCurrencyUnit(currency_unit);
                bean.setAdImpressionUrl(impression_url);
                bean.setPaidCountTime(resource_playback_time);
                if (resource_long_play_time == 0) {
                    bean.setTrailTime(180);
                } else {
                    bean.setTrailTime(resource_long_play_time);
                }

                bean.setIveIsRewardedByLastState(last_stage_reward);
                // A playback time of 0 or less turns off the reward on timeout.
                bean.setIveIsRewardedByTimeOut(resource_playback_time > 0);
                bean.setIvePaidCount(resource_playback_time);


                bean.setEndDownBtnText(endDownBtnText);
                bean.setEndDownBtnBgColor(endDownBtnBgColor);
                bean.setEndDownBtnTextColor(endDownBtnTextColor);
                bean.setEndShopPic(endShopPic);
                bean.setEndDownBtnEdgeColor(endDownBtnEdgeColor);
                bean.setEndcardId(template_id);
                bean.setEndcardUrl(endcardUrl);
                bean.setEndcardMd5(template_md5);
                bean.setSession_id(session_id);
                bean.setIgeAddParams(ige_other_params);
                // An orientation that is not an integer leaves the Offer's default in place.
                try {
                    bean.setOri(Integer.parseInt(resource_orientation));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bean.setWallIcon(wallIcon);
                if (!TextUtils.isEmpty(wallIcon)) {

                    bean.setWallIconName(ImageDownloadTask.getFileName(wallIcon));

                }
                bean.setWallTitle(wallTitle);
                bean.setEndcardDes(endcard_des);
                bean.setWallTips(wallTips);
                bean.setWallRate(wallRate);
                bean.setWallDownloads(wallDownloads);
                bean.setWallCover(wallCover);
                bean.setPlayiconObj(playiconObj);
                bean.setPlayicon_h5(playicon_h5);
                bean.setPlayicon_md5(playicon_md5);
                bean.setPlayicon_video(playicon_video);
                bean.setPlayicon_banner_text(playicon_banner_text);
                bean.setPlayicon_version(playicon_version);
                bean.setPlayicon_button_color(playicon_button_color);
                bean.setPlayicon_button_text(playicon_button_text);
                bean.setPlayicon_text_color(playicon_text_color);

                // Local paths are set only when the H5 URL, creative id, campaign id and version
                // are all present. The H5 file name is appended directly to the directory path.
                // The video goes under creative_campaign_version, for example
                // ".../7_12_3/video.mp4".
                if (context != null && !TextUtils.isEmpty(playicon_h5) && !TextUtils.isEmpty(creativeid) && !TextUtils.isEmpty(campaignid) && !TextUtils.isEmpty(resourceOffveision)) {
                    bean.setPlayicon_h5_localPath(context.getExternalFilesDir("localPlayIconH5").getAbsolutePath() + ImageDownloadTask.getFileName(playicon_h5));
                    bean.setPlayicon_video_localPath(context.getExternalFilesDir("localPlayIconVideo").getAbsolutePath() + "/" + creativeid + "_" + campaignid + "_" + resourceOffveision + "/video.mp4");

                }

                offerList.add(bean);
            }

            // Only a response with state "1" resets the last-impression ids and starts the
            // placement's request interval.
            if (TextUtils.equals(state, "1")) {
                TrackingHelper.getInstance(activity).trackOfferCount(pid, offerList.size());

                MediationPrefs.setShowCampaignIds(context, "");
                MediationPrefs.setRequestTimeByPid(context, pid, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return offerList;
    }

    /**
     * Reads "pidinfo" from the response. When is_frequency is true, the placement is capped until
     * now plus pid_sleep_time milliseconds; for example, 30000 caps it for 30 s. Returns the flag,
     * or null when the response or block is missing.
     */
    public TimestampedFlag parsePidInfo(String pid, String responseString) {

        TimestampedFlag pidInfo = null;
        try {
            if (TextUtils.isEmpty(responseString)) {
                return null;
            }
            JSONObject response = new JSONObject(responseString);
            JSONObject pidinfo = response.optJSONObject("pidinfo");
            if (pidinfo == null) {
                return null;
            }
            boolean is_frequency = pidinfo.optBoolean("is_frequency", false);
            int pid_sleep_time = pidinfo.optInt("pid_sleep_time", 0);

            TimestampedFlag flag = new TimestampedFlag();
            flag.enabled = is_frequency;
            flag.timestampMs = pid_sleep_time +
                    System.currentTimeMillis();

            if (flag.enabled) {
                CappingManager.setCapExpiry(activity, pid,
                        flag.timestampMs);
            }
            pidInfo = flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pidInfo;
    }

    /**
     * Returns null for an empty response or one without data. Only state "1" saves the raw
     * response as the style cache and builds one OfferStyle per entry. Any other state returns
     * null.
     */
    private ArrayList<OfferStyle> parseOfferStyles(String responseString) {
        ArrayList<OfferStyle> offerwallStyleList = null;
        try {
            if (TextUtils.isEmpty(responseString)) {
                return null;
            }
            JSONObject response = new JSONObject(responseString);
            JSONArray jData = response.optJSONArray("data");
            if (jData == null) {
                return null;
            }
            if (response.has("state")
                    && TextUtils.equals(
                    response.optString("state", ""), "1")) {
                MediationPrefs.saveOfferWallStyles(activity, appKey, responseString);

                offerwallStyleList = new ArrayList<>();
                for (int i = 0; i < jData.length(); i++) {
                    JSONObject offerwallStyleJO = jData.optJSONObject(i);
                    OfferStyle offerwallStyle = new OfferStyle();
                    offerwallStyle.setOfferBackEdge(offerwallStyleJO.optString("offer_back_edge"));
                    offerwallStyle.setOfferBackColor(offerwallStyleJO.optString("offer_back_col"));
                    offerwallStyle.setSubtitleBackPic(offerwallStyleJO.optString("subtitle_back_pic"));
                    offerwallStyle.setAppwallBackPic(offerwallStyleJO.optString("appwall_back_pic"));
                    offerwallStyle.setOfferTitleColor(offerwallStyleJO.optString("offer_title_col"));
                    offerwallStyle.setOverallFont(offerwallStyleJO.optString("overall_font"));
                    offerwallStyle.setPlacementId(offerwallStyleJO.optString("placement_id"));
                    offerwallStyle.setTitleFont(offerwallStyleJO.optString("title_font"));
                    offerwallStyle.setSubtitleColor(offerwallStyleJO.optString("subtitle_col"));
                    offerwallStyle.setSubtitleText(offerwallStyleJO.optString("subtitle_text"));
                    offerwallStyle.setSubtitleBackColor(offerwallStyleJO.optString("subtitle_back_col"));
                    offerwallStyle.setAppwallBackColor(offerwallStyleJO.optString("appwall_back_col"));
                    offerwallStyle.setOfferDesColor(offerwallStyleJO.optString("offer_des_col"));
                    offerwallStyle.setButtonBackColor(offerwallStyleJO.optString("button_back_col"));
                    offerwallStyle.setTitleText(offerwallStyleJO.optString("title_text"));
                    offerwallStyle.setButtonBackPic(offerwallStyleJO.optString("button_back_pic"));
                    offerwallStyle.setButtonTextColor(offerwallStyleJO.optString("btn_text_col"));
                    offerwallStyle.setButtonBackEdge(offerwallStyleJO.optString("button_back_edg"));
                    offerwallStyle.setOfferBackPic(offerwallStyleJO.optString("offer_back_pic"));
                    offerwallStyle.setCurrencyIcon(offerwallStyleJO.optString("currency_icon"));
                    offerwallStyle.setButtonUnavailableColor(offerwallStyleJO.optString("button_unavail_color"));
                    offerwallStyleList.add(offerwallStyle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return offerwallStyleList;
    }

    /**
     * Returns 0 for an empty, unparseable or ige_type-less reply.
     */
    public int parseIgeType(String responseString) {
        int supportIgeType = 0;
        try {
            if (TextUtils.isEmpty(responseString)) {
                return supportIgeType;
            }
            JSONObject response = new JSONObject(responseString);

            supportIgeType = response.optInt("ige_type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportIgeType;
    }

    /**
     * The stored value is sent as last_impression in later offer requests until a response with
     * state "1" clears it.
     */
    public static void saveShowCampaignIds(Context context, String campaignIdCsv) {

        MediationPrefs.setShowCampaignIds(context, campaignIdCsv);
    }

    // Collects cached/errored creative ids and the campaigns that have reached their show limit
    private static JSONObject buildCappedParams(Context context, int limit) {
        // Sends three id lists: cached creatives, errored creatives, and campaigns from the play
        // icon, best-offer and init/wall sets that have reached the show limit. Empty ids are
        // dropped, and an id found in several sets may appear more than once. On a JSONException
        // the object built so far is returned.
        JSONObject capped = new JSONObject();
        JSONArray limitsArray = new JSONArray();
        JSONArray cacheArray = new JSONArray();
        JSONArray errorArray = new JSONArray();
        try {
            for (String id : DataBaseStorage.getInstance(context).getCachedCreativeIds()) {
                if (!TextUtils.isEmpty(id)) {
                    cacheArray.put(id);
                }
            }

            for (String id : DataBaseStorage.getInstance(context).getErrorCreativeIds()) {
                if (!TextUtils.isEmpty(id)) {
                    errorArray.put(id);
                }
            }

            for (String id : DataBaseStorage.getInstance(context).getAllPlayIconCampaignIds()) {
                if (CappingManager.CappingResult.CAPPED_PER_COUNT == CappingManager.checkShowLimit(context, id, limit)) {
                    if (!TextUtils.isEmpty(id)) {
                        limitsArray.put(id);
                    }
                }
            }
            for (String id : DataBaseStorage.getInstance(context).getAllBestOfferCampaignIds()) {
                if (CappingManager.CappingResult.CAPPED_PER_COUNT == CappingManager.checkShowLimit(context, id, limit)) {
                    if (!TextUtils.isEmpty(id)) {
                        limitsArray.put(id);
                    }
                }
            }

            for (String id : DataBaseStorage.getInstance(context).getAllInitOfferOrAppWallCampaignIds()) {
                if (CappingManager.CappingResult.CAPPED_PER_COUNT == CappingManager.checkShowLimit(context, id, limit)) {
                    if (!TextUtils.isEmpty(id)) {
                        limitsArray.put(id);
                    }
                }
            }

            capped.put("campaignid_limit", limitsArray);
            capped.put("creativeid_cache", cacheArray);
            capped.put("creativeid_error", errorArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return capped;
        }

        return capped;
    }

    /**
     * Clears only the rewarded listener on the dispatcher.
     */
    public void removeRewardedAdListener() {
        SenLogger.d("SanObject", "removeRewardedAdListener()");
        adListener.setRewardedAdListener(null);
    }

    public void removeAdWallListener() {
        SenLogger.d("SanObject", "removeAdWallListener()");
        adListener.setAdWallListener(null);
    }

    /**
     * Read by initSdkWithIds and initOffers when they hand custom data to OfferManager, so it has
     * to be set before those calls to take effect.
     */
    public synchronized  void setCustomData(String customData) {
        this.customData = customData;
        if (activity != null) {
        }
    }

    public synchronized  String getAppKey() {
        return appKey;
    }


    public synchronized String getCustomData() {
        return customData;
    }




    /**
     * Always returns four slots: advertising id, "yes" or "no" for limited ad tracking, uuid and
     * Android id. Whatever was read before an exception is kept, and the Android id becomes "" on
     * failure.
     */
    public synchronized String[] collectAdvertisingIds(Context context) {
        boolean limitAdTrackingEnabled = false;
        String[] ids = new String[4];
        String advertisingId = "", uuid = "", android_id;
        try {
            AdvertisingIdHelper.AdInfo advertisingInfo = AdvertisingIdHelper.getAdInfo(context);
            SenLogger.d("SanObject", "advertisingId adInfo=" + advertisingInfo);
            if (advertisingInfo != null) {
                advertisingId = advertisingInfo.getId();
                limitAdTrackingEnabled = advertisingInfo.isLimitAdTrackingEnabled();
            }
            uuid = UuidProvider.getUuid(context);
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            android_id = "";
        }
        SenLogger.d("SanObject", "advertisingId=" + advertisingId
                + ", isLimitAdTrackingEnabled=" + limitAdTrackingEnabled + ", uuId=" + uuid + ", aid=" + android_id);
        ids[0] = advertisingId;
        ids[1] = limitAdTrackingEnabled ? "yes" : "no";
        ids[2] = uuid;
        ids[3] = android_id;
        return ids;
    }

    /**
     * Passed through to HttpClient with each request. Several callers pass null.
     */
    public interface OfferCallback {
        void onSuccess(String responseString);

        void onFailure(String requestString);
    }


    /**
     * Checks in order: null gives error 506, then the length must be 30 to 40 characters
     * inclusive, then only letters, digits and hyphens are allowed. The "" that readAppKey returns
     * on lookup failure is rejected by the length rule.
     */
    private ValidationResult validateAppKey(String appKey) {
        ValidationResult validationResult = new ValidationResult();
        if (appKey == null) {
            validationResult.invalidate(new SENError(506, "Init Fail - appKey is missing"));
        } else if (!lengthInRange(appKey, 30, 40)) {
            validationResult.invalidate(MessageUtils.buildInvalidValueError("appKey", appKey, "length should be between 5-10 characters"));
        } else if (!matchesAlnum(appKey)) {
            validationResult.invalidate(MessageUtils.buildInvalidValueError("appKey", appKey, "should contain only english characters and numbers"));
        }
        return validationResult;
    }

    private boolean lengthInRange(String str, int minLen, int maxLen) {
        return str != null && str.length() >= minLen && str.length() <= maxLen;
    }

    private boolean matchesAlnum(String str) {
        if (str == null) {
            return false;
        }
        // The pattern also matches an empty string, but the length check before it has already
        // rejected that.
        String regExp = "^[a-zA-Z0-9\\-]*$";
        return str.matches(regExp);
    }


    /**
     * Forwards the consent change to OfferManager.trackNetworkState, if the manager exists.
     */
    public void notifyConsentChanged(Context context, boolean consent) {
        if (offerManager != null) {
            offerManager.trackNetworkState(context, consent);
        }
    }

    /**
     * Returns a message only for pace and count caps, and null otherwise. findPlacement treats any
     * non-empty message as capped.
     */
    String buildCapMessage(String placementId, CappingManager.CappingResult result) {
        String message = null;
        if (result != null) {
            switch (result) {
                case CAPPED_PER_PACE:
                    message = "Placement " + placementId + " has reached its limit " +
                            "as defined per pace";
                    break;
                case CAPPED_PER_COUNT:
                    message = "Placement " + placementId + " has reached its capping " +
                            "limit";
                    break;
                default:
                    break;
            }
        }
        return message;
    }

    /**
     * Collects the ids of placements whose ad type is "2" and requests styles for them in one
     * call. No call is made when there are none.
     */
    public void loadWallStyles(ArrayList<PlacementInfo> placements) {
        if (placements == null || placements.size() <= 0) {
            SenLogger.d("SanObject", "placements is null no need to load WallStyle");
            return;
        }

        ArrayList<String> offerWalls = new ArrayList<>();
        for (PlacementInfo placement : placements) {
            if (TextUtils.equals(placement.getAdType(), "2")) {
                // Only placements whose ad type is "2" need wall styles.
                offerWalls.add(placement.getPlacementId());
            }
        }
        if (offerWalls.size() > 0) {
            SenLogger.d("SanObject", "load WallStyle");
            loadOfferStyles(offerWalls);
        }
    }


    /**
     * Requires a URL, a name and a positive size. The file is downloaded at high priority to a
     * temporary file in the "localVideo" directory and renamed to SAN-H5.html when complete, so a
     * partial download never carries the final name. Each call uses the same two paths, so a later
     * download replaces the earlier file.
     */
    public void downloadH5(final H5Resource h5) {

        if (h5 == null || TextUtils.isEmpty(h5.url) || TextUtils.isEmpty(h5.name) || h5.size <= 0) {
            SenLogger.d("SanObject", "H5 Controller is NOT VALID!");
            return;
        }

        Uri downloadUrl = Uri.parse(h5.url);
        final String tempPath = activity.getExternalFilesDir("localVideo").getAbsolutePath() + "/tempSAN-H5.html";
        Uri destinationUri = Uri.parse(tempPath);
        SenLogger.d("SanObject", "downloadUrl = " + h5.url);
        SenLogger.d("SanObject", "downloadUri = " + downloadUrl);
        DownloadRequest request = new DownloadRequest(downloadUrl)
                .setOptions(new DownloadOptions())
                .setTag(h5)
                .setDestinationUri(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setListener(new DownloadListener() {

                    @Override
                    public void onComplete(DownloadRequest downloadRequest) {
                        final File tempFile = new File(tempPath);
                        String filePath = tempPath.replace("tempSAN-H5.html", "SAN-H5.html");
                        final File file = new File(filePath);
                        tempFile.renameTo(file);
                    }

                    @Override
                    public void onError(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        SenLogger.d("SanObject", "downloading H5 Fail =" + errorMessage);
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                        // Only progress below 5 or above 95 is logged.
                        if (progress < 5 || progress > 95) {
                            SenLogger.d("SanObject", "downloading H5 progress =: " + progress);
                        }
                    }
                });
        DownloadManager2.getInstance().add(request);
    }


    /**
     * Returns the live config object, unlike loadConfig, which hands out a new ConfigParser once
     * one is loaded.
     */
    public ConfigParser getConfig() {
        return this.serverConfig;
    }


    /**
     * Starts the init-offer load before telling the developer that init succeeded.
     */
    @Override
    public void onInitSuccess(boolean initializedFromCache) {
        try{
            SenLogger.d("SanObject", "onInitSuccess() and prepare to load initOffers");
            initOffers();
            if (adListener != null)
                adListener.onInitSuccess(initializedFromCache);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Marks rewarded and wall availability false before forwarding the failure reason.
     */
    @Override
    public void onInitFailed(String reason) {
        try{
            SenLogger.e("SanObject", "onInitFailed(reason:" + reason + ")");
            if (adListener != null) {
                notifyAvailabilityReset(true);
                adListener.onInitFailed(reason);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onStillInProgressAfter15Secs() {
        try{
            if (adListener != null)
                adListener.onStillInProgressAfter15Secs();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends null placement ids to both availability callbacks.
     */
    private void notifyAvailabilityReset(boolean cacheCleared) {
        try{
            adListener.onRewardedAdAvailabilityChanged(null, false);
            adListener.onAdWallAvailabilityChanged(null, false, null);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The developer's reward callback fires first, then the reward details are posted in the
     * background.
     */
    public void notifyRewarded(String placementId, String currencyAmount, String currencyUnit, String campaignId, String offerId, String sessionId, String reqId, boolean withIgeType, int adType) {
        try {
            adListener.onRewardedAdRewarded(placementId, currencyAmount, currencyUnit, campaignId);
            postRewardAmountInfo(activity, placementId, currencyAmount, currencyUnit, campaignId, offerId, sessionId,
                    reqId, withIgeType, adType, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the offer is complete, only the close callback fires. Otherwise the broadcast time is
     * tracked and posted, and a non-numeric broadcast time throws, which skips the post.
     */
    public void notifyRewardedClosed(String placementId, String campaignId, String broadcastTime, String offerId, String clickUrl, String sessionId, String reqId, String offerType, boolean isOfferOnTime, boolean isOfferComplete, boolean withIgeType, int adType) {
        try {

            adListener.onRewardedAdClosed(placementId);
            SenLogger.d("SanObject", "broadcast_time=" + broadcastTime);
            if (isOfferComplete) {
                SenLogger.e("SanObject", "notifyDeveloperAdClose but NOT call viewd");
            } else {
                TrackingHelper.getInstance(activity).trackBroadcastTime(placementId, MediationPrefs.getShowUuid(activity,
                        adType), offerId, NetworkEnvironment.getNetTypeForIge(activity), offerType, sessionId,
                        Long.parseLong(broadcastTime), isOfferOnTime ? 1 : 0);
                postViewFinishedInfo(activity, placementId, campaignId, broadcastTime, offerId, sessionId, reqId, isOfferOnTime, withIgeType, adType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks the impression locally with the slot uuid and network type, then fires the impression
     * URL.
     */
    public void notifyImpression(String placementId, String campaignId, String offerId, String impressionUrl, String offerType, long broadcastTime, boolean isOfferOnTime, boolean withIgeType, int adType, String session_id, String reqid) {
        try {

            TrackingHelper.getInstance(activity).trackImpression(placementId, MediationPrefs.getShowUuid(activity, adType), offerId, offerType, broadcastTime,
                    session_id, NetworkEnvironment.getNetTypeForIge(activity));
            postImpressionInfo(activity, placementId, campaignId, impressionUrl, broadcastTime,
                    isOfferOnTime, withIgeType, adType, session_id, reqid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyRewardedEnded(String placementId) {
        try {
            adListener.onRewardedAdEnded(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without a preloaded jump URL, it fires the developer click callback, resolves the click URL
     * and opens the store when that finishes. With one, it still fires the click URL in the
     * background without jumping and opens the preloaded URL at once, or the store URL if that is
     * not a Play URL. In that case the developer click callback is not called.
     */
    public void notifyRewardedClicked(String playicon_type, String placementId, String offerName, String offerId,
            String clickUrl, String appstore_url, String packageName, String jumpUrl, String offerType,
            boolean withIgeType, int adType, String session_id, String reqid) {
        try {
            TrackingHelper.getInstance(activity).trackClicks(placementId, MediationPrefs.getShowUuid(activity, adType), offerId,
                    NetworkEnvironment.getNetTypeForIge(activity), offerType, session_id, packageName);
            SenLogger.d("SanObject", "Using clickUrl to launch GP and finalJumpUrl  playicon_type is: " + playicon_type);
            if (TextUtils.isEmpty(jumpUrl)) {

                SenLogger.d("SanObject", "Using clickUrl to launch GP and finalJumpUrl is Empty");
                adListener.onRewardedAdClicked(placementId, null);
                doGetClickUrl(playicon_type, activity, clickUrl, appstore_url, packageName, true, withIgeType, adType, session_id, reqid);
                return;
            }
            SenLogger.d("SanObject", "Using preload final JumpUrl to launch GP and jumpUrl is : " + jumpUrl);
            doGetClickUrl(playicon_type, activity, clickUrl, appstore_url, packageName, false, withIgeType, adType, session_id, reqid);
            if (!UrlUtils.isGooglePlayUrl(jumpUrl)) {
                jumpUrl = appstore_url;
            }
            SenLogger.d("SanObject", "onLastGpUrl end jump= " + clickUrl + " appstore_url: " + appstore_url);
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(Uri.parse(jumpUrl));
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyRewardedStarted(String placementId) {
        try {
            adListener.onRewardedAdStarted(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyRewardedOpened(String placementId) {
        try {
            adListener.onRewardedAdOpened(placementId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the failure, stores the error and then tries to upload all stored errors.
     */
    public void reportShowError(String placementId, ErrorData errorData, boolean withIgeType, int adType) {
        try {

            adListener.onRewardedAdShowFailed(placementId, MessageUtils.buildShowError(placementId));
            DataBaseStorage.getInstance(activity).saveError(errorData);
            postStoredErrors(activity, withIgeType, adType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the event, then tries to upload the whole stored batch. Every event therefore
     * triggers an upload attempt while the network is up.
     */
    public void saveEvent(String pid, EventAnalyzeData eventData) {
        try {
            DataBaseStorage.getInstance(activity).saveEventAnylize(eventData);
            postStoredEvents(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyAdWallOpened(String placementId, int orientation, String uuid) {
        try {
            adListener.onAdWallOpened(placementId);
            postWallViewed(activity, placementId, orientation, uuid, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to 99 when no config is loaded.
     */
    public int getConfigLimit() {
        if (serverConfig != null && serverConfig.getConfig() != null) {
            return serverConfig.getConfig().getImpressionFrequency();
        }
        return 99;
    }


    /**
     * Returns the config's material URL and requires a loaded config.
     */
    public String getServerKey() {
        return serverConfig.getConfig().getMaterialUrl();
    }

    public long getAdWallExpiry(String placementId) {
        return adWallExpiry.get(placementId).longValue();
    }

    public void setAdWallExpiry(String placementId, long expiry) {
        adWallExpiry.put(placementId, expiry);
    }

    /**
     * Receives the last URL of the redirect chain and the store URL to fall back to.
     */
    public interface UrlCallback {
        void onUrlResolved(String last, String storeUrl);
    }

    public void preloadClickUrl(final Activity context, final String clickUrl, final String appstoreUrl, final String packageName, String flag, final boolean withIgeType, int adType, String session_id, String reqid, final UrlCallback urlCallback) {

        Map<String, Object> map = new HashMap<>();
        map.put("flag", flag);
        map.put("p7", session_id);
        map.put("p29", reqid);
        map.put("uuid", MediationPrefs.getShowUuid(context, adType));
        if (withIgeType) {
            int supportIgeType = MediationPrefs.getSupportIgeType(context);
            map.put("p27", supportIgeType);
        }
        map.put("p28", NetworkEnvironment.getNetTypeForIge(context));
        String url = appendSignedParams(clickUrl, map);

        SenLogger.d("SanObject", "preLoadClickUrl url=" + url);
        if (url.startsWith("market://") || url.startsWith("https://play.google.com") || url.startsWith("intent://")) {
            String playUrl = "";
            if (url.startsWith("https://play.google.com")) {
                playUrl = url;
            }
            String referValue = extractReferrer(url);
            if (!TextUtils.isEmpty(referValue)) {
                try {
                    referValue = URLDecoder.decode(referValue, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (url.startsWith("market://") || url.startsWith("intent://")) {
                playUrl = "https://play.google.com/store/apps/details?id=" + packageName + (TextUtils.isEmpty(referValue) ? "" : "&referrer=" + referValue);
            }
            SenLogger.d(null, "ctask-do > final url : " + url + "\nrvalue : " + referValue);
            if (urlCallback != null) {
                urlCallback.onUrlResolved(playUrl, appstoreUrl);
            }
            return;
        }

        WebView webView = new WebView(context);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload forwards to the string overload so both API levels
                // share one decision.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                // Any intercepted navigation cancels the one-second reload check.
                preloadPending = false;
                preloadHandler.removeMessages(1);
                preloadHandler.removeCallbacksAndMessages(null);
                // The chain stops at the first Play URL or any scheme other than http or https.
                // The callback gets that URL, and the WebView is destroyed. Returning false lets
                // the WebView follow ordinary web redirects itself.
                if (UrlUtils.isGooglePlayUrl(url1) || (
                        !url1.startsWith("http://") && !url1.startsWith("https://"))) {
                    SenLogger.d("SanObject", "preLoadClickUrl  last=" + url1);

                    if (urlCallback != null) {
                        urlCallback.onUrlResolved(url1, appstoreUrl);
                    }
                    // the chain has ended: this click's WebView is no longer needed
                    preloadWebView = null;
                    view.destroy();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                SenLogger.d("SanObject", "preLoadClickUrl  onPageStarted=" + url);
                // Records the page being loaded and schedules the reload check one second later.
                preloadWebView = view;
                preloadUrl = url;
                preloadHandler.sendEmptyMessageDelayed(1, 1000);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                SenLogger.d("SanObject", "preLoadClickUrl finish=" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                SenLogger.d("SanObject", "webview jump onReceivedError:errorCode="
                        + errorCode + " description=" + description + " failingUrl=" + failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                SenLogger.d("SanObject", "webview jump onReceivedError new:errorCode="
                        + error.getErrorCode() + " description=" + error.getDescription().toString() + " failingUrl=" + request.getUrl().toString());
                // The newer error overload only logs, then passes on to the older overload, which
                // also only logs.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        webView.loadUrl(url);

    }

    /**
     * Does the same redirect following as preloadClickUrl but posts to the activity's UI thread,
     * so callers on any thread can use it.
     */
    public void jumpDirectToGP(final Activity activity, final String clickUrl, final String appstore_url, final UrlCallback urlCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                WebView webView = new WebView(activity);
                WebSettings ws = webView.getSettings();
                ws.setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return shouldOverrideUrlLoading(view, request.getUrl().toString());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        preloadPending = false;
                        preloadHandler.removeMessages(1);
                        preloadHandler.removeCallbacksAndMessages(null);
                        if (UrlUtils.isGooglePlayUrl(url) || (
                                !url.startsWith("http://") && !url.startsWith("https://"))) {

                            SenLogger.d("SanObject", "jumpDirectToGP  last=" + url);
                            if (urlCallback != null) {
                                urlCallback.onUrlResolved(url, appstore_url);
                            }
                            preloadWebView = null;
                            view.destroy();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        SenLogger.d("SanObject", "jumpDirectToGP start=" + url);
                        preloadWebView = view;
                        preloadUrl = url;
                        preloadHandler.sendEmptyMessageDelayed(1, 1000);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        SenLogger.d("SanObject", "jumpDirectToGP finish=" + url);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        SenLogger.d("SanObject", "jumpDirectToGP jump onReceivedError:errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        SenLogger.d("SanObject", "jumpDirectToGP jump onReceivedError new:errorCode=" + error.getErrorCode() + " description=" + error.getDescription().toString() + " failingUrl=" + request.getUrl().toString());
                        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                    }
                });

                webView.loadUrl(clickUrl);

            }
        });

    }

    /**
     * For Play or market URLs, splits on '&' and returns the text after "referrer=" in the first
     * segment that contains it; for example, "...details?id=x&referrer=utm_source%3Dy" gives
     * "utm_source%3Dy". For intent URLs, returns the adjust_reftag value up to the next ';' or
     * '#'. Otherwise returns null.
     */
    private String extractReferrer(String url) {
        String ref = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https://play.google.com") || url.startsWith("market://")) {

                String[] kvs = url.split("&");
                if (kvs != null && kvs.length > 0) {
                    for (String kv : kvs) {
                        if (kv.contains("referrer=")) {
                            int idx = kv.indexOf("referrer=") + "referrer=".length();
                            ref = kv.substring(idx);
                            break;
                        }
                    }
                }
            } else if (url.startsWith("intent://")) {
                Pattern pattern = Pattern.compile("adjust_reftag=[^;#]*");
                Matcher m = pattern.matcher(url);
                if (m.find()) {
                    ref = m.group(0);
                    ref = ref.replace("adjust_reftag=", "");
                }
            }
        }
        return ref;
    }


    /**
     * Always updates the in-memory flag, but saves it only once an activity exists. Because init
     * reloads the flag from prefs, a value set before init is lost.
     */
    public void setGdprOpen(boolean gdprOpen) {

        this.gdprOpen = gdprOpen;
        if (this.activity != null) {

            SenLogger.e("SanObject", "isGDPROpen 存储： " + gdprOpen);
            MediationPrefs.setGdpr(activity, gdprOpen);
        } else {
            SenLogger.e("SanObject", "Please call SAN.init() before your action!");
        }
    }


    public boolean isGdprOpen() {
        return this.gdprOpen;
    }

    /**
     * Marks every wall controller for the placement whose ad name equals the campaign id as
     * preloading and NOT_AVAILABLE, so that offer is not offered again.
     */
    public void earnOfferAmount(String placementId, String campaignId) {
        SenLogger.d("SanObject", "earnOfferAmmount pid=" + placementId);
        SenLogger.d("SanObject", "earnOfferAmmount campaignId=" + campaignId);
        ArrayList<OfferController> controllers = offerManager.wallOffers.get(placementId);
        SenLogger.d("SanObject", "earnOfferAmmount smashes=" + (controllers == null));
        if (controllers != null) {
            for (OfferController sc : controllers) {
                if (TextUtils.equals(campaignId, sc.getAdName())) {
                    sc.setPreloading(true);
                    sc.setState(OfferController.OfferState.NOT_AVAILABLE);
                }
            }
        }
    }

}
