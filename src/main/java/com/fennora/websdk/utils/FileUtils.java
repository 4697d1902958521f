/*
 * Static file helpers for deleting one file, recursively emptying a directory, deleting an empty
 * directory, and mapping paths that start with /sdcard or /mnt/sdcard onto the device's external
 * storage directory. deleteFile goes through resolveFile, so it also accepts those sdcard-style
 * paths.
 */
package com.fennora.websdk.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class FileUtils {
    public static boolean deleteFile(String path) {
        File file = resolveFile(path);
        // Returns false for directories, missing files, or an sdcard path whose storage is
        // unavailable.
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes everything beneath dir but leaves dir itself in place; a missing path does nothing.
     */
    public static void deleteDirectory(String dir) {
        File f = new File(dir);
        if (f != null && f.exists()) {
            // listFiles yields null for a plain file or an unreadable directory, which is what
            // ends the recursion.
            File[] files = f.listFiles();
            if (files != null)
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file.getAbsolutePath());
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    } else if (file.exists()) {
                        deleteDirectory(file.getAbsolutePath());
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    }

                }


        }
    }
    
    public static void deleteEmptyDirectory(String directoryPath) {
        // 创建File对象
        File directory = new File(directoryPath);
        
        // 删除目录
        if (directory.delete()) {
            System.out.println("Successfully deleted empty directory: " + directoryPath);
        } else {
            System.out.println("Failed to delete empty directory: " + directoryPath);
        }
    }

    public static File resolveFile(String file) {
        // Backslashes become forward slashes first, so Windows-style separators still match the
        // prefixes below.
        file = file.replaceAll("\\\\", "/");
        File newfile;
        boolean onSdcard = false;
        int prefixLength = 0;
        // Example: "/sdcard/ige/a.zip" gets prefixLength 7, leaving "/ige/a.zip" to be resolved
        // under Environment.getExternalStorageDirectory(); other paths are used as given.
        if (file.indexOf("/sdcard") == 0) {
            prefixLength = 7;
            onSdcard = true;
        } else if (file.indexOf("/mnt/sdcard") == 0) {
            prefixLength = 11;
            onSdcard = true;
        }
        if (onSdcard) {
            if (FileUtils.isExternalStorageAvailable()) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                String path = file.substring(prefixLength);
                newfile = new File(sdcardDir, path);
            } else if (isEmulator()) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                String path = file.substring(prefixLength);
                newfile = new File(sdcardDir, path);
            } else {
                // null tells callers the sdcard path cannot be resolved because storage is not
                // mounted.
                return null;
            }
        } else {
            newfile = new File(file);
        }
        return newfile;
    }

    private static boolean isExternalStorageAvailable() {
        // An emulator is always treated as having storage mounted.
        return !isEmulator() ? Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                : true;
    }

    private static boolean isEmulator() {
        return android.os.Build.MODEL.equals("sdk");
    }
}
