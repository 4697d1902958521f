/*
 * Receives calls from the page's JavaScript and turns each one into updates on the hosting
 * WebviewActivity plus a notification to the caller's WebCallback. A successful connection reveals
 * the page and the end card. A connection failure or a disconnect switches to the fallback end,
 * reports the error and handles the end card as not completed; finishing the trial handles it as
 * completed. Either reference may be null, and that side is then skipped.
 */
package com.fennora.websdk;

import android.webkit.JavascriptInterface;

import com.fennora.websdk.activity.WebviewActivity;
import com.fennora.websdk.callback.WebCallback;
import com.fennora.websdk.utils.Logger;

public class JsBridge {


    private WebviewActivity activity;
    private WebCallback listener;

    public JsBridge(WebviewActivity activity, WebCallback listener) {
        this.listener = listener;
        this.activity = activity;
    }

    @JavascriptInterface
    public void onConnectSuccess(String data) // 连接成功
    {
        Logger.debug("onConnectSuccess");
        // On success the loading mask is hidden first, then the countdown and the end card are
        // shown.
        if (activity != null) {
            activity.hideLoadingMask();
            activity.showEndCountDown();
            activity.showEndcard(true);
            activity.markDisconnectTime();
        }
        if (listener != null) listener.onConnectSuccess();
    }

    @JavascriptInterface
    public void onConnectFail(String data) // 连接失败
    {
        Logger.debug("onConnectFail() --> " + data);
        if (activity != null) {
            activity.showFallbackEnd();
            activity.reportPreloadError();
            activity.handleEndcard(false);
        }
        if (listener != null) listener.onConnectFail();
    }

    /**
     * A disconnect goes through the same fallback and end-card path as a failed connection; only
     * the reported event and the listener call differ.
     */
    @JavascriptInterface
    public void disconnect(String data) // 断连
    {
        Logger.debug("disconnect() --> " + data);
        if (activity != null) {
            activity.showFallbackEnd();
            activity.reportDisconnect();
            activity.handleEndcard(false);
        }
        if (listener != null) listener.onDisconnect();
    }

    @JavascriptInterface
    public void quit(String data) // 退出
    {
        Logger.debug("quit() --> " + data);
        if (listener != null) listener.onQuit();
    }

    /**
     * The progress value is only logged, and the listener is notified without it.
     */
    @JavascriptInterface
    public void progress(float progress) // 试玩任务进度
    {
        Logger.debug("progress = " + progress);
        if (listener != null) listener.onProgress();
    }

    @JavascriptInterface
    public void trailEnd(String data) // 试玩任务完成
    {
        Logger.debug("trailEnd");
        if (activity != null) activity.handleEndcard(true);
        if (listener != null) listener.onTrailEnd();
    }

    /**
     * Events and custom logs from the page are only written to the log, and no listener is called.
     */
    @JavascriptInterface
    public void doEvent(String data) // 输出事件日志
    {
        Logger.info("doEvent()--> " + data);
    }

    @JavascriptInterface
    public void doLog(String data) // 输出自定义log
    {
        Logger.debug("doLog()-->" + data);
    }
}
