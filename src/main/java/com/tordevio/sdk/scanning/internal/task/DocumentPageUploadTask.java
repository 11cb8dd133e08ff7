/*
 * Uploads one document page as a resumable chain of three stages: request an upload token, send
 * the image file, then ask the server to finalize the page. Progress is kept on the DocumentPage
 * itself, as its UUID, the token JSON, the token timestamp and the uploaded and finalized flags.
 * perform reads that state to resume at the first unfinished stage. Each stage starts the next
 * from its success callback, so the stages run strictly in order. The caller's listener gets
 * onComplete only from the finalize response, and every failure reaches onError with retry
 * allowed.
 */
package com.tordevio.sdk.scanning.internal.task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.internal.RemoteDocumentPage;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.UploadDescriptor;
import com.tordevio.sdk.util.FormJsonRequest;
import com.tordevio.sdk.util.IConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a page with three steps.
 *
 *  1. Asks for an upload token for the {@link com.tordevio.sdk.scanning.DocumentPage}.
 *  2. Uploads the image file to the server and marks the page as uploaded.
 *  3. Tells the server to assemble and process the page.
 */
public class DocumentPageUploadTask extends BackendTask {
    protected Document mDocument;
    protected DocumentPage mDocumentPage;
    protected RemoteDocumentPage mRemoteDocumentPage;
    protected Authentication mAuth;
    protected IConfig mConfig;
    protected RequestQueue mRequestQueue;

    public DocumentPageUploadTask(Document doc, DocumentPage documentPage, Authentication auth, IConfig config, RequestQueue queue) {
        mDocument = doc;
        mDocumentPage = documentPage;
        mRemoteDocumentPage = new RemoteDocumentPage(documentPage);
        mAuth = auth;
        mConfig = config;
        mRequestQueue = queue;
    }

    @Override
    public void perform(final BackendTaskEventListener listener) {
        // Example: a page with a valid token that is not yet uploaded skips the token request,
        // sends the image and then finalizes. A page already uploaded goes straight to finalize
        // whatever the state of its token.
        if (mDocumentPage.isUploaded()) {
            // Page has been uploaded, fall through to finalization
            finalize(listener);
        } else if (mDocumentPage.isUploadTokenValid()) {
            // We have a valid upload token, upload then fall through to finalization
            try {
                // Exceptions thrown while building or starting the upload are caught here and
                // reported with retry allowed.
                upload(listener);
            } catch (Exception ex) {
                ex.printStackTrace();
                listener.onError(this, ex.getMessage(), true);
            }
        } else {
            // We don't yet have an upload token. Ask for one, then upload and then finalize.
            initialize(listener);
        }
    }

    /** Sends the request to initialize an upload and requests an upload token */
    protected void initialize(final BackendTaskEventListener listener) {
        Map<String,String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accepts","application/json");

        Map<String,String> params = new HashMap<String, String>();
        // The page's UUID is sent only if it already has one; the uuid in the returned token
        // replaces it from then on.
        if (mDocumentPage.getUuid() != null) {
            params.put("uuid",mDocumentPage.getUuid());
        }
        params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());

