package com.fennora.sdk.sen;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric's WebView loads nothing. This shadow keeps each WebView given a URL, so a test can
 * do what the browser engine would with a click URL: fetch it from the ad server (through the
 * JVM's http proxy) and hand the redirect's target to the page's WebViewClient.
 */
@Implements(WebView.class)
public class ClickFollowingWebView extends ShadowWebView {
    private static final List<WebView> LOADED = Collections.synchronizedList(new ArrayList<WebView>());

    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        LOADED.add(real);
    }

    /** Follows the newest loaded URL containing the text: its redirect target goes to the client; returns that target. */
    public static String follow(String urlPart) throws Exception {
        List<WebView> views;
        synchronized (LOADED) {
            views = new ArrayList<>(LOADED);
        }
        for (int i = views.size() - 1; i >= 0; i--) {
            ClickFollowingWebView shadow = Shadow.extract(views.get(i));
            String url = shadow.getLastLoadedUrl();
            if (url != null && url.contains(urlPart)) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                String target = c.getHeaderField("Location");
                c.disconnect();
                shadow.getWebViewClient().shouldOverrideUrlLoading(views.get(i), target);
                return target;
            }
        }
        throw new AssertionError("no WebView loaded " + urlPart);
    }
}
