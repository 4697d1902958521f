/*
 * A base bridge of no-op @JavascriptInterface hooks that the video page can call;
 * VideoJsInterfaceImpl overrides all of them except onStop().
 */
package com.fennora.sdk.sen.video;

import android.webkit.JavascriptInterface;

public class BaseVideoJsInterface {
    @JavascriptInterface
    public void onInit(String s) {

    }

    @JavascriptInterface
    public void onStart(String s) {

    }

    /**
     * Takes no argument, so a page call to onStop() with no arguments lands here and does nothing.
     */
    @JavascriptInterface
    public void onStop() {

    }

    @JavascriptInterface
    public void onProgress(int progress, int total) {

    }

    @JavascriptInterface
    public void doCloseAction() {
    }

    /**
     * js开发者可以调用的方法
     */
    @JavascriptInterface
    public void doDownloadAction() {
    }

    @JavascriptInterface
    public void doEvent(String events) {

    }

    @JavascriptInterface
    public void doLog(String msg) {
    }
}
