package com.fennora.sdk.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names under which a downloaded file is cached: "/" + the MD5 of the URL + the URL's extension,
 * e.g. "/0cc1...9f.html". The leading "/" lets callers append it to a folder path directly.
 */
public class CacheFileNames {

    public static String fromUrl(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String segment = path.substring(path.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        String extension = "";
        // Keeps a short alphanumeric extension, so that a WebView still renders a cached ".html".
        if (dot >= 0 && segment.length() - dot <= 6 && segment.substring(dot + 1).matches("[A-Za-z0-9]+")) {
            extension = segment.substring(dot);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder("/");
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.append(extension).toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
