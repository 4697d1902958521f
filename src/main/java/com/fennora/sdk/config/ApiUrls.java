/*
 * Builds the SDK's server endpoint URLs by joining a domain with a fixed path. The ad, data and
 * crash domains are read on every call from the config held by DalveFenManager. While either level
 * of that config is null, they fall back to built-in hosts, so URLs built before a config is
 * loaded point at the defaults and later calls follow the loaded values. The material domain is a
 * constant, so config URLs never depend on a loaded config.
 */
package com.fennora.sdk.config;

import com.fennora.sdk.sen.DalveFenManager;

/**
 * SDK 对外提供getter方法以得到配置好的link URl，
 */
public class ApiUrls {
    //广告服务的域名
    private static String getAdDomain() {
        String URL;
        // Both the manager's config and its nested config must be present; otherwise the default
        // ad host is used rather than dereferencing null.
        if (DalveFenManager.getInstance().getConfig() != null && DalveFenManager.getInstance().getConfig().getConfig() != null) {
            URL = DalveFenManager.getInstance().getConfig().getConfig().getAdUrl();
        } else {
            URL = "http://ad.adnetwork.example/";
        }
        return URL;
    }

    //素材服务的域名
    private static String getMaterialDomain() {
        // Always the same constant, whatever the loaded config holds.
        return "https://cdn.adnetwork.example/developer/android/";
    }

    //得到Appconfig的地址
    public static String getConfigUrl(String appId, String version) {
        // For example appId "abc" and version "3" give the material domain followed by
        // "abc/config/v3.json".
        return getMaterialDomain() + appId + "/config/v" + version + ".json";
    }

    public static String getIgeDistUrl() {
        return getAdDomain() + "/igedist2";
    }

    //数据服务的域名
    private static String getDataDomain() {
        String URL;
        // Same two-level null check as the ad domain; until both levels exist, every data endpoint
        // below goes to the default data host.
        if (DalveFenManager.getInstance().getConfig() != null && DalveFenManager.getInstance().getConfig().getConfig() != null) {
            URL = DalveFenManager.getInstance().getConfig().getConfig().getDataUrl();
        } else {
            URL = "http://data.adnetwork.example/";
        }
        return URL;
    }

    public static String getOfferUrl() {
        return getAdDomain() + "/v2/getoffer";
    }

    /**
     * Returns exactly the same path as getOfferUrl.
     */
    public static String getOfferUrlV2() {
        return getAdDomain() + "/v2/getoffer";
    }

    public static String getEventUrl() {
        return getDataDomain() + "/event";
    }

    public static String getInitOfferUrl() {
        return getAdDomain() + "/initoffer";
    }
    public static String getDeviceUrl() {
        return getDataDomain() + "/device";
    }
    public static String getBonusUrl() {
        return getDataDomain() + "/bonus";
    }
    public static String getRenderedUrl() {
        return getDataDomain() + "/rendered";
    }
    public static String getViewedUrl() {
        return getDataDomain() + "/viewed";
    }
    public static String getCheckFgeUrl() {
        return getAdDomain() + "/checkfge";
    }
    public static String getInterruptUrl() {
        return getDataDomain() + "/interrupt";
    }
    public static String getWallCreativeUrl() {
        return getAdDomain() + "/wallcreative";
    }
    public static String getWholeInstallUrl() {
        return getDataDomain() + "/install/whole";
    }
    public static String getIncrementalInstallUrl() {
        return getDataDomain() + "/install/incremental";
    }

    //崩溃服务的域名
    private static String getCrashDomain() {
        String URL;
        // Same fallback rule as the other domains, applied to the crash host.
        if (DalveFenManager.getInstance().getConfig() != null && DalveFenManager.getInstance().getConfig().getConfig() != null) {
            URL = DalveFenManager.getInstance().getConfig().getConfig().getCrashUrl();
        } else {
            URL = "http://crash.adnetwork.example";
        }
        return URL;
    }

    public static String getCrashUrl(String appId) {
        // For appId "abc" this yields the crash domain followed by "/v4/abc/crash.php".
        return getCrashDomain() + "/v4/" + appId + "/crash.php";
    }
}
