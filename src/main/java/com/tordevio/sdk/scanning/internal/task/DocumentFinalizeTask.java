/*
 * Sends the closing request of a document upload: a PUT to the document's upload-token resource
 * carrying the document's serialized fields and the current access token. perform only builds and
 * queues a Volley request, so the task ends later in either the success or the error callback.
 * Each failure is reported to the listener with retry allowed, and the success callback passes the
 * server's reply on.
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

import java.util.Map;

import org.json.JSONObject;

/**
 * The third leg in our DriveAxle upload-a-document tripod. This tells the server
 * to assemble and process the document.
 */
public class DocumentFinalizeTask extends BackendTask {
    protected Document mDocument;
    protected RemoteDocument mRemoteDocument;
    protected Authentication mAuth;
    protected IConfig mConfig;
    protected RequestQueue mRequestQueue;

    public DocumentFinalizeTask(Document doc, Authentication auth, IConfig config, RequestQueue queue) {
        mDocument = doc;
        mRemoteDocument = new RemoteDocument(doc);
        mAuth = auth;
        mConfig = config;
        mRequestQueue = queue;
    }

    @Override
    public void perform(final BackendTaskEventListener listener) {
        Map<String,String> headers = Requests.makeDriveAxleHeaders(mConfig);

        // The form body starts from the document's serialized upload-token fields; the access
        // token is put last, so it replaces any auth_token key the serialization produced.
        Map<String,String> params = mRemoteDocument.asUploadTokenParams(DocumentManager.createGson());
        params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());

        // The URL is keyed by the document's UUID, so the document must already have one; for UUID
        // abc the request goes to the base URL plus /upload_tokens/abc.
        FormJsonRequest req = new FormJsonRequest(Request.Method.PUT,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens/" + mDocument.getUuid(),
                params,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response object is handed on unchanged, with no check of its
                        // contents.
                        listener.onComplete(DocumentFinalizeTask.this, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The description falls back from the error's own message to its cause's
                        // message and then to fixed text, so the reported string is never null.
                        String description = error.getMessage();
                        if (description == null && error.getCause() != null) {
                            description = error.getCause().getMessage();
                            if (description == null) {
                                description = "Communications failure";
                            }
                        }
                        if (description == null) {
                            description = "Communications failure.";
                        }

                        listener.onError(DocumentFinalizeTask.this,
                                "Unable to upload: " + description, true);
                    }
                }
        );

        // Begin and zero progress are signalled before the request is queued, so listeners see
        // them before any response callback can run.
        listener.onBegin(this);
        listener.onUpdate(this, 0);
        mRequestQueue.add(req);
    }
}
