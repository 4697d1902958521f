/*
 * A FrameLayout that hosts a WebView and plays a local HTML play-icon page. Each constructor
 * inflates the layout, configures the WebView and reads the rotation attribute. loadH5Controller
 * stores the offer, styles and hides the view, attaches an inner JavaScript bridge, and loads the
 * local file; once the page finishes, initPlayIconH5Params pushes the offer JSON into the page's
 * init function. videoPlay, videoPause and resize call page functions afterwards, and onDestroy
 * releases the WebView, after which those calls do nothing.
 */
package com.fennora.sdk.sen.playicon;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fennora.sdk.R;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.utils.DensityUtil;
import com.fennora.sdk.utils.SenLogger;

import org.json.JSONObject;

/**
 * play Icon view
 */
public class PlayIconView extends FrameLayout {
    private static final String TAG = "PlayIconView";
    /**
     * Rotation in degrees; setParams fills it from XML (default 20) and display overwrites it and
     * applies it with setRotation.
     */
    private int spicalRotation = 0;
    private Context mContext;
    private int rotate;
    private WebView mWebView;

    private String placementId;
    private String uuid;
    /**
     * offerSmash and offerBean are set by loadH5Controller before the inner bridge is created, so
     * the bridge reads them already filled in.
     */
    private OfferController offerSmash;
    private Offer offerBean;

    public PlayIconView(Context context) {
        super(context);
        mContext = context;
        init(context);
        setParams(null);
    }

