package com.tordevio.app;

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
import com.eldanor.mobile.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * WebView download listener that saves files whose MIME type matches a configured DownloadType
 * into the app's external Downloads directory, then opens them with ACTION_VIEW.
 */
public class BrowserDownloadListener implements DownloadListener {

	/**
	 * A struct to store information about a file type
	 */
	public static class DownloadType {
		protected String mimeType;
		protected String extension;
		protected String name;

		public String getMimeType() { return mimeType;}
		public String getExtension() { return extension;}
		public String getName() { return name;}

		public DownloadType(String name, String mimeType, String extension) {
			this.name = name;
			this.mimeType = mimeType;
			this.extension = extension;
		}
	}

	@Inject
	protected IConfig mConfig;
	protected DownloadManager downloader = new DownloadManager();
	protected DownloadType[] downloadTypes;
	protected Context context;

	public BrowserDownloadListener(DownloadType[] downloadTypes, Context context) {
		this.downloadTypes = downloadTypes;
		this.context = context;

		// Inject this class
        InjectingApplication app = (InjectingApplication) context.getApplicationContext();
        // Injection runs in the constructor, so mConfig is set before any onDownloadStart; the
        // application context must be an InjectingApplication or this cast throws.
        app.inject(this);
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, final String mimetype,
			long contentLength) {
		Log.d(mConfig.getTag(), "onDownloadStart: " + url);
		Log.d(mConfig.getTag(), "mime type: " + mimetype);
		// The MIME match ignores case, and every path inside the match ends in break, so at most
		// one type is handled. A MIME type with no match does nothing.
		for (DownloadType type : downloadTypes) {
			if (mimetype.equalsIgnoreCase(type.getMimeType())) {

				// Make sure it is a valid url
				URL urlObject;
				try {
					urlObject = new URL(url);
				} catch (MalformedURLException ex) {
					SimpleAlert.showAlert(context, "Oops!", context.getString(R.string.help_malformedUrl));
					break;
				}

				// Make sure that we can write to a location
				if (!isExternalStorageWritable()) {
					SimpleAlert.showAlert(context, "Oops!", context.getString(R.string.help_noExternalStorage));
					break;
				}


				// Generate the filename
				String filename = "";

				// Parse things out of the content disposition
				if (contentDisposition == null) contentDisposition = "";
				// Captures a quoted value up to the closing quote, or an unquoted value up to the
				// first whitespace or semicolon, e.g. "attachment; filename=report.pdf; size=10"
				// gives "report.pdf".
				Pattern filenameRegex = Pattern.compile("filename=(?:\"([^\"]*)\"|([^\\s;]+))");
				Matcher filenameMatcher = filenameRegex.matcher(contentDisposition);
				Log.d(mConfig.getTag(), "Content-Disposition: " + contentDisposition);

				// If there is a filename in the Content-Disposition, use that
				if (filenameMatcher.find()) {
					filename = filenameMatcher.group(1) != null ? filenameMatcher.group(1) : filenameMatcher.group(2);
					Log.d(mConfig.getTag(), "Found and matched filename: \"" + filename + "\"");

				// Otherwise, take the last thing after the slash as the filename
				} else if (url.length() > 1) {
					filename = url.substring(url.lastIndexOf('/') + 1);
					Log.d(mConfig.getTag(), "Used URL filename of: \"" + filename + "\"");

				// Otherwise, just make one up based off the file type
				} else {
					filename = "primaldownload." + type.getExtension();
					Log.d(mConfig.getTag(), "Unable to find filename, using: \"" + filename + "\"");
				}

				// Keep only the last path component of the filename
				filename = new File(filename).getName();
				// getName keeps only the last component, e.g. "../x/y.pdf" becomes "y.pdf"; empty,
				// "." and ".." would not name a file inside the download directory.
				if (filename.length() == 0 || filename.equals(".") || filename.equals("..")) {
					filename = "primaldownload." + type.getExtension();
					Log.d(mConfig.getTag(), "Unusable filename, using: \"" + filename + "\"");
				}

				// The file that we are going to be downloading to
				final File downloadedFile = new File (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);

				// Make a progress dialog
				final ProgressDialog progress = new ProgressDialog(context);
				progress.setTitle("Downloading");
				progress.setMessage("Fetching " + type.getName());
				progress.setIndeterminate(false);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.show();

				// Download the file
				downloader.download(urlObject, downloadedFile, new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Update
						case DownloadManager.DOWNLOAD_PROGRESS:
							// arg1 carries the percentage computed by DownloadManager.
							progress.setProgress(msg.arg1);
							break;

						// Completed
						case DownloadManager.DOWNLOAD_COMPLETE:
							progress.dismiss();

							// Open the file in another program
							Uri path = Uri.fromFile(downloadedFile);
							Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
							pdfOpenintent.setDataAndType(path, mimetype);
							pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
					            context.startActivity(pdfOpenintent);
							} catch(ActivityNotFoundException e) {
								// help_noAppz is a format string that takes the type's name.
								SimpleAlert.showAlert(context, "Oops!", String.format(context.getString(R.string.help_noAppz), type.getName()));
							}
							break;

						// Had an error or exception
						case DownloadManager.DOWNLOAD_ERROR:
							progress.dismiss();
							SimpleAlert.showAlert(context, "Oops!", context.getString(R.string.help_errorDownloading));
							break;
						}
					}
				});
				break;
			}
		}
	}
}
