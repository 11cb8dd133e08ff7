/*
 * Copies a Document's fields for sending to the server and builds one Transformation per page. The
 * @Expose fields are the ones Gson writes or reads when built to honour that annotation.
 * asUploadTokenParams flattens the document into form parameters under upload_token[...] keys.
 */
package com.tordevio.sdk.scanning.internal;

import android.text.TextUtils;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteDocument {
    @Expose
    protected String uuid;
    @Expose
    protected String localUuid;
    /**
     * Read and written under the JSON key thumbnail_url.
     */
    @Expose
    @SerializedName("thumbnail_url")
    protected String thumbnailUrl;
    @Expose
    protected String[] documentTypes;
    @Expose
    protected Map<String, String> customMetadata;
    @Expose
    protected String loadNumber;
    @Expose
    protected String billOfLadingNumber;
    @Expose
    protected Date sentDate;
    @Expose
    protected String rescanRequestId;
    protected List<DocumentPage> pages;
    protected List<Transformation> transformations;

    public RemoteDocument() {
    }

    /**
     * Copies field references from the Document and adds one Transformation per page in page
     * order; getPages() must not return null because the loop walks it.
     */
    public RemoteDocument(Document doc) {
        pages = doc.getPages();
        documentTypes = doc.getDocTypes();
        loadNumber = doc.getLoadNumber();
        billOfLadingNumber = doc.getBillOfLadingNumber();
        uuid = doc.getUuid();
        localUuid = doc.getLocalUuid();
        customMetadata = doc.getCustom();
        sentDate = doc.getSentDate();
        rescanRequestId = doc.getRescanRequestId();

        transformations = new ArrayList<Transformation>();
        for (DocumentPage page : pages) {
            RemoteDocumentPage p = new RemoteDocumentPage(page);
            transformations.add(p.getImageTransformation());
        }
    }

    /**
     * Null optional fields are left out; types {"x","y"} become "x|y", and metadata and
     * transformations become JSON strings through the given Gson. uuid, localUuid, sentDate and
     * thumbnailUrl are not sent.
     */
    public Map<String, String> asUploadTokenParams(Gson gson) {
        Map<String, String> p = new HashMap<String, String>();
        if (documentTypes != null) {
                p.put("upload_token[document_types]", TextUtils.join("|", documentTypes));
        }
        if (loadNumber != null) {
            p.put("upload_token[loadNumber]", loadNumber);
        }
        if (billOfLadingNumber != null) {
            p.put("upload_token[billOfLadingNumber]", billOfLadingNumber);
        }
        if (customMetadata != null) {
            p.put("upload_token[custom_metadata]", gson.toJson(customMetadata));
        }

        // These two keys are always present, and the recipient flag is always the string true.
        p.put("upload_token[transformation]", gson.toJson(transformations));
        p.put("upload_token[automatically_set_recipient]", "true");

        if (rescanRequestId != null) {
            p.put("upload_token[rescan_request_id]", rescanRequestId);
        }

        return p;
    }

}
