package com.tordevio.sdk.scanning;

/**
 * Where a document stands in the upload queue, as shown in the pending documents list.
 */
public class DocumentStatus {

    public enum Status {
        /** The upload of the document is being prepared (or will be retried). */
        PREPARING,
        /** A page of the document is being uploaded. */
        UPLOADING,
        /** The document is still open: its pages upload, but it is not sent yet. */
        UNFINISHED,
        /** The document is sent and waits for its turn. */
        PENDING
    }

    protected Document mDocument;
    protected Status mStatus;
    protected int mPercent;
    protected int mPageNumber;

    public DocumentStatus(Document document, Status status) {
        this(document, status, 0, 0);
    }

    /**
     * @param percent the progress of the page being uploaded, 0..100
     * @param pageNumber the number of that page
     */
    public DocumentStatus(Document document, Status status, int percent, int pageNumber) {
        mDocument = document;
        mStatus = status;
        mPercent = percent;
        mPageNumber = pageNumber;
    }

    public String getDescription() {
        switch (mStatus) {
            case PREPARING:
                return "Preparing upload";
            case UPLOADING:
                int pages = mDocument != null ? mDocument.getPages().size() : 0;
                return pages > 0
                        ? "Uploading page " + mPageNumber + " of " + pages
                        : "Uploading page " + mPageNumber;
            case UNFINISHED:
                return "Not sent yet";
            default:
                return "Waiting to upload";
        }
    }

    /**
     * The progress of the whole document, 0..100: the pages before the current one count as done.
     */
    public int getProgress() {
        if (mStatus != Status.UPLOADING) {
            return 0;
        }
        int pages = mDocument != null ? mDocument.getPages().size() : 0;
        if (pages <= 0 || mPageNumber <= 0) {
            return mPercent;
        }
        return Math.min(100, ((mPageNumber - 1) * 100 + mPercent) / pages);
    }
}
