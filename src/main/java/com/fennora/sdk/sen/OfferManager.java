/*
 * Fetches ad offers for placements on one background handler thread, wraps them into
 * OfferController objects and pre-downloads their media (videos, zips, play-icon and coin H5
 * pages, end cards, wall icons) into app-specific external storage, checking each file by MD5
 * before its state goes to the database or to MediationPrefs. The maps wallOffers and
 * readyPlayIconOffers are shared by the handler runnables, the download callbacks (through
 * offerCallback) and the public availability and show methods. The valid*, show* and availability
 * methods use the activity stored by initialize, so initialize or initOffersOnWifi runs first.
 * Network changes resume the Wi-Fi downloads for every placement, or cancel queued downloads when
 * the device leaves Wi-Fi. Show methods take the ready controller out of readyPlayIconOffers and
 * report the placement as no longer available.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.core.CacheFileNames;
import com.fennora.sdk.download.DownloadListener;
import com.fennora.sdk.download.DownloadManager;
import com.fennora.sdk.download.DownloadManager2;
import com.fennora.sdk.download.DownloadOptions;
import com.fennora.sdk.download.DownloadRequest;
import com.fennora.sdk.download.H5DownloadManager;
import com.fennora.sdk.environment.DeviceInfo;
import com.fennora.sdk.environment.NetworkStateReceiver;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.listener.AdWallListener;
import com.fennora.sdk.listener.PlayIconAdListener;
import com.fennora.sdk.listener.RewardedAdListener;
import com.fennora.sdk.model.AdWallCredits;
import com.fennora.sdk.model.AppDownloadItem;
import com.fennora.sdk.model.RewardedVideoConfig;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.offer.OfferStyle;
import com.fennora.sdk.utils.CommonUtils;
import com.fennora.sdk.utils.Md5Utils;
import com.fennora.sdk.utils.MessageUtils;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TrackingHelper;
import com.fennora.sdk.utils.ZipUtils;
import com.fennora.websdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Implements the network listener so that the receiver registered in trackNetworkState calls
 * onNetworkStateChanged on connectivity changes.
 */
public class OfferManager implements NetworkStateReceiver.NetworkStateListener {
    private static final String TAG = "OfferManager";
    /**
     * One HandlerThread is started by the constructor; every runnable posted by validOffers,
     * validBestOffer, validPlayIconOffer and initOffersOnWifi runs on it one after another, so two
     * fetches never overlap on this handler.
     */
    private HandlerThread handlerThread = null;
    private Activity activity;
    private Handler handler;
    private RewardedAdListener rewardedAdListener;
    private AdWallListener adWallListener;
    private PlayIconAdListener playIconAdListener;


    private String userId;
    private DownloadManager2 downloadManager;

    private DownloadManager videoDownloadManager;
    private H5DownloadManager h5DownloadManager;
    /**
     * Static, so the static download callbacks can read it. CheckAdsRunnable sets it in its
     * constructor, which means it changes when validOffers posts and not when the fetch runs. The
     * callbacks in downloadPlayIconVideo start a recheck only while it is non-empty.
     */
    private static String currentPlacementId = "INIT";
    /**
     * Holds the list from the last CheckAdsRunnable fetch and is overwritten on each run,
     * including with null when a fetch returns nothing.
     */
    private List<Offer> checkedOffers = null;

    private NetworkStateReceiver networkStateReceiver;
    /**
     * Starts as true, so the first initialize registers the network receiver; once
     * trackNetworkState(false) runs, later initialize calls keep the receiver unregistered.
     */
    private boolean networkStateTracked = true;
    /**
     * isPlayIconOfferAvailable reports false as long as this stays false, even when video and H5
     * are on disk.
     */
    public boolean playIconInitialized = false;
    /**
     * Allows one initPlayIconView retry per play-icon fetch: isPlayIconOfferAvailable clears it
     * when it retries, and PlayIconValidRunnable sets it back after each successful fetch.
     */
    public boolean playIconRestartAllowed = true;
    // 保存预加载后得url
    private String preloadJumpUrl;
    /**
     * Keeps the offer of the last play icon shown, so showPlayIconOffer can still report a click
     * after the ready entry has been removed; it is built with 0 where wrapOffers passes the
     * configured limit.
     */
    OfferController selectedOffer = new OfferController(0);
    /**
     * Wrapped offers keyed by placement id, with "INIT" for the offers loaded on Wi-Fi at startup.
     * Both maps are concurrent: download callbacks read them while the handler thread stores.
     */
    public ConcurrentHashMap<String, ArrayList<OfferController>> wallOffers = new ConcurrentHashMap<>();
    /**
     * At most one controller per placement that is ready to show. The fetch runnables remove the
     * entry before each refetch, the show methods remove it after showing, and offerCallback adds
     * it when a play-icon video finishes.
     */
    public ConcurrentHashMap<String, OfferController> readyPlayIconOffers = new ConcurrentHashMap<>();

