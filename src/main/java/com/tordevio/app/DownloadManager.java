/*
 * Downloads a URL to a local file on a background thread and reports progress, completion or error
 * as Messages to Android Handlers. Requests are keyed by a hash of the URL and the target path.
 * The first request for a key starts an AsyncDownload thread, and later requests for that key
 * while it runs only add their Handler to the key's list. The download is written to a temporary
 * file in the target's directory and renamed into place. The final message then goes to every
 * listed Handler, and the key is dropped under the same lock that download() takes.
 */
package com.tordevio.app;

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

	public static final int DOWNLOAD_PROGRESS = 0x1;
	public static final int DOWNLOAD_COMPLETE = 0x2;
	public static final int DOWNLOAD_ERROR = 0x3;
	
	/**
	 * Maps a request key to the Handlers waiting on it; an entry exists only while a download for
	 * that key is running.
	 */
	protected ConcurrentHashMap<Long, ArrayList<Handler>> handlers = new ConcurrentHashMap<>();
	
	protected Long hash(URL found, File to) {
		// The two string hashes are added as ints, so the sum wraps on overflow before it is
		// widened to a Long.
		return new Long(found.toString().hashCode() + to.toString().hashCode());
	}
	
	protected void publishProgress(URL url, File local, int progress) {
		synchronized(handlers) {
			for (Handler h : handlers.get(hash(url, local))) {
				Message m = Message.obtain();
				m.what = DOWNLOAD_PROGRESS;
				m.arg1 = progress;
				h.sendMessage(m);
			}
		}
	}
	
	protected void publishComplete(URL url, File local) {
		for (Handler h : handlers.get(hash(url, local))) {
			Message m = Message.obtain();
			m.what = DOWNLOAD_COMPLETE;
			h.sendMessage(m);
		}
	}
	
	protected void publishError(URL url, File local) {
		for (Handler h : handlers.get(hash(url, local))) {
			Message m = Message.obtain();
			m.what = DOWNLOAD_ERROR;
			h.sendMessage(m);
		}		
	}
    
	protected class AsyncDownload implements Runnable {
		protected URL url;
		protected File localFile;
		/**
		 * Starting at -100 lets the first chunk publish, since any percentage from 0 up exceeds it
		 * by more than 3.
		 */
		protected int lastProgress = -100;
		
		public AsyncDownload(URL u, File to)  {
			url = u;
			localFile = to;
		}
		
		@Override
		public void run() {
			BufferedOutputStream outs = null;
			InputStream input = null;
			HttpURLConnection connection = null;
			File tempFile = null;
			boolean success = false;
			
			Log.v("DownloadTask", "Downloading " + url.toString());
			try {
				long total = 0;

				long filesize = -1;
		    	int count;
		    	byte[] data = new byte[2048];
		    	
		    	// Create a temporary file
		    	tempFile = File.createTempFile("async-download-" + url.toString().hashCode(), "tmp", localFile.getParentFile());
		    	
		    	// Download the url
  				connection = (HttpURLConnection)url.openConnection();
    	        filesize = connection.getContentLength();
    	        outs = new BufferedOutputStream(new FileOutputStream(tempFile));
    	        
    	        connection.connect();
				int responseCode = connection.getResponseCode();
                Log.v("DownloadTask", "Download response code " + responseCode + " on " + url.toString());
 				// A code of 400 or higher, or -1 when no code can be read from the reply, is
 				// treated as a failed download.
 				if (responseCode >= 400 || responseCode == -1)
 					throw new Exception("HTTP ERROR: " + responseCode);
				input = connection.getInputStream();    	    		    	    		    	    		    	    				    	        
    	    		
	            //The received bytes so far
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                outs.write(data, 0, count);
	                int progress = (int) ((double) total / (double) filesize * 100);
	                
	                // Publish some information to the handler
	                if (progress - lastProgress > 3) {
		                // Progress is sent only when it rose by more than 3 points since the last
		                // send; with a 10000-byte file, 4096 bytes gives 40, which is sent after
		                // 36 but not after 37.
		                publishProgress(url, localFile, progress);
		                lastProgress = progress;
	                }
	            }
	            
	        	// Finish writing the file
	            outs.flush();
	            outs.close();

	            // Finally we should rename the file
				Log.v("DownloadManager", "Download complete. Renaming file " + tempFile.getPath() + " to " + localFile.getPath());
				// The rename runs only after the stream is closed; a failed rename counts as an
				// error, and the finally block then deletes the temp file.
				if (!tempFile.renameTo(localFile))
					throw new Exception("Rename failed: " + localFile.getPath());
		        
	            // Mark that the download has completed
	            success = true;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("DownloadTask", "Error Downloading: " + ex.toString());
				
			} finally {
				try {
					if (outs != null) outs.close();
					// Any unread response body is drained before the stream is closed, and errors
					// in this cleanup are swallowed so that disconnect and temp-file removal still
					// run.
					if (input != null) {
						byte[] data = new byte[2048];
						boolean printedErrorMessage = false;
						while (input.read(data) != -1) {
							if (!printedErrorMessage) {
								Log.e("DownloadManager", "Consumed leftover data");
								printedErrorMessage = true;
							}
						}
						input.close();
					}
					
				} catch (Throwable t) { /* ignored */ }
				if (connection != null) connection.disconnect();
				if (!success && tempFile != null) tempFile.delete();
			}
			
			// Remove from the handlers list
			synchronized(handlers) {
				// The final message and the removal run under the same lock as download(), so a
				// later request for this key starts a new thread.
				if (success) publishComplete(url, localFile);
				else publishError(url, localFile);
				handlers.remove(hash(url, localFile));
			}
		}
		

	}
	
	/*
	 * A function for asynchronusly downloading a file.  
	 */
	public void download(URL url, File to, Handler hdlr) {
		Long hash = hash(url, to);
		synchronized(handlers) {
			// A second request for the same URL and file joins the running download and gets its
			// remaining messages instead of starting another thread.
			if (handlers.containsKey(hash)) {
				handlers.get(hash).add(hdlr);
			} else {
				ArrayList<Handler> el = new ArrayList<>();
				el.add(hdlr);
				handlers.put(hash, el);
				Thread downloader = new Thread(new AsyncDownload(url, to));
				downloader.start();
			}
		}
	}

}
