/*
 * Handles WebView download requests whose MIME type matches one of the configured DownloadTypes.
 * It picks a filename, downloads through its own DownloadManager into the app's external downloads
 * directory while a progress dialog is shown, and then opens the finished file with an ACTION_VIEW
 * intent. The constructor relies on the application context being an InjectingApplication, which
 * fills mConfig before any logging happens. Progress, completion and error come back from the
 * download thread as Handler messages that drive the dialog and alerts.
 */
package com.eldanor.mobile;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class BrowserDownloadListener implements DownloadListener {

    /**
     * Set by the inject call in the constructor, so it is null only while the constructor runs,
     * before that call.
     */
    @Inject protected IConfig mConfig;
    protected DownloadType[] downloadTypes;
    protected Context context;
    /**
     * Each listener owns its own DownloadManager, so repeated requests for the same URL and file
     * are merged only within this listener.
     */
    protected DownloadManager downloader = new DownloadManager();

    /**
     * Pairs a MIME type, compared case-insensitively with the reported type, with a display name
     * used in the dialog and alerts and an extension used for fallback filenames.
     */
    public static class DownloadType {
        protected String name;

        public String getMimeType() {
            return mimeType;
        }

        protected String mimeType;
        protected String extension;

        public String getExtension() {
            return extension;
        }

        public String getName() {
            return name;
        }

        public DownloadType(String name, String mimeType, String extension) {
            this.name = name;
            this.mimeType = mimeType;
            this.extension = extension;
        }
    }

    /**
     * The cast throws ClassCastException if the application object is not an InjectingApplication.
     */
    public BrowserDownloadListener(DownloadType[] downloadTypes, Context context) {
        this.downloadTypes = downloadTypes;
        this.context = context;
        ((InjectingApplication) context.getApplicationContext()).inject(this);
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; states such as MEDIA_MOUNTED_READ_ONLY or
     * MEDIA_REMOVED return false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
        Log.d(mConfig.getTag(), "onDownloadStart: " + url);
        Log.d(mConfig.getTag(), "mime type: " + mimetype);

        // Only the first type whose MIME type matches is used, because the return at the end of
        // the match ends the method; a MIME type that matches none is silently ignored.
        for (DownloadType type : downloadTypes) {
            if (mimetype.equalsIgnoreCase(type.getMimeType())) {
                URL urlO;
                try {
                    // A malformed URL shows an alert and returns before any dialog or download is
                    // started.
                    urlO = new URL(url);
                } catch (MalformedURLException err) {
                    SimpleAlert.showAlert(context, "Oops!", context.getString(R.string.help_malformedUrl));
                    return;
                }

                if (!isExternalStorageWritable()) {
                    SimpleAlert.showAlert(context, "Oops!", context.getString(R.string.help_noExternalStorage));
                } else {
                    // Find a filename
                    if (contentDisposition == null) contentDisposition = "";
                    // Takes the quoted text after "filename=", or else the text up to the next
                    // whitespace or semicolon, e.g. "attachment; filename=report.pdf;" gives "report.pdf".
                    Pattern filenameRegex = Pattern.compile("filename=(?:\"([^\"]*)\"|([^\\s;]+))");
                    Matcher filenameMatcher = filenameRegex.matcher(contentDisposition);
                    Log.d(mConfig.getTag(), "Content-Disposition: " + contentDisposition);
                    String fname;
                    if (filenameMatcher.find()) {
                        // Group 1 holds a quoted name and group 2 an unquoted one, e.g.
                        // filename="my file.pdf" gives "my file.pdf".
                        fname = filenameMatcher.group(1) != null ? filenameMatcher.group(1) : filenameMatcher.group(2);
                        Log.d(mConfig.getTag(), "Found and matched filename: \"" + fname + "\"");
                    } else if (url.length() > 1) {
                        fname = url.substring(url.lastIndexOf('/') + 1);
                        Log.d(mConfig.getTag(), "Used URL filename of: \"" + fname + "\"");
                    } else {
                        fname = "primaldownload." + type.getExtension();
                        Log.d(mConfig.getTag(), "Unable to find filename, using: \"" + fname + "\"");
                    }

                    // Keeps only the last path segment, e.g. "../docs/x.pdf" becomes "x.pdf", so
                    // the file is created directly in the downloads directory.
                    fname = new File(fname).getName();
                    if (fname.isEmpty() || fname.equals(".") || fname.equals("..")) {
                        fname = "primaldownload." + type.getExtension();
                        Log.d(mConfig.getTag(), "Unusable filename, using: \"" + fname + "\"");
                    }

                    // The app-specific external downloads directory is used, so the file belongs
                    // to this app's storage area.
                    final File downloadedFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fname);
                    final ProgressDialog progress = new ProgressDialog(context);
                    progress.setTitle("Downloading");
                    progress.setMessage("Fetching " + type.getName());
                    progress.setIndeterminate(false);
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.show();
                    // The Handler is bound to the Looper of the thread calling onDownloadStart, so
                    // handleMessage runs there even though messages are sent from the download
                    // thread. If the same URL and file are already downloading, this Handler only
                    // joins the existing listeners.
                    downloader.download(urlO, downloadedFile, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case DownloadManager.DOWNLOAD_PROGRESS:
                                    // arg1 is the percentage computed by DownloadManager from
                                    // bytes read and content length, matching the dialog's default
                                    // maximum of 100.
                                    progress.setProgress(msg.arg1);
                                    break;
                                case DownloadManager.DOWNLOAD_COMPLETE:
                                    progress.dismiss();
                                    // And then send the user to the file
                                    Uri path = Uri.fromFile(downloadedFile);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(path, mimetype);
                                    // The file URI and original MIME type let the system pick a
                                    // viewer app for this type.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException err) {
                                        // The help_noAppz string is a format string that receives
                                        // the type's display name.
                                        SimpleAlert.showAlert(context, "Oops!", String.format(
                                            context.getString(R.string.help_noAppz), type.getName()));
                                    }
                                    break;
                                case DownloadManager.DOWNLOAD_ERROR:
                                    progress.dismiss();
                                    SimpleAlert.showAlert(context, "Oops!", context.getString(R.string.help_errorDownloading));
                                default:
                                    // No op
                            }
                        }
                    });
                }

                return;
            }
        }
    }
}