        // Page tokens are requested under the document's token path, so the document's UUID must
        // be set before any page initializes.
        FormJsonRequest req = new FormJsonRequest(Request.Method.POST,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens/" + mDocument.getUuid() + "/upload_pages",
                params, headers, new InitializeResponseListener(listener), new ErrorListener(listener)
        );
        mRequestQueue.add(req);
    }

    protected class InitializeResponseListener
            implements Response.Listener<JSONObject> {
        protected BackendTaskEventListener mListener;

        public InitializeResponseListener(BackendTaskEventListener listener) {
            mListener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            if(response.has("upload_token")){
                try {
                    JSONObject uploadToken = response.getJSONObject("upload_token");
                    // The whole token is stored as a string so upload can parse it back, and the
                    // timestamp records when it was received.
                    mDocumentPage.setUuid(uploadToken.getString("uuid"));
                    mDocumentPage.setUploadToken(uploadToken.toString());
                    mDocumentPage.setUploadTokenTimestamp(System.currentTimeMillis());
                    mDocumentPage.saveUploadDetails(); // save the server-provided UUID
                    upload(mListener); // carry on
                } catch(JSONException ex) {
                    ex.printStackTrace();
                    mListener.onError(DocumentPageUploadTask.this, ex.toString(), true);
                }
            } else {
                mListener.onError(DocumentPageUploadTask.this, "Unable to upload. Unexpected response from server.", true);
            }
        }
    }

    /** Uploads the image body */
    protected void upload(final BackendTaskEventListener listener) {
        try {
            // The stored token must include a url key giving the image destination; without it
            // getString throws and the catch below reports the error.
            JSONObject upload_token = new JSONObject(mDocumentPage.getUploadToken());
            UploadDescriptor ud = new UploadDescriptor(this, mDocumentPage.getImageSet().getImagePath(), upload_token,
                    upload_token.getString("url"), new BackendTaskEventListener() {
                @Override
                public void onUpdate(BackendTask owner, int percentComplete) {
                    listener.onUpdate(owner, percentComplete);
                }

                @Override
                public void onError(BackendTask owner, String message, boolean allowRetry) {
                    listener.onError(owner, message, allowRetry);
                }

                @Override
                public void onComplete(BackendTask owner, JSONObject result) {
                    // Marked before finalizing, so perform's first branch can send a retry
                    // straight to finalize without resending the image.
                    mDocumentPage.markUploaded();
                    // Qualified with the outer instance because, inside the anonymous class, the
                    // bare name finalize would resolve to the inherited no-argument
                    // Object.finalize and would not compile with an argument.
                    DocumentPageUploadTask.this.finalize(listener);
                }

                @Override
                public void onBegin(BackendTask owner) {
                    listener.onUpdate(owner, 0);
                }
            }
            );

            ud.upload();
        } catch (JSONException ex) {
            ex.printStackTrace();
            listener.onError(this, ex.toString(), true);
        }
    }

    /** Finalizes the page. Server is assembling and processing the image data now. */
    protected void finalize(BackendTaskEventListener listener) {
        Map<String,String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accepts","application/json");

        Map<String,String> params = new HashMap<String, String>();
        // The page UUID also appears in the URL below, so a page that reaches finalize must
        // already have one.
        if (mDocumentPage.getUuid() != null) {
            params.put("uuid",mDocumentPage.getUuid());
        }
        params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());

        FormJsonRequest req = new FormJsonRequest(Request.Method.PUT,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens/"
                        + mDocument.getUuid() + "/upload_pages/" + mDocumentPage.getUuid(),
                params, headers, new FinalizeResponseListener(listener), new ErrorListener(listener)
        );

        // Begin and zero progress are signalled before queuing, so a resumed upload still reports
        // a fresh start of the finalize stage.
        listener.onBegin(this);
        listener.onUpdate(this,0);
        mRequestQueue.add(req);
    }

    protected class FinalizeResponseListener implements Response.Listener<JSONObject> {
        protected BackendTaskEventListener mListener;

        public FinalizeResponseListener(BackendTaskEventListener listener) {
            mListener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The page is flagged finalized (and stored so) only when a success response arrives.
            // The response is passed on unchanged.
            mDocumentPage.setFinalized(true);
            // Saved after the flag is set, so the finalized state is stored before the caller is
            // notified.
            mDocumentPage.save();
            mListener.onComplete(DocumentPageUploadTask.this, response);
        }
    }

    /**
     * Shared by the initialize and finalize requests; errors from the image upload arrive through
     * the wrapper in upload instead.
     */
    protected class ErrorListener implements Response.ErrorListener {
        protected BackendTaskEventListener mListener;

        public ErrorListener(BackendTaskEventListener listener) {
            mListener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The description falls back from the error's message to its cause's message and then
            // to fixed text, so the reported message never reads null.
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
            error.printStackTrace();
            mListener.onError(DocumentPageUploadTask.this,
                    "Unable to upload: " + description, true);
        }
    }
}
