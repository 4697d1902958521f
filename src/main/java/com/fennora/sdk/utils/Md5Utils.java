package com.fennora.sdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
    private static final String TAG = "Md5Utils";

    /**
     * True when the file at path exists and its MD5 (hex) equals md5, ignoring case.
     */
    public static boolean checkMd5(String path, String md5) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
            return false;
        }
        String fileMd5 = getFileMd5(new File(path));
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5.trim());
    }

    /**
     * The file's MD5 as 32 lower-case hex digits, or null when it cannot be read.
     */
    private static String getFileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            SenLogger.e(TAG, "md5 of " + file + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing left to read
                }
            }
        }
    }
}