    /**
     * Starts the worker thread and binds the handler to its looper, then takes the three download
     * singletons: DownloadManager2 for icons, H5 pages and end cards, DownloadManager for video
     * and zip offers, H5DownloadManager for play-icon videos.
     */
    public OfferManager() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        downloadManager = DownloadManager2.getInstance();
        videoDownloadManager = DownloadManager.getInstance();
        h5DownloadManager = H5DownloadManager.getInstance();
    }

    /**
     * Fetches the offer list for one placement, stores and wraps it, tells the ad wall listener,
     * queues the side assets and then runs checkOffers with isStart true, which pauses the video
     * manager before queuing on Wi-Fi.
     */
    class CheckAdsRunnable implements Runnable {
        private String placementId;

        public CheckAdsRunnable(String placementId) {
            this.placementId = placementId;
            // Written at construction, so the static field already names this placement while the
            // runnable is still waiting in the handler queue.
            OfferManager.currentPlacementId = this.placementId;
        }

        @Override
        public void run() {
            final DalveFenManager sdk = DalveFenManager.getInstance();
            SenLogger.e(TAG, "check ads begin");
            long time = System.currentTimeMillis();
            // Blocking fetch on the handler thread; an empty or null result leaves wallOffers, the
            // expiry and the listeners untouched and only logs.
            checkedOffers = sdk.fetchOffers(activity, placementId, null);
            SenLogger.e(TAG, "check ads cost=" + (System.currentTimeMillis() - time) + "," + (checkedOffers == null ? 0 : checkedOffers.size()));
            if (checkedOffers != null && checkedOffers.size() > 0) {
                // Drops any post of this same runnable instance still waiting in the handler
                // queue.
                handler.removeCallbacks(this);
                // Expiry is now plus the configured seconds in milliseconds; with 1800 seconds and
                // now = 1,000,000 the stored value is 1,000,000 + 1,800,000 = 2,800,000. The
                // availability checks compare it with the current time.
                sdk.setAdWallExpiry(placementId, System.currentTimeMillis() + sdk.getConfig().getConfig().getAdExpirySeconds() * 1000);//从sdk拉取成功资源后，设置预加载过期时间
                DataBaseStorage.getInstance(activity).refreshAvailableOffers(checkedOffers, null);
                List<OfferController> offerControllers = wrapOffers(activity, checkedOffers);//拉取成功后，封装成为OfferControllers
                // The cast holds because wrapOffers always builds an ArrayList; the put replaces
                // any earlier list for this placement.
                wallOffers.put(placementId, (ArrayList<OfferController>) offerControllers);//把拉取到的OfferControllers放进map
                if (adWallListener != null) {
                    adWallListener.onAdWallAvailabilityChanged(placementId, true, null);
                }
                // The video H5 is requested only when there is no video player page and the config
                // chain is present.
                if (!sdk.hasVideoPlayerPage() && sdk.getConfig() != null && sdk.getConfig().getConfig() != null) {
                    sdk.downloadH5(sdk.getConfig().getConfig().getVideoConfig());
                }
                // 预先下载H5界面金币领取等信息
                triggerCoinH5Download(activity, DalveFenManager.getInstance().getConfig().getConfig());
                // Icons and play-icon H5 pages are queued on DownloadManager2 with no network type
                // check; end cards need a connection but not Wi-Fi.
                triggerIconDownloads(activity, checkedOffers);
                triggerPlayIconDownloads(activity, placementId, checkedOffers);
                triggerEndcardDownloads(activity, checkedOffers);

                // Offer media themselves are queued only through triggerWifiOfferDownloads inside
                // checkOffers, so on mobile data this step queues nothing.
                checkOffers(sdk, activity, checkedOffers, placementId, true, offerCallback);

            } else {
                SenLogger.d("DataBaseStorage", "CheckOffersRunnable return offers is null or size == 0");
            }
        }
    }


    /**
     * Fetches one best offer for a placement, records it in the offline database, reuses or builds
     * its controller and announces the rewarded ad once that controller is ready offline.
     */
    class ValidBestOfferRunnable implements Runnable {
        private String placementId;

        public ValidBestOfferRunnable(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void run() {
            final DalveFenManager sdk = DalveFenManager.getInstance();
            Offer temp = sdk.fetchBestOffer(activity, placementId, 2, null);
            // Removed before the null check, so a failed fetch leaves the placement with no ready
            // offer and isPlayIconReady returns false.
            readyPlayIconOffers.remove(placementId);
            if (temp == null) {
                SenLogger.e(TAG, "ValidGetBestOfferRunnable return temp = null");
                return;
            } else {
                List<Offer> ret = new ArrayList<>();//封装成list给离线数据库
                ret.add(temp);
                DataBaseStorage.getInstance(activity).refreshAvailableBestOffer(ret, null);
                sdk.setAdWallExpiry(placementId, System.currentTimeMillis() + sdk.getConfig().getConfig().getAdExpirySeconds() * 1000);//从sdk拉取成功资源后，设置预加载过期时间
                // A controller already in wallOffers is preferred, because it carries the state
                // set by earlier download callbacks; the match is on adName, which wrapOffers sets
                // to the campaign id.
                ArrayList<OfferController> bestOffers = wallOffers.get(placementId);
                if (bestOffers != null && bestOffers.size() > 0) {
                    // The loop does not stop at the first match, so the last matching controller
                    // wins; with two controllers for campaign "k9" the second one is stored.
                    for (int i = 0; i < bestOffers.size(); i++) {
                        if (TextUtils.equals(bestOffers.get(i).getAdName(), temp.getCampaignid())) {
                            SenLogger.d(TAG, "Oh found it the best offer !");
                            readyPlayIconOffers.put(placementId, bestOffers.get(i));//把拉取成功的best offer放进smash
                        }
                    }
                } else {
                    // Without a list for this placement the offer is wrapped fresh, and its state
                    // then comes only from the database cache record.
                    List<Offer> offers = new ArrayList<>();
                    offers.add(temp);
                    List<OfferController> bestOfferControllers = wrapOffers(activity, offers);
                    if (bestOfferControllers != null && bestOfferControllers.size() > 0) {
                        readyPlayIconOffers.put(placementId, bestOfferControllers.get(0));
                    }
                }
                // The listener is called only when the controller is offline ready; otherwise the
                // entry stays in the map without a notification.
                if (readyPlayIconOffers.get(placementId) != null && readyPlayIconOffers.get(placementId).isOfflineReady()) {
                    handler.removeCallbacks(this);
                    if (rewardedAdListener != null) {
                        rewardedAdListener.onRewardedAdAvailabilityChanged(placementId, true);
                    }
                }
            }
        }
    }

    /**
     * Fetches the play-icon offer, stores it, makes sure its H5 page is downloading, replaces the
     * placement's list with this one controller and then either publishes it as ready or starts
     * its video download.
     */
    class PlayIconValidRunnable implements Runnable {
        private String placementId;

        public PlayIconValidRunnable(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void run() {
            final DalveFenManager sdk = DalveFenManager.getInstance();
            Offer temp = sdk.fetchBestOffer(activity, placementId, 3, null);//拉取playicon的offer
            readyPlayIconOffers.remove(placementId);
            if (temp == null) {
                SenLogger.e(TAG, "PlayIconValidGetBestOfferRunnable return temp = null");
                return;
            } else {
                // 1.重置标志位
                playIconRestartAllowed = true;
                // 2.更新本地数据库
                List<Offer> ret = new ArrayList<>();//封装成list给离线数据库
                ret.add(temp);
                DataBaseStorage.getInstance(activity).refreshAvailablePlayIcon(ret, null);
                List<Offer> offers = new ArrayList<>();
                offers.add(temp);

                // isPlayIconH5Ready needs the file on disk and the MD5 saved for this play-icon
                // version; a stale page with an older MD5 is downloaded again.
                if (!isPlayIconH5Ready(activity, temp.getPlayicon_h5(), temp.getPlayicon_md5(), temp.getPlayicon_version())) {
                    SenLogger.d(TAG, "startPlayIconH5  Downloading");
                    triggerPlayIconDownloads(activity, placementId, offers);
                } else {
                    SenLogger.d(TAG, "PlayIconH5 has been downloaded");
                }
                // 3.设置预加载过期时间
                sdk.setAdWallExpiry(placementId, System.currentTimeMillis() + sdk.getConfig().getConfig().getAdExpirySeconds() * 1000);//从sdk拉取成功资源后，设置预加载过期时间

                List<OfferController> bestOfferControllers = wrapOffers(activity, offers);
                // get(0) holds because offers has exactly one non-null element and wrapOffers adds
                // one controller per element.
                OfferController playIconOffer = bestOfferControllers.get(0);

                // Overwrites any offer-wall list stored for this placement with the single
                // play-icon controller.
                wallOffers.put(placementId, (ArrayList<OfferController>) bestOfferControllers);
                if (isPlayIconVideoReady(activity, temp.getCampaignid(), temp.getCreativeid(), temp.getVersion())) {
                    SenLogger.e("sanObject", " prepare to Video Exists ");
                    // The ready entry needs only the video on disk; the webview init below also
                    // waits for the H5 page, and loadPlayIconH5Cache runs that init when the page
                    // arrives later.
                    readyPlayIconOffers.put(placementId, playIconOffer);

                    if (isPlayIconH5Ready(activity, playIconOffer.getOffer().getPlayicon_h5(), playIconOffer.getOffer().getPlayicon_md5(), playIconOffer.getOffer().getPlayicon_version())) {
                        SenLogger.e(TAG, " playicon video Exists  && h5  Exists  init webview ");
                        sdk.initPlayIconView(placementId, playIconOffer);
                    }
                    playIconAdListener.onPlayIconAdAvailabilityChanged(placementId, true);
                } else {
                    SenLogger.e(TAG, " prepare to download play icon Video ");
                    // triggerOfferDownloads scans every placement in wallOffers, not just this
                    // one; when the video completes, offerCallback puts the controller into
                    // readyPlayIconOffers and notifies the play-icon listener.
                    triggerOfferDownloads(activity, wallOffers, offerCallback);
                }
            }
        }
    }

    /**
     * Runs once on Wi-Fi at startup: fetches the init offers, stores them in the database, files
     * the wrapped list under "INIT" and queues their media on Wi-Fi.
     */
    class InitOffersRunnable implements Runnable {

        @Override
        public void run() {

            DataBaseStorage.getInstance(activity).getCacheCoverBeans();
            // 预先下载H5界面金币领取等信息
            triggerCoinH5Download(activity, DalveFenManager.getInstance().getConfig().getConfig());
            List<Offer> result = DalveFenManager.getInstance().getInitOffers(activity, null);
            if (result != null && result.size() > 0) {
                SenLogger.d(TAG, "pull InitOffers resouce result = " + result.size());
                // Drops any waiting post of this same instance from the handler queue.
                handler.removeCallbacks(this);
                DataBaseStorage.getInstance(activity).initOffers(result, null);
                List<OfferController> wrappedOffers = wrapOffers(activity, result);
                // Kept under "INIT"; offerCallback updates these controllers but never moves an
                // "INIT" entry into readyPlayIconOffers.
                wallOffers.put("INIT", (ArrayList<OfferController>) wrappedOffers);
                // Re-checks Wi-Fi itself and walks all placements in wallOffers, so lists stored
                // by earlier fetches are also scanned.
                triggerWifiOfferDownloads(activity, wallOffers, offerCallback);
            } else {
                SenLogger.d(TAG, "pull InitOffers result empty ");
            }
        }
    }

    // 触发下载所有smash中尚未缓存的playicon视频
    protected static void triggerOfferDownloads(Context context, Map<String, ArrayList<OfferController>> all, OfferActionListener offerCallback) {
        // Filters run in this order for each controller: IGE type, empty resource URL, valid
        // cache, already queued; whatever is left goes to downloadPlayIconVideo, which drops every
        // type but play icon. Unlike triggerWifiOfferDownloads there is no network check.
        for (ArrayList<OfferController> offerControllers : all.values()) { //获取所有smash集合
            //遍历集合
            if (offerControllers == null || offerControllers.size() <= 0) {
                continue;
            }
            for (int i = 0; i < offerControllers.size(); i++) {
                OfferController offerController = offerControllers.get(i);
                if (offerController == null || offerController.getOffer() == null) {
                    continue;
                }
                Offer offer = offerController.getOffer();//获取smash实体
                if (offer == null || offer.getOfferType() == Offer.OFFER_TYPE_IGE) {
                    SenLogger.d(TAG, "Smash type is IGE ,no need to san_icon_dialog_download");
                    continue;
                }

                if (TextUtils.isEmpty(offer.getResourceUrl())) {
                    SenLogger.d(TAG, "Smash has no Res Url ,no need to san_icon_dialog_download");
                    continue;
                }

                if (isCacheAvailable(offerController.getOffer(), offerController.getCacheResource())) {
                    SenLogger.d(TAG, "Smash cache is available ,no need to san_icon_dialog_download");
                    continue;
                }

                if (isOfferInQueue(offer)) {
                    SenLogger.d(TAG, "Smash offer has been in san_icon_dialog_download queue ,no need to san_icon_dialog_download");
                    continue;
                }

                OfferManager.downloadPlayIconVideo(context, offer, offerCallback);
            }


        }
    }

    // 只下载playicon类型的视频，完成后重新检查当前广告位的offers
    private static void downloadPlayIconVideo(Context context, Offer offer, OfferActionListener offerCallback) {
        // Other offer types return here without logging; only play-icon offers with an http URL
        // are queued.
        if (offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
            SenLogger.d(TAG, "downloadurl=" + offer.getResourceUrl());
            if (!TextUtils.isEmpty(offer.getResourceUrl()) && offer.getResourceUrl().startsWith("http")) {
                Uri requestUri = Uri.parse(offer.getResourceUrl().replace(" ", "_"));
                // getDownloadPath returns an empty string when the ids would leave the base
                // folder, and then nothing is queued.
                String localUriStr = getDownloadPath(context, offer);
                if (TextUtils.isEmpty(localUriStr)) {
                    SenLogger.d(TAG, "Smash no cached file to san_icon_dialog_download");
                } else {
                    Uri destinationUri = Uri.parse(localUriStr);
                    if (requestUri == null) {
                        SenLogger.d(TAG, "downloadUri not valid no need to downlaod");
                    } else {
                        DownloadOptions option = new DownloadOptions();
                        DownloadRequest downloadRequest = new DownloadRequest(requestUri).setOptions(option).setTag(offer).setDestinationUri(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setListener(new DownloadListener() {

                            @Override
                            public void onComplete(DownloadRequest request) {
                                Offer offer = (Offer) request.getTag();
                                if (offer != null) {
                                    String srcFile = request.getDestinationUri().toString();
                                    String offerMd5 = offer.getMdfive();
                                    // The downloaded file is checked against the offer MD5 and
                                    // deleted on a mismatch, so a corrupt file never stays where
                                    // isCacheAvailable looks.
                                    boolean md5Matches = Md5Utils.checkMd5(srcFile, offerMd5);
                                    if (!md5Matches) {
                                        SenLogger.d(TAG, "Md5 valid return false campaignid is " + offer.getCampaignid() + "\nsrcFile=" + srcFile + "\nofferMd5=" + offerMd5);
                                        FileUtils.deleteFile(srcFile);
                                    }
                                    boolean unZipRet = false;
                                    // The zip is unpacked only after its MD5 matched. An mp4
                                    // counts as unpacked whatever its MD5, so success is always md5Matches
                                    // && unZipRet, and any other file ending fails.
                                    if (request.getDestinationUri().toString().endsWith(".zip") && md5Matches) {
                                        unZipRet = ZipUtils.unzip(new File(request.getDestinationUri().toString()), null);
                                        if (!unZipRet) {
                                            SenLogger.e(TAG, "unzip Error");
                                            FileUtils.deleteFile(srcFile);
                                        }
                                    } else if (request.getDestinationUri().toString().endsWith(".mp4")) {
                                        unZipRet = true;
                                    }
                                    // The record is rebuilt from the offer, with the cache path
                                    // pointing at the same destination the download wrote to.
                                    AppDownloadItem cacheBean = buildCacheResource(context, offer);
                                    // Status 0 is the only one isCacheAvailable accepts, so the 4
                                    // written on a failed check lets the next scan queue the offer
                                    // again.
                                    if (md5Matches && unZipRet) {
                                        cacheBean.setStatusDownload(0);
                                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheBean, 0);
                                    } else {
                                        cacheBean.setStatusDownload(4);
                                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheBean, 4);
                                    }
                                    // The callback updates the matching controllers in wallOffers
                                    // and, for play icons outside "INIT", the ready map.
                                    if (offerCallback != null) {
                                        offerCallback.onOfferActionWithFlag(offer.getCampaignid(), cacheBean, md5Matches && unZipRet);
                                    }
                                    // Unlike downloadOffer, every completion and every error here
                                    // starts a recheck of the database offers on a new thread.
                                    if (!TextUtils.isEmpty(OfferManager.currentPlacementId)) {
                                        recheckOffersAsync(context, offerCallback);
                                    }
                                }
                            }

                            @Override
                            public void onError(DownloadRequest request, int errorCode, String errorMsg) {
                                // Error 1008, logged as a cancellation, writes no status, calls no
                                // callback and starts no recheck.
                                if (errorCode == 1008) {
                                    SenLogger.e(TAG, " ERROR_DOWNLOAD_CANCELLED=" + errorCode);
                                } else {
                                    SenLogger.e(TAG, "onDownloadFailed=" + request.getUri());
                                    Offer offer = (Offer) request.getTag();
                                    if (offer != null) {
                                        AppDownloadItem cacheBean = buildCacheResource(context, offer);
                                        // Status 1 is stored and onOfferAction sets the matching
                                        // controllers to NOT_AVAILABLE.
                                        cacheBean.setStatusDownload(1);
                                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheBean, 1);
                                        if (offerCallback != null) {
                                            offerCallback.onOfferAction(offer.getCampaignid(), cacheBean);
                                        }
                                        if (!TextUtils.isEmpty(OfferManager.currentPlacementId)) {
                                            recheckOffersAsync(context, offerCallback);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                                if (progress < 3 || progress > 98) {
                                    String url = "";
                                    try {
                                        url = request.getUri().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SenLogger.d("DataBaseStorage", new StringBuilder("downloading progress =").append(url.startsWith("http") ? url.substring(url.lastIndexOf("/")) : request.getId()).append("=: ").append(progress).toString());
                                }
                            }
                        });
                        // Queued on H5DownloadManager, the same manager isOfferInQueue asks for
                        // play-icon offers, so a second scan sees this request as in the queue.
                        H5DownloadManager.getInstance().add(downloadRequest);
                    }
                }
            } else {
                SenLogger.d(TAG, "downloadurl not valid no need to downlaod");
            }
        }
    }

    // 在新线程中用数据库里的offers重新检查当前广告位
    private static void recheckOffersAsync(final Context context, final OfferActionListener offerCallback) {
        // Each call starts a new plain thread; it reads the database offers and currentPlacementId
        // when it runs and passes isStart false, so the video manager is not paused.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkOffers(DalveFenManager.getInstance(), context, DataBaseStorage.getInstance(context).getAllOffers(2), OfferManager.currentPlacementId, false, offerCallback);
            }
        }).start();
    }

    /**
     * 在wifi环境下触发下载
     *
     * @param context
     * @param all
     * @param offerCallback
     */
    public static void triggerWifiOfferDownloads(Context context, Map<String, ArrayList<OfferController>> all, OfferActionListener offerCallback) {
        // The type string is compared with "wifi"; any other value, or no connection, makes the
        // whole scan return at once.
        String network = DeviceInfo.getNetworkType(context);
        if (!MediationPrefs.isNetworkConnected(context) || !TextUtils.equals(network, "wifi")) {
            SenLogger.d("DataBaseStorage", "Smash no need to san_icon_dialog_download caused by network status");
            return;
        }
        // Same filter chain as triggerOfferDownloads, but every type except IGE that passes goes
        // to downloadOffer, which picks the manager by type.
        for (ArrayList<OfferController> offerControllers : all.values()) { //获取所有smash集合
            if (offerControllers == null || offerControllers.size() <= 0) {
                continue;
            }
            for (int i = 0; i < offerControllers.size(); i++) {
                OfferController offerController = offerControllers.get(i);
                if (offerController == null || offerController.getOffer() == null) {
                    continue;
                }

                Offer offer = offerController.getOffer();
                if (offer == null || offer.getOfferType() == Offer.OFFER_TYPE_IGE) {
                    SenLogger.d("DataBaseStorage", "Smash type is IGE ,no need to download");
                    continue;
                }

                if (TextUtils.isEmpty(offer.getResourceUrl())) {
                    SenLogger.d("DataBaseStorage", "Smash has no Res Url ,no need to download");
                    continue;
                }

                if (isCacheAvailable(offerController.getOffer(), offerController.getCacheResource())) {
                    SenLogger.d("DataBaseStorage", "Smash cache is available ,no need to download");
                    continue;
                }

                if (isOfferInQueue(offer)) {
                    SenLogger.d("DataBaseStorage", "Smash offer has been in ownload queue ,no need to download");
                    continue;
                }
                SenLogger.d("DataBaseStorage", "Smash offer real down : " + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion());
                OfferManager.downloadOffer(context, offer, offerCallback);
            }
        }
    }

    protected static void triggerEndcardDownloads(Context context, List<Offer> offers) {
        SenLogger.d(TAG, "triggerEndcardsDownload");
        DeviceInfo.getNetworkType(context);
        if (!MediationPrefs.isNetworkConnected(context)) {
            SenLogger.d(TAG, "endcard no need to caused by network status");
            return;
        }
        // Keyed by end card id, so offers sharing an id yield one download; a later offer
        // overwrites an earlier one, so the last offer's URL and MD5 are used.
        HashMap<String, Offer> endcardMap = new HashMap<>();
        for (Offer offer : offers) {
            endcardMap.put(offer.getEndcardId(), offer);
        }
        Set<String> endcardIdSet = endcardMap.keySet();
        for (String endcardId : endcardIdSet) {
            Offer offer = endcardMap.get(endcardId);
            if (offer == null) {
                continue;
            }
            String endcardMd5 = offer.getEndcardMd5();
            // A null or empty id or MD5 skips the entry, which also covers the null key the map
            // can hold.
            if (TextUtils.isEmpty(endcardId) || TextUtils.isEmpty(endcardMd5)) {
                SenLogger.d(TAG, "endcard no need to caused by endCardId or md5 is null");
                continue;
            }
            // Only state 64 from DownloadManager2 lets the end card proceed; every other value is
            // skipped as already downloading.
            int state = DownloadManager2.getInstance().query(offer.getEndcardUrl());
            if (state != 64) {
                SenLogger.d(TAG, "endcard no need to caused by has been downloading");
                continue;
            }
            // getEndcardPath returns an empty string when the id would leave the end card folder,
            // for example "../x".
            String localUriStr = getEndcardPath(context, endcardId);
            if (TextUtils.isEmpty(localUriStr)) {
                SenLogger.d(TAG, "endcard no need to caused by endCardId is not valid");
                continue;
            }
            File endcardFile = new File(localUriStr);
            // Kept when the zip exists and MediationPrefs holds this same MD5 for the id; a new
            // MD5 for the same id forces a fresh download.
            if (endcardFile != null && endcardFile.exists() && TextUtils.equals(endcardMd5, MediationPrefs.getEndCard(context, endcardId))) {
                SenLogger.d(TAG, "endcard no need to caused by has been downloaded");
                continue;
            }
            // The stale zip and its unpacked folder (the path without ".zip", for example
            // ".../id/data") are deleted first, because loadEndcardCache refuses to start when the
            // file already exists.
            if(endcardFile.exists()){
                FileUtils.deleteFile(localUriStr);
                FileUtils.deleteDirectory(localUriStr.replace(".zip",""));
            }
            loadEndcardCache(context, offer);
        }
    }

    /**
     * 遍历offers，判断是否需要预加载icon
     *
     * @param context
     * @param offers
     */
    protected static void triggerIconDownloads(Context context, List<Offer> offers) {
        SenLogger.d(TAG, "triggerIconsDownload");
        // Icons need only a non-empty URL, state 64 and no file at the icon path; there is no MD5
        // check and no network check.
        for (Offer offer : offers) {
            if (offer == null) {
                continue;
            }
            if (TextUtils.isEmpty(offer.getWallIcon())) {
                SenLogger.e(TAG, "icon no need to caused by icon is null");
                continue;
            }
            int state = DownloadManager2.getInstance().query(offer.getWallIcon());
            if (state != 64) {
                SenLogger.e(TAG, "icon no need to caused by has been downloading");
                continue;
            }
            File iconFile = new File(getWallIconPath(context, offer));
            if (iconFile != null && iconFile.exists()) {
                SenLogger.d(TAG, "icon no need to caused by has been downloaded");
                continue;
            }
            loadIconCache(context, offer);
        }
    }

    /**
     * Queues the play-icon H5 page of each offer unless its URL or MD5 is empty, it is already
     * queued, or the file exists with this MD5 saved for the offer's play-icon version.
     */
    protected static void triggerPlayIconDownloads(Context context, String placementId, List<Offer> offers) {
        SenLogger.d(TAG, "triggerPlayIconDownload");
        for (Offer offer : offers) {
            if (offer != null) {
                String url = offer.getPlayicon_h5();
                String md5 = offer.getPlayicon_md5();
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                    SenLogger.d(TAG, "playiconH5 no need to caused by playiconH5 is null");
                    continue;
                }
                int state = DownloadManager2.getInstance().query(offer.getPlayicon_h5());
                if (state != 64) {
                    SenLogger.d(TAG, "playiconH5 no need to caused by has been downloading");
                    continue;
                }
                // The file name is appended to the folder path with nothing in between, the same
                // concatenation isPlayIconH5Ready uses, so both refer to one file.
                String localUriStr = getPlayIconH5Path(context, offer.getPlayicon_h5());
                File iconFile = new File(localUriStr);
                if (iconFile != null && iconFile.exists() && TextUtils.equals(md5, MediationPrefs.getPlayIconH5(context, offer.getPlayicon_version()))) {
                    SenLogger.d(TAG, "playiconH5 no need to caused by has been downloaded");
                    continue;
                }

                loadPlayIconH5Cache(context, placementId, offer);
            }
        }
    }

    /**
     * Handles the single coin H5 page from the video config; a null config does nothing.
     */
    protected static void triggerCoinH5Download(Context context, RewardedVideoConfig videoConfig) {
        SenLogger.d(TAG, "triggerCoinH5Download");
        if (videoConfig != null) {
            String url = videoConfig.getCoinH5Url();
            String md5 = videoConfig.getCoinH5Md5();
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                SenLogger.d(TAG, "CoinH5 no need to caused by playiconH5 is null");
                return;
            }
            int state = DownloadManager2.getInstance().query(url);
            if (state != 64) {
                SenLogger.d(TAG, "CoinH5 no need to caused by has been downloading");
                return;
            }
            String localUriStr = getCoinH5Path(context, url);
            File iconFile = new File(localUriStr);
            // The coin page MD5 lives in MediationPrefs under the fixed key "1", the same key
            // loadCoinH5Cache writes, so a new MD5 in the config forces a new download.
            if (iconFile != null && iconFile.exists() && TextUtils.equals(md5, MediationPrefs.getCoinCard(context, "1"))) {
                SenLogger.d(TAG, "CoinH5 no need to caused by has been downloaded");
                return;
            }
            loadCoinH5Cache(context, videoConfig);
        }
    }

    /**
     * Downloads one play-icon H5 page with high priority on DownloadManager2; the placement id is
     * captured for the webview init done on completion.
     */
    private static void loadPlayIconH5Cache(Context context, String placementId, Offer offer) {
        String relUrl = offer.getPlayicon_h5();
        SenLogger.d(TAG, "loadPlayIconH5Cache url=" + relUrl);
        Uri requestUri = Uri.parse(relUrl);
        if (requestUri == null) {
            SenLogger.d(TAG, "loadPlayIconH5Cache not valid no need to downlaod");
            return;
        }
        String localUriStr = getPlayIconH5Path(context, relUrl);

        Uri destinationUri = Uri.parse(localUriStr);
        if (destinationUri == null) {
            SenLogger.d(TAG, "destinationUri not valid no need to downlaod");
            return;
        }
        DownloadOptions option = new DownloadOptions();
        DownloadRequest downloadRequest = new DownloadRequest(requestUri).setOptions(option).setTag(offer).setDestinationUri(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setListener(new DownloadListener() {
            @Override
            public void onComplete(DownloadRequest request) {
                SenLogger.d(TAG, "down playicon_h5 complete =" + request.getUri().toString());
                Offer offer = (Offer) request.getTag();
                if (offer != null) {
                    String srcFile = request.getDestinationUri().toString();
                    String offerMd5 = offer.getPlayicon_md5();
                    // On a mismatch the file is deleted and nothing is saved, so the next trigger
                    // sees no file and queues the page again.
                    boolean md5Matches = Md5Utils.checkMd5(srcFile, offerMd5);
                    if (!md5Matches) {
                        SenLogger.d(TAG, "playCoin_h5 Md5 valid return false campaignid is " + offer.getCampaignid() + "\nsrcFile=" + srcFile + "\nplayiconMd5=" + offerMd5);
                        FileUtils.deleteFile(srcFile);
                    }
                    if (md5Matches) {
                        // The MD5 is saved under the play-icon version, which isPlayIconH5Ready
                        // and triggerPlayIconDownloads compare against.
                        MediationPrefs.savePlayIconH5(context, offer.getPlayicon_version(), offer.getPlayicon_md5());
                        // When the video is already on disk, a fresh controller is wrapped for the
                        // init; the one in readyPlayIconOffers, if any, is not touched here.
                        if (isPlayIconVideoReady(context, offer.getCampaignid(), offer.getCreativeid(), offer.getVersion())) {//h5和video都已存在，补充init操作
                            List<Offer> offers = new ArrayList<>();
                            offers.add(offer);
                            List<OfferController> bestOfferControllers = wrapOffers(context, offers);
                            OfferController playIconOffer = bestOfferControllers.get(0);
                            SenLogger.e(TAG, " playicon h5 Exists && video Exists  init webview ");
                            DalveFenManager.getInstance().initPlayIconView(placementId, playIconOffer);
                        }
                    }
                }
            }

            @Override
            public void onError(DownloadRequest request, int errorCode, String errorMsg) {
                SenLogger.d(TAG, "down playCoin_h5 FAIL =" + request.getUri().toString());
                Offer offer = (Offer) request.getTag();
                if (offer != null) {
                    // A failed download only removes the partial file; nothing is saved, so the
                    // next trigger retries.
                    FileUtils.deleteFile(request.getDestinationUri().toString());
                }
            }

            @Override
            public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                if (progress < 3 || progress > 98) {
                    String url = "";
                    try {
                        url = request.getUri().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SenLogger.d(TAG,
                            new StringBuilder("down playCoin_h5 progress =").append(url.startsWith("http") ? url.substring(url.lastIndexOf("/")) : request.getId()).append("=: ").append(progress).toString());
                }
            }
        });
        DownloadManager2.getInstance().add(downloadRequest);
    }

    /**
     * Downloads the coin H5 page named in the video config; the config itself is the request tag
     * so the callbacks can read its MD5.
     */
    private static void loadCoinH5Cache(Context context, RewardedVideoConfig videoConfig) {
        String relUrl = videoConfig.getCoinH5Url();
        SenLogger.d(TAG, "appwall_coin_url =" + relUrl);
        Uri requestUri = Uri.parse(videoConfig.getCoinH5Url());
        if (requestUri == null) {
            SenLogger.d(TAG, "loadPlayIconH5Cache not valid no need to downlaod");
            return;
        }
        String localUriStr = getCoinH5Path(context, relUrl);

        Uri destinationUri = Uri.parse(localUriStr);
        if (destinationUri == null) {
            SenLogger.d(TAG, "destinationUri not valid no need to downlaod");
            return;
        }
        DownloadOptions option = new DownloadOptions();
        DownloadRequest downloadRequest = new DownloadRequest(requestUri).setOptions(option).setTag(videoConfig).setDestinationUri(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setListener(new DownloadListener() {
            @Override
            public void onComplete(DownloadRequest request) {
                SenLogger.d(TAG, "down playicon_h5 complete =" + request.getUri().toString());
                RewardedVideoConfig videoConfig = (RewardedVideoConfig) request.getTag();
                if (videoConfig != null) {
                    String srcFile = request.getDestinationUri().toString();
                    String offerMd5 = videoConfig.getCoinH5Md5();
                    boolean md5Matches = Md5Utils.checkMd5(srcFile, offerMd5);
                    if (!md5Matches) {
                        SenLogger.d(TAG, "playicon_h5 Md5 valid return false \nsrcFile=" + srcFile + "\nplayiconMd5=" + offerMd5);
                        FileUtils.deleteFile(srcFile);
                    }
                    if (md5Matches) {
                        // Saved only after a matching MD5, under the same key "1" that
                        // triggerCoinH5Download compares.
                        MediationPrefs.saveCoinCard(context, "1", videoConfig.getCoinH5Md5());
                    }
                }
            }

            @Override
            public void onError(DownloadRequest request, int errorCode, String errorMsg) {
                SenLogger.d(TAG, "down playicon_h5 FAIL =" + request.getUri().toString());
                RewardedVideoConfig videoConfig = (RewardedVideoConfig) request.getTag();
                if (videoConfig != null) {
                    // Removes the partial file so the existence check in triggerCoinH5Download
                    // does not treat it as downloaded.
                    FileUtils.deleteFile(request.getDestinationUri().toString());
                }
            }

            @Override
            public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                if (progress < 3 || progress > 98) {
                    String url = "";
                    try {
                        url = request.getUri().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SenLogger.d(TAG,
                            new StringBuilder("down playicon_h5 progress =").append(url.startsWith("http") ? url.substring(url.lastIndexOf("/")) : request.getId()).append("=: ").append(progress).toString());
                }
            }
        });
        DownloadManager2.getInstance().add(downloadRequest);
    }

    /**
     * Downloads a wall icon to the local_cover folder; unlike the other assets there is no MD5
     * check on completion.
     */
    private static void loadIconCache(Context context, Offer offer) {
        String relUrl = offer.getWallIcon();

        SenLogger.d(TAG, "loadIconCache url=" + relUrl);
        Uri requestUri = Uri.parse(relUrl);
        if (requestUri == null) {
            SenLogger.d(TAG, "loadIconCache not valid no need to downlaod");
            return;
        }
        String localUriStr = getWallIconPath(context, offer);

        Uri destinationUri = Uri.parse(localUriStr);
        if (destinationUri == null) {
            SenLogger.d(TAG, "destinationUri not valid no need to downlaod");
            return;
        }
        DownloadOptions option = new DownloadOptions();
        DownloadRequest downloadRequest = new DownloadRequest(requestUri).setOptions(option).setTag(offer).setDestinationUri(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setListener(new DownloadListener() {
            @Override
            public void onComplete(DownloadRequest request) {
                SenLogger.d(TAG, "down icon complete =" + request.getUri().toString());
                String srcFile = request.getDestinationUri().toString();
                // The icon record stores the file path as its cover path and the completion time as
                // both its create and update time.
                AdWallCredits iconBean = new AdWallCredits();
                iconBean.setCoverPath(srcFile);
                iconBean.setCreateTime(System.currentTimeMillis() + "");
                iconBean.setUpdateTime(System.currentTimeMillis() + "");
                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(iconBean, 1);
            }

            @Override
            public void onError(DownloadRequest request, int errorCode, String errorMsg) {
                SenLogger.d(TAG, "down icon FAIL =" + request.getUri().toString());
                Offer offer = (Offer) request.getTag();
                if (offer != null) {
                    // Removing the partial file matters because triggerIconDownloads treats any
                    // existing file as downloaded.
                    FileUtils.deleteFile(request.getDestinationUri().toString());
                }
            }

            @Override
            public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                if (progress < 3 || progress > 98) {
                    String url = "";
                    try {
                        url = request.getUri().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SenLogger.d(TAG,
                            new StringBuilder("down icon progress =").append(url.startsWith("http") ? url.substring(url.lastIndexOf("/")) : request.getId()).append("=: ").append(progress).toString());
                }
            }
        });
        DownloadManager2.getInstance().add(downloadRequest);
    }

    /**
     * Downloads the end card zip for the offer's end card id; the id is read once here and used
     * again in the completion callback.
     */
    private static void loadEndcardCache(Context context, Offer offer) {
        String endcardId = offer.getEndcardId();
        String relUrl = offer.getEndcardUrl();
        SenLogger.d(TAG, "loadEndcardCache url=" + relUrl);
        Uri requestUri = Uri.parse(relUrl);
        if (requestUri == null) {
            SenLogger.d(TAG, "endcardUrl not valid no need to downlaod");
            return;
        }
        String localUriStr = getEndcardPath(context, endcardId);
        File localFile = null;
        try {
           localFile = new File(localUriStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns without queuing when the path is empty or the file already exists;
        // triggerEndcardDownloads deletes stale files before calling here.
        if (TextUtils.isEmpty(localUriStr) || (localFile != null && localFile.exists())) {
            SenLogger.d(TAG, "endcard no cached file to san_icon_dialog_download");
            return;
        }

        Uri destinationUri = Uri.parse(localUriStr);
        if (destinationUri == null) {
            SenLogger.d(TAG, "destinationUri not valid no need to downlaod");
            return;
        }
        DownloadOptions option = new DownloadOptions();
        DownloadRequest downloadRequest = new DownloadRequest(requestUri).setOptions(option).setTag(offer).setDestinationUri(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setListener(new DownloadListener() {
            @Override
            public void onComplete(DownloadRequest request) {
                Offer offer = (Offer) request.getTag();
                if (offer != null) {
                    String srcFile = request.getDestinationUri().toString();
                    String offerMd5 = offer.getEndcardMd5();
                    boolean md5Matches = Md5Utils.checkMd5(srcFile, offerMd5);
                    if (!md5Matches) {
                        SenLogger.d(TAG, "endcard Md5 valid return false campaignid is " + offer.getCampaignid() + "\nsrcFile=" + srcFile + "\nofferMd5=" + offerMd5);
                        FileUtils.deleteFile(srcFile);
                    }
                    boolean unZipRet = false;
                    // Only a zip with a matching MD5 is unpacked; there is no mp4 branch, and
                    // getEndcardPath always ends in data.zip.
                    if (request.getDestinationUri().toString().endsWith(".zip") && md5Matches) {
                        unZipRet = ZipUtils.unzip(new File(request.getDestinationUri().toString()), null);
                        if (!unZipRet) {
                            SenLogger.e(TAG, "unzip Error");
                            FileUtils.deleteFile(srcFile);
                        }
                    }
                    if (md5Matches && unZipRet) {
                        // The MD5 saved under the end card id is what triggerEndcardDownloads
                        // compares to decide the card is already present.
                        MediationPrefs.saveEndCard(context, endcardId, offerMd5);
                    }
                }
            }

            @Override
            public void onError(DownloadRequest request, int errorCode, String errorMsg) {
                Offer offer = (Offer) request.getTag();
                if (offer != null) {
                    // Removing the partial file lets the next trigger pass the existence check and
                    // try again.
                    FileUtils.deleteFile(request.getDestinationUri().toString());
                }
            }

            @Override
            public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                if (progress < 3 || progress > 98) {
                    String url = "";
                    try {
                        url = request.getUri().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SenLogger.d(TAG, new StringBuilder("down Endcard progress =").append(url.startsWith("http") ? url.substring(url.lastIndexOf("/")) : request.getId()).append("=: ").append(progress).toString());
                }
            }
        });
        DownloadManager2.getInstance().add(downloadRequest);
    }

    /**
     * Queues the main media of an offer; the priority is NORMAL, unlike the HIGH used by every
     * other request built here.
     */
    protected static void downloadOffer(Context context, Offer offer, OfferActionListener offerCallback) {
        Uri requestUri = null;
        // Only IVE, video and play-icon offers get a request URI; any other type keeps it null and
        // returns at the null check after the path is computed.
        if (offer.getOfferType() == Offer.OFFER_TYPE_IVE || offer.getOfferType() == Offer.OFFER_TYPE_VIDEO || offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) { //zip or mp4 or playiconVideo
            SenLogger.d(TAG, "downloadurl=" + offer.getResourceUrl());
            if (TextUtils.isEmpty(offer.getResourceUrl()) || !offer.getResourceUrl().startsWith("http")) {
                SenLogger.d(TAG, "downloadurl not valid no need to downlaod");
                return;
            }
            String relUrl = offer.getResourceUrl().replace(" ", "_");
            requestUri = Uri.parse(relUrl);
        }

        String localUriStr = getDownloadPath(context, offer);
        if (TextUtils.isEmpty(localUriStr)) {
            SenLogger.d(TAG, "Smash no cached file to san_icon_dialog_download");
            return;
        }

        Uri destinationUri = Uri.parse(localUriStr);
        if (requestUri == null) {
            SenLogger.d(TAG, "downloadUri not valid no need to downlaod");
            return;
        }
        DownloadOptions option = new DownloadOptions();
        DownloadRequest downloadRequest = new DownloadRequest(requestUri).setOptions(option).setTag(offer).setDestinationUri(destinationUri).setPriority(DownloadRequest.Priority.NORMAL).setListener(new DownloadListener() {

            @Override
            public void onComplete(DownloadRequest request) {
                Offer offer = (Offer) request.getTag();
                if (offer != null) {
                    String srcFile = request.getDestinationUri().toString();
                    String offerMd5 = offer.getMdfive();
                    boolean md5Matches = Md5Utils.checkMd5(srcFile, offerMd5);
                    if (!md5Matches) {
                        SenLogger.d(TAG, "Md5 valid return false campaignid is " + offer.getCampaignid() + "\nsrcFile=" + srcFile + "\nofferMd5=" + offerMd5);
                        FileUtils.deleteFile(srcFile);
                    }
                    boolean unZipRet = false;
                    if (request.getDestinationUri().toString().endsWith(".zip") && md5Matches) {
                        unZipRet = ZipUtils.unzip(new File(request.getDestinationUri().toString()), null);
                        if (!unZipRet) {
                            SenLogger.e(TAG, "unzip Error");
                            FileUtils.deleteFile(srcFile);
                        }
                    } else if (request.getDestinationUri().toString().endsWith(".mp4")) {
                        unZipRet = true;
                    }
                    // Status 0 on success and 4 on a failed MD5 or unpack feed isCacheAvailable on
                    // the next scan; unlike downloadPlayIconVideo, no recheck follows.
                    AppDownloadItem cacheBean = buildCacheResource(context, offer);
                    if (md5Matches && unZipRet) {

                        cacheBean.setStatusDownload(0);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheBean, 0);
                    } else {

                        cacheBean.setStatusDownload(4);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheBean, 4);
                    }
                    if (offerCallback != null) {
                        offerCallback.onOfferActionWithFlag(offer.getCampaignid(), cacheBean, md5Matches && unZipRet);
                    }
                }
            }

            @Override
            public void onError(DownloadRequest request, int errorCode, String errorMsg) {
                // Error 1008, logged as a cancellation, only logs; other errors store status 1 and
                // mark the matching controllers NOT_AVAILABLE.
                if (errorCode == 1008) {
                    SenLogger.e(TAG, " ERROR_DOWNLOAD_CANCELLED=" + errorCode);
                } else {
                    SenLogger.e(TAG, errorCode + " onDownloadFailed=" + request.getUri());
                    Offer offer = (Offer) request.getTag();
                    if (offer != null) {
                        AppDownloadItem cacheBean = buildCacheResource(context, offer);
                        cacheBean.setStatusDownload(1);
                        DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheBean, 1);
                        if (offerCallback != null) {
                            offerCallback.onOfferAction(offer.getCampaignid(), cacheBean);
                        }
                    }
                }
            }

            @Override
            public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                if (progress < 3 || progress > 98) {
                    String url = "";
                    try {
                        url = request.getUri().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SenLogger.d(TAG, new StringBuilder("downloading progress =").append(url.startsWith("http") ? url.substring(url.lastIndexOf("/")) : request.getId()).append("=: ").append(progress).toString());
                }
            }
        });
        // The manager chosen here matches the one isOfferInQueue asks for each type, so queued
        // requests are recognized on the next scan.
        if(offer.getOfferType()==Offer.OFFER_TYPE_PLAY_ICON){
            H5DownloadManager.getInstance().add(downloadRequest);
        }else{
            DownloadManager.getInstance().add(downloadRequest);
        }
    }

    /**
     * Video and play-icon offers use "video.mp4", IVE offers "data.zip"; for offer "c1"/"k9"/"3"
     * of video type the result is <ext>/localVideo/c1_k9_3/video.mp4. Any other type, or an empty
     * folder, gives an empty string.
     */
    private static String getDownloadPath(Context ctx, Offer offer) {
        String ret = "";
        String dir = getDownloadDir(ctx, offer);
        if (TextUtils.isEmpty(dir)) {
            return ret;
        }
        if (offer.getOfferType() == Offer.OFFER_TYPE_VIDEO) {
            ret = dir + "/video.mp4";
        } else if (offer.getOfferType() == Offer.OFFER_TYPE_IVE) {
            ret = dir + "/data.zip";
        } else if (offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
            ret = dir + "/video.mp4";
        }
        return ret;
    }

    /**
     * Each offer gets its own folder named creativeid_campaignid_version under a folder per type;
     * a type outside these three returns an empty string.
     */
    private static String getDownloadDir(Context ctx, Offer offer) {
        String ret = "";
        File baseDir = null;
        if (offer.getOfferType() == Offer.OFFER_TYPE_VIDEO) {
            baseDir = ctx.getExternalFilesDir("localVideo");
            ret = baseDir.getAbsolutePath() + "/" + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (offer.getOfferType() == Offer.OFFER_TYPE_IVE) {
            baseDir = ctx.getExternalFilesDir("localZip");
            ret = baseDir.getAbsolutePath() + "/" + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
        } else if (offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
            baseDir = ctx.getExternalFilesDir("localPlayIconVideo");
            ret = baseDir.getAbsolutePath() + "/" + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion();
        }
        // A folder built from ids that leaves the base, such as creative id "../x", is cleared so
        // no download goes outside the app folder.
        if (baseDir != null && !isInsideDir(baseDir, ret)) {
            ret = "";
        }
        return ret;
    }

    /**
     * Compares canonical paths and requires the base path plus a separator as prefix, so neither
     * the base itself nor a sibling like "localVideo2" counts as inside; an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, String path) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same path scheme as isPlayIconH5Ready, with the name from CacheFileNames appended directly.
     */
    private static String getPlayIconH5Path(Context ctx, String url) {
        String fileName = CacheFileNames.fromUrl(url);
        return ctx.getExternalFilesDir("localPlayIconH5").getAbsolutePath() + fileName;
    }

    private static String getCoinH5Path(Context ctx, String url) {
        String fileName = CacheFileNames.fromUrl(url);
        return ctx.getExternalFilesDir("localCoinH5").getAbsolutePath() + fileName;
    }

    /**
     * Each end card has its own folder holding data.zip; an id that leaves the base folder gives
     * an empty string.
     */
    private static String getEndcardPath(Context ctx, String endcardId) {
        File baseDir = ctx.getExternalFilesDir("localEndcard");
        String ret = baseDir.getAbsolutePath() + "/" + endcardId + "/data.zip";
        if (!isInsideDir(baseDir, ret)) {
            return "";
        }
        return ret;
    }

    private static String getWallIconPath(Context ctx, Offer offer) {
        String fileName = CacheFileNames.fromUrl(offer.getWallIcon());
        // Unlike the H5 paths, a separator is placed between folder and file name here.
        return ctx.getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Checks only that the video file exists at the play-icon layout; there is no MD5 or status
     * check, and an empty campaign, creative or version id gives false.
     */
    public static boolean isPlayIconVideoReady(Context ctx, String campaignId, String creativeId, String versionCode) {
        boolean ret = false;
        File videoFile = null;
        if (!TextUtils.isEmpty(campaignId) && !TextUtils.isEmpty(creativeId) && !TextUtils.isEmpty(versionCode)) {
            // This must match the type 4 layout in getDownloadDir, which is
            // creativeid_campaignid_version, so creativeId comes first here.
            final String videoPath = ctx.getExternalFilesDir("localPlayIconVideo").getAbsolutePath() + "/" + creativeId + "_" + campaignId + "_" + versionCode + "/video.mp4";
            videoFile = new File(videoPath);
        }
        if (videoFile != null && videoFile.exists()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Filters out IGE offers, caps the list by cumulative size for real placements, wraps the rest
     * and queues their media on Wi-Fi.
     */
    public static void checkOffers(DalveFenManager sdk, Context activity, List<Offer> offers, String placementId, boolean isStart, OfferActionListener offerCallback) {
        List<Offer> filterOffers = new ArrayList<>();
        SenLogger.d("DataBaseStorage", "CheckOffersRunnable  offers is size == " + offers.size());
        if (offers != null && offers.size() != 0) {
            String limitSize;
            if (sdk.getConfig() != null && sdk.getConfig().getConfig() != null) {
                // The limits are strings parsed as doubles; without a config they fall back to
                // "30" and "0".
                limitSize = sdk.getConfig().getConfig().getCacheSizeLimit();
            } else {
                limitSize = "30";
            }
            String controlLimit;
            if (sdk.getConfig() != null && sdk.getConfig().getConfig() != null) {
                controlLimit = sdk.getConfig().getConfig().getControlLimit();
            } else {
                controlLimit = "0";
            }
            // The cap is cache limit plus control limit, for example 30 + 5 = 35.
            Double totalLimit = CommonUtils.preciseAdd(Double.parseDouble(limitSize), Double.parseDouble(controlLimit));
            SenLogger.d("DataBaseStorage", "CheckOffersRunnable  limitsSize: " + limitSize + " control_limit: " + controlLimit + " total_limit" + totalLimit);

            double total_size = 0;

            for (Offer offer : offers) {
                if (offer.getOfferType() != Offer.OFFER_TYPE_IGE) {
                    // "INIT" takes every non-IGE offer with no size cap.
                    if (TextUtils.equals(placementId, "INIT")) {
                        filterOffers.add(offer);
                    } else {
                        // Sizes add up in list order and the loop stops at the first offer that
                        // pushes the sum above the cap; with sizes 20, 10, 8 and cap 35 the sums
                        // are 20, 30, 38, so the third and all later offers are dropped even if
                        // smaller. A sum equal to the cap still passes.
                        total_size = CommonUtils.preciseAdd(total_size, Double.parseDouble(offer.getApp_size()));
                        if (CommonUtils.compareDoubles(total_size, totalLimit) > 0) {
                            break;
                        }
                        filterOffers.add(offer);
                    }
                }
            }
            SenLogger.d("DataBaseStorage", "CheckOffersRunnable  offers is not IGE == " + filterOffers.size());

            if (TextUtils.equals(placementId, "INIT")) {
                List<OfferController> offerControllers = wrapOffers(activity, filterOffers);
                HashMap<String, ArrayList<OfferController>> all = new HashMap<>();
                all.put(placementId, (ArrayList<OfferController>) offerControllers);
                triggerWifiOfferDownloads(activity, all, offerCallback);
            } else {
                if (isStart) {
                    // Only a start from CheckAdsRunnable pauses the video manager; rechecks after
                    // each download pass false and leave running downloads alone.
                    DownloadManager.getInstance().pauseAll();
                    SenLogger.d("DataBaseStorage", "CheckOffersRunnable  offers is not IGE and pauseAll down== ");
                }
                SenLogger.d("DataBaseStorage", "CheckOffersRunnable  offers is not IGE and start down== " + filterOffers.size());
                for (Offer offer : filterOffers) {
                    SenLogger.d("DataBaseStorage", "CheckOffersRunnable  offers is  start down== " + offer.getCreativeid() + "_" + offer.getCampaignid() + "_" + offer.getVersion());
                }
                List<OfferController> offerControllers = wrapOffers(activity, filterOffers);
                HashMap<String, ArrayList<OfferController>> all = new HashMap<>();
                // A temporary map holding only this placement, so the Wi-Fi scan looks at these
                // new controllers and not at wallOffers; their cache state comes from the
                // database.
                all.put(placementId, (ArrayList<OfferController>) offerControllers);
                triggerWifiOfferDownloads(activity, all, offerCallback);
            }
        } else {
            SenLogger.d("DataBaseStorage", "offers == null ||  offers size == 0");
        }
    }

    /**
     * @param context
     * @param offers  从sdk中获取下来的offers
     * @return 将offers作为参数包装成OfferControllers
     */
    public static List<OfferController> wrapOffers(Context context, List<Offer> offers) {
        List<OfferController> offerControllers = new ArrayList<OfferController>();
        // A null list yields an empty list.
        for (int i = 0; offers != null && i < offers.size(); i++) {
            Offer offer = offers.get(i);
            OfferController offerController = new OfferController(DalveFenManager.getInstance().getConfigLimit());
            // Each controller gets the database cache record for its offer, and AVAILABLE only
            // when isCacheAvailable accepts that record.
            AppDownloadItem cacheBean = DataBaseStorage.getInstance(context).getCacheResouceByOffer(offer);
            // adName is the campaign id; offerCallback and ValidBestOfferRunnable match
            // controllers on it.
            offerController.adName = offer.getCampaignid();
            offerController.setOffer(offer);
            offerController.setCacheResource(cacheBean);
            offerController.setState(isCacheAvailable(offerController.getOffer(), offerController.getCacheResource()) ? OfferController.OfferState.AVAILABLE : OfferController.OfferState.NOT_AVAILABLE);
            offerControllers.add(offerController);
        }
        return offerControllers;
    }

    /**
     * Receives the results of downloadOffer and downloadPlayIconVideo and applies them to the
     * controllers stored in wallOffers, matched by campaign id.
     */
    public OfferActionListener offerCallback = new OfferActionListener() {

        @Override
        public void onOfferActionWithFlag(String adName, AppDownloadItem cacheBean, boolean flag) {
            // Walks every placement; the break stops only the inner loop, so a campaign listed
            // under several placements is updated in each of them.
            for (String key : wallOffers.keySet()) {
                ArrayList<OfferController> offers = wallOffers.get(key);
                for (int i = 0; offers != null && i < offers.size(); i++) {
                    if (TextUtils.equals(offers.get(i).getAdName(), adName)) {
                        // flag false, from a failed MD5 or unpack, sets UNZIP_FAIL rather than
                        // NOT_AVAILABLE.
                        offers.get(i).setState(flag ? OfferController.OfferState.AVAILABLE : OfferController.OfferState.UNZIP_FAIL);
                        offers.get(i).setCacheResource(cacheBean);
                        // Only play-icon controllers outside "INIT" become ready; the same
                        // finished video under "INIT" is updated but not published.
                        if (!TextUtils.equals(key, "INIT") && offers.get(i).getOffer().getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
                            readyPlayIconOffers.put(key, offers.get(i));
                            //判断是否有H5
                            if (isPlayIconH5Ready(activity, offers.get(i).getOffer().getPlayicon_h5(), offers.get(i).getOffer().getPlayicon_md5(), offers.get(i).getOffer().getPlayicon_version())) {
                                SenLogger.e(TAG, " playicon video Exists  && h5 Exists  init webview ");
                                DalveFenManager.getInstance().initPlayIconView(key, offers.get(i));
                            }
                            if (playIconAdListener != null) {
                                playIconAdListener.onPlayIconAdAvailabilityChanged(key, true);
                            }
                        }
                        break;
                    }
                }

            }
        }

        @Override
        public void onOfferAction(String adName, AppDownloadItem cacheBean) {
            // A download error leaves the first matching controller in each placement
            // NOT_AVAILABLE with the status 1 record attached.
            for (ArrayList<OfferController> offers : wallOffers.values()) {
                for (int i = 0; offers != null && i < offers.size(); i++) {
                    if (TextUtils.equals(offers.get(i).getAdName(), adName)) {
                        offers.get(i).setState(OfferController.OfferState.NOT_AVAILABLE);
                        offers.get(i).setCacheResource(cacheBean);
                        break;
                    }
                }
            }
        }

    };

    /**
     * Each setter replaces the previous listener.
     */
    public void setRewardedAdListener(RewardedAdListener listener) {
        rewardedAdListener = listener;
    }

    public void setAdWallListener(AdWallListener listener) {
        adWallListener = listener;
    }

    public void setPlayIconAdListener(PlayIconAdListener listener) {
        playIconAdListener = listener;
    }

    /**
     * 记录userId和activity
     * 用户同意时注册网络监听receiver（trackNetworkState）
     *
     * @param activity
     * @param appKey
     * @param userId
     */
    public synchronized void initialize(Activity activity, String appKey, String userId) {
        SenLogger.d(TAG, "mOffers(appKey: " + appKey + ", userId: " + userId + ")");
        this.userId = userId;
        this.activity = activity;
        // Registers the receiver only when tracking is on; repeated calls do not register twice,
        // because trackNetworkState checks for an existing receiver.
        trackNetworkState(activity, networkStateTracked);
    }

    /**
     * 用户同意时注册网络监听receiver，不同意时注销
     */
    public synchronized void trackNetworkState(Context context, boolean track) {
        networkStateTracked = track;
        // Registered and unregistered on the application context, so the receiver is not bound to
        // the activity passed in.
        if (track && networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver(context, this);
            context.getApplicationContext().registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } else if (!track && networkStateReceiver != null) {
            context.getApplicationContext().unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }

    /**
     * 初始化后，在wifi环境下，拉取预加载offers
     *
     * @param activity
     * @param appKey
     * @param userId
     */
    public synchronized void initOffersOnWifi(Activity activity, String appKey, String userId) {
        // initialize runs first so this.activity is set before the network checks below.
        initialize(activity, appKey, userId);

        String network = DeviceInfo.getNetworkType(this.activity);
        if (!MediationPrefs.isNetworkConnected(this.activity) || !TextUtils.equals(network, "wifi")) {
            SenLogger.e(TAG, "network is not Connected or not Wifi, DONT initOffer");
            return;
        } else {
            // Posted with a 1000 ms delay, and only when the device is on Wi-Fi at call time.
            handler.postDelayed(new InitOffersRunnable(), 1000);
        }
    }

    /**
     * 此方法拉取offers，并完成一系列操作
     *
     * @param placementId
     */
    public void validOffers(String placementId) {
        SenLogger.d(TAG, "validOffers()");
        // The connection check runs on the caller's thread; offline, nothing is posted and
        // currentPlacementId keeps its old value.
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }
        handler.post(new CheckAdsRunnable(placementId));
    }

    public void validBestOffer(String placementId) {
        // Offline, nothing is posted and the current ready entry stays as it is.
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }
        handler.post(new ValidBestOfferRunnable(placementId));
    }

    public void validPlayIconOffer(String placementId) {
        // Offline, nothing is posted and the ready entry and wallOffers stay as they are.
        if (!MediationPrefs.isNetworkConnected(activity)) {
            return;
        }
        handler.post(new PlayIconValidRunnable(placementId));
    }

    /**
     * 展示视屏
     *
     * @param placementId
     */
    public synchronized void showRewardedAd(String placementId) {
        SenLogger.d(TAG, "OfferManager:showRewardedAd(placeid: " + placementId + ")");
        if (!MediationPrefs.isNetworkConnected(activity)) {//网络是否可达
            SenLogger.e(TAG, "showRewardedAd network not available!");
            rewardedAdListener.onRewardedAdShowFailed(placementId, MessageUtils.noInternetError("Rewarded Video"));
            return;
        }
        // With no ready controller it only logs; no listener is called.
        if (readyPlayIconOffers == null || readyPlayIconOffers.get(placementId) == null) {
            SenLogger.e(TAG, "showRewardedAd mReadyRewardedSmash not ready!");
            return;
        }
        String offerStyleStr = "";
        OfferStyle offerStyle = DalveFenManager.getInstance().getOfferStyle(placementId);
        if (offerStyle != null) {
            offerStyleStr = offerStyle.getCoinIconUrl();
        }
        readyPlayIconOffers.get(placementId).show(activity, placementId, false, offerStyleStr, 0, 0, -1, 0);
        // The entry is removed after show, so another validBestOffer is needed before the
        // placement is ready again.
        readyPlayIconOffers.remove(placementId);
        rewardedAdListener.onRewardedAdAvailabilityChanged(placementId, false);

    }

    public void showOfferWall(String placementId, String layoutType, String uuid) {
        // Opens the offer wall with the user id stored by initialize.
        OfferWallActivity.start(activity, placementId, userId, layoutType, uuid);
    }

    public void setPreloadJumpUrl(String url) {
        preloadJumpUrl = url;
    }


    /***
     * 进入预加载url
     * @param activity
     * @param placementId
     * @param sourceId
     * @param offer
     */
    public void preloadClickUrl(Activity activity, String placementId, String sourceId, Offer offer) {
        // Each preload gets a new session id on the offer, and the stored jump URL is cleared
        // first so a show during resolution never uses a URL from an earlier preload.
        String newSessionId = UUID.randomUUID().toString();
        offer.setNewSessionId(newSessionId);
        preloadJumpUrl = "";
        TrackingHelper.getInstance(activity).trackClicks(placementId, sourceId, offer.getOfferid(), DeviceInfo.getEnvironmentInfo(activity), "4", newSessionId, "6");
        DalveFenManager.getInstance().preloadClickUrl(activity, offer.getAdClickUrl(), offer.getAppstore_url(), offer.getPkg_name(), "-1", false, 2, offer.getNewSessionId(), offer.getSession_id(), new DalveFenManager.UrlCallback() {

            @Override
            public void onUrlResolved(String finalJumpUrl, String clickResponse) {
                // Runs when DalveFenManager resolves the click; showPlayIconOffer reads this value
                // for key "1".
                preloadJumpUrl = finalJumpUrl;
                SenLogger.d(TAG, "playicon 2 preload finalJumpUrl " + preloadJumpUrl);
            }
        });
    }

    /**
     * 打开GP展示
     *
     * @param placementId
     */
    public void showPlayIconOffer(String placementId, String key) {
        SenLogger.d(TAG, "OfferManager:showPlayIconOffer(placeid: " + placementId + ")");
        // Offline, it returns with no tracking and no listener call.
        if (!MediationPrefs.isNetworkConnected(activity)) {
            SenLogger.e(TAG, "showPlayIconOffer network not available!");

            return;
        }
        SenLogger.d(TAG, "get preload url=" + preloadJumpUrl);
        if (readyPlayIconOffers != null && readyPlayIconOffers.get(placementId) != null) {
            SenLogger.e(TAG, "Using clickUrl to launch GP first");
            // The offer is copied into selectedOffer so the fallback branch below can reuse it
            // after the entry is removed.
            OfferController offerController = readyPlayIconOffers.get(placementId);
            selectedOffer.setOffer(offerController.getOffer());
            // Reported flag is 1, except for key "1" where it is 0.
            int is_preload = 1;
            if ("1".equals(key)) {
                is_preload = 0;
            }
            reportPlayIconClick(placementId, offerController.getOffer().getOfferid(), offerController.getOffer().getCampaignid(), is_preload);

            String offerStyleStr = "";
            OfferStyle offerStyle = DalveFenManager.getInstance().getOfferStyle(placementId);
            if (offerStyle != null) {
                offerStyleStr = offerStyle.getCoinIconUrl();
            }

            // Key "1" reports the click and forwards the preloaded jump URL; any other key shows
            // the ad instead.
            if ("1".equals(key)) {
                String clickUrl = selectedOffer.getOffer().getAdClickUrl();
                TrackingHelper.getInstance(activity).trackIbClick(placementId, MediationPrefs.getShowUuid(activity, 2), selectedOffer.getOffer().getNewSessionId(), 0);
                DalveFenManager.getInstance().notifyRewardedClicked(key, placementId, selectedOffer.getOffer().getCampaignid(), selectedOffer.getOffer().getOfferid(), clickUrl, selectedOffer.getOffer().getAppstore_url(), "7", preloadJumpUrl, "4", false, 2, selectedOffer.getOffer().getNewSessionId(), selectedOffer.getOffer().getSession_id());
            } else {
                TrackingHelper.getInstance(activity).trackIbClick(placementId, MediationPrefs.getShowUuid(activity, 2), selectedOffer.getOffer().getNewSessionId(), 1);
                // 展示广告
                readyPlayIconOffers.get(placementId).show(activity, placementId, false, offerStyleStr, 0, 0, -1, 2);
            }

            // 触发广告已点击接口给游戏方.
            playIconAdListener.onPlayIconAdClicked(placementId, readyPlayIconOffers.get(placementId).getOffer().getCampaignid());
            // Removed after the click and reported as unavailable, so a new fetch is needed before
            // the next show.
            readyPlayIconOffers.remove(placementId);
            playIconAdListener.onPlayIconAdAvailabilityChanged(placementId, false);
        } else {
            // Without a ready entry, the offer from the last show is reused: it reports flag 0 and
            // passes the preloaded URL for key "1" or the stored final jump URL otherwise. With no
            // earlier show it only logs.
            if (selectedOffer != null && selectedOffer.getOffer() != null) {
                String clickUrl = selectedOffer.getOffer().getAdClickUrl();
                reportPlayIconClick(placementId, selectedOffer.getOffer().getOfferid(), selectedOffer.getOffer().getCampaignid(), 0);
                SenLogger.e(TAG, "Using clickUrl to launch GP second： " + clickUrl);
                TrackingHelper.getInstance(activity).trackIbClick(placementId, MediationPrefs.getShowUuid(activity, 2), selectedOffer.getOffer().getNewSessionId(), 0);
                if ("1".equals(key)) {
                    DalveFenManager.getInstance().notifyRewardedClicked(key, placementId, selectedOffer.getOffer().getCampaignid(), selectedOffer.getOffer().getOfferid(), clickUrl, selectedOffer.getOffer().getAppstore_url(), "7", preloadJumpUrl, "4", true, 2, selectedOffer.getOffer().getNewSessionId(), selectedOffer.getOffer().getSession_id());
                } else {
                    DalveFenManager.getInstance().notifyRewardedClicked(key, placementId, selectedOffer.getOffer().getCampaignid(), selectedOffer.getOffer().getOfferid(), clickUrl, selectedOffer.getOffer().getAppstore_url(), "7", MediationPrefs.getFinalJumpUrl(activity), "4", true, 2, selectedOffer.getOffer().getNewSessionId(), selectedOffer.getOffer().getSession_id());
                }
                playIconAdListener.onPlayIconAdClicked(placementId, selectedOffer.getOffer().getCampaignid());
            }
            SenLogger.e(TAG, "showPlayIconOffer mReadyRewardedSmash not ready!");
        }
    }

    /**
     * Builds an "ibclick" event from the common parameters plus placement, offer, campaign and the
     * preload flag; any exception is printed so the click flow continues.
     */
    private void reportPlayIconClick(String placementId, String offerid, String campaignid, int preload) {
        try {
            JSONObject data = CommonParams.getInstance().getParamsJson();
            data.put("uuid", MediationPrefs.getShowUuid(activity, 2));
            data.put("placement_id", placementId);
            data.put("offer_id", offerid);
            data.put("campaign_id", campaignid);
            data.put("flag", preload);
            DalveFenManager.getInstance().saveEvent(placementId, new EventAnalyzeData("ibclick", 4, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: a record whose version equals the offer's, the MD5 of the cached file,
     * status 0, the file on disk and, for IVE offers, data/index.html beside the zip; for
     * .../c1_k9_3/data.zip that is .../c1_k9_3/data/index.html. The first failed check returns
     * false.
     */
    private static boolean isCacheAvailable(Offer offer, AppDownloadItem cacheBean) {
        if (cacheBean == null || !TextUtils.equals(offer.getVersion(), cacheBean.getVersion())) {
            SenLogger.d(TAG, "Smash cache is not available ,step 1: cacheBean is null || version is different" + offer.getVersion());
            return false;
        }
        SenLogger.d(TAG, "Smash cache is " + offer.getVersion() + " cacheVsersion: " + cacheBean.getVersion());

        //验证MD5
        if (!Md5Utils.checkMd5(cacheBean.getCachePath(), offer.getMdfive())) {
            SenLogger.d(TAG, "Smash cache is not available ,step 1-1: CachePath is MD5 is different " + cacheBean.getCachePath() + " MD5: " + offer.getMdfive());
            return false;
        }

        //        验证cacheBean的状态
        if (cacheBean.getStatusDownload() != 0) {
            SenLogger.d(TAG, "Smash cache is not available ,step 2: cacheBean status is not success");
            return false;
        }

        //        验证cache文件是否存在
        File cacheZip = new File(cacheBean.getCachePath());
        if (cacheZip == null || !cacheZip.exists()) {
            SenLogger.d(TAG, "Smash cache is not available ,step 3: cache file not exist");
            return false;
        }
//        验证index文件是否存在
        if (offer.getOfferType() == Offer.OFFER_TYPE_IVE) {
            File indexFile = new File(cacheZip.getParentFile().getAbsolutePath() + "/data/index.html");
            if (indexFile == null || !indexFile.exists()) {
                SenLogger.d(TAG, "Smash cache is not available ,step 4: index file not exist");
                return false;
            }
        }
        SenLogger.d(TAG, "Smash cache is end " + true);
        return true;
    }

    /**
     * Asks the manager downloadOffer uses for each type; any other type counts as 64, that is, not
     * in a queue.
     */
    private static boolean isOfferInQueue(Offer offer) {
        //是否正在下载
        int state = 0;
        if (offer.getOfferType() == Offer.OFFER_TYPE_IVE || offer.getOfferType() == Offer.OFFER_TYPE_VIDEO) {
            state = DownloadManager.getInstance().query(offer.getResourceUrl());
        } else if (offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
            state = H5DownloadManager.getInstance().query(offer.getResourceUrl());
        } else {
            state = 64;
        }
        if (state != 64) {
            return true;
        }
        return false;
    }


    /**
     * Ready means a stored controller, not capped, and an expiry strictly after now; an expiry
     * equal to now returns false here while isOfferWallAvailable still accepts it.
     */
    public boolean isPlayIconReady(String placementId) {
        if (readyPlayIconOffers == null || readyPlayIconOffers.get(placementId) == null) {
            return false;
        } else if (CappingManager.getOfferCappingStatus(activity, readyPlayIconOffers.get(placementId)) != CappingManager.CappingResult.NOT_CAPPED) {
            return false;
        } else if ((DalveFenManager.getInstance().getAdWallExpiry(placementId) <= System.currentTimeMillis())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each failure reports a reason to tracking: 2 for a missing or empty list, 3 for an expired
     * preload; expiry equal to now still counts as available.
     */
    public boolean isOfferWallAvailable(String placementId, String uuid) {
        if (wallOffers == null) {
            TrackingHelper.getInstance(activity).trackAppwallShowFail(placementId, uuid, 2);
            SenLogger.e(TAG, "isOfferWallAvailable false cause by No Smash map");
            return false;
        } else if (wallOffers.get(placementId) == null) {
            TrackingHelper.getInstance(activity).trackAppwallShowFail(placementId, uuid, 2);
            SenLogger.e(TAG, "isOfferWallAvailable false cause by No Smash pid");
            return false;
        } else if (wallOffers.get(placementId).size() <= 0) {
            TrackingHelper.getInstance(activity).trackAppwallShowFail(placementId, uuid, 2);
            SenLogger.e(TAG, "isOfferWallAvailable false cause by Smash pid is empty");
            return false;
        } else if ((DalveFenManager.getInstance().getAdWallExpiry(placementId) < System.currentTimeMillis())) {
            TrackingHelper.getInstance(activity).trackAppwallShowFail(placementId, uuid, 3);
            SenLogger.e(TAG, "isOfferWallAvailable false cause by Over timer from preload stamp");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks run in order and the first failure returns false; the failure is reported to tracking
     * only when a session id is given.
     */
    public boolean isPlayIconOfferAvailable(String placementId, String sessionId) {
        if (readyPlayIconOffers == null) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 5);
            }
            SenLogger.e(TAG, "isPlayIconOfferAvailable false cause by No Smash map");
            return false;
        } else if (readyPlayIconOffers.get(placementId) == null) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 2);
            }
            SenLogger.e(TAG, "isPlayIconOfferAvailable false cause by No Smash pid");
            return false;
        } else if (readyPlayIconOffers.get(placementId).getOffer() == null) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 1);
            }
            SenLogger.e(TAG, "isPlayIconOfferAvailable false cause by Smash offerben is null ");
            return false;
        }else if (CappingManager.getOfferCappingStatus(activity, readyPlayIconOffers.get(placementId)) != CappingManager.CappingResult.NOT_CAPPED) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 5);
            }
            SenLogger.e(TAG, "isPlayIconOfferAvailable false  ad  OVER CAP LIMIT! max ");
            return false;

        } else if ((DalveFenManager.getInstance().getAdWallExpiry(placementId) < System.currentTimeMillis())) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 4);
            }
            SenLogger.e(TAG, "isPlayIconOfferAvailable false cause by Over timer from preload stamp");
            return false;
        }

        else if (TextUtils.isEmpty(readyPlayIconOffers.get(placementId).getOffer().getPlayicon_h5())) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 5);
            }
            SenLogger.e(TAG, "isPlayIconOfferAvailable false cause by  two show playicon  h5 is null ");
            return false;
        } else if (readyPlayIconOffers.get(placementId).getOffer() != null && !isPlayIconH5Ready(activity, readyPlayIconOffers.get(placementId).getOffer().getPlayicon_h5(), readyPlayIconOffers.get(placementId).getOffer().getPlayicon_md5(), readyPlayIconOffers.get(placementId).getOffer().getPlayicon_version())) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 3);
            }
            SenLogger.e(TAG, "checkPlayIconH5Exists false cause by   playicon  h5 no Exists ");
            return false;
        } else if ((readyPlayIconOffers.get(placementId).getOffer() != null && !readyPlayIconOffers.get(placementId).isOfflineReady())
                || (readyPlayIconOffers.get(placementId).getOffer() != null && !isPlayIconVideoReady(activity, readyPlayIconOffers.get(placementId).getOffer().getCampaignid(), readyPlayIconOffers.get(placementId).getOffer().getCreativeid(), readyPlayIconOffers.get(placementId).getOffer().getVersion()))) {
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 2);
            }
            SenLogger.e(TAG, " checkPlayIconVideoExists ||  isMediationAvailable false  cause by  video no Exists ");
            return false;
        } else if (!playIconInitialized) {
            if (playIconRestartAllowed) {
                playIconRestartAllowed = false;
                DalveFenManager sdk = DalveFenManager.getInstance();
                sdk.initPlayIconView(placementId, readyPlayIconOffers.get(placementId));
                SenLogger.e(TAG, " isPlayIconOfferAvailable  false   restartInitPlayIcon  ");
            }
            if (!TextUtils.isEmpty(sessionId)) {
                TrackingHelper.getInstance(activity).trackIbImpFail(placementId, sessionId, 5);
            }
            SenLogger.e(TAG, " isPlayIconOfferAvailable  false  cause by  isInitPlayIcon  = " + playIconInitialized);
            return false;
        }

        return true;
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        SenLogger.d(TAG, "Network Availability Changed To: " + isConnected);
        // On Wi-Fi the downloads resume for every placement. On any other network, or with no
        // connection, both asset managers cancel everything and the video manager gets
        // cancelAllNotHigh.
        if (isConnected) {
            String network = DeviceInfo.getNetworkType(activity);
            if (TextUtils.equals(network, "wifi")) {
                SenLogger.d(TAG, "Network state Changed To wifi =" + network);
                // Resumes across every placement in wallOffers, including "INIT".
                triggerWifiOfferDownloads(activity, wallOffers, offerCallback);
            } else {
                SenLogger.d(TAG, "Network state Changed To NOT WIFI " + network);
                downloadManager.cancelAll();
                h5DownloadManager.cancelAll();
                videoDownloadManager.cancelAllNotHigh();
            }

        } else {
            downloadManager.cancelAll();
            h5DownloadManager.cancelAll();
            videoDownloadManager.cancelAllNotHigh();
        }
    }

    /**
     * srcUrl is set only for video, IVE and play-icon offers; the cache path is the same path
     * getDownloadPath gives the download, so isCacheAvailable checks the file that was written.
     */
    private static AppDownloadItem buildCacheResource(Context context, Offer offer) {
        AppDownloadItem cacheBean = new AppDownloadItem();
        if (offer.getOfferType() == Offer.OFFER_TYPE_VIDEO || offer.getOfferType() == Offer.OFFER_TYPE_IVE || offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
            cacheBean.setSrcUrl(offer.getResourceUrl());
        }
        cacheBean.setStampUpdate(System.currentTimeMillis());
        cacheBean.setCachePath(getDownloadPath(context, offer));
        cacheBean.setVersion(offer.getVersion());
        cacheBean.setCampaignid(offer.getCampaignid());
        cacheBean.setCreativeid(offer.getCreativeid());
        cacheBean.setOfferType(offer.getOfferType());
        cacheBean.setApp_size(offer.getApp_size());
        return cacheBean;
    }

    // 判断playicon h5 是否存在
    public boolean isPlayIconH5Ready(Context ctx, String url, String md5, String versionCode) {
        String h5Path = "";
        File h5File = null;
        // An empty URL leaves the file null, so the result is false.
        if (!TextUtils.isEmpty(url)) {
            String fileName = CacheFileNames.fromUrl(url);
            h5Path = ctx.getExternalFilesDir("localPlayIconH5").getAbsolutePath() + fileName;
            h5File = new File(h5Path);
        }
        // True only when the file exists and the MD5 saved for this play-icon version equals the
        // given MD5; a saved MD5 for another version does not count.
        return h5File != null && h5File.exists() && (TextUtils.equals(md5, MediationPrefs.getPlayIconH5(ctx, versionCode)));
    }

}
