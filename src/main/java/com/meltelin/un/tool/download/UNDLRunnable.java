/*
 * Downloads one file over HTTP into a temporary "_DLTMP" file beside its target, then renames it
 * to the final name and makes a thumbnail. run() checks the cancel flag and the UNDLFile fields,
 * prepares the temp file and reports start, then calls connectAndDownLoad, which streams the body,
 * reports progress and ends in success, failure or cancel. Each stage goes to the listener as a
 * status code (103 start, 104 progress, 100 success, 101 cancel, 102 fail), which UNDLTool maps to
 * its callbacks. The volatile cancel flag is the state other threads change during a run; it is
 * polled before connecting and after each buffer write.
 */
package com.meltelin.un.tool.download;

import com.torneren.V3.util.FileUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.meltelin.un.tool.util.UNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class UNDLRunnable implements Runnable {

    private static final String TAG = "UNDLRunnable";
    private UNDLFile dlFile;
    private UNDLRunnableListener runnableListener;
    /**
     * Set by run(); until then it is null, so a cancel seen at the very start of run() passes null
     * to cancelDownloadOpt, which then skips the delete.
     */
    private File cacheFile;
    /**
     * Last failure, stored only when a listener is present, for the listener to read after a 102
     * report.
     */
    private Exception exception;
    /**
     * Written by cancelDownload or downLoad from other threads and read by the download thread
     * between buffer writes, hence volatile.
     */
    public volatile boolean isCancelDownload = false;

    public UNDLFile getDlFile() {
        return dlFile;
    }

    public Exception getException() {
        return exception;
    }

    public UNDLRunnable(UNDLFile dlFile, UNDLRunnableListener listener) {
        this.dlFile = dlFile;

        this.runnableListener = listener;

    }


    /**
     * Only sets the flag; the download thread notices it at its next check, deletes the temp file
     * and reports 101, so the cancel takes effect later, not at once.
     */
    public void cancelDownload(){
        UNDLLog.debug_print(0, TAG, "cancelDownload() name = " + dlFile.getName());
        if (!isCancelDownload()){
            setCancelDownload(true);
        }
    }

    /**
     * Clears an earlier cancel so that a later run() of this same runnable downloads instead of
     * cancelling immediately.
     */
    public void downLoad(){
        UNDLLog.debug_print(0, TAG, "downLoad()  = " + dlFile.getName());
        if (isCancelDownload()){
            setCancelDownload(false);
        }
    }


    @Override
    public void run() {
        // A runnable cancelled before it starts reports 101 without opening any connection.
        if (isCancelDownload()){
            cancelDownloadOpt(cacheFile);
            return;
        }
        UNLog.debug_print(0, TAG, "is downLoad ===================++++++++ " + isCancelDownload());
        UNLog.debug_print(3, TAG, "the download Thread is  ===" + Thread.currentThread());
        // Both offsets stay 0 here, so every run requests the whole file from byte 0 and the
        // progress log counts from 0.
        long dlOffset = 0;
        Long dlOffsetEnd = 0L;

        //参数检查
        if (dlFile == null) {
            UNDLLog.debug_print(0, TAG, "run() dlFile == null!");
            return;
        }
        if (StringUtils.isEmpty(dlFile.getPath())) {
            UNDLLog.debug_print(3, TAG, "run() dlFile path is null!");
            return;
        }
        if (StringUtils.isEmpty(dlFile.getUrl())) {
            UNDLLog.debug_print(3, TAG, "run() dlFile url is null!");
            return;
        }
        if (StringUtils.isEmpty(dlFile.getName())) {
            UNDLLog.debug_print(3, TAG, "run() dlFile name is null!");
            return;
        }

        //创建缓存文件
        String cacheDir = dlFile.getPath();
        File f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Example: path "dl" and name "a.zip" give "dl/a.zip_DLTMP" on a system whose separator is
        // "/".
        String cacheFileName = cacheDir + File.separator + dlFile.getName() + "_DLTMP";
        cacheFile = new File(cacheFileName);
        if (!cacheFile.exists()) {
            if (!cacheFile.getParentFile().exists())
                cacheFile.getParentFile().mkdirs();
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                UNDLLog.debug_print(3, TAG, "run() create tmp file:" + cacheFileName + " false!");
                e.printStackTrace();
                return;
            }
        } else {
            // A leftover temp file is deleted rather than reused; the append-mode stream in
            // connectAndDownLoad recreates it empty, so data always starts at offset 0.
            cacheFile.delete();
        }

        //回调开始下载
        if (runnableListener != null) {
            runnableListener.downloadRtn(103, this);
        }

        //连接服务器并下载
        connectAndDownLoad(dlOffset, dlOffsetEnd);
    }


    /**
     * Requests bytes from dlOffset to the end with 30-second connect and read timeouts;
     * dlOffsetEnd only seeds the counter used for the per-interval byte count in the progress log.
     */
    public void connectAndDownLoad(long dlOffset, Long dlOffsetEnd) {
        long fileSize = 0;
        long dlOffset1_temp = dlOffsetEnd;


        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            URL url = new URL(dlFile.getUrl());
            httpConnection = (HttpURLConnection) url.openConnection();
            os = new FileOutputStream(cacheFile, true);
            httpConnection.setRequestProperty("User-Agent", "NetFox");
            httpConnection.setRequestProperty("RANGE", "bytes=" + dlOffset + "-");
            httpConnection.setConnectTimeout(30000);
            httpConnection.setReadTimeout(30000);
            is = httpConnection.getInputStream();
            fileSize = httpConnection.getContentLength();
            // When the server gives no length (getContentLength returns -1), the size stored in
            // UNDLFile is used; if that is also 0 or less the method returns with no status
            // report, because progress and the completeness check both need a size.
            if (fileSize <= 0) {
                UNDLLog.debug_print(3, TAG, "httpConnection.getContentLength() " + "fileSize" + " = " + fileSize + "  filename = " + dlFile.getName());
                fileSize = dlFile.getFile_size();//文件大小
                UNDLLog.debug_print(3, TAG, "dlFile.getFile_Size" + " = " + dlFile.getFile_size() + "  filename = " + dlFile.getName());
                if (fileSize <= 0)
                    return;
            }

            // 将下载数据写入缓存文件
            byte newBuf[] = new byte[4096];
            if (newBuf == null) {
                UNDLLog.debug_print(3, TAG, "run() new buf error！");
                return;
            }
            // Counts from the requested offset so progress covers the whole file, not just this
            // response.
            long dlSizeReaded = dlOffset;
            int readLen = 0;
            long time = System.currentTimeMillis();

            UNDLLog.debug_print(0, TAG, "start download : " + dlFile.getUrl());
            if (isCancelDownload()) {
                cancelDownloadOpt(cacheFile);
                return;
            }


            while ((readLen = is.read(newBuf)) != -1) {
                // A zero-length read is treated the same as end of data.
                if (readLen == 0) {
                    UNLog.debug_print(3, TAG, "dlSizePreTm = 0++++++++");
                    break;
                }
                os.write(newBuf, 0, readLen);
                dlSizeReaded += readLen;
                long now = System.currentTimeMillis();
                // Progress is reported at most about once per second, not per buffer. Example:
                // fileSize 10000 with 2500 bytes read gives progress 0.25.
                if (now - time > 1000) {
                    float progress = ((float)dlSizeReaded) / fileSize * 1.0f;
                    dlFile.setProgress(progress);

                    UNDLLog.debug_print(0, TAG, "name: " + dlFile.getName()
                            + "\n[fileSize     = " + fileSize + "]"
                            + "\n[dlSizeReaded = " + dlSizeReaded + "]"
                            + "\n[dlSizeInSec  = " + (dlSizeReaded - dlOffset1_temp) + "]"
                            + "\n[dlProgress   = " + progress + "]");
                    if (runnableListener != null) {
                        runnableListener.downloadRtn(104, this);
                    }
                    time = now;
                    dlOffset1_temp = dlSizeReaded;
                }

                // Checked after each write; on cancel the temp file is deleted, 101 is sent and
                // the loop exits, and the success block below is skipped because the flag is still
                // set.
                if (isCancelDownload()) {
                    cancelDownloadOpt(cacheFile);
                    break;
                }

                // Stops as soon as the expected size is reached, even if the stream holds more
                // bytes.
                if (fileSize == dlSizeReaded) {
                    UNLog.debug_print(0, TAG, "fileSize == dlSizeReaded");
                    break;
                }
            }


            // The final file and the 100 callback happen only when no cancel was seen and all
            // bytes arrived; a short download is reported as a failure (102). The
            // thumbnail is created before success is reported.
            if (!isCancelDownload()) {
                if (dlSizeReaded < fileSize) {
                    // This IOException is caught below, so a short download follows the same 102
                    // path as a network read error, with the exception stored for the listener.
                    throw new IOException("download incomplete: " + dlSizeReaded + "/" + fileSize);
                }
                //重命名缓存文件
                File file = new File(dlFile.getPath() + File.separator
                                + dlFile.getName());
                cacheFile.renameTo(file);
                // The thumbnail is made from the renamed file, not from the temp file.
                FileUtils.createThumbnail(file);

                if (runnableListener != null) {
                    runnableListener.downloadRtn(100, this);
                }
            }
        } catch (SocketTimeoutException e) {
            // A timeout reported as SocketTimeoutException counts as failure (102), not cancel.
            UNDLLog.debug_print(3, TAG, "SocketTimeoutException() name = " + dlFile.getName() + "the Error MSg is " + e.getMessage());
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInptuStream(is);
            closefileOutSream(os);
            if (runnableListener != null) {
                exception = e;
                runnableListener.downloadRtn(102, this);
            }
        } catch (ConnectTimeoutException e) {  // 连接超时
            // Unlike the other exceptions, this one is handled as a cancel: the temp file is
            // deleted and 101 is reported, with no exception stored.
            UNDLLog.debug_print(3, TAG, "ConnectTimeoutException() name = " + dlFile.getName());
            cancelDownloadOpt(cacheFile);
        } catch (IOException e) {
            // Any other I/O error, including the incomplete-download case above, is reported as
            // failure 102.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInptuStream(is);
            closefileOutSream(os);
            UNDLLog.debug_print(3, TAG, "ioException() name = " + dlFile.getName() + "   and the mssage : " + e.getMessage() + ">>>" + e.getLocalizedMessage());

            if (runnableListener != null) {
                exception = e;
                runnableListener.downloadRtn(102, this);
            }
        } catch (Exception e) {
            // Non-I/O exceptions, for example a ClassCastException when the URL does not open an
            // HttpURLConnection, also end in 102.
            UNDLLog.debug_print(3, TAG, "other Exception() msg = " + e.getMessage());
            UNDLLog.debug_print(3, TAG, "other Exception() name = " + dlFile.getName());

            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInptuStream(is);
            closefileOutSream(os);

            if (runnableListener != null) {
                exception = e;
                runnableListener.downloadRtn(102, this);
            }
        } finally {
            // Runs on every path, including the early returns above, so the connection and both
            // streams are closed; the close helpers ignore IOException.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            closeInptuStream(is);
            closefileOutSream(os);
        }
    }

    /**
     * Null-tolerant; flush and close errors are swallowed.
     */
    private void closefileOutSream(FileOutputStream os) {
        // close the file outputstream
        if (os != null) {
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
            }
        }
    }

    private void closeInptuStream(InputStream is) {
        // close the inputStream
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Shared by all cancel paths: deletes the temp file if there is one and reports 101, which
     * makes UNDLTool drop the runnable from its list.
     */
    private void cancelDownloadOpt(File cacheFile) {
        UNDLLog.debug_print(0, TAG, "cancelDownloadOpt() name = " + dlFile.getName());
        if (cacheFile != null && cacheFile.exists()){
            cacheFile.delete();
        }
        if (runnableListener != null) {
            runnableListener.downloadRtn(101, this);
        }

    }

    public boolean isCancelDownload() {
        return isCancelDownload;
    }

    public void setCancelDownload(boolean isCancelDownload) {
        this.isCancelDownload = isCancelDownload;
    }

}
