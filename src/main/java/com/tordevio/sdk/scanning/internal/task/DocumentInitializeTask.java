/*
 * Opens a document upload by POSTing the document's serialized fields and the access token to the
 * upload-tokens collection, then passing the server's upload_token object to the listener's
 * onComplete. Success is recognised only when the JSON reply contains an upload_token key that
 * holds an object. Any other reply, any parse failure and any network error goes to onError with
 * retry allowed. Unlike the finalize task, no onBegin or onUpdate is sent before the request is
 * queued.
 */
package com.tordevio.sdk.scanning.internal.task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.internal.RemoteDocument;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.util.FormJsonRequest;
import com.tordevio.sdk.util.IConfig;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first leg in our DriveAxle upload-a-document tripod. This is where we tell
 * the backend we intend to upload a document and receive its upload token.
 */
public class DocumentInitializeTask extends BackendTask {
    protected Document mDocument;
    protected RemoteDocument mRemoteDocument;
    protected Authentication mAuth;
    protected IConfig mConfig;
    protected RequestQueue mRequestQueue;

    public DocumentInitializeTask(Document doc, Authentication auth, IConfig config, RequestQueue queue) {
        mDocument = doc;
        mRemoteDocument = new RemoteDocument(doc);
        mAuth = auth;
        mConfig = config;
        mRequestQueue = queue;
    }

    @Override
    public void perform(final BackendTaskEventListener listener) {
        Map<String,String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accepts","application/json");

        Map<String,String> params = mRemoteDocument.asUploadTokenParams(DocumentManager.createGson());
        // Put last, so it overrides any auth_token key produced by the serialized document.
        params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());

        FormJsonRequest req = new FormJsonRequest(Request.Method.POST,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens",
                params,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the nested upload_token object is forwarded, not the full response;
                        // a reply without that key is treated as an unexpected server answer.
                        if(response.has("upload_token")){
                            try {
                                JSONObject uploadToken = response.getJSONObject("upload_token");
                                listener.onComplete(DocumentInitializeTask.this, uploadToken);
                            } catch (JSONException ex) {
                                // Reached when upload_token exists but does not hold a JSON
                                // object; the exception text becomes the error message.
                                listener.onError(DocumentInitializeTask.this, ex.toString(), true);
                            }
                        } else {
                            listener.onError(
                                    DocumentInitializeTask.this,
                                    "Unable to upload. Unexpected response from server.", true);
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final String unabletoUpload = "Unable to upload.";
                        // The server may return a JSON response for an error situation
                        // explaining the problem to the user. Try to open up that
                        // response and get the message out of it.

                        try {
                            // The error body is read only when Volley captured a network response
                            // with data; a failure with no response skips straight to the generic
                            // message.
                            JSONObject response = null;
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                // A body that is not valid JSON throws JSONException, which is
                                // caught below. For example, an HTML error page produces the
                                // generic Unable to upload message.
                                response = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            }

                            // If we managed to open the response, pull its error key
                            if (response != null && response.has("error")) {
                                String  errorMessage = response.getString("error");
                                // An empty error string falls through to the generic message
                                // rather than showing a blank error to the user.
                                if (errorMessage.length() > 0) {
                                    listener.onError(DocumentInitializeTask.this, errorMessage, true);
                                    // Returning here keeps the generic onError below from firing a
                                    // second time for the same failure.
                                    return;
                                }
                            }

                            listener.onError(DocumentInitializeTask.this, unabletoUpload, true);

                        } catch (JSONException ex2) {
                            listener.onError(DocumentInitializeTask.this, unabletoUpload, true);
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // only satisfies the checked exception; it still reports the generic
                            // message.
                            e.printStackTrace();
                            listener.onError(DocumentInitializeTask.this, unabletoUpload, true);
                        }
                    }
                }
        );

        mRequestQueue.add(req);
    }
}
