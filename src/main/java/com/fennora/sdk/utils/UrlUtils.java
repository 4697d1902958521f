/*
 * Decides whether a link points at the Google Play store by parsing it as a Uri and checking its
 * scheme. For http or https links it also checks the lowercased host.
 */
package com.fennora.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {

    /**
     * True for store links: the market:// scheme, or an http(s) link to play.google.com or
     * market.android.com.
     */
    public static boolean isGooglePlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if ("market".equalsIgnoreCase(scheme)) {
            return true;
        }
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("play.google.com") || host.equals("market.android.com");
    }
}
