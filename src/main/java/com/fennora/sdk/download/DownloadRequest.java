package com.fennora.sdk.download;

import android.net.Uri;

/**
 * One file to fetch: the source Uri, where to write it, its retry options, priority, listener
 * and a caller's tag. The setters return the request so calls can be chained.
 */
public class DownloadRequest {

    public enum Priority {
        NORMAL,
        HIGH
    }

    private final Uri uri;
    private Uri destinationUri;
    private DownloadOptions options = new DownloadOptions();
    private Object tag;
    private Priority priority = Priority.NORMAL;
    private DownloadListener listener;
    // Set by the dispatcher when the request is added.
    int id;
    // Set when the request is cancelled; a running transfer stops at its next chunk.
    volatile boolean cancelled = false;

    // Any scheme is accepted here: a URI that cannot be fetched is reported through onError.
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setOptions(DownloadOptions options) {
        this.options = options;
        return this;
    }

    public DownloadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DownloadRequest setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationUri() {
        return destinationUri;
    }

    public Object getTag() {
        return tag;
    }

    DownloadOptions getOptions() {
        return options;
    }

    Priority getPriority() {
        return priority;
    }

    DownloadListener getListener() {
        return listener;
    }
}
