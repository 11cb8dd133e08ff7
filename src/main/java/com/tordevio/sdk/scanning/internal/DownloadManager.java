/*
 * Downloads a URL to a local file on a new background thread and reports progress, completion or
 * error to Android Handlers as messages. download() registers each handler under a key for the
 * URL/file pair and starts a thread only for the first request, so concurrent requests share one
 * transfer. The publish methods walk that handler list under the same lock. Bytes go to a temp
 * file beside the destination, which is renamed into place only after the whole body has been
 * received.
 */
package com.tordevio.sdk.scanning.internal;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    /**
     * Message.what codes sent to every waiting Handler; progress messages carry the percentage in
     * arg1.
     */
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_COMPLETE = 2;
    public static final int DOWNLOAD_ERROR = 3;

    /**
     * Every access is wrapped in synchronized(handlers), so registering a handler and publishing
     * for the same key never interleave.
     */
    protected ConcurrentHashMap<Long, ArrayList<Handler>> handlers = new ConcurrentHashMap<Long, ArrayList<Handler>>();

    /**
     * The two String hashes are added as ints, wrapping on overflow, before the sum is widened to
     * long.
     */
    protected Long hash(URL url, File file) {
        return (long)(url.toString().hashCode() + file.toString().hashCode());
    }

    protected void publishProgress(URL url, File file, int progress) {
        synchronized (handlers) {
            for (Handler handler : handlers.get(hash(url, file))) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_PROGRESS;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Shares the lock with download(), so a handler added for this pair either receives this
     * message or starts a fresh download after the removal.
     */
    protected void publishComplete(URL url, File file) {
        synchronized (handlers) {
            for (Handler handler : handlers.get(hash(url, file))) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_COMPLETE;
                handler.sendMessage(msg);
            }
            handlers.remove(hash(url, file));
        }
    }

    protected void publishError(URL url, File file) {
        synchronized (handlers) {
            for (Handler handler : handlers.get(hash(url, file))) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_ERROR;
                handler.sendMessage(msg);
            }
            handlers.remove(hash(url, file));
        }
    }

    protected class AsyncDownload implements Runnable {
        protected URL url;
        protected File localFile;
        /**
         * Starting at -100 makes the first chunk always publish, since any percentage from 0 up is
         * more than 3 above it.
         */
        protected int lastProgress = -100;

        public AsyncDownload(URL u, File to) {
            this.url = u;
            this.localFile = to;
        }

        public void run() {
            Log.v("DownloadTask", "Downloading " + url.toString());
            BufferedOutputStream outs = null;
            HttpURLConnection connection = null;
            InputStream is = null;
            File tempFile = null;
            try {
                // The temp file is created in the destination's folder, so a partial download
                // never appears under the destination name.
                tempFile = File.createTempFile("async-download-" + url.toString().hashCode(), "tmp", localFile.getParentFile());
                connection = (HttpURLConnection)url.openConnection();
                long filesize = connection.getContentLength();

                outs = new BufferedOutputStream(new FileOutputStream(tempFile));

                connection.connect();
                int code = connection.getResponseCode();
                Log.v("DownloadTask", "Download response code " + code + " on " + url.toString());
                // A status of 400 or above, or -1 when no status can be read, is thrown so the
                // catch deletes the temp file and publishes DOWNLOAD_ERROR.
                if (code >= 400 || code == -1){
                    throw new Exception("HTTP ERROR: " + code);
                }
                is = connection.getInputStream();

                long totalRead = 0;
                byte[] buffer = new byte[2048];

                int bytesRead = 0;
                while ((bytesRead = is.read(buffer)) != -1) {
                    totalRead += bytesRead;
                    outs.write(buffer, 0, bytesRead);

                    // Example: 1000 of 20000 bytes gives 5.
                    int progress = (int)((double)totalRead / (double)filesize * 100);
                    // Progress is sent only when it rises by more than 3 points, so a message at 5
                    // is followed by the next one at 9 or later.
                    if (progress - lastProgress > 3) {
                        DownloadManager.this.publishProgress(url, localFile, progress);
                        lastProgress = progress;
                    }
                }

                // Closing before the rename puts all buffered bytes on disk under the temp name
                // first.
                outs.flush();
                outs.close();
                Log.v("DownloadManager", "Download complete. Renaming file " + tempFile.getPath() + " to " + localFile.getPath());
                if (!tempFile.renameTo(localFile))
                    throw new Exception("Rename failed: " + localFile.getPath());
                DownloadManager.this.publishComplete(url, localFile);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DownloadTask", "Error Downloading: " + e.toString());
                if (tempFile != null) {
                    tempFile.delete();
                }
                DownloadManager.this.publishError(url, localFile);
            } finally {
                // Reads any unread response body to the end, logging once if there was any, before
                // closing; errors are swallowed so disconnect still runs.
                try {
                    if (outs != null) {
                        outs.close();
                    }
                    if (is != null) {
                        byte[] buffer = new byte[2048];
                        boolean logged = false;
                        while (is.read(buffer) != -1) {
                            if (!logged) {
                                Log.e("DownloadManager", "Consumed leftover data");
                                logged = true;
                            }
                        }
                        is.close();
                    }
                } catch (Throwable e) {}
                
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The entry is removed when either outcome is published, so a later request for the
            // same pair starts a new download.
        }
    }

    /**
     * Later requests for a pair already in progress only join its handler list; the check and the
     * put share the lock, so two racing callers cannot both start a thread.
     */
    public void download(URL url, File to, Handler hdlr) {
        Long hash = hash(url, to);
        synchronized (handlers) {
            if (handlers.containsKey(hash)) {
                handlers.get(hash).add(hdlr);
            } else {
                ArrayList<Handler> el = new ArrayList<Handler>();
                el.add(hdlr);
                handlers.put(hash, el);
                
                Thread downloader = new Thread(new AsyncDownload(url, to));
                downloader.start();
            }
        }
    }
}