    public PlayIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
        setParams(attrs);
    }

    public PlayIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
        setParams(attrs);
    }

    /**
     * The layout must be inflated first, because initWebView finds R.id.webview among the children
     * it adds.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_play_icon, this);
        initWebView(context);
    }

    //初始化webView
    private void initWebView(Context context) {
        mWebView = findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is needed for the page to run and reach the bridge; LOAD_CACHE_ELSE_NETWORK
        // serves any cached copy, even a stale one, before going to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //自动播放，允许通过js脚本控件媒体播放触发
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // This client only applies until loadH5Controller installs its own; until then, every
        // navigation is reloaded inside this WebView.
        WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使WebView访问的所有Url均不会跳转到系统自带的浏览器中而是使用原本的webview
                view.loadUrl(url);
                // Returning true tells WebView that the app has handled the navigation; the
                // loadUrl call above performs the actual load.
                return true;
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
        //设置对JavaScript 事件的处理
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
    }


    //暂停播放模式：视频播放
    public void videoPause() {
        if (mWebView!=null) {
            mWebView.loadUrl("javascript:videoPause()");
            SenLogger.d("PlayIconView", " loadurl videoPause() ");
        }
    }
    //播放模式：视频播放
    public void videoPlay() {
        if (mWebView!=null) {
            mWebView.loadUrl("javascript:videoPlay()");
            SenLogger.d("PlayIconView", " loadurl videoplay() ");
        }
    }

    /**
     * 视频区域大小
     */
    public void resize(int size) {
        if (mWebView!=null) {
            // The size reaches the page as a string with a trailing space: resize(120) runs
            // javascript:resize('120 ').
            mWebView.loadUrl("javascript:resize('" + size + " ')");
            SenLogger.d("PlayIconView", " loadurl resize() ");
        }
    }


    /**
     * View.setRotation turns the whole frame, WebView included, clockwise around its pivot; for
     * example, display(20) tilts it by 20 degrees.
     */
    public void display(int rotation) {
        spicalRotation = rotation;
        setRotation(spicalRotation);
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * mContext must be an Activity, or the cast below throws ClassCastException; offerSmash must
     * be non-null. The fields are stored on the caller's thread before the UI work is posted.
     */
    public void loadH5Controller(String placementId, String uuid, OfferController offerSmash) {
        this.placementId = placementId;
        this.uuid = uuid;
        this.offerSmash = offerSmash;
        offerBean = offerSmash.getOffer();

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This method never makes the view visible again, so the view stays hidden until a
                // caller shows it.
                setVisibility(GONE);
                GradientDrawable groupDrawable = new GradientDrawable();
                // Stroke and fill are both white with 2dp corners; the padding is 5 raw pixels,
                // not dp, and leaves a white margin around the WebView.
                groupDrawable.setStroke(DensityUtil.dp2px(2L),mContext.getResources().getColor(android.R.color.white));
                groupDrawable.setColor(mContext.getResources().getColor(android.R.color.white));
                groupDrawable.setCornerRadius(DensityUtil.dp2px(2L));
                setBackground(groupDrawable);
                setPadding(5,5,5,5);

                // A new bridge is created on each call and exposed to page scripts as
                // window.PlayIconJsInterface; it becomes visible only after the next page load,
                // which the loadUrl below starts.
                final PlayIconJsInterface playIconJsInterface = new PlayIconJsInterface();
                mWebView.addJavascriptInterface(playIconJsInterface, "PlayIconJsInterface");
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        SenLogger.d(TAG, "overriding loading = " + url);
                        if (url != null && url.startsWith("file://")) {
                            view.addJavascriptInterface(playIconJsInterface, "PlayIconJsInterface");
                        } else {
                            view.removeJavascriptInterface("PlayIconJsInterface");
                        }
                        view.loadUrl(url);
                        return true;
                    }
                    // The page's init function only exists after the local file has loaded, so the
                    // offer data is pushed here and not right after loadUrl.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        //页面加载完毕回调
                        initPlayIconH5Params(offerSmash);

                    }
                });
                String playIconH5LocalPath = "file://" + offerSmash.getOffer().getPlayicon_h5_localPath();
                mWebView.loadUrl(playIconH5LocalPath);
                SenLogger.d(TAG, mWebView+ " playIconH5LocalPath=" + playIconH5LocalPath);

            }
        });


    }

    private void initPlayIconH5Params(OfferController offerSmash) {
        if (mWebView!=null) {
            try {
                JSONObject jsonObject = new JSONObject(offerSmash.getOffer().getPlayiconObj());
                jsonObject.put("video", "file://" + offerSmash.getOffer().getPlayicon_video_localPath());

                // a quoted script string (its % escaped too, as a javascript: URL is URL-decoded first)
                String url = "javascript:init(" + JSONObject.quote(jsonObject.toString()).replace("%", "\\u0025") + ")";
                SenLogger.d(TAG, "start:" + url);
                if (mWebView!=null) {
                    mWebView.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        if (mWebView != null) {
            // clearCache(false) clears only the in-memory cache and keeps the disk cache files.
            mWebView.clearCache(false);
            try {
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebView = null;
        }
    }


    /**
     * With null attrs, obtainStyledAttributes yields only defaults, so the one-argument
     * constructor gets 20; recycle returns the TypedArray for reuse and must not be skipped.
     */
    private void setParams(AttributeSet attrs) {
        TypedArray attributes = mContext.obtainStyledAttributes(attrs, R.styleable.playiconview);
        spicalRotation = attributes.getInt(R.styleable.playiconview_rotation, 20);
        attributes.recycle();

    }



    /**
     * This inner class matches the standalone PlayIconJsInterface, but it reads placementId, uuid
     * and offerBean from the enclosing view, so it always sees the values from the latest
     * loadH5Controller call.
     */
    private class PlayIconJsInterface{
        @JavascriptInterface
        public void onVideoAutoPlay() {
            SenLogger.e("PlayIconJsInterface", "onVideoAutoPlay"+offerSmash+"type: "+offerBean.getPlayicon_type());

            DalveFenManager.getInstance().offerManager.playIconInitialized = true;
            SenLogger.e("PlayIconJsInterface", " isinitplayicon "+DalveFenManager.getInstance().offerManager.playIconInitialized);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The preload runs only for the OFFER_TYPE_PLAY_ICON_GP type; any other type,
                    // or an empty one, is ignored.
                    if (!TextUtils.isEmpty(offerBean.getPlayicon_type()) && Offer.OFFER_TYPE_PLAY_ICON_GP.equals(offerBean.getPlayicon_type())) {
                        DalveFenManager.getInstance().offerManager.preloadClickUrl((Activity) mContext, placementId, uuid, offerBean);
                    }

                }
            });
        }

        @JavascriptInterface
        public void onClickPlay() {
            SenLogger.d("PlayIconJsInterface", "onClickPlay");

            // Nothing is bound when the placement id is empty or the offer is null.
            if (!TextUtils.isEmpty(placementId) && offerBean != null) {
                DalveFenManager.getInstance().bindOfferSession(placementId, offerBean.getPlayicon_type());
            }
        }

    }
}
