package com.tordevio.sdk.scanning.internal;

import com.tordevio.sdk.scanning.DocumentPage;

/**
 * The server's view of a local page.
 */
public class RemoteDocumentPage {
    protected DocumentPage mPage;

    public RemoteDocumentPage(DocumentPage page) {
        mPage = page;
    }

    /**
     * The rotation of the page's image set and its crop corners; no rotation without an image set.
     */
    public Transformation getImageTransformation() {
        long rotation = mPage.getImageSet() != null ? mPage.getImageSet().getRotation() : 0;
        return new Transformation(mPage.getUuid(), mPage.getPageNumber(), rotation, mPage.getCropBounds());
    }
}
