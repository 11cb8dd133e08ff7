/*
 * Uploads one local file as a multipart HTTP POST on an AsyncTask, sending the form_-prefixed
 * fields of an upload token as text parts and reporting begin, progress, completion or error to a
 * listener for one BackendTask. The constructor turns the token into parameters, upload() starts
 * the task, and doInBackground builds the entity and runs the request. While the request runs, a
 * watchdog thread shuts the client's connection manager down once no bytes have moved for TIMEOUT
 * ms. The two threads share isUploading and lastUpdate. The returned Exception, null on success,
 * picks onComplete or onError in onPostExecute.
 */
package com.tordevio.sdk.scanning.internal;

import android.os.AsyncTask;
import android.util.Log;

import com.tordevio.sdk.scanning.internal.task.BackendTask;
import com.tordevio.sdk.scanning.internal.task.BackendTaskEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDescriptor extends AsyncTask<Void, Integer, Exception> {

	protected BackendTask doc;
	public String path, url;
	public Map<String, String> parameters;
	protected BackendTaskEventListener uploadProgressListener;

	/**
	 * The watchdog loops while this is true; it is cleared when the request ends or when the
	 * watchdog fires, and volatile lets each thread see the other's write.
	 */
	private volatile boolean isUploading = true;
	/**
	 * Millisecond time of the last transferred chunk, which the watchdog measures idle time
	 * against.
	 */
	private volatile long lastUpdate = 0;
	/**
	 * One limit used for connect, socket read, connection-pool wait and watchdog idle time; 120000
	 * fits in the int casts below.
	 */
	private final long TIMEOUT = 120000; // 2 minutes
	/**
	 * Read by the progress callback; a value of 0 or less leaves the reported percent at 0.
	 */
	private volatile long totalSize;
        /**
         * Time of the last publishProgress call, used to send at most one progress update per 1000
         * ms.
         */
        private long lastPublishedUpdate = 0;

	/**
	 * A JSONException from setParameters propagates, so no task object exists if the token cannot
	 * be read.
	 */
	public UploadDescriptor(BackendTask doc, String path, JSONObject uploadToken, String url, BackendTaskEventListener uploadProgressListener) throws JSONException {
		this.doc = doc;
		this.path = path;
		this.setParameters(uploadToken);
		this.url = url;
		this.uploadProgressListener = uploadProgressListener;
	}

	/**
	 * From Honeycomb on, execute() runs tasks one after another, so the thread pool executor lets
	 * several uploads run at once; earlier versions use plain execute().
	 */
	public void upload() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			execute(new Void[0]);
		}
	}

	@Override
	protected Exception doInBackground(Void... params) {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, ((int)TIMEOUT));

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, ((int)TIMEOUT));

		// ConnManagerParams sets how long to wait for a pooled connection, also TIMEOUT.
		ConnManagerParams.setTimeout(httpParameters, TIMEOUT);
		httpParameters.setParameter("http.socket.timeout", (int) TIMEOUT);

		// The client is local to this call and shut down in the finally block on every path.
		final HttpClient client = new DefaultHttpClient(httpParameters);
		final HttpContext stream = new BasicHttpContext();

		// Background thread that's checking if activity has timed out
		Thread timeoutThread = new Thread( new Runnable() {

			@Override
			public void run() {
				while (isUploading) {
					// Shutting down the connection manager breaks the stalled request, so execute
					// below ends with an exception that is returned as the result.
					if (System.currentTimeMillis() - lastUpdate > TIMEOUT) {
						client.getConnectionManager().shutdown();
						isUploading = false;
					} else {
						try {
							// Sleeps only the remaining idle time, e.g. last transfer 10000 ms ago
							// gives a 110000 ms sleep, then rechecks; Math.max avoids a negative
							// sleep, which Thread.sleep rejects.
							Thread.sleep(Math.max(0L, TIMEOUT - (System.currentTimeMillis() - lastUpdate)));
						} catch (InterruptedException ex) {
						}
					}
				}
			}

		});

		// Try to do an upload
		try {
			HttpPost method = new HttpPost(this.url);
			ProgressableMultipartEntity entity = new ProgressableMultipartEntity(new ProgressableMultipartEntity.ProgressListener() {
				public void onTransfer(long num) {
					long tmp_totalSize = totalSize;
					int percent = 0;
					if (tmp_totalSize > 0) {
						// Example: 512000 of 2048000 bytes gives (int)(25.0) = 25 percent.
						percent = (int) (100.0f * num / tmp_totalSize);
					}

                                        long currentUpdate = System.currentTimeMillis();
					if ((currentUpdate - lastPublishedUpdate) > 1000) {
						publishProgress(percent);
                                                lastPublishedUpdate = currentUpdate;
                                        }
					// Updated on every transfer, not just on published ones, so the watchdog sees
					// steady activity.
					lastUpdate = currentUpdate;
				}
			});
			// Each token field becomes a text part placed before the file part named "file"; an
			// empty map sends the file alone.
			for (Map.Entry<String, String> pair : parameters.entrySet()) {
				entity.addPart(pair.getKey(), new StringBody(pair.getValue()));
			}

			Log.d("eleos-mobile-sdk.scan", "Adding file path " + path);
			entity.addPart("file", new FileBody(new File(path)));

			// Read after all parts are added so the percentage covers the whole body.
			totalSize = entity.getContentLength();
			method.setEntity(entity);
			// Set right before the watchdog starts; left at 0, the first check would see an idle
			// time above TIMEOUT and shut down at once.
			lastUpdate = System.currentTimeMillis();

			// Started only here, so a failure while building the entity never starts a watchdog.
			timeoutThread.start();
			HttpResponse response = client.execute(method, stream);

			// Check ourselves that we got a success
			Integer responseCode = response.getStatusLine().getStatusCode();
			// Any status of 400 or more becomes an error; lower codes count as success and the
			// body is not read.
			if (responseCode >= 400) { // Error
				throw new Exception("HTTP Response '" + responseCode.toString() + "'");
			}

			// Successful execution, quit
			isUploading = false;
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returned instead of thrown so onPostExecute receives it on the UI thread.
			return ex;
		} finally {
			// Runs on success and failure alike, ending the watchdog loop and releasing the
			// client.
			isUploading = false;
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		uploadProgressListener.onBegin(doc);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Each publishProgress call passes a single value, so only values[0] is used.
		uploadProgressListener.onUpdate(doc, ((Integer)values[0]).intValue());
	}

	@Override
	protected void onPostExecute(Exception result) {
		super.onPostExecute(result);
		if (result == null) {
			uploadProgressListener.onComplete(doc, null);
		} else {
			// The listener receives the exception's toString() text.
			uploadProgressListener.onError(doc, result.toString(), true);
		}
	}

	/**
	 * Replaces parameters with a fresh map holding only keys that start with form_, prefix
	 * removed; e.g. "form_policy" becomes "policy" with the same value, and other keys are
	 * dropped.
	 */
	public void setParameters(JSONObject uploadToken) throws JSONException {
		parameters = new HashMap<String, String>();

		Iterator<?> keys = uploadToken.keys();
		while (keys.hasNext()) {
			String key = (String)keys.next();

			if (key.startsWith("form_")) {
				String newKey = key.substring("form_".length());
				parameters.put(newKey, uploadToken.getString(key));
			}
		}
	}

}
