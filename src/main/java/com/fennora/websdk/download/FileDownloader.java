package com.fennora.websdk.download;

import android.os.Build;

import com.fennora.websdk.LogConstants;
import com.fennora.sdk.config.HttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Per-download state in fields (percent, streamClosed) is never reset, so each instance serves one
 * download; bytesRead is reset only when a retry rewrites the file from the start.
 */
public class FileDownloader {

    private static final String configUrl = LogConstants.CONFIG_URL;
    InputStream inputStream = null;
    HttpURLConnection connection = null;
    private int percent = 0;
    /**
     * Checked before each chunk is read; once it is true the loop stops and the temp file is
     * deleted.
     */
    private boolean cancelled = false; // 是否结束

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Used only to reopen the connection after a failed read; the first connection is set up
     * inline in download.
     */
    private HttpURLConnection openConnection(String url) {
        return HttpClient.openConnection(url, "GET", null, null);
    }

    /**
     * totalLength comes from Content-Length and must be positive; bytesRead counts the bytes
     * written during the current attempt.
     */
    private long bytesRead = 0,
            totalLength = 0;

    /*
     *文件下载成功之后才去更换文件名
     * */
    public boolean download(String url, String folder, String fileName) {
        // Returns true only after the full body has been written and the temp file renamed; every
        // failure path returns false.
        boolean isSuccess = false;
        String filePathName = folder + File.separator + fileName;
        log("download url  = " + url);
        log("filename = " + filePathName);

        File file = new File(filePathName + ".tmp");
        FileOutputStream output = null;
        // The parent folder must already exist or be creatable, otherwise the method returns false
        // without touching the network.
        boolean isTmpFileExist= file.getParentFile().exists() || file.getParentFile().mkdirs();

        if(!isTmpFileExist){
            return false;
        } else {
            if(file.exists()){
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            // Identity encoding keeps the bytes read from the stream equal to Content-Length,
            // which the percent calculation relies on.
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                connection.setRequestProperty("Connection", "Close");
            }
            // Forces the request to be sent; getInputStream then throws for error statuses, and
            // the IOException handler below deletes the temp file.
            connection.getResponseCode();
            totalLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            if (inputStream == null) return false;
            // getContentLength returns -1 when the header is missing. This throws before the temp
            // file is opened, so there is nothing to clean up.
            if (totalLength <= 0)
                throw new Exception("Network download file, Header returned ContentLength not negative");
            output = new FileOutputStream(file);
            byte data[] = new byte[2048];
            int count;

            // While the download is being written, the temp file is writable only by its owner and
            // is not readable; the finally block restores the permissions.
            if (file.exists()) {
                file.setReadable(false);
                file.setWritable(true, true); //只有本身用户有可写权限
                file.setExecutable(false);
            }

            boolean isNeedCancelled = false;
            int retryTimes = 0; // 下载异常重试次数，每读完一块后清零
            READ_FILE_DATA:
            while (true) {
                if (inputStream == null) break;
                if (isCancelled()) {
                    isNeedCancelled = true;
                    break; // 提前退出
                }

                // If the temp file was removed during the download, the method gives up instead of
                // writing into a deleted file.
                if (!file.exists()) {
                    file.delete();
                    return false; // 临时文件不存在
                }

                try {
                    count = inputStream.read(data);
                } catch (IOException e) {
                    // On a read error the connection is reopened; the new stream starts at byte 0,
                    // so the temp file is rewritten from the start. retryTimes is reset after every
                    // good chunk, so this allows up to 3 consecutive failures.
                    if (retryTimes < MAX_DOWNLOAD_RETRY_COUNT) {
                        retryTimes += 1;
                        log("retry download file times = " + retryTimes);
                        inputStream.close();
                        connection.disconnect();
                        connection = openConnection(url);
                        inputStream = connection.getInputStream();
                        // Truncating the channel also moves its position back to 0, so the
                        // restarted stream's first bytes go to the start of the file.
                        output.getChannel().truncate(0);
                        bytesRead = 0;
                        continue;
                    } else {
                        throw e;
                    }
                }

                // 未达到100%就读到结尾，视为失败且不重命名
                if (count == -1) return false;
                output.write(data, 0, count);
                output.flush();
                bytesRead += count;
                try {
                    // Uses long arithmetic and floor division. For example, 1024 of 4096 bytes
                    // gives 25, and the result reaches 100 only when bytesRead is at least
                    // totalLength.
                    percent = (int) (100 * bytesRead / totalLength);
                    log("download file " + fileName + " progress = " + percent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                // A chunk that overshoots the length still ends the loop; for example, 2048 bytes
                // against a length of 1000 gives 204.
                if (percent >= 100) break READ_FILE_DATA;
                retryTimes = 0;
            }

            if (isNeedCancelled) {
                isSuccess = false;
                if (file != null && file.exists()) {
                    file.delete();
                }
            } else  {
                // 下载成功后,重命名此文件
                File newFile = new File(filePathName);
                // The existing target is removed first so the temp file can take its name.
                if(newFile.exists()){
                    newFile.delete();
                }
                file.renameTo(newFile);

                if(!cancelled){
                    // Only exactly 100 counts as success, so an overshooting read returns false.
                    isSuccess = percent == 100;
                } else {
                    isSuccess = false;
                }
            }
        } catch (MalformedURLException ex) {
            if (file != null && file.exists()) {
                file.delete();
            }
            isSuccess = false;
        } catch (FileNotFoundException ex) {
            if (file != null && file.exists()) {
                file.delete();
            }
            isSuccess = false;
        } catch (IOException ex) {
            if (file != null && file.exists()) {
                file.delete();
            }
            isSuccess = false;
        } catch (Exception ex) {
            // Other exceptions, such as the missing Content-Length one, are handled here.
            ex.printStackTrace();
            isSuccess =  false;
        } finally {
            // Applies only to the temp path, and only if it still exists after a failure.
            if (file != null && file.exists()) {
                file.setReadable(true);
                file.setWritable(true);
                file.setExecutable(true);
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The guard in closeStream closes the stream at most once per instance.
            closeStream(inputStream);
        }
        return isSuccess;
    }

    private boolean streamClosed = false;

    private void closeStream(InputStream is) {
        if (!streamClosed) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            streamClosed = true;
        }
    }

    /**
     * Limit on consecutive read failures before the IOException is rethrown.
     */
    private final static int MAX_DOWNLOAD_RETRY_COUNT = 3;

    private void log(String text) {
    }
}
