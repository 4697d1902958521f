package com.fennora.websdk.callback;

/**
 * Events of a web game session, forwarded by JsBridge from the page's JavaScript.
 */
public interface WebCallback {
    /** 连接成功 */
    void onConnectSuccess();

    /** 连接失败 */
    void onConnectFail();

    /** 断连 */
    void onDisconnect();

    /** 退出 */
    void onQuit();

    /** 试玩任务进度 */
    void onProgress();

    /** 试玩任务完成 */
    void onTrailEnd();
}
