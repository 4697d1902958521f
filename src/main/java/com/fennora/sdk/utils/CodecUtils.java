package com.fennora.sdk.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Media codec queries for the device report.
 */
public class CodecUtils {
    private static final String MIME_H264 = "video/avc";

    /**
     * True when the device has an H.264 (AVC) decoder.
     */
    @SuppressWarnings("deprecation")
    public static boolean isH264Supported() {
        try {
            int count = MediaCodecList.getCodecCount();
            for (int i = 0; i < count; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MIME_H264.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            SenLogger.e("CodecUtils", "codec query failed", t);
        }
        return false;
    }
}
