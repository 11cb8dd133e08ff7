/*
 * Runs HTTP downloads on background threads and reports progress, completion and error to Android
 * Handlers. Requests are keyed by a hash of the URL and target file; another download() for a key
 * that is still running adds its Handler to that key's list instead of starting a second thread.
 * Each AsyncDownload writes to a temporary file in the target's directory and renames it on
 * success, then sends the final message to every registered Handler and removes the key while
 * holding the handlers lock.
 */
package com.eldanor.mobile;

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
    public final static int DOWNLOAD_PROGRESS = 1;
    public final static int DOWNLOAD_COMPLETE = 2;
    public final static int DOWNLOAD_ERROR = 3;

    /**
     * Compound check-then-act steps are guarded by synchronizing on this map itself, not only by
     * its concurrent methods.
     */
    protected ConcurrentHashMap<Long, ArrayList<Handler>> handlers = new ConcurrentHashMap<>();

    /**
     * The two int hash codes are added with int overflow wrapping, and only then boxed as a Long
     * key.
     */
    protected Long hash(URL u, File f) {
        return new Long(u.toString().hashCode() + f.toString().hashCode());
    }

    /**
     * Called from the download thread while its key is registered; the lock keeps the list from
     * changing while messages are sent.
     */
    protected void publishProgress(URL u, File f, int progress) {
        synchronized (handlers) {
            for (Handler h : handlers.get(hash(u, f))) {
                Message m = Message.obtain();
                m.what = DOWNLOAD_PROGRESS;
                m.arg1 = progress;
                h.sendMessage(m);
            }
        }
    }

    protected void publishComplete(URL u, File f) {
        synchronized (handlers) {
            for (Handler h : handlers.get(hash(u, f))) {
                Message m = Message.obtain();
                m.what = DOWNLOAD_COMPLETE;
                h.sendMessage(m);
            }
        }
    }

    protected void publishError(URL u, File f) {
        synchronized (handlers) {
            for (Handler h : handlers.get(hash(u, f))) {
                Message m = Message.obtain();
                m.what = DOWNLOAD_ERROR;
                h.sendMessage(m);
            }
        }
    }

    /**
     * The check and insert happen under one lock, so two callers with the same URL and file start
     * only one thread and both receive its messages.
     */
    public void download(URL u, File to, Handler hdlr) {
        Long hash = hash(u, to);

        synchronized (handlers) {
            if (handlers.containsKey(hash)) {
                handlers.get(hash).add(hdlr);
            } else {
                ArrayList<Handler> el = new ArrayList<>();
                el.add(hdlr);
                handlers.put(hash, el);
                Thread t = new Thread(new AsyncDownload(u, to));
                t.start();
            }
        }
    }

    protected class AsyncDownload implements Runnable {
        protected URL url;
        protected File localFile;
        /**
         * Starting at -100 makes the first chunk always publish, e.g. progress 0 gives 0 - (-100)
         * = 100, which is above 3.
         */
        protected int lastProgress = -100;

        public AsyncDownload(URL u, File to) {
            url = u;
            localFile = to;
        }

        public void run() {
            HttpURLConnection connection = null;

            BufferedOutputStream out = null;
            InputStream input = null;
            File tempFile = null;
            boolean complete = false;

            Log.v("DownloadTask", "Downloading " + url.toString());
            try
            {
                // Creating the temporary file beside the target keeps the final renameTo inside
                // one directory, and a partial download never appears under the target name.
                tempFile = File.createTempFile("async-download-" + url.toString().hashCode(), "tmp", localFile.getParentFile());

                connection = (HttpURLConnection) url.openConnection();
                // This length is the denominator of the percentage computed in the read loop.
                long filesize = connection.getContentLength();
                out = new BufferedOutputStream(new FileOutputStream(tempFile));
                connection.connect();
                int response = connection.getResponseCode();

                Log.v("DownloadTask", "Download response code " + response + " on " + url.toString());

                // Status codes of 400 or more, and -1 (no valid HTTP response), go to the catch
                // block, and an error is then published.
                if (response >= 400 || response == -1)
                    throw new Exception("HTTP ERROR: " + response);

                input = connection.getInputStream();
                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1)
                {
                    total += count;
                    // publishing the progress....
                    out.write(data, 0, count);
                    // e.g. with a content length of 10000 and 2048 bytes read so far, progress is
                    // (int)(0.2048 * 100) = 20.
                    int progress = (int) (total / (double) filesize * 100);
                    // Progress is sent only after rising by at least 4 points, which limits how
                    // many messages reach the Handlers.
                    if (progress - lastProgress > 3) {
                        publishProgress(url, localFile, progress);
                        lastProgress = progress;
                    }
                }

                out.flush();
                out.close();

                Log.v("DownloadManager", "Download complete. Renaming file " + tempFile.getPath() + " to " + localFile.getPath());
                // A failed rename is thrown as an exception, so complete stays false and the
                // temporary file is deleted in the finally block.
                if (!tempFile.renameTo(localFile))
                    throw new Exception("Rename failed: " + localFile.getPath());

                complete = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e("DownloadTask", "Error Downloading: " + ex.toString());
            }
            finally
            {
                // Cleanup runs on success and failure: any unread response data is read and
                // discarded before the stream is closed, and any error raised here is ignored.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (input != null) {
                        byte[] obuffer = new byte[2048];
                        boolean logged = false;
                        while (input.read(obuffer) != -1) {
                            if (!logged) {
                                Log.e("DownloadManager", "Consumed leftover data");
                                logged = true;
                            }
                        }

                        input.close();
                    }
                } catch (Throwable t) {}
                // The temporary file is deleted only on failure; on success it has already been
                // renamed to the target.
                if (!complete && tempFile != null) tempFile.delete();
                if (connection != null) connection.disconnect();
            }

            // The completion or error messages are sent and the entry removed under one lock. A
            // later download() for the same pair then starts a fresh thread.
            synchronized (handlers) {
                if (complete) publishComplete(url, localFile);
                else publishError(url, localFile);
                handlers.remove(hash(url, localFile));
            }
        }
    }
}
