/*
 * Shows a placement's offer wall as a list or a grid, chosen by the placement's app-wall type, and
 * tracks how the user uses it. onCreate reads the placement and its style and styles the header
 * views. setupList wires the adapter and fills it from the shared wallOffers map, leaving out
 * offers at their show cap. Clicks, first-screen clicks and finished scrolls are counted in fields
 * that the close button reports before finishing. On each resume a delayed message looks for a
 * pending item and plays a reward effect: a local H5 page fed by sendRewardInit, or a view
 * animation.
 */
package com.fennora.sdk.sen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.CommonParams;
import com.fennora.sdk.R;
import com.fennora.sdk.download.ImageDownloadTask;
import com.fennora.sdk.events.EventAnalyzeData;
import com.fennora.sdk.model.PlacementInfo;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.offer.OfferStyle;
import com.fennora.sdk.utils.DensityUtil;
import com.fennora.sdk.utils.ImpressionReporter;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TrackingHelper;
import com.fennora.websdk.activity.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfferWallActivity extends BaseActivity {
    String iconH5Url;
    ImageDownloadTask coverTask;
    WebSettings webSettings;
    private String placementId = "";
    private String uuid;
    /**
     * Checked in the click listener before show() is called with the activity.
     */
    private WeakReference<OfferWallActivity> activityRef;
    private final String tag = "OfferWallActivity";
    private ImageView rootContainer;
    private ImageView tipBgView;

    /**
     * Defaults to "1" (vertical list, portrait) when the placement is not found; "1" and "2" give
     * a list, "3" and "4" a grid.
     */
    private String layoutType = "1";//样式类型
    /**
     * Derived in onCreate from the layout type and also passed to show() and notifyAdWallOpened.
     */
    private int orientationType = 1;//横竖屏（1是竖屏，0是横屏）

    private TextView titleView;
    private TextView tipsView;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private OfferWallAdapter offerAdapter;
    private OfferStyle placementConfig = null;
    /**
     * Set on each item click and read by sendRewardInit for the reward amount passed to the H5
     * page.
     */
    private OfferController clickedOffer;


    private int clickTotalNum = 0;//点击总次数
    /**
     * Counts clicks on items that were visible on the first layout; it is reset to 0 each time it
     * is tracked when scrolling stops.
     */
    private int firstClickTotalNum = 0;//头部点击次数
    /**
     * Incremented each time scrolling settles into the idle state, so one drag or fling adds one.
     */
    private int scrollStateCount = 0;
    private int childCount = 0;//列表List可显示个数
    /**
     * Stays 0 until recordVisibleItems runs after setup; while it is 0, no click counts as a
     * first-screen click.
     */
    private int lastItemPosition = 0;//最后个可显示项的位置
    private int firstItemPosition = 0;//第一个可显示项的位置
    /**
     * Base for the stay time that the close button reports.
     */
    private long startTime;
    /**
     * Empty unless a coin icon URL is configured; sendRewardInit passes it to the page only once
     * the file exists.
     */
    String coinIconPath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SenLogger.d(tag, "onCreate()" + (savedInstanceState == null));
        // These are the extras that start() puts; the "userid" extra is not read here.
        placementId = getIntent().getStringExtra("placementId");
        uuid = getIntent().getStringExtra("uuid");
        PlacementInfo placement = DalveFenManager.getInstance().findPlacement(placementId);
        if (placement != null) {
            layoutType = placement.getAppWallType();
            // Types "1" and "3" are portrait and any other type is landscape, the same split
            // start() uses to pick the activity.
            boolean isPort = TextUtils.equals(layoutType, "3") || TextUtils.equals(layoutType, "1");
            orientationType = isPort?1:0;
        }
        setContentView(R.layout.sansdk_layout_offerwall);
        startTime = System.currentTimeMillis();
        MediationPrefs.saveShowUuid(this, 1, uuid);


        placementConfig = DalveFenManager.getInstance().getOfferStyle(placementId);
        if (placementConfig != null && placementConfig.getCoinIconUrl() != null && !TextUtils.isEmpty(placementConfig.getCoinIconUrl())) {
            coverTask = new ImageDownloadTask(this, placementConfig.getCoinIconUrl());
            // The download runs asynchronously, so the file at coinIconPath may not exist yet when
            // the page asks for it.
            coverTask.execute();
            // Built from the icon URL's file name under the local_cover directory, joined with a
            // separator.
            coinIconPath = getExternalFilesDir("local_cover").getAbsolutePath() + File.separator + ImageDownloadTask.getFileName(placementConfig.getCoinIconUrl());

        }

        activityRef = new WeakReference<OfferWallActivity>(this);
        rootContainer = (ImageView) findViewById(R.id.root_container);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        tipBgView = (ImageView) findViewById(R.id.iv_tipbg);
        titleView = (TextView) findViewById(R.id.tv_title);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        if (placement != null && placementConfig == null) {
            checkPlacement(placementId);
        }


        // List types use a vertical LinearLayoutManager with a divider, one drawable for landscape
        // and another for portrait.
        if(TextUtils.equals(layoutType, "1") || TextUtils.equals(layoutType, "2")) {
            // 列表布局
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            if (orientationType==0){
                divider.setDrawable(getDrawable(R.drawable.san_offerwall_divider_6dp));
            }else {
                divider.setDrawable(getDrawable(R.drawable.san_offerwall_divider_10dp));
            }
            recyclerView.addItemDecoration(divider);
        }else if(TextUtils.equals(layoutType, "3") || TextUtils.equals(layoutType, "4")) {
            // 宫格布局
            int spanCount = TextUtils.equals(layoutType, "3") ? 3 : 5;

            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Every side gets 7dp in landscape and 4dp in portrait, so neighbouring items
                    // sit 14dp or 8dp apart.
                    if (orientationType==0) {//横竖屏// 1: 竖屏 0:横屏
                        // 设置item四周间距
                        outRect.left = DensityUtil.dp2px(7);
                        outRect.right = DensityUtil.dp2px(7);
                        outRect.top = DensityUtil.dp2px(7);
                        outRect.bottom = DensityUtil.dp2px(7);
                    } else {
                        // 设置item四周间距
                        outRect.left = DensityUtil.dp2px(4);
                        outRect.right = DensityUtil.dp2px(4);
                        outRect.top = DensityUtil.dp2px(4);
                        outRect.bottom = DensityUtil.dp2px(4);
                    }
                }
            });
        }

        // Must follow the findViewById calls, since bindPlacement writes into those views.
        bindPlacement();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the placement's entry from the shared map means a later refreshOffers
                // for this placement finds no offers until the entry is filled again.
                DalveFenManager.getInstance().offerManager.wallOffers.remove(placementId);
                DalveFenManager.getInstance().getListener().onAdWallAvailabilityChanged(placementId, false, null);
                DalveFenManager.getInstance().getListener().onAdWallClosed(placementId);
                /**---------------report adwall stay time---------------*/
                try {
                    // Stay time is now minus startTime, so a wall closed 12000 ms after onCreate
                    // reports 12000. All tracking sits in one try, so a failure skips the
                    // remaining tracking but still lets the activity finish.
                    DalveFenManager.getInstance().postAdWallStayTime(placementId,uuid,System.currentTimeMillis() - startTime);
                    TrackingHelper.getInstance(context).trackPidStayTime(placementId,System.currentTimeMillis() - startTime);

                    TrackingHelper.getInstance(context).trackAppwallViewedNum(offerAdapter.getShownOfferCount());

                    /**---------------点击数量埋点---------------*/
                    TrackingHelper.getInstance(context).trackAppwallClick(placementId,clickTotalNum);

                    // Closing with no clicks and no completed scroll counts as quitting only and
                    // is reported as such.
                    if(clickTotalNum<=0&&scrollStateCount<=0){//就是quitonly
                        TrackingHelper.getInstance(context).trackAppwallClosedNo(placementId);
                        DalveFenManager.getInstance().postEvent(placementId,uuid,"quitonly",8);
                    }

                    if(scrollStateCount>0){
                        TrackingHelper.getInstance(context).trackAppwallSlide(placementId, scrollStateCount);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The slide event is saved outside the try, so it is stored even if a tracking
                // call above threw.
                if (scrollStateCount>0) {
                    JSONObject obj = CommonParams.getInstance().getParamsJson();
                    try {
                        obj.put("uuid", uuid);
                        obj.put("count", scrollStateCount);
                        obj.put("placement_id", placementId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventAnalyzeData totalAnalyzeData = new EventAnalyzeData("appwallslide", 1, obj);
                    DalveFenManager.getInstance().saveEvent(placementId, totalAnalyzeData);
                }
                finish();
            }
        });
        // setupList runs before the saved counters are restored; it only reads them inside
        // listeners that fire later.
        setupList();
        if (savedInstanceState != null) {
            clickTotalNum = savedInstanceState.getInt("clickTotalNum", 0);
            firstClickTotalNum = savedInstanceState.getInt("firstClickTotalNum", 0);
            uuid = savedInstanceState.getString("uuid");
        } else {
            // Reported only on a fresh start, so recreation from saved state does not report a
            // second open.
            DalveFenManager.getInstance().notifyAdWallOpened(placementId, orientationType, uuid);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("clickTotalNum", clickTotalNum);
        outState.putInt("firstClickTotalNum", firstClickTotalNum);
        outState.putString("uuid", uuid);

    }

    /**
     * Chooses the adapter by layout type, wires the scroll and click listeners, then fills the
     * adapter from the shared offer map.
     */
    private void setupList() {
        if (TextUtils.equals(layoutType, "1") || TextUtils.equals(layoutType, "2")) {
            offerAdapter = new OfferWallType0Adapter(OfferWallActivity.this, placementConfig);
        } else if(TextUtils.equals(layoutType, "3") || TextUtils.equals(layoutType, "4")){
            offerAdapter = new OfferWallType1Adapter(OfferWallActivity.this, placementConfig);
        }
        recyclerView.setAdapter(offerAdapter);
        // The posted measurement runs after the current main-thread work, by which time
        // refreshOffers below has filled the adapter.
        recordVisibleItems(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        scrollStateCount++;
                        SenLogger.d(tag, "  lyy state count  " + scrollStateCount);

                        //设置首次点击数量
                        if (firstClickTotalNum > 0) {
                            TrackingHelper.getInstance(OfferWallActivity.this).trackAppwallFirstClickNum(placementId, firstClickTotalNum);
                            SenLogger.d(tag, "  lyy firstClickTotalNum  " + firstClickTotalNum);
                            firstClickTotalNum = 0;
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        offerAdapter.setOnItemClickListener(new OfferWallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, OfferController offerController, final String areaClick) {
                if(activityRef!=null&&activityRef.get()!=null){
                    String iconPath = "";
                    if(placementConfig!=null){
                        iconPath = placementConfig.getCoinIconUrl();
                    }
                    int x = 0;
                    int y = 0;
                    int[] locations = new int[2];
                    view.getLocationOnScreen(locations);
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();
                    // Centre of the clicked view in screen coordinates; a 200x100 view at (40,
                    // 300) gives (140, 350), which is passed to show().
                    x = locations[0] + viewWidth/2;
                    y = locations[1] + viewHeight/2;

                    clickTotalNum++   ;
                    //首次进入达到的数量点击数据跟踪
                    if(lastItemPosition>0){
                        if(position<=lastItemPosition){
                            firstClickTotalNum++;
                            SenLogger.d(tag, " firstClickTotalNum " + firstClickTotalNum);
                        }
                    }

                    // Kept for sendRewardInit, which reads its currency amount when the H5 page
                    // finishes loading.
                    clickedOffer = offerController;

                    offerController.show(activityRef.get(), placementId, true, iconPath, x, y, orientationType,1);
                    TrackingHelper.getInstance(activityRef.get()).trackAppwallClickArea(areaClick, offerController.getOffer().getOfferid());
                    JSONObject obj = CommonParams.getInstance().getParamsJson();
                    try {
                        obj.put("uuid", uuid);
                        obj.put("offer_id", offerController.getOffer().getOfferid()+"");
                        obj.put("campaign_id", offerController.getOffer().getCampaignid() + "");
                        obj.put("placement_id", placementId + "");
                        obj.put("item_num", position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventAnalyzeData eventData = new EventAnalyzeData("appwallclick", 2, obj);
                    DalveFenManager.getInstance().saveEvent(placementId, eventData);
                }

            }
        });
        refreshOffers(false);
    }

    public void recordVisibleItems(final RecyclerView recyclerView) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The number of children attached to the RecyclerView is reported as the number of
                // items shown on first display.
                childCount = recyclerView.getChildCount();

                TrackingHelper.getInstance(context).trackAppwallFirstNum(placementId, childCount);
                SenLogger.d(tag, " childCount " + childCount);

                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
                    lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();//获取最后一个可见view的位置
                    firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();//获取第一个可见view的位置
                    SenLogger.d(tag, " lastItemPosition " + lastItemPosition+"  firstItemPosition "+firstItemPosition);
                }else if (lm instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
                    lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();//获取最后一个可见view的位置
                    firstItemPosition = gridLayoutManager.findFirstVisibleItemPosition();//获取第一个可见view的位置
                    SenLogger.d(tag, " GridLayoutManager lastItemPosition " + lastItemPosition+"  firstItemPosition "+firstItemPosition);
                }
            }
        });
    }

    /**
     * Filters the placement's shared list in place, dropping offers that are not preloading and
     * whose stored show count has reached the configured limit, then hands that same list to the
     * adapter.
     */
    private void refreshOffers(boolean showImpression) {
        if (DalveFenManager.getInstance().offerManager != null && DalveFenManager.getInstance().offerManager.wallOffers != null) {
            ArrayList<OfferController> offers = DalveFenManager.getInstance().offerManager.wallOffers.get(placementId);
            if (offers != null && offers.size() > 0) {
                for (int i = 0; i < offers.size(); i++) {
                    // The show count is read per ad name from preferences, under a key built by
                    // CappingManager.buildKey.
                    int currentShowOfferNum = MediationPrefs.getIntPref(this, CappingManager.buildKey("CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER", offers.get(i).getAdName()), 0);
                    if (!offers.get(i).isPreloading() && currentShowOfferNum >= DalveFenManager.getInstance().getConfigLimit()) {
                        offers.remove(i);
                        // Stepping back re-checks the index after the removal shifts the rest
                        // left: with [A, B, C] and B capped, B goes at i = 1 and C is examined
                        // next at i = 1.
                        i--;
                    }
                }
                offerAdapter.setItems(offers);
            }

        }

        // Runs even when no offers were found, redrawing whatever the adapter already holds.
        offerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        SenLogger.v(tag, "onSaveInstanceState");
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SenLogger.d(tag, "onConfigurationChanged land");
            //横屏
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            SenLogger.d(tag, "onConfigurationChanged port");
            //竖屏
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SenLogger.v(tag, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }


    private void bindPlacement() {
        if (placementConfig != null) {
            applyTextColor(titleView, placementConfig.getTitleColor());
            applyTextColor(tipsView, placementConfig.getTipsColor());
            titleView.setText(placementConfig.getTitle() + "");
            tipsView.setText(placementConfig.getTips() + "");

            // For both views a valid colour wins over an image and gives a 4dp rounded rectangle;
            // otherwise an http URL image is loaded.
            applyBackground(tipBgView, placementConfig.getTipBgColor(), placementConfig.getTipBgImage(), null);
            applyBackground(rootContainer, placementConfig.getBgColor(), placementConfig.getBgImage(), null);

            // For the root, a valid colour is then set again as a plain colour, replacing the
            // rounded drawable; without one, the URL image is loaded a second time into the same
            // view.
            if (isColor(placementConfig.getBgColor())) {
                rootContainer.setBackgroundColor(Color.parseColor(placementConfig.getBgColor()));
            } else if (isUrl(placementConfig.getBgImage())) {
                ImageLoader.getInstance().displayImage(placementConfig.getBgImage(), rootContainer);
            }
        }
    }

    private void applyTextColor(TextView textView, String color) {
        // An invalid or empty colour leaves the layout's text colour unchanged.
        if (isColor(color)) {
            if (textView != null) {
                textView.setTextColor(Color.parseColor(color));
            }
        }
    }


    @SuppressLint("WrongConstant")
    private void applyBackground(ImageView target, String color, String imgUrl, String borderColor) {
        // The border is a 1px stroke, drawn only when borderColor is also a valid colour.
        if (isColor(color)) {
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.RECTANGLE);
            g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            g.setCornerRadius(DensityUtil.dp2px(4));
            g.setColor(Color.parseColor(color));
            if (isColor(borderColor)) {
                g.setStroke(1, Color.parseColor(borderColor));
            }
            target.setBackground(g);
        } else if (isUrl(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, target);
        }
    }

    /**
     * Only the forms Color.parseColor takes with a "#", #RRGGBB and #AARRGGBB; any other value,
     * such as "#12", leaves the layout's colour.
     */
    private boolean isColor(String color) {
        if (!TextUtils.isEmpty(color) && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            return true;
        }
        return false;
    }


    private boolean isUrl(String url) {
        // Any value starting with "http" passes, so both http and https URLs load and other
        // schemes are ignored.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            return true;
        }
        return false;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so the wall can only be left through the close button, which
        // makes the closing reports.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SenLogger.d(tag, "onResume()");
        refreshFullScreen();
        // Filtering again on every resume drops offers that reached their cap since the last pass.
        refreshOffers(true);
        // The 500 ms delay gives the list time to lay out before the handler looks up the pending
        // item's view holder.
        handler.sendEmptyMessageDelayed(0,500);
        // Each configured impression URL is reported on every resume, not only the first.
        reportImpressions();
    }

    private void reportImpressions(){
        if(DalveFenManager.getInstance().getConfig()==null||DalveFenManager.getInstance().getConfig().getConfig()==null||DalveFenManager.getInstance().getConfig().getConfig().getImpressionUrls()==null){
            return;
        }
        ArrayList<String> imps = DalveFenManager.getInstance().getConfig().getConfig().getImpressionUrls();
        for(int i=0;i<imps.size();i++){
            ImpressionReporter.report(5,imps.get(i));
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        SenLogger.d(tag, "onPause()");
    }

    @Override
    protected void onDestroy() {
        SenLogger.d(tag, "onDestroy()");

        super.onDestroy();

    }


    /**
     * Layout types "1" and "3" open the portrait activity and others the landscape one; both get
     * the same three extras.
     */
    public static void start(Context context, String placementId, String userId, String layoutType, String uuid) {
        final boolean isTypePort = TextUtils.equals(layoutType, "3") || TextUtils.equals(layoutType, "1");
        if (isTypePort) {
            Intent intent = new Intent(context, OfferWallPortActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", userId);
            intent.putExtra("uuid", uuid);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, OfferWallLandActivity.class);
            intent.putExtra("placementId", placementId);
            intent.putExtra("userid", userId);
            intent.putExtra("uuid", uuid);
            context.startActivity(intent);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A negative position means there is no pending item, and nothing is shown.
            int pos = offerAdapter.findAndMarkPendingItem();
            if (pos >= 0) {
                recyclerView.scrollToPosition(pos);
                OfferWallAdapter.ItemViewHolder itemViewHolder = (OfferWallAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(pos);
                // The holder is null when the item is not yet laid out after scrollToPosition, and
                // then no effect plays.
                if (itemViewHolder != null) {

                    // Built the same way as in setupWebView, so the existence check matches the
                    // file that would be loaded.
                    String finalPath =getExternalFilesDir("localCoinH5").getAbsolutePath() + ImageDownloadTask.getFileName(DalveFenManager.getInstance().getConfig().getConfig().getCoinH5Url());
                    File file = new File(finalPath);
                    if (file.exists()) {
                        // A local H5 file plays in the item's WebView; without it the copied
                        // amount view is animated instead.
                        setupWebView(itemViewHolder.webView);
                    } else {
                        playComboAnimation(itemViewHolder.amountContainerCopy);
                    }

                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SenLogger.d(tag, "onActivityResult()");

    }

    public void checkPlacement(String host) {
        if (TextUtils.isEmpty(host)) {
        }
    }

    /**
     * Configures the item's WebView for a local page, registers the bridge the page calls to hide
     * itself, and loads the coin H5 file; the reward data is sent only after the page finishes
     * loading.
     */
    public void setupWebView(final WebView webView) {
        webView.setVisibility(View.VISIBLE);
        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // 使用本地缓存机制
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 设置开启 DOM 存储
        webSettings.setDomStorageEnabled(true);
        String cacheDirPath = getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);

        // 设置开启文件权限
        webSettings.setAllowFileAccess(true);
        // 设置开启本地应用缓存
        webSettings.setAppCacheEnabled(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        //初始化需要处理的js桥
        webView.addJavascriptInterface(new CoinJsBridge(webView), "CoinInterface");

        // 页面加载完成后把奖励数据传给 H5
        webView.setWebViewClient(new WebViewClient() {

            // 加载的链接地址
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page opens loads in this same WebView rather than being handed to
                // another app.
                SenLogger.d(tag, "overriding loading = " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Sending init only after the load means the page's script is in place when init
                // is called.
                sendRewardInit(webView);
            }
        });

        String finalPath =getExternalFilesDir("localCoinH5").getAbsolutePath() + ImageDownloadTask.getFileName(DalveFenManager.getInstance().getConfig().getConfig().getCoinH5Url());
        iconH5Url = "file://"+finalPath;
        SenLogger.d(tag, "playIconH5LocalPath="+iconH5Url);
        webView.loadUrl(iconH5Url);

    }

    /**
     * Posts to the UI thread, builds the reward JSON and calls the page's init function with it as
     * a quoted string.
     */
    private void sendRewardInit(final WebView webView) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.setVisibility(View.VISIBLE);
                        JSONObject mJSONObject = new JSONObject();
                        // Throws if clickedOffer is unset or the amount is not an integer; the
                        // catch then skips the call to init entirely.
                        mJSONObject.put("rewardAmount", Integer.parseInt(clickedOffer.getOffer().getAdCurrencyAmount()));
                        mJSONObject.put("rewardTextColor",placementConfig.getRewardTextColor());
                        if(!TextUtils.isEmpty(coinIconPath)) {
                            File coinFile = new File(coinIconPath);
                            if (coinFile.exists())
                                mJSONObject.put("coinIcon", coinIconPath);
                        }

                        // quote turns the JSON into a JavaScript string literal, e.g.
                        // {"rewardAmount":50} becomes init("{\"rewardAmount\":50}"), so the page
                        // receives text it must parse.
                        String script = "init(" + JSONObject.quote(mJSONObject.toString()) + ")";
                        SenLogger.d(tag, "start:" + script);
                        if (webView != null) {
                            // evaluateJavascript exists from API 19; older versions run the script
                            // through a javascript: URL.
                            if (Build.VERSION.SDK_INT >= 19) {
                                webView.evaluateJavascript(script, null);
                            } else {
                                webView.loadUrl("javascript:" + script);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs three animations together on the view: a 1.2x scale about its centre over 1000 ms, a
     * rise by its own height over 800 ms, and a fade-in over 600 ms. The set ends with the longest
     * one, and then the view is hidden.
     */
    public void playComboAnimation(final View view) {

        view.setVisibility(View.VISIBLE);
        //点赞动画，先从下到上
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);

        //点赞动画，先透明后不透明
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(600);
        alphaAnimation.setRepeatCount(0);

        //点赞动画，放大
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(0);

        // false lets each animation keep its own interpolator instead of sharing the set's.
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(scaleAnimation);
        mAnimationSet.addAnimation(translateAnimation);
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE hides the view again but keeps its space in the layout.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(mAnimationSet);

    }


    /**
     * Exposed to the page as "CoinInterface"; only the methods marked JavascriptInterface can be
     * called from the page.
     */
    class CoinJsBridge {
        WebView webView;

        public CoinJsBridge(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onStart() {
        }

        @JavascriptInterface
        public void onFinish() {
            SenLogger.d(tag, "onFinish ");
            SenLogger.d(tag, "webView： " + webView);
            // Bridge methods run on a WebView background thread, so hiding the view is posted to
            // the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);

                }
            });
        }

    }

}
