/*
 * Wraps HttpURLConnection for GET, POST, a status-only GET and a multipart file upload.
 * openConnection sets 30 s timeouts, turns off caches, writes any body and returns the connection
 * unread. request and uploadFiles read it through readResponse, which treats any non-2xx status as
 * no answer. Exceptions are logged and become null rather than being thrown, and get, post and
 * uploadFiles pass their result through report, so the callback matches the returned value. Each
 * connection opened here is disconnected in a finally block.
 */
package com.fennora.sdk.config;

import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.utils.SenLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The SDK's one HTTP client (the IGE update and downloader use it too). Bodies go out as the
 * already encrypted text; a failed request gives null and the callback's onFailure with the URL,
 * an answered one the body (possibly "") and onSuccess.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final int TIMEOUT_MS = 30000;

    public static String get(String url, DalveFenManager.OfferCallback callback) {
        // A null body means no Content-Type header and no output stream.
        return report(url, request(url, "GET", null), callback);
    }

    public static String post(String url, String body, DalveFenManager.OfferCallback callback) {
        return report(url, request(url, "POST", body), callback);
    }

    /**
     * A GET whose body is not read: the HTTP status as text, or null without an answer.
     */
    public static String getResponseCode(String url) {
        // Any status comes back as text, for example "404", because readResponse is not used here.
        HttpURLConnection connection = openConnection(url, "GET", null, null);
        if (connection == null) {
            return null;
        }
        try {
            return String.valueOf(connection.getResponseCode());
        } catch (IOException e) {
            SenLogger.e(TAG, "GET " + url, e);
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * POSTs the files as multipart/form-data, one part each ("file0", "file1", ...).
     */
    public static String uploadFiles(String url, File[] files, DalveFenManager.OfferCallback callback) {
        String boundary = "----sen" + System.currentTimeMillis();
        HttpURLConnection connection = openConnection(url, "POST",
                Collections.singletonMap("Content-Type", "multipart/form-data; boundary=" + boundary), null);
        String result = null;
        if (connection != null) {
            try {
                connection.setDoOutput(true);
                // Chunk size 0 picks the default, so the total length need not be known before the
                // parts are written.
                connection.setChunkedStreamingMode(0);
                OutputStream out = connection.getOutputStream();
                // i counts every array slot, so skipped entries leave gaps in the part names:
                // files [a, null, b] give parts file0 and file2.
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i] == null || !files[i].isFile()) {
                        continue;
                    }
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i
                            + "\"; filename=\"" + files[i].getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(files[i]);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing boundary is written even when no file part was sent.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
                // If any write throws, result stays null and report calls onFailure.
                result = readResponse(connection, url);
            } catch (IOException e) {
                SenLogger.e(TAG, "upload " + url, e);
            } finally {
                connection.disconnect();
            }
        }
        // Also reached when openConnection gave null, so the callback still hears of the failure.
        return report(url, result, callback);
    }

    /**
     * The body of a 2xx answer, else null.
     */
    public static String request(String url, String method, String body) {
        HttpURLConnection connection = openConnection(url, method, null, body);
        if (connection == null) {
            return null;
        }
        try {
            return readResponse(connection, url);
        } catch (IOException e) {
            SenLogger.e(TAG, method + " " + url, e);
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens the connection and sends the body, if any; the answer is left to the caller. null
     * when the URL is bad or the body cannot be sent.
     */
    public static HttpURLConnection openConnection(String url, String method, Map<String, String> headers, String body) {
        HttpURLConnection connection = null;
        try {
            // A URL that is not http(s) fails the cast; the catch below turns that into null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            if (body != null) {
                // Set before the caller's headers, so a Content-Type in headers overrides it.
                connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                // Uses the UTF-8 byte count, not the character count, so multi-byte text is sent
                // whole.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                // Closing the stream finishes sending the body; the response is left for the
                // caller.
                out.close();
            }
            return connection;
        } catch (Exception e) {
            SenLogger.e(TAG, method + " " + url, e);
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
    }

    private static String readResponse(HttpURLConnection connection, String url) throws IOException {
        int code = connection.getResponseCode();
        // For example, 204 reads an empty body and gives "", while 304 or 404 give null.
        if (code < 200 || code >= 300) {
            SenLogger.e(TAG, url + " answered " + code);
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        // Decoded as UTF-8 whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String report(String url, String result, DalveFenManager.OfferCallback callback) {
        if (callback != null) {
            // An empty body "" still counts as success.
            if (result == null) {
                callback.onFailure(url);
            } else {
                callback.onSuccess(result);
            }
        }
        return result;
    }
}
