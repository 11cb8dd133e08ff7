/*
 * Wraps a list of sent documents as a single event object; the getter returns the same list
 * reference given to the constructor.
 */
package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.SentDocumentResponse;

import java.util.List;

public class DocumentListChangedEvent {
    protected List<SentDocumentResponse.SentDocument> mDocs;

    public DocumentListChangedEvent(List<SentDocumentResponse.SentDocument> docs) {
        mDocs = docs;
    }

    public List<SentDocumentResponse.SentDocument> getDocuments() {
        return mDocs;
    }
}
