/*
 * Base Activity for the SDK's full-screen ad screens. It stores itself in a protected context
 * field for subclasses and offers an immersive full-screen helper. It turns back to the opener's
 * orientation on close, but only when a subclass has set orientationFrom. It also hands outside
 * links to the system instead of loading them itself.
 */
package com.fennora.websdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the full-screen ad screens (video/IVE containers, offer wall, IGE page).
 */
public class BaseActivity extends Activity {
    // 当前页面,子类在自己的onCreate中使用
    protected Context context;
    // 打开广告的页面的方向(ActivityInfo的方向值),关闭广告时恢复
    protected int orientationFrom = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate, so a subclass that calls super first sees a non-null
        // context in the rest of its onCreate.
        context = this;
    }

    /**
     * 全屏:隐藏状态栏和导航栏。获得焦点、配置变化和恢复时重新设置,因为弹窗或系统栏会清除这些标志。
     */
    public void refreshFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The immersive-sticky and layout flags exist only from API 19; older devices get
        // FLAG_FULLSCREEN alone.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 关闭广告前调用:转回打开广告的页面的方向,返回时那个页面不用再旋转一次。
     */
    public void onAdClose() {
        // UNSPECIFIED means no opener orientation was recorded, so the current orientation is left
        // as it is.
        if (orientationFrom != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientationFrom);
        }
    }

    /**
     * 广告页跳往本地页面以外的链接（落地页、商店页）时交给系统打开，不在带 JS 桥的 WebView 里加载
     */
    protected boolean openOutside(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // A url that no installed app can open throws here and is only printed.
            e.printStackTrace();
        }
        // True is returned even when the start failed, so callers always treat the url as handled.
        return true;
    }
}
