package com.fennora.sdk.utils;

import java.io.File;

/**
 * Unzips downloaded offer and endcard archives through websdk's ZipUtils.
 */
public class ZipUtils {

    /**
     * @param zip    the archive, e.g. ".../localZip/c_a_v/data.zip"
     * @param outDir the target folder; null unpacks beside the zip into its path without ".zip"
     *               (".../localZip/c_a_v/data")
     * @return false when reading the zip or writing an entry failed
     */
    public static boolean unzip(File zip, String outDir) {
        String path = zip.getAbsolutePath();
        // the same folder the readers derive with replace(".zip", "")
        String out = outDir != null ? outDir : path.replace(".zip", "");
        try {
            new File(out).mkdirs();
            com.fennora.websdk.utils.ZipUtils.unzip(path, out);
            return true;
        } catch (Throwable t) {
            SenLogger.e("ZipUtils", "unzip " + path + " failed", t);
            return false;
        }
    }
}
