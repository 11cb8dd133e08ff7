/*
 * Models a scanned document as an ordered list of pages plus identifying fields and status flags,
 * and keeps page numbers consistent as pages are added, rescanned, removed or reordered. A page is
 * built in mIncompletePage and moved into mPages by completePage. Removal goes through
 * updatePageNumbers, which sorts and renumbers pages from 1, and then savePages; moves renumber
 * first and then swap numbers. All persistence goes through the injected DocumentManager, so it
 * must be set before any save or load call.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

public class Document implements Parcelable {
  // Injected members
  @Inject protected DocumentManager mDocumentManager;
  /**
   * Database-specific ID.
   */
  protected Long mId;

  /**
   * Unique identifier from the server.
   */
  protected String mUuid;
  protected String mLocalUuid;

  /**
   * Pages in list order. updatePageNumbers sorts this list by page number, but movePageUp and
   * movePageDown change only the numbers, so list order can lag until the next renumbering.
   */
  @Expose protected List<DocumentPage> mPages;

  @Expose protected String mLoadNumber;
  @Expose protected String mBillOfLadingNumber;

  @Expose protected String[] mDocTypes;

  @Expose protected Map<String, String> mCustom;

  /**
   * Page being scanned that is not yet in mPages; completePage adds it and then clears this field.
   */
  @Expose protected DocumentPage mIncompletePage;

  /**
   * When set, completePage replaces the existing page with this number instead of appending a new
   * one.
   */
  @Expose protected Integer mRescanPageNumber;

  @Expose protected Date mSentDate;

  @Expose protected String mRescanRequestId;

  protected boolean mInitialized;

  /**
   * Document has been closed
   */
  protected boolean mClosed;

  /**
   * Document has been finalized
   */
  protected boolean mFinalized;

  /**
   * Document has been uploaded
   */
  protected boolean mUploaded;

  /**
   * Date in milliseconds since the epoch
   */
  protected String mLastUploadAttempt;

  public Document() {
    super();
    mPages = new ArrayList<DocumentPage>();
  }

  public void assignLocalUuid() {
    mLocalUuid = UUID.randomUUID().toString();
  }

  public void completePage() {
    if (isRescanning()) {
      Log.d("eleos-mobile-sdk.scan", "Completing rescanned page.");

      // Precondition: a page numbered mRescanPageNumber must already be in mPages, because the
      // index found here is passed straight to get.
      int index = findPageIndexAt(mRescanPageNumber);
      Log.d("eleos-mobile-sdk.scan", "mRescanPageNumber=" + mRescanPageNumber + " mPages size=" + mPages.size() + " index=" + index);

      // This drops the old page from the list and also calls delete on it.
      removePageWithoutSave(mPages.get(index));

      mIncompletePage.setPageNumber(mRescanPageNumber);
      mIncompletePage.setDocumentId(mId);
      mIncompletePage.save();
      // The new page is appended at the end, and updatePageNumbers below sorts it back into place.
      // Example: rescanning page 2 of pages 1,2,3 leaves 1,3, appends the new page as 2, and
      // sorting gives 1,2,3.
      mPages.add(mIncompletePage);

      mIncompletePage = null;
      mRescanPageNumber = null;

      updatePageNumbers();
      savePages();
    } else {
      Log.d("eleos-mobile-sdk.scan", "Completing page.");
      // save(true) assigns mId from insertOrUpdate and also runs savePages.
      if (mId == null) {
        // Saves the document so the page can reference its id
        save(true);
      }

      // Appends at the next number, relying on the existing pages being numbered 1..n. With 3
      // pages, the new page becomes page 4.
      mIncompletePage.setPageNumber(mPages.size() + 1);
      mIncompletePage.setDocumentId(mId);
      mIncompletePage.save();
      mPages.add(mIncompletePage);
      savePages();

      mIncompletePage = null;
    }
  }

  public DocumentPage replacePage() {
    return null;
  }

  public boolean removePage(DocumentPage page) {
    // Only a page found by local UUID triggers renumbering and saving. An unknown page leaves the
    // document untouched and returns false.
    boolean ret = removePageWithoutSave(page);
    if (ret) {
      updatePageNumbers();
      savePages();
    }

    return ret;
  }

  public boolean movePageUp(DocumentPage page) {
    // Renumbers first so the numbers are contiguous and the neighbour is at pageNumber - 1.
    // Example: moving page 3 up gives the page numbered 2 the number 3 and gives this page the
    // number 2; the list order itself is not changed here.
    updatePageNumbers();
    int pageNumber = page.getPageNumber();
    int desiredPageNumber = pageNumber - 1;
    if (pageNumber < 2) {
      return false;
    } else {
      DocumentPage desiredPage = getPageAt(desiredPageNumber);
      if (desiredPage != null) {
        desiredPage.setPageNumber(pageNumber);
      }
      page.setPageNumber(desiredPageNumber);
      savePages();
      return true;
    }
  }

  public boolean movePageDown(DocumentPage page) {
    updatePageNumbers();
    int pageNumber = page.getPageNumber();
    int desiredPageNumber = pageNumber + 1;
    // The last page, which is numbered mPages.size() after renumbering, cannot move down.
    if (pageNumber >= mPages.size()) {
      return false;
    } else {
      DocumentPage desiredPage = getPageAt(desiredPageNumber);
      if (desiredPage != null) {
        desiredPage.setPageNumber(pageNumber);
      }
      page.setPageNumber(desiredPageNumber);
      savePages();
      return true;
    }
  }

  public Document refind() {
    return mDocumentManager.findDocument(mId, true);
  }

  public void refresh() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  public void refreshPages() {
    // Calls unloadPages before getPages, then replaces mPages with the returned list, so unsaved
    // edits held in the old list are not carried over.
    mDocumentManager.unloadPages(this);
    mPages = mDocumentManager.getPages(this);
  }

  public boolean isRescanning() {
    return mRescanPageNumber != null;
  }

  public void save() {
    save(false);
  }

  public void savePages() {
    // Pages without a database id are saved in full. For stored pages only the page number and
    // document id are written, so any other page change needs its own save.
    for (DocumentPage page : mPages) {
    if (page.getId() == null) {
      page.save();
    } else {
      mDocumentManager.savePageNumberAndDocumentId(page);
    }
  }
  }

  public void save(boolean savePages) {
    // mId takes the id returned by insertOrUpdate; this is how a new document gets the id that
    // completePage passes to its pages.
    mId = mDocumentManager.insertOrUpdate(this);
    if (savePages) {
      savePages();
    }
  }

  public void saveJson() {
    mDocumentManager.updateJson(this);
  }

  /**
   * Remove a page without updating other page numbers or saving to the database
   */
  protected boolean removePageWithoutSave(DocumentPage page) {
    boolean ret;
    // Matching is by local UUID, not by object identity, so a different instance of the same page
    // is also found.
    int index = findPageIndex(page);
    if (index > -1) {
      mPages.remove(index);
      // The page's own record is deleted at once, even though the other pages are not renumbered
      // or saved here; callers do that afterwards.
      page.delete();
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }

  protected void updatePageNumbers() {
  for (int i = 0; i < mPages.size(); i++) {
    Log.d("eleos-mobile-sdk.scan", "index=" + i + " page number=" + mPages.get(i).getPageNumber());
  }
  Log.d("eleos-mobile-sdk.scan", "Sorting pages");
  // Sorts by current page number, then renumbers from 1 so that gaps and duplicates disappear.
  // Example: numbers 2,5,3 sort to 2,3,5 and become 1,2,3.
  Collections.sort(mPages, new Comparator<DocumentPage>() {
    @Override
    public int compare(DocumentPage object1, DocumentPage object2) {
      return object1.getPageNumber() - object2.getPageNumber();
    }
  });
  for (int i = 1; i <= mPages.size(); i++) {
    Log.d("eleos-mobile-sdk.scan", "Setting page[" + (i - 1) + "] to page number " + i);
    mPages.get(i - 1).setPageNumber(i);
  }
  }

  protected int findPageIndex(DocumentPage page) {
  int index = -1;
  for (int i = 0; i < mPages.size(); i++) {
    DocumentPage candidate = mPages.get(i);
    // There is no early exit, so if several pages share a local UUID the last index wins; the
    // result is -1 when none match.
    if (candidate.getLocalUuid().equals(page.getLocalUuid())) {
      index = i;
    }
  }
  return index;
  }

  protected DocumentPage getPageAt(int pageNumber) {
    DocumentPage ret = null;
    for (int i = 0; i < mPages.size(); i++) {
      // If two pages share a number, the later one in the list is returned; the result is null
      // when none matches.
      if (mPages.get(i).getPageNumber() == pageNumber) {
        ret = mPages.get(i);
      }
    }
    return ret;
  }

  protected int findPageIndexAt(int pageNumber) {
    int index = -1;
    for (int i = 0; i < mPages.size(); i++) {
      if (mPages.get(i).getPageNumber() == pageNumber) {
        index = i;
      }
    }
    return index;
  }

  public void inject(InjectingApplication ctx) {
    // Passes this document to the application's inject method. A Document made with new Document()
    // or the Parcel constructor has no mDocumentManager until something sets it.
    ctx.inject(this);
  }

  public String getDocumentTypeString() {
    if (mDocTypes != null) {
      String ret = TextUtils.join(", ", mDocTypes);
      // Falls back to "Document" when the types join to an empty string, as with an empty array.
      // For example, {"A","B"} gives "A, B".
      return TextUtils.isEmpty(ret)
        ? "Document"
        : ret;
    } else {
      return "Document";
    }
  }

  // Generic getters and setters

  public Long getId() {
    return mId;
  }

  public void setId(Long id) {
    mId = id;
  }

  public String getUuid() {
    return mUuid;
  }

  public void setUuid(String uuid) {
    mUuid = uuid;
  }

  public String getLocalUuid() {
    return mLocalUuid;
  }

  public void setLocalUuid(String localUuid) {
    mLocalUuid = localUuid;
  }

  public List<DocumentPage> getPages() {
    return mPages;
  }

  public void setPages(List<DocumentPage> pages) {
    mPages = pages;
  }

  public String getLoadNumber() {
    return mLoadNumber;
  }

  public void setLoadNumber(String loadNumber) {
    mLoadNumber = loadNumber;
  }

  public String getBillOfLadingNumber() {
  return mBillOfLadingNumber;
  }

  public void setBillOfLadingNumber(String billOfLadingNumber) {
    mBillOfLadingNumber = billOfLadingNumber;
  }

  public String[] getDocTypes() {
    return mDocTypes;
  }

  public void setDocTypes(String[] docTypes) {
    mDocTypes = docTypes;
  }

  public DocumentPage getIncompletePage() {
    return mIncompletePage;
  }

  public void setIncompletePage(DocumentPage incompletePage) {
    mIncompletePage = incompletePage;
  }

  public Integer getRescanPageNumber() {
    return mRescanPageNumber;
  }

  public void setRescanPageNumber(Integer rescanPageNumber) {
    mRescanPageNumber = rescanPageNumber;
  }

  public void clearRescanPageNumber() {
    mRescanPageNumber = null;
  }

  public Map<String, String> getCustom() {
    return mCustom;
  }

  public void setCustom(Map<String, String> custom) {
    mCustom = custom;
  }

  public boolean isClosed() {
    return mClosed;
  }

  public void setClosed(boolean closed) {
    mClosed = closed;
  }

  public boolean isInitialized() {
    return mInitialized;
  }

  public void setInitialized(boolean initialized) {
    mInitialized = initialized;
  }

  public boolean isFinalized() {
    return mFinalized;
  }

  public void setFinalized(boolean finalized) {
    mFinalized = finalized;
  }

  public boolean isUploaded() {
    return mUploaded;
  }

  public void setUploaded(boolean uploaded) {
    mUploaded = uploaded;
  }

  public String getLastUploadAttempt() {
    return mLastUploadAttempt;
  }

  public void setLastUploadAttempt(String lastUploadAttempt) {
    mLastUploadAttempt = lastUploadAttempt;
  }

  public void setAttempted() {
    // Stores the current time as milliseconds since the epoch in string form, the format that
    // mLastUploadAttempt uses.
    mLastUploadAttempt = String.valueOf(System.currentTimeMillis());
  }

  public Date getSentDate() {
    return mSentDate;
  }

  public void setSentDate(Date sentDate) {
    mSentDate = sentDate;
  }

  public String getRescanRequestId() {
    return mRescanRequestId;
  }

  public void setRescanRequestId(String rescanRequestId) {
    mRescanRequestId = rescanRequestId;
  }

  // Object.

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // IUCF lists the initialized, uploaded, closed and finalized flags, in that order.
    sb.append("<Document uuid=").append(mUuid)
        .append(" localUuid=").append(mLocalUuid)
        .append(" loadNumber=").append(mLoadNumber)
        .append(" docTypes=").append(mDocTypes)
        .append(" pages=").append(mPages.size())
        .append(" IUCF=").append(mInitialized).append(",")
            .append(mUploaded).append(",")
            .append(mClosed).append(",")
            .append(mFinalized)
            .append(">");
    return sb.toString();
  }

  // Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order here must match the Parcel constructor exactly. mDocumentManager and
    // mLastUploadAttempt are not written, so an unparcelled copy has them null.
    out.writeValue(mId);
    out.writeString(mUuid);
    out.writeString(mLocalUuid);
    out.writeString(mLoadNumber);
    out.writeString(mBillOfLadingNumber);
    out.writeStringArray(mDocTypes);
    out.writeMap(mCustom);
    out.writeTypedList(mPages);
    out.writeParcelable(mIncompletePage, 0);
    out.writeString(mRescanRequestId);
    out.writeValue(mRescanPageNumber);
    out.writeValue(mSentDate);
    // Booleans are written as single bytes, 1 for true; the reader treats any nonzero byte as
    // true.
    out.writeByte((byte) (mInitialized ? 1 : 0));
    out.writeByte((byte) (mClosed ? 1 : 0));
    out.writeByte((byte) (mFinalized ? 1 : 0));
    out.writeByte((byte) (mUploaded ? 1 : 0));
  }

  private Document(Parcel in) {
    mId = (Long) in.readValue(Document.class.getClassLoader());
    mUuid = in.readString();
    mLocalUuid = in.readString();
    mLoadNumber = in.readString();
    mBillOfLadingNumber = in.readString();
    mDocTypes = in.createStringArray();
    mCustom = new HashMap<String, String>();
    in.readMap(mCustom, Document.class.getClassLoader());
    mPages = in.createTypedArrayList(DocumentPage.CREATOR);
    mIncompletePage = (DocumentPage) in.readParcelable(Document.class.getClassLoader());
    mRescanRequestId = in.readString();
    mRescanPageNumber = (Integer) in.readValue(Document.class.getClassLoader());
    mSentDate = (Date) in.readValue(Document.class.getClassLoader());
    mInitialized = in.readByte() != 0;
    mClosed = in.readByte() != 0;
    mFinalized = in.readByte() != 0;
    mUploaded = in.readByte() != 0;
  }

  public static final Creator<Document> CREATOR = new Creator<Document>() {
    public Document createFromParcel(Parcel in) {
      return new Document(in);
    }
    public Document[] newArray(int size) {
      return new Document[size];
    }
  };
}
