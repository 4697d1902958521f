package com.fennora.sdk.sen.video;

/**
 * The video player page from the config ("player"): where to fetch it and what to expect.
 */
public class H5Resource {
    public String md5;
    public int version;
    public String url;
    public String name;
    public long size;
}
