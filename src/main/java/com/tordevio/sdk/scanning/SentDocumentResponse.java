/*
 * Represents one batch of sent documents plus a nextBatch string, as nested plain data classes
 * with no parsing logic of their own. Documents and their pages each arrive inside a one-field
 * wrapper. getDocuments and SentDocument.getPages strip those wrappers into fresh lists, and most
 * other members just return fields. SentDocumentLastSentTo and SentDocumentHistory share the same
 * four fields, and SentDocumentLastSentTo is the only type here with setters.
 */
package com.tordevio.sdk.scanning;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SentDocumentResponse {

    protected String nextBatch;
    protected List<SentDocumentWrapper> documents;

    public String getNextBatch() {
        return nextBatch;
    }

    /**
     * Builds a new list on each call, with one entry per wrapper in the same order. Changing the
     * returned list leaves this response untouched, and a wrapper holding no document adds a null
     * entry.
     */
    public List<SentDocument> getDocuments() {
        List<SentDocument> docs  = new ArrayList<>();
        for(SentDocumentWrapper w : this.documents) {
            docs.add(w.getDocument());
        }
        return docs;
    }

    public static class SentDocument {
        protected String uuid;
        protected String documentTypeString;
        protected SentDocumentStatus status;
        protected String billOfLadingNumber;
        protected String loadNumber;
        protected SentDocumentCreatedBy createdBy;
        protected SentDocumentLastSentTo lastSentTo;
        protected Date createdAt;
        protected String defaultVersion;
        protected String detailsUrl;
        protected String pdfUrl;
        protected String header;
        protected Integer numberOfPages;
        protected String thumbnailUrl;
        protected SentDocumentPageWrapper[] pages;
        protected String rescanRequestId;
       protected SentDocumentHistory[] history;
        /**
         * Plain booleans, so they read as false when never set.
         */
        protected boolean failed;
        protected boolean ready;

        public boolean isReady() {
            return ready;
        }

        public boolean isFailed() {
            return failed;
        }
        public String getUuid() {
            return uuid;
        }
        public String getDocumentTypeString() {
            return documentTypeString;
        }
        public String getDefaultVersion() {
            return defaultVersion;
        }
        public String getHeader() {
            return header;
        }
        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
        public String getBillOfLadingNumber() {
            return billOfLadingNumber;
        }
        public String getLoadNumber() {
            return loadNumber;
        }
        public String getDetailsUrl() {
            return detailsUrl;
        }
        public String getPdfUrl() {
            return pdfUrl;
        }
        public String getRescanRequestId() {
            return rescanRequestId;
        }
        public Integer getNumberOfPages() {
            return numberOfPages;
        }
        public SentDocumentStatus getStatus() {return status;}
        public SentDocumentCreatedBy getCreatedBy() {
            return createdBy;
        }
        public SentDocumentLastSentTo getLastSentTo() {
            return lastSentTo;
        }
        public Date getCreatedAt() {
            return createdAt;
        }
        /**
         * Uses the same unwrapping as getDocuments: a fresh list in array order, with a null entry
         * for any wrapper whose page is unset.
         */
        public List<SentDocumentPage> getPages() {
            List<SentDocumentPage> p  = new ArrayList<>();
            for(SentDocumentPageWrapper w : this.pages) {
                p.add(w.getPage());
            }
            return p;
        }
        /**
         * Returns the stored array itself, so writes to its elements are seen by this document.
         */
        public SentDocumentHistory[] getHistory() {
            return history;
        }

    }

    public static class SentDocumentHistory {
        protected String email;
        protected Date sentAt;
        protected String lastTransmissionStatus;
        protected SentDocumentCustomer customer;
    }

    /**
     * Wraps a single page. getPage is protected, which in Java still allows access from this
     * package and from subclasses.
     */
    public static class SentDocumentPageWrapper {
        protected SentDocumentPage page;
        protected SentDocumentPage getPage() {
            return page;
        }
    }

    /**
     * Wraps a single document, and getDocuments is the usual way to reach it.
     */
    public static class SentDocumentWrapper  {
        protected SentDocument document;
        public SentDocument getDocument() {
            return document;
        }
    }

    public static class SentDocumentStatus {
        protected String code;
        protected String name;

        public String getName() {
            return name;
        }
        public String getCode() {
            return code;
        }
    }

    /**
     * id is a boxed Long, so it can be null when no id is present.
     */
    public static class SentDocumentCustomer {
        protected Long id;
        protected String name;

        public String getName() {
            return name;
        }
        public Long getId() {
            return id;
        }
    }

    /**
     * Unlike the other nested types, this one can be changed through its setters, so callers can
     * alter instances returned by getLastSentTo.
     */
    public static class SentDocumentLastSentTo {
        protected String email;
        protected Date sentAt;
        protected String lastTransmissionStatus;
        protected SentDocumentCustomer customer;

        public String getLastTransmissionStatus() {
            return lastTransmissionStatus;
        }

        public void setLastTransmissionStatus(String lastTransmissionStatus) {
            this.lastTransmissionStatus = lastTransmissionStatus;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Date getSentAt() {
            return sentAt;
        }

        public void setSentAt(Date sentAt) {
            this.sentAt = sentAt;
        }

        public SentDocumentCustomer getCustomer() {
            return customer;
        }

        public void setCustomer(SentDocumentCustomer customer) {
            this.customer = customer;
        }
    }

    public static class SentDocumentCreatedBy {
        protected String name;
        protected String email;

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }
    }

}
