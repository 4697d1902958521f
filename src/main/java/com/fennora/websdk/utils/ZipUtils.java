/*
 * Extracts every entry of a zip file into a target directory, creating folders as needed and
 * overwriting existing files. Entries whose resolved path falls outside the target are skipped,
 * and any I/O error escapes unchecked through sneakyThrow.
 */
package com.fennora.websdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * 解压zip到指定的路径
     *
     * @param zipFileString    ZIP的名称
     * @param outPathString    要解压缩路径
     */
    public static void unzip(String zipFileString, String outPathString) {
        try {
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
            try {
                ZipEntry zipEntry;
                String szName = "";
                while ((zipEntry = inZip.getNextEntry()) != null) {
                    szName = zipEntry.getName();
                    // skip entries that would be written outside the target directory
                    File entryTarget = new File(outPathString + File.separator + szName);
                    // Canonical paths resolve ".." and symlinks first: "../x.txt" under
                    // "/data/out" becomes "/data/x.txt", fails the prefix test and is skipped. The
                    // appended separator also rejects siblings such as "/data/out2".
                    if (!entryTarget.getCanonicalPath().startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        //获取部件的文件夹名
                        szName = szName.substring(0, szName.length() - 1);
                        File folder = new File(outPathString + File.separator + szName);
                        folder.mkdirs();
                    } else {
                        Logger.error(outPathString + File.separator + szName);
                        File file = new File(outPathString + File.separator + szName);
                        // Missing parent folders are created here because a file entry can come
                        // before its directory entry, or have none at all.
                        if (!file.exists()) {
                            Logger.error("Create the file:" + outPathString + File.separator + szName);
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        // 获取文件的输出流
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            int len;
                            byte[] buffer = new byte[1024];
                            // 读取（字节）字节到缓冲区
                            while ((len = inZip.read(buffer)) != -1) {
                                // 从缓冲区（0）位置写入（字节）字节
                                out.write(buffer, 0, len);
                                out.flush();
                            }
                        } finally {
                            // Closed in finally for each entry, so a failed copy still releases
                            // the file, while the ZipInputStream stays open for the next entry.
                            out.close();
                        }
                    }
                }
            } finally {
                inZip.close();
            }
        } catch (Throwable e) {
            // Callers receive the original IOException or other throwable, not a wrapper, even
            // though unzip declares none.
            throw sneakyThrow(e);
        }

    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is never checked at run time, so the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
