package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.SentDocumentResponse;

/**
 * The details of one sent document, as the server returned them.
 */
public class DocumentDetailsFetchedEvent {
    protected SentDocumentResponse.SentDocument mDocument;

    public DocumentDetailsFetchedEvent(SentDocumentResponse.SentDocument document) {
        mDocument = document;
    }

    public SentDocumentResponse.SentDocument getDocument() {
        return mDocument;
    }
}
